/*
 * Loads a fixed list of image files again and again on its own thread and passes each Bild to
 * consumers through itself, a fair bounded blocking queue. The loader blocks in put while the
 * queue is full, so the capacity limits how far loading runs ahead. In FITS mode every file is
 * read as FITS; otherwise the extension selects the JPG or TIFF reader. stop sets the flag and
 * empties the queue.
 */
package de.alvatec.util;

import de.alvatec.bild.Bild;
import de.alvatec.files.FileType;
import de.alvatec.files.fits.FitsBildReader;
import de.alvatec.files.jpg.JpgReader;
import de.alvatec.files.tiff.TiffReader;
import de.alvatec.gui.util.GuiHelper;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 
 * generic background thread to load series of files (images)
 */
public class CyclicImageLoader extends ArrayBlockingQueue <Bild> implements Runnable {

	private static final long serialVersionUID = 413L;

	private Thread theThread;

	private File[] theFiles;

	private boolean stopped;

	private boolean fits;

	public CyclicImageLoader(File[] theFiles, int capacity, boolean fits) {
		super (capacity, true);	
		this.theFiles = theFiles;
		this.fits = fits;
		stopped = false;
		// With no files the thread is never started, so nothing is ever queued.
		if (this.theFiles == null || this.theFiles.length <= 0)
			return;
		theThread = new Thread(this);
		theThread.start();
	}

	@Override
	public void run() {
		Bild bild = null;
		while (!stopped) {
			for (int i = 0; i<theFiles.length; i++) {
				bild = null;
				try {
					if (fits) {
						bild = new FitsBildReader(theFiles[i].getAbsolutePath(), null).readBild();
					}
					else {
						FileType imageType = GuiHelper.getFileTypeFromExtension(theFiles[i].getAbsolutePath());
						JpgReader jpgReader = null;
						TiffReader tiffReader = null;
						switch (imageType) {
						case JPG:
							jpgReader = new JpgReader(theFiles[i].getAbsolutePath());
							bild = jpgReader.readBild();
							jpgReader = null;
							break;
						case TIFF:
							tiffReader = new TiffReader(theFiles[i].getAbsolutePath());
							bild = tiffReader.readBildFromTiff();
							break;
						default:
							SLogger.log("CyclicImageLoader - Warning: Unexpected imageType.");
							break;
						}
					}
					if (bild != null) {
						bild.setFname(theFiles[i].getName());
						// put blocks until a consumer makes room. Each image carries its plain
						// file name, not its path.
						this.put(bild);
					}
				} catch (Exception e) {
					SLogger.error(e);
				}
				// The flag is checked after every file, so stop takes effect within one file
				// rather than at the end of a pass.
				if (stopped) {
					return;
				}
			}
		}
	}

	public void stop() {
		stopped = true;
		// Clearing frees queue space, so a loader blocked in put can complete that put and then
		// see the flag.
		this.clear();
	}
}
