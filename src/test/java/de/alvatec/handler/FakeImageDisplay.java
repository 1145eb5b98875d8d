/*
 * Implements ImageDisplay for the handler tests around a JFrame and a JDesktopPane: display builds
 * a real ImageFrame for each image, registers it in the frame and image vectors, makes it the
 * active one and appends the image to shown, so a test reads a handler's results by position in
 * shown. The active frame is held only as a name, which getActiveImageFrame resolves through the
 * frame vector.
 */
package de.alvatec.handler;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.Bild;
import de.alvatec.gui.ImageFrame;
import de.alvatec.util.BildVector;
import de.alvatec.util.FrameVector;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;

/**
 * Test stand-in for the main window: shows images in real ImageFrames like Rentebex.display,
 * makes the last shown frame the active one and keeps the shown images in order.
 */
public class FakeImageDisplay implements ImageDisplay {
	private final JFrame frame = new JFrame();
	private final JDesktopPane desktop = new JDesktopPane();
	private final FrameVector pageFrame = new FrameVector();
	private final BildVector bilder = new BildVector();
	private String activeName;
	private int imageCount;
	public final List<Bild> shown = new ArrayList<Bild>();

	public ImageFrame display(Bild bild) {
		// The number in the title is the count before this image is added; imageCount then follows
		// bilder.size(), so the first image is titled [0] and the second [1].
		ImageFrame frm = new ImageFrame(this, "[" + imageCount + "]" + bild.getFname(), bild, desktop);
		frm.setTheBild(bild);
		desktop.add(frm);
		pageFrame.addFrame(frm);
		bilder.addBild(bild);
		imageCount = bilder.size();
		// The frame's name, not the frame, is stored, so setActiveImageFrameName can switch to any
		// registered frame and getActiveImageFrame looks it up again.
		activeName = frm.getName();
		shown.add(bild);
		return frm;
	}

	public Frame getFrame() { return frame; }
	public void setActiveImageFrameName(String name) { activeName = name; }
	public String getActiveImageFrameName() { return activeName; }
	public ImageFrame getActiveImageFrame() { return pageFrame.getPageFrameByName(activeName); }
	public int getImageCount() { return imageCount; }
	public void setImageCount(int i) { imageCount = i; }
	public BildVector getBilder() { return bilder; }
	public FrameVector getPageFrame() { return pageFrame; }
	public void closeImageFrame(String s) { }
}
