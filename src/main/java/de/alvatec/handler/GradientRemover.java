/*
 * Removes a background gradient from the active image in a session driven by GradientDialog. The
 * constructor opens the dialog with this object as listener, starts a worker thread on run() and
 * blocks until stop is set. The dialog's Generate and Execute commands only set runtype; the
 * worker then runs doGenerate or doExecute and returns to idle. Generate lays a grid of dark
 * probes and filters outliers, and clicks on the image toggle single probes. Execute builds a
 * blurred background image, shifts it down by its minimum, subtracts it and displays both images.
 */
package de.alvatec.handler;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.Background;
import de.alvatec.bild.BackgroundExtractorThreadRunner;
import de.alvatec.bild.Bild;
import de.alvatec.bild.BildBlurer;
import de.alvatec.bild.BildFactory;
import de.alvatec.bild.IllegalDimensionException;
import de.alvatec.bild.Probe;
import de.alvatec.bild.ProbeContainer;
import de.alvatec.combination.SigmaClipper;
import de.alvatec.gui.GradientDialog;
import de.alvatec.gui.ImageFrame;
import de.alvatec.gui.MsgBox;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.SLogger;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class GradientRemover extends MouseAdapter implements Runnable,
        ActionListener {

    private static final int RUNTYPE_IDLE = 0;

    private static final int RUNTYPE_GENERATE = 1;

    private static final int RUNTYPE_EXECUTE = 2;

    /**
     * Command for the worker loop. It is set by actionPerformed and reset to RUNTYPE_IDLE by run
     * after each job, so a command given while a job is running is replaced by that reset.
     */
    private int runtype;

    private GradientDialog gradientDialog;

    private ImageDisplay imageDisplay;

    private ImageFrame imgFrame;

    private Bild theBild;

    private ProgressHandler progressHandler;

    /**
     * Set only by the Exit command. It is polled by both the constructor's wait loop and the
     * worker loop, and both end once it is true.
     */
    private volatile boolean stop;

    public GradientRemover(ImageDisplay imageDisplay, ProgressHandler progress) {
        this.imageDisplay = imageDisplay;
        this.progressHandler = progress;
        runtype = RUNTYPE_IDLE;
        stop = false;
        gradientDialog = new GradientDialog(imageDisplay.getFrame(), this);

        // Start Thread, that does the work in separate thread
        Thread t = new Thread(this);
        t.start();

        // Halt method until dialog is closed
        try {
            // Polls every 20 ms; the constructor returns only after Exit sets stop, or when the
            // waiting thread is interrupted.
            while (!stop) {
                Thread.sleep(20);
            }
        } catch (InterruptedException ex) {
        }
    }

    public void run() {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        SLogger.log("Thread running, runtype=" + runtype);

        try {

            // stop is tested only after each pass, so an Exit that arrives during a long job takes
            // effect once that job returns.
            do {
                
                switch (runtype) {
                case RUNTYPE_IDLE:
                    Thread.sleep(20);
                    break;
                case RUNTYPE_GENERATE:
                    doGenerate();
                    runtype = RUNTYPE_IDLE;
                    break;
                case RUNTYPE_EXECUTE:
                    doExecute();
                    runtype = RUNTYPE_IDLE;
                    break;
                }
            } while (!stop);
        } catch (Throwable e) {
            // Any Throwable from a job is logged here and ends the worker loop.
            SLogger.error(SLogger.ERROR,"Error: "+e.getMessage());
            SLogger.error(e);
        }
    }

    /**
     * Works on the frame that is active when Generate is pressed and keeps it and its image in
     * imgFrame and theBild for later clicks and for doExecute. Old probes are cleared before the
     * new grid is laid.
     */
    private void doGenerate() {
        imgFrame = imageDisplay.getPageFrame().getPageFrameByName(
                imageDisplay.getActiveImageFrameName());
        if (imgFrame != null) {
            theBild = imgFrame.getTheBild();
            theBild.clearProbes();
            Background background = theBild.getBackGround();
            double bgdLevel = background.getBrightness();
            int[][][] pixData = theBild.getData();
            int dimX = theBild.getWidth();
            int dimY = theBild.getLen();

            // One step size is used for both axes. A width of 1000 with 10 probes gives incX=100,
            // so probes are placed at 50, 150 up to 950 in x, and at the same spacing in y down
            // the full length. A probe count of 0 throws ArithmeticException, which run catches.
            int incX = dimX / gradientDialog.getNumXProbes();

            // By default a probe counts as background up to 1.5 times the image's background
            // brightness, for example 300 for a level of 200. Manual mode replaces this with the
            // dialog value.
            double bgLimit = 1.5 * bgdLevel;
            if (gradientDialog.isBgdManual()) {
                bgLimit = gradientDialog.getBgdLevel();
            }

            SLogger.log("bgLimit="+bgLimit);
            
            for (int x = incX / 2; x < dimX; x += incX) {
                for (int y = incX / 2; y < dimY; y += incX) {        
                     // Two tests apply. The brightness at the grid point must pass first, and then
                     // the probe's own computed brightness must pass too.
                     if (theBild.calcBrightnes(x, y) <= bgLimit) {
                         Probe aProbe = new Probe(x, y);
                         aProbe.calcProbe(pixData);
                         if (aProbe.getBrightness() <= bgLimit) {
                             theBild.addProbe(aProbe);                             
                         }
                    }
                }
            }
            
            imgFrame.forceRepaint();
            // With no probe list the user is warned and an empty list is installed so that clicks
            // can still add probes. Otherwise outliers are removed first.
            if (theBild.getLProbes() == null) {
                new MsgBox(imageDisplay.getFrame(), "Attention!",
                        "Background could not be detected.", true);
                theBild.setLProbes(new ArrayList<Probe>());
            } else {
                validateProbes();
            }
            // Clicks reach mouseClicked only from this point on, which relies on imgFrame and
            // theBild being set above.
            imgFrame.addExternalMouseListener(this);
            imgFrame.forceRepaint();
        }
    }

    private void doExecute() {

        // Does nothing until a Generate run has found an active image.
        if (theBild == null) {
            return;
        }

        // Sized as channels by length by width. The array is handed to the extractor and is then
        // set as the background image's data.
        int[][][] bgdData = new int[theBild.getSampPerPix()][theBild.getLen()][theBild
              .getWidth()];

        ProgressHandler pH = progressHandler;
        pH.setSteps(7, 3); // 7 HauptSchritte und 3 SubSchritte
        
        int blurRadius = gradientDialog.getBlurRadius();
        
        SLogger.log("Extracting background...");
        pH.setIndeterminate(true);        
        new BackgroundExtractorThreadRunner(theBild, bgdData);
        pH.setIndeterminate(false);
        pH.countMainStep();
        SLogger.log("Extracting background done.");
        
        Bild bgdBild = BildFactory.createBild(theBild);
        pH.countSubStep();
        bgdBild.setData(bgdData);
        pH.countSubStep();

        SLogger.log("Blur background...");
        pH.setIndeterminate(true);
        new BildBlurer().blur(bgdBild, blurRadius);
        pH.countMainStep();
        SLogger.log("Blur background done");
        
        // The per-channel minimum of the blurred background is negated and added as an offset, so
        // a channel minimum of 120 becomes -120.
        Background minBackground = new Background(bgdBild.getMinValPerChannel());
        pH.countSubStep();
        minBackground.negate();
        bgdBild.addOffset(minBackground, true);
        pH.setIndeterminate(false);
        pH.countMainStep();

        bgdBild.setFname("background");
        imageDisplay.display(bgdBild);
        imageDisplay.setImageCount(imageDisplay.getImageCount() + 1);
        pH.countSubStep();

        Bild tBild;
        try {
            pH.setIndeterminate(true);
            // The result is named by prefixing the source name with RG_, so m31.fit becomes
            // RG_m31.fit. On IllegalDimensionException the result is neither named nor displayed,
            // but setDone below still runs.
            tBild = new SubtractionHandler().doSubtract(theBild, bgdBild);
            pH.setIndeterminate(false);
            pH.countMainStep();
            tBild.calcStats();
            pH.countSubStep();
            String name = theBild.getFname();
            String ext = GuiHelper.getExtension(name);
            GuiHelper.setExtension(name, ext);
            tBild.setFname("RG_" + name);
            pH.countSubStep();
            tBild.setChangedSinceSave(true);
            imageDisplay.display(tBild);
            imageDisplay.setImageCount(imageDisplay.getImageCount() + 1);
            pH.countMainStep();
        } catch (IllegalDimensionException e) {

        }
        pH.setDone();
    }

    /**
     * Removes brightness outliers by comparing each probe with its up to nine nearest probes, and
     * the candidates include the probe itself. If the probe's brightness lies outside the mean
     * plus or minus 1.1 standard deviations of those nine, it is removed. For example, a mean of
     * 100 with a deviation of 10 keeps 89 to 111.
     */
    private void validateProbes() {
        List<Probe> probeList = theBild.getLProbes();
        if (probeList != null) {
            int i = 0;
            double sigma = 1.1;
            int invalidCount = 0;

            SLogger.log("Number of probes: " + probeList.size());

            while (i < probeList.size()) {

                Probe currentProbe = probeList.get(i);
                // Create distance array for each probe
                ProbeContainer[] distArr = new ProbeContainer[probeList.size()];
                for (int k = 0; k < distArr.length; k++) {
                    Probe tPrb = probeList.get(k);
                    distArr[k] = new ProbeContainer(k, tPrb.calcDistance(
                            currentProbe.getX(), currentProbe.getY()));
                }
                // Sort probes by their distance to current probe
                Arrays.sort(distArr);

                // Take nearest 9 probes and extract brightness into bright array
                int numSamples = distArr.length;
                if (numSamples >= 9) {
                    numSamples = 9;
                }
                ProbeContainer[] probes = new ProbeContainer[numSamples];
                double[] bright = new double[numSamples];
                for (int k = 0; k < numSamples; k++) {
                    probes[k] = distArr[k];
                    bright[k] = probeList.get(probes[k].probeIndex)
                            .getBrightness();
                }

                SigmaClipper sClip = new SigmaClipper(sigma, false);
                double avg = sClip.calcAvg(bright);
                double dev = sClip.calcStdDev(bright, avg);
                double limit = avg - sigma * dev;
                // When mean minus 1.1 deviations drops to zero or below, the lower bound becomes
                // 1e-7. Only brightness below that is then rejected on the low side.
                if (limit <= 0) {
                    limit = 1.0e-7;
                }
                if (currentProbe.getBrightness() < limit
                        || currentProbe.getBrightness() > avg + sigma * dev) {
                    // i is not advanced here, because the next probe has moved into index i and
                    // must be checked too.
                    probeList.remove(currentProbe);
                    invalidCount++;
                } else {
                    i++;
                }
            }
            SLogger.log("Invalid probes:   " + invalidCount);
            SLogger.log("Probes remaining: " + probeList.size());
        } else {
            SLogger.warn("lProbes is null!");
        }

    }

    
    
    /*
     *  Methods that are needed for ActionListener interface
     */
    public void actionPerformed(ActionEvent ae) {
        // Commands are compared ignoring case. Generate and Execute only set runtype, and the
        // worker thread does the actual work.
        if (ae.getActionCommand().equalsIgnoreCase("Generate")) {
            runtype = RUNTYPE_GENERATE;
        }

        if (ae.getActionCommand().equalsIgnoreCase("Execute")) {
            runtype = RUNTYPE_EXECUTE;
        }

        if (ae.getActionCommand().equalsIgnoreCase("Exit")) {
            // Exit clears the probes, detaches the click listener and sets stop, which ends both
            // the worker loop and the constructor's wait.
            if (theBild != null) {
                theBild.clearProbes();
            }
            if (imgFrame != null) {
                imgFrame.removeExternalMouseListener(this);
            }
            stop = true;
        }
    }

    /*
     *  Methods that are needed for MouseListener interface
     */
    public void mouseClicked(MouseEvent e) {
        // The click is converted to image coordinates; Dimension carries x as width and y as
        // height.
        Dimension coord = imgFrame.calcMousePosInImage(e);
        int x = (int) coord.getWidth();
        int y = (int) coord.getHeight();
        SLogger.debug("Mouse clicked X=" + x + ", Y=" + y);
        addOrRemoveProbe(x, y);
    }

    /**
     * Removes the first probe whose area contains the click, using a test that depends on the
     * zoom, and stops there. Only when no probe was hit is a new probe computed from the image
     * data and added at the click.
     */
    private void addOrRemoveProbe(int x, int y) {
        List pList;
        Probe tProbe;
        boolean removed = false;

        pList = theBild.getLProbes();
        if (pList != null) {
            Iterator it = pList.iterator();
            while (it.hasNext()) {
                tProbe = (Probe) it.next();
                if (tProbe.isCoordWithinProbeSize(x, y, theBild.getZoom())) {
                    SLogger.debug("Probe found for X=" + x + ", Y=" + y
                            + ", will be removed");
                    pList.remove(tProbe);
                    removed = true;
                    break;
                }
            }
        }

        // Add probe only if no probe has been removed!
        if (!removed) {
            SLogger.debug("Adding Probe for X=" + x + ", Y=" + y);
            tProbe = new Probe(x, y);
            tProbe.calcProbe(theBild.getData());
            theBild.addProbe(tProbe);
        }

        imgFrame.forceRepaint();
    }

}
