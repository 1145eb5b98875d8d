/*
 * Runs a batch image format conversion. doBatchConvert opens FileConversionDialog, reads the
 * chosen conversion type and files, and sends each file through one FileConverter whose subtask
 * progress shows in a ProgressDialog. The overall progress counts one main step per file, and the
 * same dialog's text area receives the log lines. After a successful run, the folder of the first
 * file becomes the current path, both in this handler and in RegParams.
 */
package de.alvatec.files.conversion;

import de.alvatec.base.ImageDisplay;
import de.alvatec.files.conversion.gui.FileConversionDialog;
import de.alvatec.gui.MsgBox;
import de.alvatec.gui.ProgressDialog;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.TextOutput;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.handler.BaseActionHandler;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.SwingUtilities;

public class BatchConversionHandler extends BaseActionHandler {
	/**
	 * Folder last used for conversion. It is seeded from RegParams at construction and replaced
	 * after each successful batch.
	 */
	private String currentPath;

	public BatchConversionHandler(ImageDisplay id) {
		super(id);
	    this.currentPath = RegParams.instance().getCurrentPath();
	}

	public BatchConversionHandler(ImageDisplay id, TextOutput to) {
		super(id, to);
	    this.currentPath = RegParams.instance().getCurrentPath();
	}
	
	/**
	 * Show the file conversion dialog and do the file conversion
	 */
	public void doBatchConvert() {
        ProgressDialog pd = null;
		SLogger.log("doBatchConvert start");
		SLogger.debug("doBatchConvert EDT=" + SwingUtilities.isEventDispatchThread());
	    // The dialog's result is read right after the constructor returns, so the user must have
	    // closed it with OK or Cancel by then.
	    FileConversionDialog fcd = new FileConversionDialog(imgDisplay.getFrame(), RegParams.instance().getCurrentPath());
		if (fcd.isOkPressed()) {
			try {
				List<String> fileList = fcd.getFileList();
				// OK with no files selected leaves the list empty, so nothing is converted and no
				// progress dialog is created.
				if (fileList != null && fileList.size() > 0) { 
					String outname = "";
					FileConversionType type = fcd.getConversionType();
				    pd = new ProgressDialog(imgDisplay.getFrame(), "Batch file conversion");
				    ProgressHandler fileHandler = pd.getOverallProgress();
				    ProgressHandler stepHandler = pd.getSubtaskProgress();
				    // Replaces the inherited text output with the progress dialog's text area, so
				    // every later message from this handler goes there.
				    textOutput = pd.getTsa();
				    
				    // One converter serves the whole batch and drives the subtask bar, while
				    // fileHandler counts whole files: 4 files give 4 main steps.
				    FileConverter fileConverter = new FileConverter(stepHandler);

					fileHandler.setSteps(fileList.size(), 1);
					for (String inname : fileList) {
                        switch (type) {
                        case FITS_TO_JPG:
                            // The output keeps the input's name and folder with only the extension
                            // swapped, so a.fit becomes a.jpg beside it. JPEG outputs are written
                            // at quality 100.
                            outname = GuiHelper.setExtension(inname, ".jpg");
                            textOutput.print("Converting " + inname + " to " +  outname + " ...");
                            fileConverter.convertFitsToJPG(inname, outname, 100);
                            break;
                        case TIFF_TO_JPG:
                            outname = GuiHelper.setExtension(inname, ".jpg");
                            textOutput.print("Converting " + inname + " to " +  outname + " ...");
                            fileConverter.convertTiffToJPG(inname, outname, 100);
                            break;
                        case FITS_TO_TIFF:
                            outname = GuiHelper.setExtension(inname, ".tif");
                            textOutput.print("Converting " + inname + " to " +  outname + " ...");
                            fileConverter.convertFitsToTiff(inname, outname);
                            break;
                        case TIFF_TO_FITS:
                            outname = GuiHelper.setExtension(inname, ".fit");
                            textOutput.print("Converting " + inname + " to " +  outname + " ...");
                            fileConverter.convertTiffToFits(inname, outname);
                            break;
                        case JPG_TO_FITS:
                            outname = GuiHelper.setExtension(inname, ".fit");
                            textOutput.print("Converting " + inname + " to " +  outname + " ...");
                            fileConverter.convertJPGToFits(inname, outname);
                            break;
                        case RAW_TO_FITS:
                            outname = GuiHelper.setExtension(inname, ".fit");
                            textOutput.print("Converting " + inname + " to " +  outname + " ...");
                            fileConverter.convertRawToFits(inname, outname);
                            break;
						default:
						    SLogger.warn("unknown conversion type!" + type);
							break;
						}
						textOutput.println(" Done!");
						fileHandler.countMainStep();
					}
					// Only the first listed file decides the stored current path.
					File f = new File(fileList.get(0));
					currentPath = GuiHelper.getPath(f);
					RegParams.instance().setCurrentPath(currentPath);
					pd.setDone();
					textOutput.println("Batch conversion finished.");
				}
			} catch (IOException ex) {
			    new MsgBox(imgDisplay.getFrame(), "I/O Error", ex.getMessage(), true);
			    if (pd != null) {
			        pd.setDone();
			        pd.getTsa().println("Batch conversion failed!");
			    }
			}
		}
		SLogger.log("doBatchConvert end");
	}

	public String getCurrentPath() {
		return currentPath;
	}

	public void setCurrentPath(String currentPath) {
		this.currentPath = currentPath;
	}

}
