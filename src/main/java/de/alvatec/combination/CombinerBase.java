/*
 * Holds the ProgressHandler that DarkCombiner and FlatCombiner hand on to BildCombiner while
 * combining.
 */
package de.alvatec.combination;

import de.alvatec.gui.ProgressHandler;

public class CombinerBase {

    /** ProgressHandler. */
    protected ProgressHandler progressHandler;

    public CombinerBase(final ProgressHandler progressHandler) {
        this.progressHandler = progressHandler;
    }

}
