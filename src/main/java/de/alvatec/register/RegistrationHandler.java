/*
 * Registers star-field images to a master by star matching. setRegistrationMaster must come first:
 * it stores the master and its background, optionally upsamples it 2x and runs the star finder on
 * it. register then aligns one image to that master and returns null when no master is set or
 * matching fails. doRegister runs the whole sequence from a list of files, writing each result as
 * a "Reg_" file next to its source, and checks the inherited stop flag before each image.
 */
package de.alvatec.register;

import de.alvatec.bild.Background;
import de.alvatec.bild.Bild;
import de.alvatec.bild.BildTransformer;
import de.alvatec.files.fits.FitsHeader;
import de.alvatec.files.fits.FitsKeyword;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.TextOutput;
import de.alvatec.handler.BaseStopableHandler;
import de.alvatec.match.MatchFinderTS;
import de.alvatec.starfinder.StarFinderParamType;
import de.alvatec.starfinder.StarFinderThreadRunner;
import de.alvatec.util.SLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RegistrationHandler extends BaseStopableHandler {

	protected Bild master;
	protected RegisterSettings registerSettings;
	protected boolean normalize;
	protected Background masterBackground;
	
	public RegistrationHandler(RegisterSettings registerSettings, ProgressHandler progressHandler,
			TextOutput textOutput) {
		super(progressHandler,textOutput);	
		this.registerSettings=registerSettings;		
	}

	/**
	 * Entry 0 is the master. The method returns the written file names with the master first,
	 * followed only by images that registered; it returns null for a null or empty list, and
	 * after an I/O error, which ends the run.
	 */
	public List<String> doRegister(List<String> imgFiles){		
		// Nimm erstes Bild als Master
		List<String> files=null;
		textOutput.println("Doing registration");
		SLogger.log("RegistrationHandler doRegister start");
		if (imgFiles != null && imgFiles.size()>0){
			files=new ArrayList<String>();
			Bild img=null;
			try {
				// Five sub-steps for each file: the master counts three here and one in
				// setRegistrationMaster, and each other image counts three in this loop and two in
				// register.
				progressHandler.setSteps(imgFiles.size(), 5);
				
				normalize=registerSettings.isNormalizeBgnd();
				master=null;
				progressHandler.countSubStep();
				progressHandler.setIndeterminate(true);				
				master=readBildFromFile(imgFiles.get(0));
				progressHandler.setIndeterminate(false);
				progressHandler.countSubStep();
				// setRegistrationMaster reads this background again, so the value used later is
				// the one taken there, before any upsampling.
				masterBackground=master.getBackGround();
				progressHandler.countSubStep();
				// The return value is ignored. The field master already holds the prepared,
				// possibly upsampled, image, and that image is what gets written below.
				setRegistrationMaster(this.master);
				// vorbereitetes master sichern
				File fMaster=new File(imgFiles.get(0));
				master.setFname("Reg_"+fMaster.getName());
				// The text before the last occurrence of the file name, which is the directory
				// with its trailing separator.
				String pth=(fMaster.getAbsolutePath()).substring(0, fMaster.getAbsolutePath().lastIndexOf(fMaster.getName()));
				String fn=pth+"Reg_"+fMaster.getName();
				String mname=writeBild(master,fn);
				files.add(mname);
								
				// alle Bilder bearbeiten, ausser Referenz
				img=null;
				File f=null;
				for (int i=0; i < imgFiles.size(); i++){	
					// Once stop is set, each remaining pass does nothing, so images not yet
					// processed are skipped and the list holds only what was written.
					if (!stop){
						if (i!=0){
							img=null;
							
								textOutput.print("registrating "+imgFiles.get(i)+" ...");
								progressHandler.setIndeterminate(true);
								img=readBildFromFile(imgFiles.get(i));
								progressHandler.setIndeterminate(false);
								progressHandler.countSubStep();
								
								// A null result leaves the image out of the returned list, and the
								// loop goes on.
								img=register(img);
								progressHandler.countSubStep();
								if (img != null){
									progressHandler.setIndeterminate(true);
									f=new File(imgFiles.get(i));
									img.setFname("Reg_"+f.getName());
									pth=(f.getAbsolutePath()).substring(0, f.getAbsolutePath().lastIndexOf(f.getName()));
									fn=pth+"Reg_"+f.getName();
									files.add(writeBild(img,fn));
									progressHandler.setIndeterminate(false);
									textOutput.println("done");
								} else {
									textOutput.println("failed!!!");
								}
								progressHandler.countSubStep();
						}
						img=null;
						System.runFinalization();
						System.gc();
					}
				}				
			}catch(IOException ioe){
		    	SLogger.error(SLogger.ERROR,"I/O Exception ");
		    	ioe.printStackTrace();
		    	textOutput.println("failed!!!");
		    	files=null;
			} 
			img=null;
			progressHandler.setDone();
		}
		textOutput.println("registration finished.");
		SLogger.log("RegistrationHandler doRegister finished");
		return files;
	}	
	
	public Bild register(Bild img){
		Bild result=null;		
		// The normalization flag is read again on every call, so a settings change between images
		// takes effect for the next one.
		SLogger.log(registerSettings.toString());
		if (master != null){
			// normalisieren			
			normalize=registerSettings.isNormalizeBgnd();	
			if (normalize){
				// Shifts the image by the offset between the master background and its own
				// background, computed before either image is upsampled, so both share a
				// background level before matching.
				img.addOffset(Background.calcOffset(masterBackground,img.getBackGround()), true);
			}
			progressHandler.setIndeterminate(true);
			// Upsampling comes after normalization, so the image is enlarged the same way as the
			// upsampled master.
			if (registerSettings.isUpsample2x()){
				img=BildTransformer.upsample2x(img);
			}	
			progressHandler.countSubStep();
			progressHandler.setIndeterminate(false);
			progressHandler.countSubStep();
			MatchFinderTS mf=new MatchFinderTS(master,img);							
			progressHandler.setIndeterminate(true);
			result=mf.findStarsAndRegister();
			if (result != null){
				result.calcStats();
				// On success the WCS entries are removed from the result header and a HISTORY
				// keyword naming the master is added or replaced.
				FitsHeader fh=result.getFitsHeader();
				fh.clearWCS();
				FitsKeyword fk=new FitsKeyword("HISTORY","RenteBex: Registered to "+master.getFname());
				fh.addOrReplaceKeyword(fk);
			}
			progressHandler.setIndeterminate(false);			
			// The master's match state is cleared so that the next call starts from a clean
			// master.
			master.clearMatches();
		}
		return result;	
	}
	
	public Bild setRegistrationMaster(Bild img){
		Bild result=null;
		master=img;
		
		// The background is taken from the image as passed in, before upsampling.
		masterBackground=master.getBackGround();
		// Without upsampling, master stays the passed image and the method returns null. With
		// upsampling, master and the return value are the new enlarged image, and its header gets
		// a HISTORY note and loses its WCS entries.
		if (registerSettings.isUpsample2x()){
			textOutput.print("upsamling "+master.getFname()+" ...");
			progressHandler.setIndeterminate(true);
			master=BildTransformer.upsample2x(master);
			result=master;
			progressHandler.setIndeterminate(false);
			textOutput.println("done");
			FitsHeader fh=master.getFitsHeader();
			fh.clearWCS();
			FitsKeyword fk=new FitsKeyword("HISTORY","Rentebex: "+master.getFname()+" is registration master");
			fh.addOrReplaceKeyword(fk);
		}
		progressHandler.countSubStep();
		
		// Stars are searched on the final master, upsampled or not.
		findStarsInMaster();
		return result;
	}
	
	
	protected void findStarsInMaster(){
		textOutput.print("finding stars "+master.getFname()+" ...");
		progressHandler.setIndeterminate(true);
		new StarFinderThreadRunner(master,StarFinderParamType.REGISTER);		
		progressHandler.setIndeterminate(false);
		progressHandler.countSubStep();
		textOutput.println("done");
	}
}
