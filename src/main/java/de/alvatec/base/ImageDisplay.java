package de.alvatec.base;

import de.alvatec.bild.Bild;
import de.alvatec.gui.ImageFrame;
import de.alvatec.util.BildVector;
import de.alvatec.util.FrameVector;

import java.awt.Frame;

/**
 * Desktop contract: it tracks the active image frame by name, an image count kept through its own
 * setter, the container of loaded images and the page frames.
 */
public interface ImageDisplay
{

	/**
	 * Returns the ImageFrame that shows actBild.
	 */
	ImageFrame display(Bild actBild);

	//----------------------------------------------------------------------------

	/**
	 * Return MainFrame (the desktop).
	 *
	 * @return MainFrame
	 */
	Frame getFrame();

	//----------------------------------------------------------------------------

	/**
	 * Set the name of the currently active image.
	 *
	 * @param name The name of image
	 */
	void setActiveImageFrameName(String name);

	//----------------------------------------------------------------------------

	/**
	 * Return name of currently active image.
	 *
	 * @return Name of active image
	 */
	String getActiveImageFrameName();

	//----------------------------------------------------------------------------

	/**
	 * Return the currently active image.
	 *
	 * @return ImageFrame currently active
	 */
	ImageFrame getActiveImageFrame();

	//----------------------------------------------------------------------------

	/**
	 * Return number of images.
	 *
	 * @return ImageCount
	 */
	int getImageCount();

	//----------------------------------------------------------------------------

	/**
	 * Set new image count.
	 *
	 * @param i Value of new image count
	 */
	void setImageCount(int i);

	//----------------------------------------------------------------------------

	/**
	 * Return the image object container.
	 *
	 * @return BildVector
	 */
	BildVector getBilder();

	//----------------------------------------------------------------------------

	/**
	 * Return page frame.
	 *
	 * @return PageFrame
	 */
	FrameVector getPageFrame();

	//----------------------------------------------------------------------------

	/**
	 * Close ImageFrame.
	 *
	 * @param s Name of frame to be closed.
	 */
	void closeImageFrame(String s);

	//----------------------------------------------------------------------------
}
