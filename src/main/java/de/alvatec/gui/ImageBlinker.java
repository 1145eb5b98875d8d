/*
 * Shows a series of images one after another in a single ImageFrame, in one of two modes. In file
 * mode, the constructor lets the user pick files, builds a CyclicImageLoader and a BlinkDialog,
 * and starts a thread that runs blinkFiles. In frame mode, it blinks frames that are already open.
 * The thread polls the dialog for start, close, speed and selection. doPreview runs on the calling
 * thread instead. It shows each given image with a Use/Discard/Abort box and returns the paths
 * that were kept. The fields cil, bDialog and fv are shared between the constructor and the worker
 * thread.
 */
package de.alvatec.gui;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.Bild;
import de.alvatec.files.fits.FitsHeader;
import de.alvatec.files.fits.FitsKeyword;
import de.alvatec.gui.filechooser.FileChooser;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.CyclicImageLoader;
import de.alvatec.util.FrameVector;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

public class ImageBlinker implements Runnable
{
	private BlinkDialog bDialog;
	private FrameVector fv;
	private Frame owner;
	private ImageDisplay imageDisplay;
	private boolean useFiles;
	private CyclicImageLoader cil;


	/**
	 * Konstruktor
	 *
	 * @param owner
	 */

	public ImageBlinker(Frame owner, ImageDisplay imageDisplay, boolean useFiles)
	{
		this.owner = owner;
		this.useFiles = useFiles;
		this.imageDisplay = imageDisplay;
		if (useFiles)
		{
			// The chooser starts at the saved path and filter; the chosen filter type is stored
			// back even when the user cancels.
			FileChooser fc = new FileChooser(RegParams.instance().getCurrentPath());
			fc.setDialogTitle("Open files");
			fc.setFilter(RegParams.instance().getLastFileFilterType());
			int returnVal = fc.showOpenDialog(this.owner);
			RegParams.instance().setLastFileFilterType(fc.getExtendedFileFilterType());
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				File[] selectedFiles = fc.getSelectedFiles();
				if (selectedFiles != null && selectedFiles.length > 0)
				{
					// The path of the first selected file becomes the new current path.
					RegParams.instance().setCurrentPath(selectedFiles[0].getPath());
					boolean fitsOnly = fc.isFilterTypeFits();
					// The FIFO size comes from RegParams, and FITS-only loading follows the
					// chooser's filter type.
					cil = new CyclicImageLoader(selectedFiles, RegParams.instance().getBlinkFifoSize(), fitsOnly);
					this.bDialog = new BlinkDialog(this.owner, selectedFiles);
					// The thread starts only after cil and bDialog are set, because run reads
					// both.
					new Thread(this).start();

				}
			}
		}
		else
		{
			// The open page frames supply the images, and the dialog shows them for selection.
			this.fv = this.imageDisplay.getPageFrame();
			this.bDialog = new BlinkDialog(this.owner, fv);
			new Thread(this).start();
		}
	}



	/**
	 * This constructor creates no dialog, loader or thread; doPreview builds its own loader.
	 */
	public ImageBlinker(Frame owner, ImageDisplay imageDisplay)
	{
		this.owner = owner;
		this.imageDisplay = imageDisplay;
	}

	/**
	 * Returns null for a null or empty list, an empty list after Abort, and otherwise the paths
	 * chosen with Use, in input order.
	 */
	public List<String> doPreview(List<String> selectedImages)
	{
		List<String> retVal = null;
		ImageFrame theFrame = null;
		final double nanValue = Double.NaN;
		SLogger.log("ImageBlinker doPreview start");
		if (selectedImages != null && selectedImages.size() > 0)
		{
			retVal = new ArrayList<String>();
			File[] selectedFiles = new File[selectedImages.size()];
			for(int i = 0 ; i < selectedImages.size() ; i++)
			{
				selectedFiles[i] = new File(selectedImages.get(i));
			}
			// FITS mode is decided from the extension of the first path only.
			boolean fitsOnly = GuiHelper.isFitsFileExtension(selectedImages.get(0));
			cil = new CyclicImageLoader(selectedFiles, RegParams.instance().getBlinkFifoSize(), fitsOnly);
			try
			{
				for (int i = 0 ; i < selectedImages.size() ; i++)
				{
					Bild b = cil.take();
					SLogger.log("Preview: " + b.getFname());
					// The first image creates the frame; later images replace its content and keep
					// the current zoom.
					if (theFrame == null)
					{
						theFrame = imageDisplay.display(b);
					}
					else
						theFrame.setTheBild(b, theFrame.getZoom());
					theFrame.setName("Preview: " + b.getFname());
					imageDisplay.setActiveImageFrameName(theFrame.getName());
					theFrame.setSelected(true);
					theFrame.autoStretch();
					theFrame.refreshImage();
					String avgFwhm = "";
					FitsHeader fh = b.getFitsHeader();
					if (fh != null)
					{
						// The stored average FWHM, when the header has it, is shown as text above
						// the question.
						FitsKeyword fwhmKey = fh.getKeyword("REGAFWHM");
						if (fwhmKey != null)
						{
							double realFwhm = fwhmKey.getReal();
							avgFwhm = "Average FWHM: " + GuiHelper.formatDouble(realFwhm, 2, 2);
						}
					}
					MsgBox mb = new MsgBox(owner, "Preview", avgFwhm + "|Use or discard this image?", "Use", "Discard", "Abort", false);
					// auf die Auswahl des Benutzers warten
					while (mb.getResult() == MsgBox.RESULT_NO_RESULT)
					{
						// The message box result is polled every 100 ms on the calling thread
						// until the user presses a button.
						sleep(100);
					}
					// OK keeps the path, button 3 (Abort) clears all kept paths and ends the loop,
					// and any other result discards only this image.
					if (mb.getResult() == MsgBox.RESULT_OK)
						retVal.add(selectedImages.get(i));
					else if (mb.getResult() == MsgBox.RESULT_BTN3)
					{
						SLogger.log("Preview aborted");
						retVal.clear();
						break;
					}
					System.runFinalization();
					System.gc();
				}
				// For example, 5 images with 3 kept logs 2; after Abort the full list size is
				// logged.
				SLogger.log("Preview, images discarded: " + (selectedImages.size() - retVal.size()));
			}
			catch (Exception e)
			{
				SLogger.error(e);
			}
			finally
			{
				// The loader is stopped and the preview frame closed even when an exception ends
				// the loop.
				cil.stop();
				cil = null;
				if (theFrame != null)
					imageDisplay.closeImageFrame(theFrame.getName());
			}



		}
		SLogger.log("ImageBlinker doPreview finished");
		return retVal;
	}

	public void run()
	{
		if (this.useFiles)
		{
			blinkFiles();
		}
		else
		{
			blinkFrames();
		}
	}

	private void blinkFiles()
	{
		ImageFrame theFrame = null;
		long delayTempl = 100L;
		// The loop runs until the dialog is closed; while blinking is not started it rechecks
		// every 500 ms.
		while (!this.bDialog.isClose())
		{
			if (this.bDialog.isStarted())
			{
				try
				{
					// On the first pass an extra image is taken just to create the frame, and it
					// is replaced at once by the next one.
					if (theFrame == null)
					{
						Bild b = cil.take();
						theFrame = imageDisplay.display(b);
						theFrame.setName("Blink: " + b.getFname());
						imageDisplay.setActiveImageFrameName(theFrame.getName());
					}
					// The delay is speed*50+1 ms, so speed 4 gives 201 ms, and speed 0 still gives
					// 1 ms.
					long delay = this.bDialog.getSpeed() * 50L + 1L;
					Bild b = cil.take();
					theFrame.setTheBild(b, theFrame.getZoom());
					theFrame.setName("Blink: " + b.getFname());
					imageDisplay.setActiveImageFrameName(theFrame.getName());
					theFrame.setSelected(true);
					theFrame.refreshImage();
					sleep(delay);
				}
				catch (Exception e)
				{
					SLogger.error(e);
					// After an error the loop waits 100 ms before trying again.
					sleep(delayTempl);
				}
			}
			else
			{
				sleep(500);
			}
		}
		// After close, the loader is stopped and the blink frame is closed.
		cil.stop();
		cil = null;
		if (theFrame != null)
			imageDisplay.closeImageFrame(theFrame.getName());

	}

	private void blinkFrames()
	{
		ImageFrame theFrame = null;
		long delayTempl = 100L;
		while (!this.bDialog.isClose())
		{
			if (this.bDialog.isStarted())
			{
				// The selection is read again on each pass, so a changed selection takes effect in
				// the next cycle.
				int[] selFrames = this.bDialog.getSelectedIndices();
				if (theFrame == null)
				{
					Bild b = this.fv.getFrameAt(selFrames[0]).getTheBild();
					theFrame = imageDisplay.display(b);
					theFrame.setName("Blink: " + b.getFname());
					imageDisplay.setActiveImageFrameName(theFrame.getName());
				}
				long delay = this.bDialog.getSpeed() * 50L + 1L;
				// One full pass over the selected frames runs before close or start is checked
				// again.
				for (int i = 0; i < selFrames.length; i++)
				{
					Bild b = this.fv.getFrameAt(selFrames[i]).getTheBild();
					theFrame.setTheBild(b, theFrame.getZoom());
					theFrame.setName("Blink: " + b.getFname());
					imageDisplay.setActiveImageFrameName(theFrame.getName());
					try
					{
						theFrame.setSelected(true);
						theFrame.refreshImage();
						sleep(delay);
					}
					catch (Exception e)
					{
					}
				}
			}
			else
			{
				sleep(500);
			}
		}
		if (theFrame != null)
			imageDisplay.closeImageFrame(theFrame.getName());

	}

	/**
	 * Interruptions are ignored, so a sleep simply ends early.
	 */
	private void sleep(long time)
	{
		try
		{
			Thread.sleep(time);
		}
		catch (Exception e)
		{
		}
	}


}
