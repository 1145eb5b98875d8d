/*
 * Vector of ImageFrame objects with typed add, insert and get; getFrameAt casts, so a foreign
 * element added through inherited Vector methods fails there with ClassCastException.
 */
package rentebex;

import de.alvatec.gui.ImageFrame;

import java.util.Collection;
import java.util.Vector;

public class FrameVector extends Vector {
	public FrameVector(int initialCapacity, int capacityIncrement) {
		super(initialCapacity, capacityIncrement);
	}

	public FrameVector(int initialCapacity) {
		super(initialCapacity);
	}

	public FrameVector() {
		super();
	}

	public FrameVector(Collection collection) {
		super(collection);
	}

	public ImageFrame getFrameAt(int idx) {
		return (ImageFrame) elementAt(idx);
	}

	public void insertFrameAt(ImageFrame f, int idx) {
		// An index equal to size appends; a larger one makes Vector throw
		// ArrayIndexOutOfBoundsException.
		insertElementAt(f, idx);
	}

	public void addFrame(ImageFrame f) {
		addElement(f);
	}
}
