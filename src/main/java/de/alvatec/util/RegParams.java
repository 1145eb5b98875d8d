/*
 * Holds the application's persisted configuration as one shared object and converts it to and from
 * an XML profile with JAXB. The first call to instance() loads the default profile, or builds an
 * object with the field defaults if reading fails, and caches the result in a static field;
 * loadConfig swaps that cached object for one read from another file. Field access binding turns
 * every non-static field, including the nested settings objects, into an XML element, while static
 * members stay out of the file. Callers read and change values through plain getters and setters,
 * then call saveConfig to write the whole object back.
 */
package de.alvatec.util;

import de.alvatec.bvcalibration.BVNormalizationOption;
import de.alvatec.combination.CombinationType;
import de.alvatec.debloom.DebloomSettings;
import de.alvatec.gui.WinPosAndSizeSettings;
import de.alvatec.match.MatchSettings;
import de.alvatec.platesolve.PlateSolveSettings;
import de.alvatec.raw.debayer.DebayerSettings;
import de.alvatec.register.RegisterSettings;
import de.alvatec.starfinder.StarFinderSettings;

import java.io.File;
import java.io.IOException;

import javax.xml.bind.DataBindingException;
import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Parameters that configure behavior of the application and shall be persisted.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "RegParams")
public class RegParams {
    
    /**
     * A relative name, so java.io.File resolves it against the process's working directory;
     * instance() reads this file when it first loads, and saveConfig() without arguments writes to
     * it.
     */
    @XmlTransient
    public static final String DEFAULT_PROFILE_NAME = "RentebexConfig.xml";
    
    /**
     * instace of settings, used as a singleton
     */
    @XmlTransient
    private static RegParams theInstance = null;
    
    // transform types
    @XmlTransient
    public static final int TRANSFORM_LINEAR = 0;
    /**
     * Transform codes run 0, 1, 2 from linear to cubic; as static constants they are never written
     * to the saved XML.
     */
    @XmlTransient
    public static final int TRANSFORM_QUADRATIC = 1;
    @XmlTransient
    public static final int TRANSFORM_CUBIC = 2;
    
    /**
     * These are the two values this class defines for nomadSource, which defaults to the second
     * one.
     */
    @XmlTransient
    public static final String NOMAD_SOURCE_NOFS = "nofs";
    @XmlTransient
    public static final String NOMAD_SOURCE_VIZIER = "vizier";
    
    /**
     * number of CPUs for multithreaded routines
     */
    private int numCPUs = 4;
    /**
     * do autostretch after opening files?
     */
    private boolean autoStretchOnLoad = true;
    /**
     * position of main window
     */
    private WinPosAndSizeSettings mainWinSettings = new WinPosAndSizeSettings();
    /**
     * divider location of main split pane
     */
    private int mainSplitPaneDividerLocation = 100;

    // fname chooser win size
    private int fcWinWidth;
    /**
     * This pair has no initializer, so both file chooser dimensions read 0 until a setter runs or
     * a loaded profile supplies them.
     */
    private int fcWinHeight;
    
    // customize dialog window size
    private int cdWinWidth;
    /**
     * The customize dialog size pair behaves the same way and starts at 0.
     */
    private int cdWinHeight;
    
    // processing dialog win size
    private int pdWinWidth;
    private int pdWinHeight;
    
    // file header dialog win size
    private int fhWinWidth;
    private int fhWinHeight;
    
    // font size in text area
    private int textAreaFontSize = 12;
            
    /**
     * Calibration starts with defect repair off, an empty defect file name and a defect directory
     * relative to the working directory, as with the profile name.
     */
    private boolean calRepairDefects = false;
    private String calDefectsDefFile = "";
    private String calDefectsDefFilesDir = "./cdf";
    private boolean calFilesAreRaw = false;
    
    /**
     * Nested settings objects like this one are created with their own defaults and written as
     * child elements. JAXB starts from the no-argument constructor, so a profile that lacks an
     * element keeps the default object for it.
     */
    private DebayerSettings debayerSettings = new DebayerSettings();
    
    /**
     * This is one of three separate StarFinderSettings instances, the others being
     * bvStarFinderSettings and slStarFinderSettings, so changing one set of star finder values
     * leaves the other two unchanged.
     */
    private StarFinderSettings starFinderSettings = new StarFinderSettings();

    /**
     * settings used for registration of frames
     */
    private RegisterSettings registerSettings = new RegisterSettings();
    
    private MatchSettings matchSettings = new MatchSettings();

    /**
     * which combination type (Sigma I, SD, etc) to use.
     */
    private CombinationType combineType = CombinationType.SIGMA;
    /**
     * parameter sigma for offline sigma rejection
     */
    private double combineSigma = 1.8;
    /**
     * parameter sigma for offline sigma rejection in multiplication space.
     */
    private double combineSDSigma = 1.8; 
    /**
     * should we ignore black border?
     */
    private boolean ignoreBlackBorder = true;
    
    /**
     * currently used path
     */
    private String currentPath;
    /**
     * Type of last file filter selected
     */
    private int lastFileFilterType = 0;
    /**
     * The value is stored as given; neither the field nor its setter limits it to a quality range.
     */
    private int lastJpgQuality = 100;
    
    /**
     * settings used for deblooming
     */
    private DebloomSettings debloomSettings = new DebloomSettings();
    
    /**
     * define how many frames where memorized...
     */
    private int blinkFifoSize = 2;
    
    /**
     * pre-define status for different checkboxes on register pane
     */
    private boolean preDoCalibration = true;
    /**
     * Together with preDoCalibration above, these flags are only the initial checkbox states. The
     * defaults turn on calibration, debloom, register and combination, and turn off normalize and
     * preview.
     */
    private boolean preDoDebloom = true;
    private boolean preDoNormalize = false;
    private boolean preDoRegister = true;
    private boolean preDoPreview = false;
    private boolean preDoCombination = true;

    /**
     * max. num stars to be used for matching
     */
    private int bvMaxNumStars = 200;
    
    /**
     * Star finder and plate solve settings for the B/V calibration, kept separate from the main
     * starFinderSettings.
     */
    private StarFinderSettings bvStarFinderSettings = new StarFinderSettings();
    
    private PlateSolveSettings bvPlateSolveSettings = new PlateSolveSettings();
    
    /**
     * which normalization to use during B/V calibration
     */
    private BVNormalizationOption bvNormalization = BVNormalizationOption.ON_MIDDLE;
    
    /**
     * shall background be removed before star finding? bvAutoBackGnd
     */
    private boolean bvAutoBackGnd = true;
    
    private StarFinderSettings slStarFinderSettings = new StarFinderSettings();
    
    /**
     * stores size and position of star list dialog
     */
    private WinPosAndSizeSettings slDialogSettings = new WinPosAndSizeSettings();
    
    /**
     * Aperture values start at factor 2.5, gap 3.0 and default radius 5.0, with auto width on.
     * Their setters accept any double, including zero or negative values.
     */
    private double pmApertureFactor = 2.5;
    
    private double pmApertureGap = 3.0;
    
    private double pmApertureDefaultRadius = 5.0;
    
    private boolean pmApertureAutoWidth = true;
    
    private WinPosAndSizeSettings pmDialogSettings = new WinPosAndSizeSettings();
    
    /////////// network parameters ////////////////////////
    
    /**
     * shall we use proxies?
     */
    
    private boolean netUseProxy = false;
    
    /**
     * proxy host
     */
    
    private String netProxyHost = "";
    
    /**
     * proxy port
     */
    private String netProxyPort = "";
    /**
     * NOMAD URL
     */
    private String netNomadUrl = "http://www.nofs.navy.mil/cgi-bin/vo_cone.cgi?CAT=NOMAD&cftype=ASCII";
    /**
     * Name of host for name resolution
     */
    private String netNameResolverHost = "cdsws.u-strasbg.fr";
    
    /**
     * Port of host for name resolution
     */
    private String netNameResolverPort = "80";
    
    /**
     * Path on host for name resolution
     */
    private String netNameResolverPath = "/axis/services/Sesame";
    
    ///////// external ("R/A/W") file converters //////////////////////////
    /**
     * shall we use external converters?
     */
    private boolean extRawConvUse = false;

    /*
     * shall overscan area be blackened out?
     */
    private boolean blackenOverscanArea = true;
    
    /////////// exec mode, path of dcraw //////
    
    /**
     * path to be used for DCRAW
     */
    private String dcrPath = "";
    
    /**
     * use DCRAW to read in RAW data?
     */
    private boolean dcrUseDCRaw = false;
    
    
    ///////// LibRaw wrapper settings ///////////////////////////////
    
    /**
     * path of rawidentify utility of LibRaw
     */
    private String libRawRawIndentifyCommandPath = "";
    
    /**
     * Path of unprocessed raw utility of LibRaw
     */
    private String libRawUnprocessedRawCommandPath = "";
    
    /**
     * Off by default, like dcrUseDCRaw and extRawConvUse. Each flag and its command paths are
     * stored on their own, and nothing in this class stops more than one of them from being true
     * at once.
     */
    private boolean libRawUseLibRaw = false;
    
    /**
     * Data source for NOMAD: NOFS or VIZIER
     */
    private String nomadSource = NOMAD_SOURCE_VIZIER;

    /**
     * Reads the named file and makes the result the shared object returned by instance(); the
     * fields of the object this is called on stay as they are. On a JAXB failure the assignment
     * never runs, so the previous shared object remains, and the error is logged and rethrown as
     * IOException.
     */
    public void loadConfig(String fname) throws IOException {
        try {
            theInstance = readSettings(fname);
        } catch (JAXBException e) {
            SLogger.error(SLogger.ERROR, "Problems reading config file " + fname);
            throw new IOException("Could not read config file " + fname);
        }
    }
    
    /**
     * Writes this object under the default profile name. A failure is only logged, so the caller
     * cannot tell whether the file was written.
     */
    public void saveConfig() {
        try {
            saveConfig(DEFAULT_PROFILE_NAME);
        } catch (IOException e) {
            SLogger.error(SLogger.ERROR, "Problems writing config file");
        }
    }
    
    /**
     * Turns any JAXB failure from writeSettings into an IOException that names the file, after
     * logging it.
     */
    public void saveConfig(String fname) throws IOException {
        try {
            writeSettings(fname);
        } catch (JAXBException e) {
            SLogger.error(SLogger.ERROR, "Problems writing config file " + fname);
            throw new IOException ("Could not save config file " + fname);
        }
    }
    
    /**
     * Builds a fresh JAXB context on every save and marshals this object, not necessarily the
     * shared instance, to the file. Formatted output gives indented XML, and an existing file with
     * the same name is replaced.
     */
    private void writeSettings(String fname) throws JAXBException {
        File settingsFile = new File(fname);
        JAXBContext jaxbContext = JAXBContext.newInstance(RegParams.class);
        Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
        jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        jaxbMarshaller.marshal(this, settingsFile);
    }
    
    /**
     * JAXB.unmarshal reports read and parse problems as the unchecked DataBindingException.
     * Wrapping it in the checked JAXBException lets loadConfig and instance() handle every failure
     * in one catch block.
     */
    private static RegParams readSettings(String fname)
            throws JAXBException {
        RegParams settings = null;
        File settingsFile = new File(fname);
        try {
            settings = JAXB.unmarshal(settingsFile, RegParams.class);
        } catch (DataBindingException e) {
            throw new JAXBException(e);
        }
        return settings;
    }

    /**
     * The first call reads DEFAULT_PROFILE_NAME and caches the result; later calls return that
     * cached object without reading the disk again. If reading fails, the error is logged and a
     * new object with the field defaults is cached instead. For example, a first run with no
     * profile still gets numCPUs 4 and combineSigma 1.8, and a later saveConfig() creates the
     * file.
     */
    public static RegParams instance() {
        if (theInstance != null) {
            return theInstance;
        }
        
        try {
            theInstance = readSettings(DEFAULT_PROFILE_NAME);
        } catch (JAXBException e) {
            SLogger.error(SLogger.ERROR, "Problems reading config file");
            SLogger.error(e);
            theInstance = new RegParams();
        }
        return theInstance;
    }

    /**
     * returns last used directory
     */
    public String getCurrentPath() {
        // The field has no initializer, so this returns null until a path is set or loaded from a
        // profile.
        return currentPath;
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    public void setIgnoreBlackBorder(boolean b) {
        ignoreBlackBorder = b;
    }

    public boolean getIgnoreBlackBorder() {
        return ignoreBlackBorder;
    }

    public int getLastFileFilterType() {
        return lastFileFilterType;
    }

    public void setLastFileFilterType(int lastFileFilterType) {
        this.lastFileFilterType = lastFileFilterType;
    }

    public double getCombineSigma() {
        return combineSigma;
    }

    /**
     * The value is not checked; combineSigma and combineSDSigma both start at 1.8 and are set
     * independently of each other.
     */
    public void setCombineSigma(double combineSigma) {
        this.combineSigma = combineSigma;
    }

    public int getFcWinHeight() {
        return fcWinHeight;
    }

    public void setFcWinHeight(int fcWinHeight) {
        this.fcWinHeight = fcWinHeight;
    }

    public int getFcWinWidth() {
        return fcWinWidth;
    }

    public void setFcWinWidth(int fcWinWidth) {
        this.fcWinWidth = fcWinWidth;
    }

    public int getBlinkFifoSize() {
        return blinkFifoSize;
    }

    /**
     * Stored as given; this setter does not reject a zero or negative size.
     */
    public void setBlinkFifoSize(int blinkFifoSize) {
        this.blinkFifoSize = blinkFifoSize;
    }

    public double getCombineSDSigma() {
        return combineSDSigma;
    }

    public void setCombineSDSigma(double combineSDSigma) {
        this.combineSDSigma = combineSDSigma;
    }

    public int getNumCPUs() {
        return numCPUs;
    }

    /**
     * Any int is stored. The default of 4 is a fixed literal and is not taken from the machine's
     * processor count.
     */
    public void setNumCPUs(int numCPUs) {
        this.numCPUs = numCPUs;
    }

    public int getCdWinWidth() {
        return cdWinWidth;
    }

    public void setCdWinWidth(int cdWinWidth) {
        this.cdWinWidth = cdWinWidth;
    }

    public int getCdWinHeight() {
        return cdWinHeight;
    }

    public void setCdWinHeight(int cdWinHeight) {
        this.cdWinHeight = cdWinHeight;
    }

    public boolean isPreDoCalibration() {
        return preDoCalibration;
    }

    public void setPreDoCalibration(boolean preCalibrate) {
        this.preDoCalibration = preCalibrate;
    }

    public boolean isPreDoDebloom() {
        return preDoDebloom;
    }

    public void setPreDoDebloom(boolean preDebloom) {
        this.preDoDebloom = preDebloom;
    }

    public boolean isPreDoRegister() {
        return preDoRegister;
    }

    public void setPreDoRegister(boolean preRegister) {
        this.preDoRegister = preRegister;
    }

    public boolean isPreDoCombination() {
        return preDoCombination;
    }

    public void setPreDoCombination(boolean preCombine) {
        this.preDoCombination = preCombine;
    }

    public boolean isPreDoPreview() {
        return preDoPreview;
    }

    public void setPreDoPreview(boolean preViewImage) {
        this.preDoPreview = preViewImage;
    }

    public int getLastJpgQuality() {
        return lastJpgQuality;
    }

    public void setLastJpgQuality(int lastJpgQuality) {
        this.lastJpgQuality = lastJpgQuality;
    }

    public boolean isCalRepairDefects() {
        return calRepairDefects;
    }

    public void setCalRepairDefects(boolean calRepairDefects) {
        this.calRepairDefects = calRepairDefects;
    }

    public String getCalDefectsDefFile() {
        return calDefectsDefFile;
    }

    public void setCalDefectsDefFile(String calDefectsDefFile) {
        this.calDefectsDefFile = calDefectsDefFile;
    }

    public String getCalDefectsDefFilesDir() {
        return calDefectsDefFilesDir;
    }

    public void setCalDefectsDefFilesDir(String calDefectsDefFilesDir) {
        this.calDefectsDefFilesDir = calDefectsDefFilesDir;
    }

    public int getBvMaxNumStars() {
        return bvMaxNumStars;
    }

    public void setBvMaxNumStars(int bvMaxNumStars) {
        this.bvMaxNumStars = bvMaxNumStars;
    }
    
    public boolean isBvAutoBackGnd() {
        return bvAutoBackGnd;
    }

    public void setBvAutoBackGnd(boolean bvAutoBackGnd) {
        this.bvAutoBackGnd = bvAutoBackGnd;
    }
    
    public boolean isNetUseProxy() {
        return netUseProxy;
    }

    public void setNetUseProxy(boolean netUseProxy) {
        this.netUseProxy = netUseProxy;
    }

    public String getNetProxyHost() {
        return netProxyHost;
    }

    public void setNetProxyHost(String netProxyHost) {
        this.netProxyHost = netProxyHost;
    }

    /**
     * The proxy port is kept as a string, empty by default, and is not parsed or checked here.
     */
    public String getNetProxyPort() {
        return netProxyPort;
    }

    public void setNetProxyPort(String netProxyPort) {
        this.netProxyPort = netProxyPort;
    }
    
    public String getNetNomadUrl() {
        return netNomadUrl;
    }

    public void setNetNomadUrl(String netNomadUrl) {
        this.netNomadUrl = netNomadUrl;
    }
    
    public String getNetNameResolverHost() {
        return netNameResolverHost;
    }

    public void setNetNameResolverHost(String netNameResolverHost) {
        this.netNameResolverHost = netNameResolverHost;
    }

    /**
     * Like the proxy port, this is text with a default of "80" and is not converted to a number in
     * this class.
     */
    public String getNetNameResolverPort() {
        return netNameResolverPort;
    }

    public void setNetNameResolverPort(String netNameResolverPort) {
        this.netNameResolverPort = netNameResolverPort;
    }

    public String getNetNameResolverPath() {
        return netNameResolverPath;
    }

    public void setNetNameResolverPath(String netNameResolverPath) {
        this.netNameResolverPath = netNameResolverPath;
    }

    public int getMainSplitPaneDividerLocation() {
        return mainSplitPaneDividerLocation;
    }

    public void setMainSplitPaneDividerLocation(int mainSplitPaneDividerLocation) {
        this.mainSplitPaneDividerLocation = mainSplitPaneDividerLocation;
    }

    public boolean isCalFilesAreRaw() {
        return calFilesAreRaw;
    }

    public void setCalFilesAreRaw(boolean calFilesAreRaw) {
        this.calFilesAreRaw = calFilesAreRaw;
    }
    
    /**
     * Empty by default; an empty path is stored as is, and dcrUseDCRaw is kept apart from it.
     */
    public String getDcrPath() {
        return dcrPath;
    }

    public void setDcrPath(String dcrPath) {
        this.dcrPath = dcrPath;
    }

    public boolean isDcrUseDCRaw() {
        return dcrUseDCRaw;
    }

    public void setDcrUseDCRaw(boolean dcrUseDCRaw) {
        this.dcrUseDCRaw = dcrUseDCRaw;
    }

    public double getPmApertureFactor() {
        return pmApertureFactor;
    }

    public void setPmApertureFactor(double pmApertureFactor) {
        this.pmApertureFactor = pmApertureFactor;
    }

    public double getPmApertureGap() {
        return pmApertureGap;
    }

    public void setPmApertureGap(double pmApertureGap) {
        this.pmApertureGap = pmApertureGap;
    }

    public double getPmApertureDefaultRadius() {
        return pmApertureDefaultRadius;
    }

    public void setPmApertureDefaultRadius(double pmApertureDefaultRadius) {
        this.pmApertureDefaultRadius = pmApertureDefaultRadius;
    }

    public boolean isPmApertureAutoWidth() {
        return pmApertureAutoWidth;
    }

    public void setPmApertureAutoWidth(boolean pmApertureAutoWidth) {
        this.pmApertureAutoWidth = pmApertureAutoWidth;
    }

    public CombinationType getCombineType() {
        return combineType;
    }

    public void setCombineType(CombinationType combineType) {
        this.combineType = combineType;
    }

    public boolean isAutoStretchOnLoad() {
        return autoStretchOnLoad;
    }

    public void setAutoStretchOnLoad(boolean autoStretchOnLoad) {
        this.autoStretchOnLoad = autoStretchOnLoad;
    }

    /**
     * Returns the held object itself, so changes made through it reach every caller of instance()
     * and are written by the next save.
     */
    public StarFinderSettings getStarFinderSettings() {
        return starFinderSettings;
    }

    /**
     * Replaces the held object. References taken earlier from the getter still point at the old
     * object, and changes to it are no longer saved.
     */
    public void setStarFinderSettings(StarFinderSettings starFinderSettings) {
        this.starFinderSettings = starFinderSettings;
    }

    public StarFinderSettings getBvStarFinderSettings() {
        return bvStarFinderSettings;
    }

    public void setBvStarFinderSettings(StarFinderSettings bvStarFinderSettings) {
        this.bvStarFinderSettings = bvStarFinderSettings;
    }

    public StarFinderSettings getSlStarFinderSettings() {
        return slStarFinderSettings;
    }

    public void setSlStarFinderSettings(StarFinderSettings slStarFinderSettings) {
        this.slStarFinderSettings = slStarFinderSettings;
    }

    public DebayerSettings getDebayerSettings() {
        return debayerSettings;
    }

    public void setDebayerSettings(DebayerSettings debayerSettings) {
        this.debayerSettings = debayerSettings;
    }

    public PlateSolveSettings getBvPlateSolveSettings() {
        return bvPlateSolveSettings;
    }

    public void setBvPlateSolveSettings(PlateSolveSettings bvPlateSolveSettings) {
        this.bvPlateSolveSettings = bvPlateSolveSettings;
    }

    public MatchSettings getMatchSettings() {
        return matchSettings;
    }

    public void setMatchSettings(MatchSettings matchSettings) {
        this.matchSettings = matchSettings;
    }
    
    public DebloomSettings getDebloomSettings() {
        return debloomSettings;
    }

    public void setDebloomSettings(DebloomSettings debloomSettings) {
        this.debloomSettings = debloomSettings;
    }

    public RegisterSettings getRegisterSettings() {
        return registerSettings;
    }

    public void setRegisterSettings(RegisterSettings registerSettings) {
        this.registerSettings = registerSettings;
    }

    /**
     * Returned by reference like the other nested settings, so window geometry updated through it
     * goes into the next saved profile.
     */
    public WinPosAndSizeSettings getMainWinSettings() {
        return mainWinSettings;
    }

    public void setMainWinSettings(WinPosAndSizeSettings mainWinSettings) {
        this.mainWinSettings = mainWinSettings;
    }

    public WinPosAndSizeSettings getSlDialogSettings() {
        return slDialogSettings;
    }

    public void setSlDialogSettings(WinPosAndSizeSettings slDialogSettings) {
        this.slDialogSettings = slDialogSettings;
    }

    public boolean isPreDoNormalize() {
        return preDoNormalize;
    }

    public void setPreDoNormalize(boolean preDoNormalize) {
        this.preDoNormalize = preDoNormalize;
    }

    public WinPosAndSizeSettings getPmDialogSettings() {
        return pmDialogSettings;
    }

    public void setPmDialogSettings(WinPosAndSizeSettings pmDialogSettings) {
        this.pmDialogSettings = pmDialogSettings;
    }

    /**
     * Defaults to ON_MIDDLE. The enum constant is written to the XML, so renaming a constant
     * changes what older profiles must contain.
     */
    public BVNormalizationOption getBvNormalization() {
        return bvNormalization;
    }

    public void setBvNormalization(BVNormalizationOption bvNormalization) {
        this.bvNormalization = bvNormalization;
    }

    public String getNomadSource() {
        return nomadSource;
    }

    /**
     * Accepts any string, including values other than the two NOMAD_SOURCE constants.
     */
    public void setNomadSource(String nomadSource) {
        this.nomadSource = nomadSource;
    }

    public boolean isLibRawUseLibRaw() {
        return libRawUseLibRaw;
    }

    public void setLibRawUseLibRaw(boolean libRawUseLibRaw) {
        this.libRawUseLibRaw = libRawUseLibRaw;
    }

    public String getLibRawRawIndentifyCommandPath() {
        return libRawRawIndentifyCommandPath;
    }

    public void setLibRawRawIndentifyCommandPath(String libRawRawIndentifyCommandPath) {
        this.libRawRawIndentifyCommandPath = libRawRawIndentifyCommandPath;
    }

    public String getLibRawUnprocessedRawCommandPath() {
        return libRawUnprocessedRawCommandPath;
    }

    public void setLibRawUnprocessedRawCommandPath(String libRawUnprocessedRawCommandPath) {
        this.libRawUnprocessedRawCommandPath = libRawUnprocessedRawCommandPath;
    }

    public boolean isExtRawConvUse() {
        return extRawConvUse;
    }

    public void setExtRawConvUse(boolean extRawConvUse) {
        this.extRawConvUse = extRawConvUse;
    }

    public int getTextAreaFontSize() {
        return textAreaFontSize;
    }

    /**
     * The default size is 12; the setter stores any int, including zero.
     */
    public void setTextAreaFontSize(int textAreaFontSize) {
        this.textAreaFontSize = textAreaFontSize;
    }

    public boolean isBlackenOverscanArea() {
        return blackenOverscanArea;
    }

    public void setBlackenOverscanArea(boolean blackenOverscanArea) {
        this.blackenOverscanArea = blackenOverscanArea;
    }

    /**
     * The fh and pd size pairs, like the fc and cd pairs, read 0 when they were never set or are
     * missing from the loaded profile.
     */
    public int getFhWinWidth() {
        return fhWinWidth;
    }

    public void setFhWinWidth(int fhWinWidth) {
        this.fhWinWidth = fhWinWidth;
    }

    public int getFhWinHeight() {
        return fhWinHeight;
    }

    public void setFhWinHeight(int fhWinHeight) {
        this.fhWinHeight = fhWinHeight;
    }

    public int getPdWinWidth() {
        return pdWinWidth;
    }

    public void setPdWinWidth(int pdWinWidth) {
        this.pdWinWidth = pdWinWidth;
    }

    public int getPdWinHeight() {
        return pdWinHeight;
    }

    /**
     * As with every setter here, the new value only reaches the profile file when saveConfig runs
     * afterwards.
     */
    public void setPdWinHeight(int pdWinHeight) {
        this.pdWinHeight = pdWinHeight;
    }
    
    
}
