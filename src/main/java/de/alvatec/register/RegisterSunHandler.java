/*
 * Registers solar images against a master chosen in RegisterSunDialog, using
 * MatchFinder.registerSun for each image. registerSunFiles reads files from disk and writes each
 * result as a "Reg_" file beside its source. registerSun works on images already loaded in the
 * display and shows each result there. When RegisterSettings asks for 2x upsampling, the master
 * and every image are upsampled before matching: the file path uses the interpolating upsampler,
 * the display path the plain one. Images that fail are reported in a message box.
 */
package de.alvatec.register;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.Bild;
import de.alvatec.bild.BildTransformer;
import de.alvatec.bild.MatchFinder;
import de.alvatec.files.FileType;
import de.alvatec.files.ImageWriter;
import de.alvatec.files.fits.FitsBildReader;
import de.alvatec.files.fits.FitsException;
import de.alvatec.gui.MsgBox;
import de.alvatec.gui.TextOutput;
import de.alvatec.gui.filechooser.FileChooser;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.handler.BaseActionHandler;
import de.alvatec.register.gui.RegisterSunDialog;
import de.alvatec.util.BildVector;
import de.alvatec.util.FileUtil;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.io.File;
import java.io.IOException;

public class RegisterSunHandler extends BaseActionHandler {
	
	public RegisterSunHandler(ImageDisplay imageDisplay) {
		super(imageDisplay);
	}
	
	public RegisterSunHandler(ImageDisplay imageDisplay, TextOutput out) {
		super(imageDisplay,out);
	}
	
	public void registerSunFiles(){
	    /**
	     * Sonne registrieren für Dateinamen
	     */
    	SLogger.log("Register Sun Files! imageCount="+imgDisplay.getImageCount());
		FileChooser fc=new FileChooser(RegParams.instance().getCurrentPath());		
		fc.setDialogTitle("Select files for registration");
		fc.setFilter(RegParams.instance().getLastFileFilterType());
		int rVal=fc.showOpenDialog(imgDisplay.getFrame());
		// The chosen filter type is saved back whether or not the dialog was approved.
		RegParams.instance().setLastFileFilterType(fc.getExtendedFileFilterType());
		try{
		// 0: files approved
		if (rVal==0){
			File selectedFiles[] = fc.getSelectedFiles();    

			if (selectedFiles != null && selectedFiles.length >0){
				// stelle die Reihenfolge der Auswahl fest	
				final RegisterSunDialog regDlg = new RegisterSunDialog(imgDisplay.getFrame(),selectedFiles, selectedFiles.length);
				// The run continues only when the dialog returns a non-null index array. Beyond
				// that null check, the file path loops over every selected file except the master.
				int regIdx[]=regDlg.getRegIdx();
				RegisterSettings params=RegParams.instance().getRegisterSettings();
				if (regIdx != null){
					int masterIdx=regDlg.getMasterIdx();
					Bild mst=null;
					// The reader is picked from the file extension.
					FileType fileType=GuiHelper.getFileTypeFromExtension(selectedFiles[masterIdx].getAbsolutePath());
					mst=FileUtil.readImage(selectedFiles[masterIdx].getAbsolutePath(),fileType); // Referenzbild
					{
						// With upsampling on, the upsampled master is also written as a "Reg_"
						// file. Without it, no copy of the master is written.
						if (params.isUpsample2x()){
							Bild big=BildTransformer.upsample2xInterpol(mst);
							big.setFname("Reg_"+selectedFiles[masterIdx].getName());
							// This is the text before the last occurrence of the file name, i.e.
							// the directory with its trailing separator. For example,
							// "/data/sun/a.fits" gives "/data/sun/" and the output
							// "/data/sun/Reg_a.fits".
							String pth=(selectedFiles[masterIdx].getAbsolutePath()).substring(0, selectedFiles[masterIdx].getAbsolutePath().lastIndexOf(selectedFiles[masterIdx].getName()));
							String fn=pth+"Reg_"+selectedFiles[masterIdx].getName();
							new ImageWriter(null).write(big, fn);
							mst=big;						
						}
					}
					 Bild img=null;
					for (int i=0;i<selectedFiles.length;i++){
						if (i!=masterIdx){
							FileType fileType1=GuiHelper.getFileTypeFromExtension(selectedFiles[i].getAbsolutePath());
							img=FileUtil.readImage(selectedFiles[i].getAbsolutePath(),fileType1);
							{
								if (params.isUpsample2x()){
									Bild tmp=BildTransformer.upsample2xInterpol(img);
									img=tmp;	
								}
							}				
							Bild reg=null;
							// A fresh MatchFinder pairs the master with each image, and a null
							// result means the image could not be registered.
							MatchFinder mf=new MatchFinder(mst,img);							
							reg=mf.registerSun();
							if (reg != null){
								reg.setFname("Reg_"+selectedFiles[i].getName());							
								String pth=(selectedFiles[i].getAbsolutePath()).substring(0, selectedFiles[i].getAbsolutePath().lastIndexOf(selectedFiles[i].getName()));
								String fn=pth+"Reg_"+selectedFiles[i].getName();
								new ImageWriter(null).write(reg, fn);
							} else {
								new MsgBox(imgDisplay.getFrame(), "Attention","Image "+img.getFname()+" can not be registered!",true);
							}							
							img=null;
						}
						// Runs on every pass, including the master's index, so the master's match
						// state is reset before the next pairing. A collection is then requested.
						mst.clearMatches();
						System.runFinalization();
				    	System.gc();					
					}
					// Saved as the next starting directory only after all files are processed,
					// taken from the first selected file.
					RegParams.instance().setCurrentPath(GuiHelper.getPath(selectedFiles[0]));
				}
			}
		}
		}catch(IOException ioe){
	    	SLogger.error(SLogger.ERROR,"I/O Exception ");
	    	ioe.printStackTrace();
	    	new MsgBox(imgDisplay.getFrame(), "Error","I/O Exception "+ioe.getMessage(),true);
		}
	}
	
	public void registerSun() {	    
		BildVector bilder=imgDisplay.getBilder();
		try {
			SLogger.log("Register Sun gewaehlt!");
			// The dialog offers the images of the current page frames, and the indices it returns
			// refer to the display's image list.
			RegisterSunDialog regDlg = new RegisterSunDialog(imgDisplay.getFrame(), imgDisplay.getPageFrame());			
			int regIdx[]=regDlg.getRegIdx();
			if (regIdx != null){				
				RegisterSettings params=RegParams.instance().getRegisterSettings();				
				Bild mst=bilder.getBildAt(regDlg.getMasterIdx()); // Referenzbild
				{
					if (params.isUpsample2x()){
						// The upsampled master is displayed as a new image named with the "Reg_"
						// prefix and replaces mst for the matching below.
						Bild big=BildTransformer.upsample2x(mst);
						big.setFname("Reg_"+big.getFname());
						imgDisplay.display(big);
						mst=big;						
					}
				}
				 
				for (int i=0;i<regIdx.length;i++){
					// Cleared before each pairing so that matches from the previous image are not
					// reused.
					mst.clearMatches();
					Bild img=bilder.getBildAt(regIdx[i]);
					{
						if (params.isUpsample2x()){
							Bild tmp=BildTransformer.upsample2x(img);
							img=tmp;	
						}
					}	
					Bild reg=null;
					MatchFinder mf=new MatchFinder(mst,img);							
					reg=mf.registerSun();
					if (reg != null){
						reg.setFname("Reg_"+img.getFname());
						imgDisplay.display(reg);
					} else {
						new MsgBox(imgDisplay.getFrame(), "Attention","Image "+img.getFname()+" can not be registered!",true);
					}					
					img=null;				
				}
			}
		} catch (Exception ex) {
			SLogger.error(SLogger.ERROR,"registerSun_Action() Exception! "+ex.getMessage()+" : "+ex.getCause());
			ex.printStackTrace();
		}
	}
	
	private Bild readFitsFile(String file) throws IOException{
		Bild result=null;
		FileType fileType=null;
		try {
			result=(new FitsBildReader(file,null)).readBild();
		} catch (FitsException e) {
			throw new IOException(e);
		}
		return result;
	}
}
