/*
 * Starts registration from the GUI with RegisterDialog, either for images already loaded in the
 * display or for files picked in a file chooser. When the dialog reports the manual one-star mode
 * it uses RegistrationHandlerManual, otherwise RegistrationHandler. The loaded-image path calls
 * setRegistrationMaster once and then register for each selected index, displaying each result.
 * The file path hands the file list, master first, to doRegister, which writes the outputs itself.
 * The caller's ProgressHandler is advanced here and always finished with setDone.
 */
package de.alvatec.register;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.Bild;
import de.alvatec.gui.MsgBox;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.TextOutput;
import de.alvatec.gui.filechooser.FileChooser;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.handler.BaseActionHandler;
import de.alvatec.register.gui.RegisterDialog;
import de.alvatec.util.BildVector;
import de.alvatec.util.FrameVector;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JProgressBar;

public class RegistrationActionHandler extends BaseActionHandler {

	
	public RegistrationActionHandler(ImageDisplay imageDisplay, TextOutput textOutput){
		super(imageDisplay, textOutput);
	}
	
	
	public void register(ProgressHandler progressHandler) {
		FrameVector frames=imgDisplay.getPageFrame();
		BildVector bilder=imgDisplay.getBilder();
		try {
			SLogger.log("Register gewaehlt!");
			RegisterDialog regDlg = new RegisterDialog(imgDisplay.getFrame(), frames);
			int regIdx[]=regDlg.getRegIdx();
			if (regIdx != null){
				int imagesToRegister=regIdx.length;
				// One step for each image to register plus one more; for example 4 selected images
				// give 5 steps.
				progressHandler.setSteps(imagesToRegister+1, 3);
				Bild master=bilder.getBildAt(regDlg.getMasterIdx());
				RegisterSettings params=RegParams.instance().getRegisterSettings();	
				// Both handler types get their own ProgressHandler around a new JProgressBar that
				// this code does not place anywhere, so only the caller's progressHandler moves
				// the visible progress.
				RegistrationHandler regHandler=null;
				if (regDlg.isManual1Star()){
					regHandler=new RegistrationHandlerManual(params,
							imgDisplay,
							new ProgressHandler(new JProgressBar()),
							textOutput,true);
				} else {
					regHandler=new RegistrationHandler(params,
							new ProgressHandler(new JProgressBar()),
							textOutput);
				}
				
				// Returns the upsampled master only when upsampling is on and null otherwise,
				// which is why the result is used only under that check.
				Bild masterPrepared=regHandler.setRegistrationMaster(master);					

				if (params.isUpsample2x()){
					masterPrepared.setFname("Reg_"+masterPrepared.getFname());
					imgDisplay.display(masterPrepared);
				}
				for (int i=0;i<regIdx.length;i++){
					Bild origImg=bilder.getBildAt(regIdx[i]);
					// Indeterminate while one registration runs, followed by two sub-steps for
					// each image.
					progressHandler.setIndeterminate(true);
					Bild img=regHandler.register(origImg);					
					progressHandler.setIndeterminate(false);
					progressHandler.countSubStep();
					if (img != null){
						img.setFname("Reg_"+origImg.getFname());
						imgDisplay.display(img);
					} else {
						new MsgBox(imgDisplay.getFrame(), "Attention","Image "+origImg.getFname()+" can not be registered!",true);
					}
					img=null;
					progressHandler.countSubStep();
				}
			}
		} catch (Exception ex) {
			SLogger.error(SLogger.ERROR,"register_Action() Exception! "+ex.getMessage()+" : "+ex.getCause());
			ex.printStackTrace();
		}
		// Reached after success, after a null index array and after an exception, so progress
		// always ends.
		progressHandler.setDone();
	}

	
	public void registerFiles(ProgressHandler progressHandler) {
		SLogger.log("Register Files! imageCount="+imgDisplay.getImageCount());
		FileChooser fc=new FileChooser(RegParams.instance().getCurrentPath());		
		fc.setDialogTitle("Select files for registration");
		fc.setFilter(RegParams.instance().getLastFileFilterType());		
		int rVal=fc.showOpenDialog(imgDisplay.getFrame());
		RegParams.instance().setLastFileFilterType(fc.getExtendedFileFilterType());
		// 0: files approved
		if (rVal==0){
			File selectedFiles[] = fc.getSelectedFiles();    
			if (selectedFiles != null && selectedFiles.length >0){
				// stelle die Reihenfolge der Auswahl fest	
				final RegisterDialog regDlg = new RegisterDialog(imgDisplay.getFrame(),selectedFiles, selectedFiles.length);
				int regIdx[]=regDlg.getRegIdx();
				if (regIdx != null){
					progressHandler.setSteps(selectedFiles.length, 5);
					int masterIdx=regDlg.getMasterIdx();
					// doRegister treats entry 0 as the master, so the master goes first and the
					// other files keep their selection order.
					List<String> files=new ArrayList<String>();
					files.add(selectedFiles[masterIdx].getAbsolutePath());
					for (int i=0;i<selectedFiles.length;i++){
						if (i!=masterIdx){
							files.add(selectedFiles[i].getAbsolutePath());							
						}
					}
					RegistrationHandler regHandler=null;
					if (regDlg.isManual1Star()){
						regHandler=new RegistrationHandlerManual(
								RegParams.instance().getRegisterSettings(),
								imgDisplay,
								new ProgressHandler(new JProgressBar()),
								textOutput,true);
					} else {
						regHandler=new RegistrationHandler(
								RegParams.instance().getRegisterSettings(),
								new ProgressHandler(new JProgressBar()),
								textOutput);					
					}
					// The returned list of written names is not used here.
					regHandler.doRegister(files);
					RegParams.instance().setCurrentPath(GuiHelper.getPath(selectedFiles[0]));
				}
			}
		}
		progressHandler.setDone();
	}	

}
