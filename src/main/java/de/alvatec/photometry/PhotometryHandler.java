/*
 * Runs an interactive aperture-photometry session over a set of FITS images and exports the
 * measured magnitudes. handle() opens the dialog and waits for a file selection. It then displays
 * the first file and, until cancel, turns mouse clicks into measured stars stored in the shared
 * star list of photometricSettings. Dialog buttons reach actionPerformed, which computes
 * magnitudes, loads or saves settings XML, or re-measures every selected file before writing CSV
 * or AAVSO output. That star list acts as a template: for each file, processFile finds every entry
 * again by WCS sky position or stored pixel position and copies its type, label and reference
 * magnitude.
 */
package de.alvatec.photometry;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.Bild;
import de.alvatec.catalog.CatalogStar;
import de.alvatec.catalog.Coordinate;
import de.alvatec.catalog.CoordinateTransformer;
import de.alvatec.files.FileType;
import de.alvatec.files.fits.FitsHeader;
import de.alvatec.files.fits.FitsKeyword;
import de.alvatec.gui.ImageFrame;
import de.alvatec.gui.MsgBox;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.filechooser.FileChooser;
import de.alvatec.gui.table.SelectableTable;
import de.alvatec.gui.table.TableSelectionEvent;
import de.alvatec.gui.table.TableSelectionListener;
import de.alvatec.handler.BaseActionHandler;
import de.alvatec.match.Star;
import de.alvatec.match.StarType;
import de.alvatec.photometry.aavso.AAVSOExtFileFormat;
import de.alvatec.photometry.gui.PhotometryDialog;
import de.alvatec.photometry.settings.PhotometricData;
import de.alvatec.photometry.settings.PhotometricSettings;
import de.alvatec.photometry.settings.SettingsReaderWriter;
import de.alvatec.starfinder.StarFinder;
import de.alvatec.util.FileUtil;
import de.alvatec.util.JulianDate;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;
import de.alvatec.util.ThreadSleeper;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.bind.JAXBException;

public class PhotometryHandler extends BaseActionHandler implements
		MouseListener, ActionListener,TableSelectionListener,ChangeListener
		{
	/**
	 * Progress reporter, which may be null; every use checks it before calling.
	 */
	private ProgressHandler ph;
	private ImageFrame theFrame;
	private Bild theBild;
	private PhotometryDialog dialog;
	private PhotometricSettings photometricSettings;
	/**
	 * Measured stars per file, holding only files that are readable and have at least one star
	 * found; it is null until the first export and is rebuilt by processAllFiles.
	 */
	private List<List<CatalogStar>> starListList;
	private List<String> fileList;
	
	/**
	 * Starts with empty settings; loadSettings later replaces the whole object.
	 */
	public PhotometryHandler(ImageDisplay imgDisplay,ProgressHandler ph) {
		super(imgDisplay);
		this.ph=ph;
		photometricSettings=new PhotometricSettings();
	}

	public void handle() {
		SLogger.debug("PhotometryHandler handle, EDT="+SwingUtilities.isEventDispatchThread());
		dialog=new PhotometryDialog(imgDisplay,photometricSettings,this,this,this);

		// Polls every 100 ms, blocking the calling thread until the star tab is chosen or the
		// dialog is cancelled.
		while (!dialog.isStarTabSelected()&&!dialog.isCancelPressed())
		{
			ThreadSleeper.sleep(100);
		}

		
		if (!dialog.isCancelPressed()){
			fileList=dialog.getFileList();
			try {
				// Only the first selected file is displayed and used for picking stars by mouse.
				theBild = readBild(fileList.get(0));
				SLogger.debug("Airmass="+getAirmass(theBild));
				theBild.initTheStars();
				theBild.clearProbes();
				theFrame=imgDisplay.display(theBild);
				theFrame.autoStretch();
			} catch (IOException e) {
				SLogger.error(SLogger.ERROR,"Error opening file, "+e.getMessage());
				new MsgBox(imgDisplay.getFrame(), "I/O Error", e.getMessage(), true);
				return;
			}

			// The listener is added only after theBild and theFrame are set, so clicks never reach
			// findStar before an image exists.
			theFrame.addExternalMouseListener(this);
			// Keeps the session open until cancel, then detaches the listener and clears markers
			// so the displayed image is left without photometry overlays.
			while(!dialog.isCancelPressed())
			{
				ThreadSleeper.sleep(100);
			}
			theFrame.removeExternalMouseListener(this);
			theBild.clearProbes();
			theBild.initTheStars();
			theFrame.forceRepaint();
			
		}
	}

	/**
	 * Locates a saved star in an image. When the header has WCS and the star has RA/Dec, the sky
	 * position is converted to pixels and truncated, e.g. 120.9 becomes 120. Otherwise the stored
	 * pixel position is used. Snap and aperture choices come from the dialog.
	 */
	private CatalogStar findStar(Bild theBild,CatalogStar s) {
		CatalogStar star=null;
		FitsHeader fits=theBild.getFitsHeader();
		// First check if Wcs is available
		if (fits.hasWCS()&&s.getCoordRaDec()!=null) {
			Coordinate coord=CoordinateTransformer.convRaDecToPix(s.getCoordRaDec(), fits);
			star=findStar(theBild, (int)coord.x, (int)coord.y,dialog.isSnapToCentroid(),dialog.isAutoAperture());
			return star;
		}
		// Otherwise fall back to the stored pixel position
		star=findStar(theBild, s.getX(), s.getY(), dialog.isSnapToCentroid(), dialog.isAutoAperture());
		return star;
	}
	/**
	 * Measures the star at or near (x,y). With snapping, StarFinder searches within 15 px and may
	 * return null, giving a null result. Without snapping, the exact pixel is used. The aperture
	 * sizes come from the dialog unless auto aperture is on. The result carries flux, instrumental
	 * magnitude, DATE-OBS time and, when WCS is present, RA/Dec.
	 */
	private CatalogStar findStar(Bild theBild,int x,int y,boolean snapToCentroid,boolean isAutoAperture)
	{
		Star star=null;
		
		int radius=15;
		SLogger.log("Radius="+radius);
		if (snapToCentroid)
		{
			StarFinder sf=new StarFinder(theBild, RegParams.instance().getStarFinderSettings());
			star=sf.findLocalStar(x,y, radius,0.05, 1.0);
		}
		else {
			star=new Star(x,y);
		}
		
		AperturePhotometer ap;
		if (!isAutoAperture)
		 ap = new AperturePhotometer(65535, dialog.getAperture(), dialog.getGap(), dialog.getAnnulus());
		else
		{
			ap = new AperturePhotometer(65535);
		}
		
		PhotometricCalculator pc = new PhotometricCalculator();
		CatalogStar cs=null;
		if (star != null) {

			 // The flux is written into the star's PhotometricData, which the next lines read to
			 // derive the instrumental magnitude.
			 ap.calcFluxCombined(theBild, star,isAutoAperture);
			PhotometricData photometricData = star.getPhotometricData();
			photometricData.setInstrMag( pc.calcInstrumentalMag(photometricData.getFlux()));
			photometricData.setTimeStamp(getTimeStamp(theBild));
			cs=updateWCSData(theBild, new CatalogStar(star));
			SLogger.log("Star found, FWHM="+star.getFwhm());
		} else {
			SLogger.log("No star found");
		}
		return cs;
	}
	
	/**
	 * Converts the click to image pixels and measures there. A found star gets the dialog's
	 * selected type and is added to the dialog table, the image's star map and the settings list.
	 * The Remove action must undo both the map entry and the list entry to keep these in step.
	 */
	@Override
	public void mouseClicked(MouseEvent me) {
		Dimension d=theFrame.calcMousePosInImage(me);
		int x=(int)d.getWidth();
		int y=(int)d.getHeight();
		CatalogStar s=findStar(theBild,x,y,dialog.isSnapToCentroid(),dialog.isAutoAperture());
		if (s!=null)
		{
			PhotometricData pd=s.getPhotometricData();
			if (pd==null)
			{
				pd=new PhotometricData();
				s.setPhotometricData(pd);
			}
			pd.setType(dialog.getSelectedStarType());
			dialog.addStarToList(s);
			// The map is keyed by position, so a second star at the same position replaces the map
			// entry while the settings list holds both.
			theBild.getTheStars().put(s.getPos(), s);
			photometricSettings.getStarList().add(s);
			theFrame.forceRepaint();
		}

	}

	/**
	 * Uses the sub-pixel centre (Dx, Dy) for the sky position; RA/Dec stays unchanged when there
	 * is no WCS or the conversion returns null.
	 */
	private CatalogStar updateWCSData(Bild theBild, CatalogStar star) {
		FitsHeader fits = theBild.getFitsHeader();
		if (fits.hasWCS()) {
			Coordinate coord = new Coordinate(star.getDx(), star.getDy());
			coord = CoordinateTransformer.convPixToWCS(coord, fits);
			if (coord != null) {
				star.setCoordRaDec(coord);
			}
		}
		return star;
	}
	/**
	 * The remaining MouseListener methods do nothing; only clicks act.
	 */
	@Override
	public void mousePressed(MouseEvent me) {

	}

	@Override
	public void mouseReleased(MouseEvent me) {
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {

	}

	@Override
	public void mouseExited(MouseEvent arg0) {

	}

	/**
	 * Converts the view row to a model row so a sorted table still maps to the right star. Rows
	 * past the end of the list are ignored.
	 */
	@Override
	public void selectionChanged(TableSelectionEvent e)
	{
		SelectableTable table=(SelectableTable) e.getSource();
		int row=table.convertRowIndexToModel(e.getRow());
		
		List<CatalogStar> starList=photometricSettings.getStarList();
		if (row<starList.size())
		{
			Star star=starList.get(row);
			theFrame.drawCrosshair(star.getX(),star.getY());
		}
	}

	/**
	 * Reads the file as FITS and resets its star map and probes so no markers carry over.
	 */
	private Bild readBild(String fileName) throws IOException {
		Bild output=FileUtil.readImage(fileName, FileType.FITS);
		output.initTheStars();
		output.clearProbes();
		return output;
	}

	/**
	 * Sets the zero point Z either to the given value or by calcConstZ over the list, then gives
	 * apparent magnitudes only to variable and check stars. Reference stars keep their catalogue
	 * magnitude. Every star must have non-null PhotometricData.
	 */
	private void calculate(List<CatalogStar> list,boolean isUseArbitraryZ,double arbitraryZ)
	{
		PhotometricCalculator pc = new PhotometricCalculator();
		if (isUseArbitraryZ) pc.setZ(arbitraryZ);
		else
			pc.calcConstZ(list);
		
		
		for (Star star:list)
		{
			PhotometricData pd=star.getPhotometricData();
			if (pd.getType() == StarType.TYPE_VARIABLE || pd.getType()==StarType.TYPE_CHECK) {
				pd.setAppMag(pc.calcApparentMag(pd.getInstrMag()));
				SLogger.log("Calculated Magnitude: "+pd.getAppMag());
			}
		}
	}



	@Override
	public void actionPerformed(ActionEvent ae)
	{
		// Commands are matched case-insensitively against the button texts.
		if (ae.getActionCommand().equalsIgnoreCase("Calculate"))
		{
			if (validateArbitrary())
			{
				// Calculate works only on the stars picked in the displayed image.
				calculate(photometricSettings.getStarList(),photometricSettings.isUseArbitraryZ(),photometricSettings.getArbitraryZ());
				dialog.setPhotometricTableValues(photometricSettings.getStarList());
			}
		}
		else if (ae.getActionCommand().equalsIgnoreCase("Remove"))
		{
			// The selected row is used directly as a list index, so the table order must match the
			// settings list. The star is read before removal so its map entry can be dropped.
			int row=dialog.getSelectedRow();
			SLogger.log("Remove, row="+row);
			if (row>=0)
			{
				List<CatalogStar> s=photometricSettings.getStarList();
				Star star=s.get(row);
				theBild.getTheStars().remove(star.getPos());
				
				s.remove(row);
				dialog.setPhotometricTableValues(s);
				theFrame.refreshImage();
			}
		}
		else if (ae.getActionCommand().equalsIgnoreCase("Load settings")) {
			loadSettings();
		}
		else if (ae.getActionCommand().equalsIgnoreCase("Save settings"))
		{
			saveSettings();
		}
		else if (ae.getActionCommand().equalsIgnoreCase("Save as AAVSO"))
		{
			if (validateArbitrary())
			{
				// Each export first re-measures all files, so the output reflects the current star
				// list and Z settings.
				processAllFiles();
				saveAAVSOFormat();
			}
		}
		else if (ae.getActionCommand().equalsIgnoreCase("Save as csv"))
		{
			if (validateArbitrary())
			{
				processAllFiles();
				saveCSV();
			}
		}
	}

	/**
	 * Always copies the arbitrary-Z checkbox into the settings but parses the text only when it is
	 * enabled. For example, "12.5" is stored, while "abc" shows a message, returns false and keeps
	 * the previous Z.
	 */
	private boolean validateArbitrary()
	{
		boolean isValid=true;
		photometricSettings.setUseArbitraryZ(dialog.isUseArbitraryZ());
		if (photometricSettings.isUseArbitraryZ()) {
			try {
				photometricSettings.setArbitraryZ(Double.parseDouble(dialog.getArbitraryZ()));
			} catch (NumberFormatException e) {
				isValid=false;
				new MsgBox(dialog,"Wrong input","Please enter a valid number for Arbitrary Z!", true);
			}
		}
		return isValid;
	}

	private void saveSettings() {
		SLogger.log("saveSettings");
		
		// Text fields are copied first so the saved XML holds the current dialog values; a chooser
		// result of 0 proceeds.
		updateSettings();
		if (!validateArbitrary())
			return;
		FileChooser fc=new FileChooser(RegParams.instance().getCurrentPath(),"PhotometricSettings.xml");
		fc.setExclusiveFilter(4);
		if (fc.showSaveDialog(dialog)==0)
		{
			File f=fc.getSelectedFile();	
			if (f==null)
				return;
			try {
				SettingsReaderWriter.writeSettings(photometricSettings, f);
			} catch (JAXBException e) {
				e.printStackTrace();
				new MsgBox(dialog, "I/O Error", "Could not save settings, "+e.getMessage(), true);
			}
			
		}
	}

	/**
	 * Copies the five observation text fields into the settings. Z is handled separately by
	 * validateArbitrary.
	 */
	private void updateSettings() {
		photometricSettings.setObscode(dialog.getObsCode());;
		photometricSettings.setObstype(dialog.getSelectedObsType());
		photometricSettings.setFilter(dialog.getSelectedFilter());
		photometricSettings.setChartId(dialog.getChartId());
		photometricSettings.setNotes(dialog.getNotes());
	}

	/**
	 * Replaces the settings with the file's contents and pushes the fields into the dialog. It
	 * then finds each saved star again in the displayed image. If reading throws JAXBException,
	 * only a stack trace is printed and the earlier settings stay.
	 */
	private void loadSettings() {
		SLogger.log("loadSettings");
		FileChooser fc=new FileChooser(RegParams.instance().getCurrentPath(),"PhotometricSettings.xml");
		fc.setExclusiveFilter(4);
		if (fc.showOpenDialog(dialog)==0)
		{
			File f=fc.getSelectedFile();	
			if (f==null)
				return;
			try {
				photometricSettings = SettingsReaderWriter.readSettings(f);
				dialog.setSelectedObsType(photometricSettings.getObstype());
				dialog.setObsCode(photometricSettings.getObscode());
				dialog.setSelectedFilter(photometricSettings.getFilter());
				dialog.setChartId(photometricSettings.getChartId());
				dialog.setNotes(photometricSettings.getNotes());
				dialog.setUseArbitraryZ(photometricSettings.isUseArbitraryZ());
				dialog.setArbitraryZ(""+photometricSettings.getArbitraryZ());
				dialog.setAutoAperture(photometricSettings.isAutoAperture());
				dialog.setSnapToCentroid(photometricSettings.isSnapToCentroid());
				List<CatalogStar> starList=photometricSettings.getStarList();
				List<CatalogStar> newStarList=new ArrayList<CatalogStar>();
				List<CatalogStar> notFound=new ArrayList<CatalogStar>();
				// Clears the image's stars so only the stars found again are drawn.
				theBild.initTheStars();
				for (CatalogStar s:starList)
				{
					if (!dialog.isAutoAperture())
					{
					// With fixed apertures, each star's saved radii are rounded into the dialog
					// before measuring it (4.6 becomes 5). The dialog is left showing the last
					// star's values.
					dialog.setAperture((int)Math.round(s.getPhotometricData().apertureRadius));
					dialog.setGap((int)Math.round(s.getPhotometricData().apertureGap));
					dialog.setAnnulus((int)Math.round(s.getPhotometricData().apertureAnnulus));
					}
					CatalogStar star=findStar(theBild,s);
					if (star!=null)
					{
						star.getPhotometricData().setType(s.getPhotometricData().getType());
						star.getPhotometricData().setLabel(s.getPhotometricData().getLabel());
						if (star.getPhotometricData().getType()==StarType.TYPE_REFERENCE)
						{
							star.getPhotometricData().setAppMag(s.getPhotometricData().getAppMag());
						}
						theBild.addStar(star);
						newStarList.add(star);
					}
					else
					{
						SLogger.warn("No star found at "+s.getX()+", "+s.getY());
						notFound.add(s);
					}
				}
				// Stars that were not found are dropped from the settings, so later exports omit
				// them.
				photometricSettings.setStarList(newStarList);
				dialog.setPhotometricTableValues(photometricSettings.getStarList());
				theFrame.forceRepaint();
				handleStarsNotFound(notFound,f.getName());
			} catch (JAXBException e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Shows one message listing each missing star's type and label, separated by '|'. A null or
	 * empty list shows nothing.
	 */
	private void handleStarsNotFound(List<CatalogStar> notFound,String filename)
	{
		if (notFound!=null && notFound.size()>0)
		{
			String s="The following stars could not be found in image |"+filename+": |";
			for (Star star:notFound)
			{
				s+=star.getPhotometricData().getType()+": "+star.getPhotometricData().getLabel()+"|";
			}
			new MsgBox(dialog,"Stars not found",s, true);
		}
	}
	
	/**
	 * Rebuilds starListList from scratch, one progress step per file, and requests finalization
	 * and garbage collection after each file's image is dropped.
	 */
	private void processAllFiles()
	{
		SLogger.log("Process all files");
		starListList=new ArrayList<List<CatalogStar>>();
		fileList=dialog.getFileList();
		if (fileList!=null)
		{
			if (ph != null)ph.setSteps(fileList.size(), 1);
			for (String fileName : fileList) {
				List<CatalogStar> tmpStarList=processFile(fileName);
				if (tmpStarList!=null)
					starListList.add(tmpStarList);
				if (ph != null)ph.countMainStep();
				System.runFinalization();
				System.gc();
			}
			if (ph != null)ph.setDone();
		}
	}

	/**
	 * Measures every template star in one file, copying time, airmass, type and label, plus the
	 * catalogue magnitude for references. It returns null if the file can't be read or no star is
	 * found. Otherwise magnitudes are computed with the current Z settings.
	 */
	private List<CatalogStar> processFile(String fileName)
	{
		List<CatalogStar> tmpStarList=null;
		SLogger.log("Process file "+fileName);
		try {
			Bild bild=readBild(fileName);
			List<CatalogStar> starList=photometricSettings.getStarList();
			List<CatalogStar> notFound=new ArrayList<CatalogStar>();
			for (CatalogStar catalogStar:starList)
			{
				CatalogStar s=findStar(bild, catalogStar);
				if (s!=null)
				{
					PhotometricData pd=s.getPhotometricData();
					pd.setTimeStamp(getTimeStamp(bild));
					pd.setAirMass(getAirmass(bild));
					pd.setType(catalogStar.getPhotometricData().getType());
					pd.setLabel(catalogStar.getPhotometricData().getLabel());
					if (pd.getType()==StarType.TYPE_REFERENCE)
					{
						pd.setAppMag(catalogStar.getPhotometricData().getAppMag());
					}
					if (tmpStarList==null)
					{					
						tmpStarList = new ArrayList<CatalogStar>();
					}
					tmpStarList.add(s);
				}
				else
				{
					notFound.add(catalogStar);
				}
			}
			handleStarsNotFound(notFound, fileName);
		} catch (IOException e) {
			SLogger.error(SLogger.ERROR,"Could not open file "+fileName);
		}
		if (tmpStarList!=null)
			calculate(tmpStarList,photometricSettings.isUseArbitraryZ(),photometricSettings.getArbitraryZ());
		return tmpStarList;
	}

	/**
	 * DATE-OBS as the getTime() value of the keyword's date, or 0 when the keyword is absent.
	 */
	private long getTimeStamp(Bild bild)
	{
		long output=0;
		FitsKeyword fk=bild.getFitsHeader().getKeyword("DATE-OBS");
		if (fk!=null)
		{
			output=fk.getDate().getTime();
		}
		return output;
	}
	
	/**
	 * AIRMASS as a real number, or 0 when the keyword is absent.
	 */
	private double getAirmass(Bild bild)
	{
		double output=0;
		FitsKeyword fk=bild.getFitsHeader().getKeyword("AIRMASS");
		if (fk!=null)
		{
			output=fk.getReal();
		}
		return output;
	}
	/**
	 * Writes semicolon-separated text and overwrites any existing file. The header is "JD;" plus
	 * one "mnemonic label;" column per configured star. Each row holds the JD of the row's first
	 * star, followed by apparent magnitudes under their stars' columns. Metadata lines follow the
	 * rows.
	 */
	private void saveCSV()
	{
		SLogger.log("saveCSV");
		FileChooser fc=new FileChooser(RegParams.instance().getCurrentPath(),"photometry.csv");
		fc.setExclusiveFilter(7);
		if (fc.showSaveDialog(dialog)==0)
		{
			File f=fc.getSelectedFile();	
			if (f==null)
				return;
			updateSettings();
			BufferedWriter bw=null;
			try {
				bw=new BufferedWriter(new FileWriter(f, false));
				bw.write("JD;");
				for (Star star:photometricSettings.getStarList())
				{
					bw.write(""+star.getPhotometricData().getType().getMnemonic()+" "+star.getPhotometricData().getLabel()+";");
				}
				bw.write("\n");
				for (List<CatalogStar> sl:starListList)
				{
					boolean isFirst=true;
					// Column of the next header star; one that was not found in this file leaves
					// its column empty. The file's stars keep the header's order, type and label.
					int col=0;
					for (Star star:sl)
					{
						if (isFirst){
							// The row's JD comes from the first star found in that file.
							bw.write(""+JulianDate.getJD(star.getPhotometricData().getTimeStamp())+";");
							isFirst=false;
						}
						PhotometricData pd=star.getPhotometricData();
						PhotometricData colPd=photometricSettings.getStarList().get(col).getPhotometricData();
						// Skips header columns until type and label match, writing an empty cell
						// for each. For example, with header V1;C1;K1 and only V1 and K1 found, V1
						// is written at col 0. C1 then mismatches K1, so one ';' is written before
						// K1's value, giving JD;mV;;mK;.
						while (colPd.getType()!=pd.getType() || !Objects.equals(colPd.getLabel(), pd.getLabel()))
						{
							bw.write(";");
							colPd=photometricSettings.getStarList().get(++col).getPhotometricData();
						}
						bw.write(""+star.getPhotometricData().getAppMag()+";");
						col++;
					}
					bw.write("\n");
				}
				// Metadata comes from the settings, just refreshed by updateSettings.
				bw.write("ObsType;"+photometricSettings.getObstype()+"\n");
				bw.write("Filter;"+photometricSettings.getFilter()+"\n");
				bw.write("ObsCode;"+photometricSettings.getObscode()+"\n");
				bw.write("Chart Id;"+photometricSettings.getChartId()+"\n");
				bw.write("Notes;"+photometricSettings.getNotes()+"\n");
				
				bw.close();
			} catch (IOException e) {
				SLogger.error(e);
			} finally {
				if (bw!=null) {
					try {
						// Closes again in finally so the file is released if a write failed
						// midway; a second close on an already closed BufferedWriter has no
						// effect.
						bw.close();
					} catch (IOException e) {
						SLogger.error(e);
					}
				}
			}
		}
	}

	/**
	 * Hands the settings and the per-file star lists to the AAVSO formatter; write failures are
	 * only logged.
	 */
	private void saveAAVSOFormat() {
		SLogger.log("saveAAVSO");
		FileChooser fc=new FileChooser(RegParams.instance().getCurrentPath(),"photometry.txt");
		fc.setExclusiveFilter(6);
		if (fc.showSaveDialog(dialog)==0)
		{
			File f=fc.getSelectedFile();	
			if (f==null)
				return;
			updateSettings();
			
			 AAVSOExtFileFormat aavsoExt=new AAVSOExtFileFormat(photometricSettings,starListList);
			try {
				aavsoExt.writeToFile(f);
			} catch (IOException e) {
				SLogger.error(SLogger.ERROR,"Could not write file, "+e.getMessage());
			}
		}
	}

	/**
	 * Change events are received but not acted on.
	 */
	@Override
	public void stateChanged(ChangeEvent ce) {
		
	}

}
