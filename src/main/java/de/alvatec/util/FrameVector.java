/*
 * Holds a Vector of ImageFrame windows, with lookup by name and a scan for frames changed since
 * their last save. Both walk the vector in index order.
 */
package de.alvatec.util;

import de.alvatec.gui.ImageFrame;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class FrameVector extends Vector<ImageFrame> {

	private static final long serialVersionUID = 4568721L;

	public FrameVector(int initialCapacity, int capacityIncrement) {
		super(initialCapacity, capacityIncrement);
	}

	public FrameVector(int initialCapacity) {
		super(initialCapacity);
	}

	public FrameVector() {
		super();
	}

	public FrameVector(Collection<ImageFrame> c) {
		super(c);
	}

	public ImageFrame getPageFrameByName (String name) {
		for (int i=0; i<size(); i++) {
			// Returns the first frame whose name equals the argument, or null if none matches. A
			// null name throws NullPointerException when the vector is not empty.
			if (name.equals(getFrameAt(i).getName()))
				return getFrameAt(i);
		}
		return null;
	}

	public ImageFrame getFrameAt(int i) {
		return elementAt(i);
	}

	public void insertFrameAt(ImageFrame frame, int at) {
		insertElementAt(frame, at);
	}

	public void addFrame(ImageFrame frame) {
		addElement(frame);
	}

	public List<String> checkForUnsavedFrames() {
		// Stays null unless some frame is unsaved, so callers get null rather than an empty list
		// when every frame is saved.
		List<String> listChangedNotSaved = null;
		for (ImageFrame imageFrame : this) {
			if (imageFrame.isChangedSinceSave()) {
				if (listChangedNotSaved == null) listChangedNotSaved = new ArrayList<>();
				listChangedNotSaved.add(imageFrame.getName());
			}
		}
		return listChangedNotSaved;
	}

}
