package de.alvatec.normalize;

import de.alvatec.bild.Background;
import de.alvatec.bild.Bild;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.TextOutput;
import de.alvatec.handler.BaseStopableHandler;
import de.alvatec.util.SLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Klasse kapselt die Schrittfolge zur Normalisierung von grossen
 * Bildfolgen.<br>
 * Normalisierung von Hintergruenden (Bilder auf gleiches Background Niveau
 * bringen.)
 *
 */
public class NormalizeFilesHandler extends BaseStopableHandler {

    private Background masterBackground;
    private Bild master;

    public NormalizeFilesHandler(ProgressHandler progressHandler, TextOutput textOutput) {
        super(progressHandler, textOutput);
    }

    /**
     * Schrittfolge zum normalisieren der Hintergruende grosser Bilderserien.
     *
     * @param fileNames Liste mit Dateipfaden, deren Indices sortiert sind.
     * @return Liste mit Dateipfaden auf normalisierte Bilder, oder null, wenn keine Dateien uebergeben wurden
     *         oder ein Lese-/Schreibfehler auftrat
     */
    public List<String> doNormalize(List<String> fileNames) {

        List<String> normalizedFiles = null;

        textOutput.println("Doing normalization");
        // Logeintrag:
        SLogger.log(getClass().getName() + "doNormalize start");

        // Null or empty input returns null rather than an empty list, and the progress handler is
        // left untouched.
        if ((fileNames != null) && (fileNames.size() > 0)) {
            normalizedFiles = new ArrayList<>();

            try {
                // Three sub-steps per file: read, compute offset and write for normal images;
                // read, take the background and release pixel data for the master.
                progressHandler.setSteps(fileNames.size(), 3);
                progressHandler.setIndeterminate(true);

                // normBGnd:
                String normBackFileName = fileNames.get(0);
                // The first entry is always the reference; its background is the level every other
                // file is shifted to. Any master selection made elsewhere is not used here.
                master = readBildFromFile(normBackFileName);

                progressHandler.setIndeterminate(false);
                progressHandler.countSubStep();

                masterBackground = master.getBackGround();
                progressHandler.countSubStep();

                // Datei (Master)Datei gleich in die Liste uebernehmen:
                normalizedFiles.add(normBackFileName);

                // Only masterBackground is needed from here on, so the master's pixel data is
                // dropped to keep memory low for long series.
                master.setData(null);
                progressHandler.countSubStep();

                // die uebrigen Bilder normalisieren und schreiben:
                for (int i = 0; (i < fileNames.size()) && !stop; i++) {
                    // master ueberspringen:
                    if (i != 0) {
                        Bild bilderNormalized = null;
                        textOutput.print("normalizing " + fileNames.get(i) + " ...");
                        progressHandler.setIndeterminate(true);
                        Bild bildToNormalize = readBildFromFile(fileNames.get(i));
                        progressHandler.setIndeterminate(false);
                        progressHandler.countSubStep();

                        // Offset anwenden:
                        Background background = Background.calcOffset(masterBackground, bildToNormalize.getBackGround());
                        bildToNormalize.addOffset(background, true);
                        bilderNormalized = bildToNormalize;
                        progressHandler.countSubStep();

                        // write image:
                        if (bilderNormalized != null) {
                            progressHandler.setIndeterminate(true);
                            File f = new File(fileNames.get(i));
                            bilderNormalized.setFname("Norm_" + f.getName());
                            // Directory part of the absolute path up to where the file name last
                            // appears, e.g. "/data/img01.fit" gives "/data/".
                            String pathname = f.getAbsolutePath().substring(0, f.getAbsolutePath().lastIndexOf(f.getName()));
                            // The result keeps input order: the master path unchanged first, then
                            // one "Norm_" path per file written. If stop is set, it holds only the
                            // files done so far.
                            normalizedFiles.add(writeBild(bilderNormalized, pathname + "Norm_" + f.getName()));
                            progressHandler.setIndeterminate(false);
                            textOutput.println("done");
                        }
                        progressHandler.countSubStep();
                    }
                    // speicher aufraeumen:
                    System.runFinalization();
                    System.gc();
                }
            } catch (IOException ex) {
                // Fehlerbehandlung
                SLogger.error(SLogger.ERROR, "I/O Exception ");
                ex.printStackTrace();
                textOutput.println("failed!!!");
                normalizedFiles = null;
            }
            progressHandler.setDone();
        }
        textOutput.println("normalization finished.");
        // Logeintrag:
        SLogger.log(getClass().getName() + " doNormalize finished");
        return normalizedFiles;
    }
}
