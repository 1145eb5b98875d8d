/*
 * Writes the image of an image frame to a file the user picks. It can write TIFF or JPEG, a single
 * FITS file, or three FITS files split from an RGB image. Each method proposes a name from the
 * image and shows a save dialog in currentPath. It then writes through the matching writer, clears
 * the image's changed flag and returns the chosen file's folder, or currentPath when nothing was
 * chosen. Write errors are logged and shown in a message box, and the returned folder still moves
 * to the chosen file's folder.
 */
package de.alvatec.handler;

import de.alvatec.bild.BildType;
import de.alvatec.bild.RGBBild;
import de.alvatec.files.fits.FitsWriter;
import de.alvatec.files.jpg.JpgWriter;
import de.alvatec.files.tiff.TiffWriter;
import de.alvatec.gui.ImageFrame;
import de.alvatec.gui.JpgQualityDialog;
import de.alvatec.gui.MsgBox;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.filechooser.ExtendedFileFilter;
import de.alvatec.gui.filechooser.FileChooser;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.SLogger;

import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;

public class SaveActionHandler {

  /**
   * Passed to the TIFF and FITS writers, and marked done after save and saveAsFits.
   */
  private ProgressHandler progressHandler;
  private Frame owner;

  /**
   * used for saving images.
   *
   * @param frame
   *          mainframe
   * @param phandler
   * 			progresshandler
   */

  public SaveActionHandler(Frame frame, ProgressHandler phandler) {
    owner = frame;
    progressHandler = phandler;
  }

  /**
   * Returns the folder to use for the next dialog.
   */
  public String save(final ImageFrame imgFrame, final String currentPath) {
    FileChooser fc;
    String path = currentPath;
    String name = "";
    File f = null;

    SLogger.log("Save as gewaehlt! Path=" + currentPath);

    if (imgFrame != null) {
      // The proposed name gets .tif, or .rtif for RAW images, matching what the TIFF branch below
      // writes.
      name = GuiHelper.setExtension(imgFrame.getTheBild().getFname(), ".tif");
      if (imgFrame.getTheBild().getType() == BildType.TYPE_RAW) {
        name = GuiHelper.setExtension(name, ".rtif");
      }

    }
    SLogger.log("Save as gewaehlt! name=" + name);

    try {
      fc = new FileChooser(currentPath, name);
      SLogger.log("Save as gewaehlt! P1");

      fc.setDialogTitle("Save as");
      SLogger.log("Save as gewaehlt! P2");

      fc.setFilterTiffJpg();
      int retval = fc.showSaveDialog(owner);
      SLogger.log("Save as gewaehlt! P7");

      if (retval == JFileChooser.APPROVE_OPTION) {
        f = fc.getSelectedFile();
        if (f != null) {
          try {
            TiffWriter R;
            if (imgFrame != null) {
              // Filter types 0 and 1 both write TIFF and type 2 writes JPEG; any other type writes
              // nothing but still refreshes the status info.
              switch (fc.getExtendedFileFilterType()) {
              case 0:
              case 1:
                name = f.getAbsolutePath();
                name = GuiHelper.setExtension(name, ".tif");
                if (imgFrame.getTheBild().getType() == BildType.TYPE_RAW) {
                  name = GuiHelper.setExtension(name, ".rtif");
                }
                // Converts e.g. FITS to TIFF
                R = new TiffWriter(imgFrame.getTheBild(), progressHandler);
                R.write(name);
                imgFrame.getTheBild().setChangedSinceSave(false);
                R = null;
                break;
              case 2:
                name = f.getAbsolutePath();
                name = GuiHelper.setExtension(name, ".jpg");
                // JPEG quality is asked for on every save; cancelling writes nothing and leaves
                // the image marked as changed.
                JpgQualityDialog dQ = new JpgQualityDialog(owner);
                if (dQ.isOkPressed()) {
                  JpgWriter jW = new JpgWriter(imgFrame.getTheBild(), name);
                  jW.write(dQ.getQualityValue());
                  jW = null;
                  imgFrame.getTheBild().setChangedSinceSave(false);
                }
                dQ = null;
                break;
              default:
                break;
              }
              imgFrame.updateStatusInfo();
            }
          } catch (Exception e) {
            SLogger.error(SLogger.ERROR, "can't write " + name);
            e.printStackTrace();
            new MsgBox(owner, "Error", "Could not save " + name + "|"
                + e.getMessage(), true);
          }
          // Set even when the write failed, so the next dialog opens in the folder the user chose.
          path = GuiHelper.getPath(f);
          // Called for every chosen file, whatever the filter or outcome.
          progressHandler.setDone();
        }
      }
    } catch (Exception e) {
      SLogger.error(e);
    } catch (Throwable e) {
      SLogger.error(e);
    }
    return path;
  }

  public String saveAsFits(final ImageFrame imgFrame, final String currentPath) {
    FileChooser fc;
    String path = currentPath;
    String name = "";
    File f = null;
    SLogger.log("Save as Fits gewaehlt! Path=" + currentPath);
    if (imgFrame != null) {
      name = GuiHelper.setExtension(imgFrame.getTheBild().getFname(), ".fit");
    }
    // Unlike save, the chooser here is outside any try, so its exceptions reach the caller.
    fc = new FileChooser(currentPath, name);
    fc.setDialogTitle("Save as");
    int retval = fc.showSaveDialog(owner);
    if (retval == JFileChooser.APPROVE_OPTION) {
      f = fc.getSelectedFile();
      if (f != null) {
        try {
          FitsWriter fW;
          if (imgFrame != null) {
            fW = new FitsWriter(imgFrame.getTheBild(), progressHandler);
            // The written name is the chooser's folder plus the base name without its extension.
            fW.write(fc.getPath() + fc.getNameWithoutExtension());
            fW = null;
            imgFrame.getTheBild().setChangedSinceSave(false);
            imgFrame.updateStatusInfo();
          }
        } catch (Exception e) {
          SLogger.error(SLogger.ERROR, "can't write " + f.getAbsolutePath());
          e.printStackTrace();
          new MsgBox(owner, "Error", "Could not save " + f.getAbsolutePath(), true);
        }
        path = GuiHelper.getPath(f);
        progressHandler.setDone();
      }
    }

    return path;
  }

  public String saveAsSplittedFits(final ImageFrame iFrame, final String currentPath) {
    FileChooser fc;
    String path = currentPath;
    String name = "";
    File f = null;
    SLogger.log("Save as splited Fits gewaehlt!");
    if (iFrame != null) {
      name = iFrame.getTheBild().getFname();
    }
    // A null frame skips everything and returns currentPath; a grey FITS image gets an error box
    // instead of the dialog.
    if (iFrame != null && iFrame.getTheBild().getType() != BildType.TYPE_FITS_GREY) {

      fc = new FileChooser(currentPath, name);
      fc.setDialogTitle("Save as");
      ExtendedFileFilter eF = new ExtendedFileFilter();
      eF.addExtension("fit");
      eF.setDescription("FITS Images");

      // Only a FITS filter is added here, and the proposed name is the image's name unchanged.
      fc.addChoosableFileFilter(eF);
      int retval = fc.showSaveDialog(owner);
      if (retval == JFileChooser.APPROVE_OPTION) {
        f = fc.getSelectedFile();
        if (f != null) {
          try {
            RGBBild rgbBild;
            if (iFrame != null) {
              // An image that is not an RGBBild fails this cast, and the catch below reports it
              // the same way as a write error.
              rgbBild = (RGBBild) iFrame.getTheBild();
              // The channel files are named from the chooser's folder and base name; no progress
              // handler is used or marked done here.
              rgbBild.writeAsSplitedFits(fc.getPath(), fc.getNameWithoutExtension());
              iFrame.getTheBild().setChangedSinceSave(false);
              rgbBild = null;
            }
          } catch (Exception e) {
            SLogger.error(SLogger.ERROR, "can't write " + f.getAbsolutePath());
            e.printStackTrace();
            new MsgBox(owner, "Error", "Could not save " + f.getAbsolutePath(), true);
          }
          path = GuiHelper.getPath(f);
        }
      }
    } else if (iFrame != null) {
      new MsgBox(owner, "Error", "Image is already FITS. Could not split", true);
    }
    return path;
  }
}
