package de.alvatec.combination;

/**
 * Nimmt Standardabweichungen entgegen und bestimmt immer einen aktuellen Trigger, bei dessen
 * Ueberschreitung geclippt wird.
 *
 */
public class SDBuffer {
    
    public static final int SIZE = 500;

    private double[] sdArray = new double[SIZE];
    private double sigma;
    private double currentAvgSD; // laufende Standardabweichung
    private double lastAvgSD; // vorher bestimmte Standardabw. zum Vergleich mit currentAvgSD

    private int pointer = 0;
    private int arrayCounter = 0;

    public SDBuffer(double sigma) {
        currentAvgSD = 0.0;
        // lastAvgSD starts very high, so values are not filtered against it until an accepted
        // value copies currentAvgSD into it.
        lastAvgSD = 999999.;
        this.sigma = sigma;
    }

    /**
     * Liefert den Mittelwert der Standardabweichungen ungleich Null des Buffer-Arrays. Dieser
     * ist dann das Kriterium fuer die Sigma-Clippung!
     *
     * @return double
     */
    public double getAvgSD() {
        int counter = 0;
        double aux = 0.;
        for (int i = 0; i < SIZE; i++) {
            // Unfilled slots still hold 0.0 and are left out of the mean. An all-zero buffer gives
            // 0, which makes the trigger 0 too.
            if (sdArray[i] > 0.0) {
                aux += sdArray[i];
                counter++;
            }
        }
        if (counter > 0) {
            aux /= (double) counter;
        }
        currentAvgSD = aux;
        return aux;
    }

    /**
     * Liefert den aktuellen Trigger (=sigma x getAvgSD),
     * ab dem geclippt wird.
     *
     * @return double
     */
    public double getTrigger() {
        // This also refreshes currentAvgSD, which putSD later copies into lastAvgSD.
        return sigma * (getAvgSD());
    }

    /**
     * Nimmt einen Wert (die Standardabweichung) entgegen.
     * Am Anfang wird der Buffer gefuellt. Danach werden Werte verworfen, die deutlich ueber
     * dem zuletzt bestimmten Mittelwert liegen.
     *
     * @param sd double
     */
    public void putSD(double sd) {
        // Only SIZE-1 (499) values are taken unfiltered. After that, every value goes through the
        // acceptance test below.
        if (arrayCounter < SIZE - 1) { // Buffer noch nicht voll
            sdArray[pointer] = sd;
            pointer++;
            if (pointer >= SIZE) {
                pointer = 0;
            }
            arrayCounter++;
        }
        else {
            // A value is accepted up to 5/3 of lastAvgSD. For example, with lastAvgSD 3.0 the
            // limit is 5.0.
            if (sd <= lastAvgSD + lastAvgSD / 1.5) {
                sdArray[pointer] = sd;
                pointer++;
                if (pointer >= SIZE) {
                    pointer = 0;
                }
                // This is the mean from the most recent getAvgSD call, not one that includes the
                // sd just stored.
                lastAvgSD = currentAvgSD;
            }
        }
    }

}
