package de.alvatec.noligcra;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.bild.RGBBild;
import de.alvatec.gui.MsgBox;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.noligcra.gui.NoligcraDialog;
import de.alvatec.util.FrameVector;

import java.awt.Frame;

/**
 * Organizses the noligcra command
 *
 */
public class NoligcraHandler {
	private RGBBild result;
	private BWBild theLuminance;
	private ProgressHandler progressHandler;

	/**
	 * Consructor takes necessary parameters to run the noligcra
	 * @param parent The GUI Frame (main forum) this is called from. There will be a dialog to chose
	 * the RGB and Luminance images
	 * @param al A reference to the vector which holds the references to the open image frames
	 * @param phd A reference to the Progress Handler
	 */
	public NoligcraHandler(Frame parent, FrameVector al, ProgressHandler phd) {
		// Select Frames
		progressHandler = phd;
		// The dialog is modal, so the constructor waits here until the user closes it.
		NoligcraDialog fsd = new NoligcraDialog(parent, al);
		// On cancel or a closed dialog result stays null, and getResult returns null.
		if (fsd.isOkPressed()){
			int lidx = fsd.getLuminanceIdx();
			int ridx = fsd.getRgbIdx();
			
			// Dialog indices are positions in al, since the dialog lists the frames in that order.
			Bild lum = al.get(lidx).getTheBild();
			Bild imgrgb = al.get(ridx).getTheBild();
			// Check if Frames match
			if (checkImgTypes(lum, imgrgb)) {
			
				// Everything ok, lets do the Noligcra	
				result = new RGBBild((RGBBild)imgrgb);
				theLuminance = (BWBild)lum;
				
				doNoligcra();
				result.calcStats();
				
			} else {
				new MsgBox(parent, "Images have wrong types", "Luminance must be black and white, RGB Image must be RGB and no larger", true);
				result = null;
			}
			
		}
	}
	
	/**
	 * Calls the non linear gradation color retreival
	 */
	private void doNoligcra(){
		
		// One main step per image line; each thread counts one step per line it finishes.
		progressHandler.setSteps(result.getLen(), 1);
		
		new NoligcraThreadRunner(theLuminance, result, progressHandler);
	}

	/**
	 * Checks if the Luminance frame is black and white, the RGB image RGB and not larger than it
	 * @param a Frame to check
	 * @param b Frame to check
	 * @return a boolean, true if Frames match, false if not 
	 */
	private boolean checkImgTypes(Bild a, Bild b) {
		// a must not be RGB and b must be RGB, so the order of the arguments matters.
		boolean result = true;
		
		if (a.isRGB()) result = false;
		if (! b.isRGB()) result = false;
		if (a.getWidth() < b.getWidth() || a.getLen() < b.getLen()) result = false;
		
		return result;
	}	
	/**
	 * returns the result, e.g. the RGB Image after non linear gradation color retrieval
	 * @return The Result as RGB Image
	 */
	public RGBBild getResult() {
		return result;
	}
}
