/*
 * Registers bild2 onto bild1. A Match between the two images yields a Trans, which resamples bild2
 * to bild1's width and length, using bicubic interpolation when the RegParams register settings
 * ask for it. findStarsAndRegister first constructs a StarFinderThreadRunner on bild2 in REGISTER
 * mode and then calls doRegister. The bild2 field is overwritten with the result. After
 * doRegister, getBild2 and getRegisteredImage therefore return the same image, or null when no
 * Trans was found.
 */
package de.alvatec.match;

import de.alvatec.bild.Bild;
import de.alvatec.bild.BildTransformer;
import de.alvatec.starfinder.StarFinderParamType;
import de.alvatec.starfinder.StarFinderThreadRunner;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

public class MatchFinderTS
{
    private Bild bild1;
    private Bild bild2;
    private Bild registeredImage;

    private RegParams theParams = RegParams.instance();

    public MatchFinderTS()
    {
        super();
    }

    public MatchFinderTS(Bild b1, Bild b2)
    {
        this();
        this.bild1 = b1;
        this.bild2 = b2;
        this.init();
    }

    /**
     * Clears the result, so getRegisteredImage returns null until doRegister runs.
     */
    public void init()
    {
        this.registeredImage = null;
    }

    /**
     * @return theBild an verschobenem und gedrehtem Bild
     */
    public Bild findStarsAndRegister()
    {
        // Only constructing the runner is needed; the object is not used afterwards.
        @SuppressWarnings("unused")
        StarFinderThreadRunner sftr = new StarFinderThreadRunner(this.bild2,
                StarFinderParamType.REGISTER);
        return doRegister();
    }

    // liefert registriertes bild zurück
    public Bild doRegister()
    {
        Match match = new Match();
        match.setBild1(this.bild1);
        match.setBild2(this.bild2);

        Trans theTrans = match.findTrans();
        
        if (theTrans != null)
        {
            theTrans.print();

            if (theParams.getRegisterSettings().isBicubicInterpol())
            {
                bild2 = BildTransformer.transformInterpol(bild2, theTrans,
                        bild1.getWidth(), bild1.getLen());
            } else
            {
                bild2 = BildTransformer.transform(bild2, theTrans,
                        bild1.getWidth(), bild1.getLen());
            }
            
            bild2.calcStats();
        } else {
            SLogger.log("theTrans is null");
            bild2 = null;
        }

        registeredImage = bild2;
        return bild2;
    }

    public Bild getRegisteredImage()
    {
        return registeredImage;
    }

    public Bild getBild1()
    {
        return bild1;
    }

    public Bild getBild2()
    {
        return bild2;
    }
}
