/*
 * Aligns two images by finding features they share. registerSun finds the sun center in each image
 * with findSunCenter and shifts the second image by the difference, keeping the result for
 * getRegisteredImage. findMatch builds star triangles in both images in up to three sections and
 * records every pair of equal triangles as a match in both images. verifyMatches then flags a
 * match when a triangle built across two matches also agrees, and each image drops its invalid
 * matches. Both searches read the images and star arrays that only the RGBBild constructor sets,
 * and the settings come from the shared RegParams instance.
 */
package de.alvatec.bild;

import de.alvatec.match.Star;
import de.alvatec.match.StarTriangle;
import de.alvatec.util.RegParams;

public class MatchFinder implements Runnable
{
    /**
     * bild2 is the image that registerSun shifts; both images receive the matches that findMatch
     * finds, in the same order.
     */
    private RGBBild bild1;
    private RGBBild bild2;
    private RGBBild registeredImage;

    /**
     * These star arrays are taken from the images once, at construction, and the triangle builders
     * index into them.
     */
    private Star[] sa1;
    private Star[] sa2;

    /**
     * This shared settings instance supplies the star limit, the switches for the search sections
     * and the neighbour window half-width.
     */
    private RegParams theParams;

    /**
     * Standard CTOR.
     */
    public MatchFinder()
    {
        theParams = RegParams.instance();
    }
    
    /**
     * CTOR with two images.
     * 
     * @param b1 first image
     * @param b2 second image
     */
    public MatchFinder(RGBBild b1, RGBBild b2)
    {
        this();
        this.bild1 = b1;
        this.bild2 = b2;
        registeredImage = null;

        this.sa1 = b1.getStarArray();
        this.sa2 = b2.getStarArray();
    }
    
    /**
     * CTOR with two images; the images are not stored.
     * 
     * @param b1 The first image to compare.
     * @param b2 The second image to compare.
     */
    public MatchFinder(Bild b1, Bild b2)
    {
        this();
    }

    public void run()
    {
    }

    /**
     * Register two solar images.
     * 
     * @return a shifted image
     */
    public RGBBild registerSun()
    {
        Star s1;
        s1 = bild1.findSunCenter();

        Star s2;
        s2 = bild2.findSunCenter();

        // Each offset is the first center minus the second, so the shift moves the second image's
        // center onto the first; centers (520, 400) and (510, 405) give xoff 10 and yoff -5.
        int xoff = s1.getX() - s2.getX();
        int yoff = s1.getY() - s2.getY();

        System.out.println("xoff = " + xoff);
        System.out.println("yoff = " + yoff);

        // The shifted copy is sized from bild1's getWidth() and getLen().
        RGBBild resImg = bild2.shiftXY(bild1.getWidth(), bild1.getLen(), xoff, yoff);
        registeredImage = resImg;

        return resImg;
    }

    /**
     * Returns, in degrees, the angle opposite side a; sides 1, 1, 1 give cosine 0.5 and 60
     * degrees. A cosine outside [-1, 1], from lengths that form no triangle, makes Math.acos
     * return NaN.
     */
    protected double calcAngle(double a, double b, double c)
    {
        // Winkel nach Cosinus-Satz
        double cosine = (Math.pow(b, 2) + Math.pow(c, 2) - Math.pow(a, 2)) / (2 * b * c);

        return Math.toDegrees(Math.acos(cosine));
    }

    /**
     * Each section compares every triangle from image 1 with every triangle from image 2 and adds
     * equal pairs to both match lists together, so match k of bild1 pairs with match k of bild2.
     */
    public void findMatch()
    {
        int matchCount = 0;
        // Each bound is the star count minus three, capped at the configured maximum; 20 stars
        // with a limit of 50 give 17, and fewer than three stars give a negative bound, so nothing
        // runs.
        int maxLoopIdx = theParams.getMaxNumStars();
        int maxIdx1 = Math.min(bild1.getStarCount() - 3, maxLoopIdx);
        int maxIdx2 = Math.min(bild2.getStarCount() - 3, maxLoopIdx);

        StarTriangle st1 = new StarTriangle();
        StarTriangle st2 = new StarTriangle();

        // Sternendreiecke erzeugen und die Abstände vergleichen.
        System.out.println("findMatch started!");
        try
        {
            //
            // 1. Abschnitt: Anhand der Farbe und Helligkeit sind gleiche
            // Sterne identifizierbar.
            //
            if (theParams.getSearchBrightness())
            {
                // Each section sorts both images with its own key, 2 here and then 1 and 0, before
                // it builds triangles.
                bild1.sortStarArray(2);
                bild2.sortStarArray(2);
                
                for (int i = 0; i < maxIdx1; i++)
                {
                    try
                    {
                        st1 = getBrightStarTriangle(i, sa1);
                        // Precheck ob Dreieck aus Linie besteht
                        if (st1.isFlat())
                        {
                            // A flat first triangle skips the whole inner loop for this i.
                            continue;
                        }
                        
                        bild1.setSt(st1);
                        
                        for (int j = 0; j < maxIdx2; j++)
                        {
                            try
                            {
                                st2 = getBrightStarTriangle(j, sa2);
                            }
                            catch (NoTriangleException exJ)
                            {
                                // A failed triangle in image 2 skips only this j; a failure in
                                // image 1 is caught below and skips the whole i.
                                continue;
                            }
                            bild2.setSt(st2);
                            
                            if (st1.equals(st2))
                            {
                                System.out.println("Match found! i=" + i + " j=" + j);
                                bild1.addMatch(st1);
                                bild2.addMatch(st2);
                                matchCount++;
                            }
                        }
                    }
                    catch (NoTriangleException ex1)
                    {
                        System.out.println("NoTriangleException.");
                    }
                }
                System.out.println("--------------------------------------------------------");
                System.out.println("findMatch after first section! matchCount=" + matchCount );
                System.out.println("--------------------------------------------------------");
                // Matches from section 1 are verified and pruned at once, and matchCount is reset
                // to the number that survive, so sections 2 and 3 run only while fewer than 50
                // remain.
                verifyMatches();
                bild1.removeInvalidMatches();
                bild2.removeInvalidMatches();

                matchCount = bild1.getNumMatches();
            }

            //
            // 2. Abschnitt: Anhand der Distanz zwischen dem zentralen Stern
            // und den nächsten Sternen wird ein Sternendreieck gebildet.
            //
            if (theParams.getSearchCenterDistance() && matchCount < 50)
            {
                // Here each triangle is a star together with its two nearest neighbours inside the
                // index window, and setSt is not called.
                bild1.sortStarArray(1);
                bild2.sortStarArray(1);
                
                for (int i = 0; i < maxIdx1; i++)
                {
                    try
                    {
                        st1 = getCloseStarTriangle(i, sa1);
                        
                        // Precheck ob Dreieck aus Linie besteht
                        if (st1.isFlat())
                        {
                            continue;
                        }

                        for (int j = 0; j < maxIdx2; j++)
                        {
                            try
                            {
                                st2 = getCloseStarTriangle(j, sa2);
                            }
                            catch (NoTriangleException exJ)
                            {
                                continue;
                            }
                            if (st1.equals(st2))
                            {
                                System.out.println("Match found! i=" + i + " j=" + j);
                                bild1.addMatch(st1);
                                bild2.addMatch(st2);
                                matchCount++;
                            }
                        }

                        // Thread.sleep can throw InterruptedException, which is not a
                        // NoTriangleException; it reaches the outer catch and ends findMatch
                        // before the final verification.
                        Thread.sleep(1);
                    }
                    catch (NoTriangleException ex1)
                    {
                        System.out.println("NoTriangleException");
                    }
                }
                System.out.println("--------------------------------------------------------");
                System.out.println("findMatch after second section! matchCount=" + matchCount);
                System.out.println("--------------------------------------------------------");
            }

            //
            // 3. Abschnitt: Anhand der Distanz von der Bildmitte (Ursprung)
            // und den nächsten Sternen wird ein Sternendreieck gebildet.
            //
            if (theParams.getSearchOriginDistance() && matchCount < 50)
            {
                // Section 3 differs from section 2 only in its sort key, and its limit of 50
                // counts the matches added in section 2.
                bild1.sortStarArray(0);
                bild2.sortStarArray(0);
                
                for (int i = 0; i < maxIdx1; i++)
                {
                    try
                    {
                        st1 = getCloseStarTriangle(i, sa1);
                        
                        // Precheck ob Dreieck aus Linie besteht
                        if (st1.isFlat())
                        {
                            continue;
                        }
                        
                        for (int j = 0; j < maxIdx2; j++)
                        {
                            try
                            {
                                st2 = getCloseStarTriangle(j, sa2);
                            }
                            catch (NoTriangleException exJ)
                            {
                                continue;
                            }
                            if (st1.equals(st2))
                            {
                                System.out.println("Match found! i=" + i + " j=" + j);
                                bild1.addMatch(st1);
                                bild2.addMatch(st2);
                                matchCount++;
                            }
                        }

                        Thread.sleep(1);

                    }
                    catch (NoTriangleException ex2)
                    {
                        System.out.println("NoTriangleException");
                    }
                }
            }
            System.out.println("--------------------------------------------------------");
            System.out.println("findMatch matchCount=" + matchCount);
            // Final verification covers every match, including those already kept after section 1.
            verifyMatches();
            bild1.removeInvalidMatches();
            bild2.removeInvalidMatches();
            System.out.println("findMatch ended! Final matchCount=" + bild1.getNumMatches() );
        }
        catch (Exception e)
        {
            // An exception here ends the search, and any matches added so far stay in the images.
            e.printStackTrace();
        }
    }

    /**
     * For each match i, tries the other matches j from the last one down and builds a triangle
     * from match i's S1 and match j's S2 and S3. A vertex that has the reference star's position
     * is replaced, S2 by match i's S2 and S3 by match j's S1. If the triangles built this way are
     * equal in both images, match i is flagged as verified.
     */
    public void verifyMatches()
    {
        // The count is read from bild1 only, and bild2.getMatch uses the same indices, so both
        // match lists must have the same length and order.
        int vecSize = bild1.getNumMatches();
        // i is declared outside the loop so that the catch block can print the index that failed.
        int i = 0;
        try
        {
            // Matches abarbeiten
            for (i = 0; i < vecSize; i++)
            {
                // Aktuelles Match der Matchliste holen
                StarTriangle b1m1 = bild1.getMatch(i);
                StarTriangle b2m1 = bild2.getMatch(i);
                bild1.setSt(b1m1);
                bild2.setSt(b2m1);

                // über die übrigen Matches iterieren
                for (int j = vecSize - 1; j >= 0; j--)
                {
                    // Zwei ungleiche Matches untersuchen
                    if (i != j)
                    {
                        StarTriangle b1m2 = bild1.getMatch(j);
                        StarTriangle b2m2 = bild2.getMatch(j);

                        // Ist das 2. Match anders
                        if (b1m1.equals(b1m2) || b2m1.equals(b2m2))
                        {
                            // A pair whose triangles are equal in either image gives no
                            // independent check, so it is skipped.
                            continue;
                        }

                        try
                        {
                            // Gleicher Referenzstern?
                            // 1. Sternendreieck erzeugen, 1. Stern als Referenz
                            Star s1 = b1m1.getS1();
                            Star s2 = b1m2.getS2();
                            Star s3 = b1m2.getS3();
                            if (s1.isSamePos(s2))
                                s2 = b1m1.getS2();
                            if (s1.isSamePos(s3))
                                s3 = b1m2.getS1();
                            StarTriangle st1 = new StarTriangle(s1, s2, s3);

                            // 2. Sternendreieck erzeugen, 1. Stern als Referenz
                            s1 = b2m1.getS1();
                            s2 = b2m2.getS2();
                            s3 = b2m2.getS3();
                            if (s1.isSamePos(s2))
                                s2 = b2m1.getS2();
                            if (s1.isSamePos(s3))
                                s3 = b2m2.getS1();
                            StarTriangle st2 = new StarTriangle(s1, s2, s3);

                            // Wenn die beiden Dreiecke gleich sind, ist dieses
                            // Match verifiziert!
                            if (st1.equals(st2))
                            {
                                System.out.println("Match verified! i=" + i);
                                st1.debug();
                                st2.debug();
                                // Only match i is flagged here; match j is checked on its own turn
                                // of the outer loop.
                                b1m1.setVerified(true);
                                b2m1.setVerified(true);

                                // Wir sind fertig mit diesem Match
                                break;
                            }
                        }
                        catch (NoTriangleException ex)
                        {
                            System.out.println("NoTriangleException!");
                        }

                    }
                }
                System.out.println("verify! i=" + i);
                Thread.sleep(1);
            }
        }
        catch (Exception e)
        {
            // Any exception, such as an index error from bild2.getMatch, stops verification of all
            // remaining matches.
            e.printStackTrace();
            System.out.println( "vecsize = " + vecSize + ", i = " + i );
        }
    }

    /**
     * Builds a triangle from ar[sIdx] and the two stars nearest to it by calcDistance, searching
     * only within hI indices of sIdx.
     */
    private StarTriangle getCloseStarTriangle(int sIdx, Star[] ar) throws NoTriangleException
    {
        double closest = java.lang.Double.MAX_VALUE;
        double secondclosest = java.lang.Double.MAX_VALUE;
        // Both indices start at 0, so when the window holds fewer than two other stars, ar[0]
        // fills the missing vertex.
        int closestIdx = 0;
        int secondIdx = 0;

        // Suchbereich um sIdx auf die Arraygrenzen beschränken.
        int hI = theParams.getHalfIntervall();
        // The window is [sIdx - hI, sIdx + hI), clamped to the array; with hI 5, sIdx 3 and 100
        // stars it covers indices 0 to 7.
        int startIdx = sIdx - hI < 0 ? 0 : sIdx - hI;
        int endIdx = sIdx + hI >= ar.length ? ar.length : sIdx + hI;
        for (int i = startIdx; i < endIdx; i++)
        {
            double curDist = ar[sIdx].calcDistance(ar[i]);

            // Der Stern selbst hat den Abstand 0. Deshalb
            // diesen Index überspringen.
            if (curDist <= closest && i != sIdx)
            {
                // A new nearest star moves the previous nearest into second place; because the
                // test is <=, a later star at an equal distance replaces an earlier one.
                secondIdx = closestIdx;
                secondclosest = closest;
                closestIdx = i;
                closest = curDist;
            }
            else if (curDist <= secondclosest && i != sIdx)
            {
                secondIdx = i;
                secondclosest = curDist;
            }
            
        }
        return new StarTriangle(ar[sIdx], ar[closestIdx], ar[secondIdx]);
    }

    // Nehme drei aufeinanderfolgende Sterne ab sIdx und erzeuge ein Sternendreieck.
    // Dabei wird das Array als gegeben vorausgesetzt,
    // da die Sterne innerhalb des Arrays vorher bereits sortiert wurden.
    private StarTriangle getBrightStarTriangle(int sIdx, Star[] ar) throws NoTriangleException
    {
        StarTriangle st = null;

        // The method returns null rather than throwing when sIdx is not below ar.length - 3; with
        // 10 stars, sIdx 0 to 6 give triangles, and the last one is stars 6, 7 and 8.
        if (sIdx < ar.length - 3)
        {
            // Only this constructor call can raise the declared NoTriangleException.
            st = new StarTriangle(ar[sIdx], ar[sIdx + 1], ar[sIdx + 2]);
        }
        return st;
    }

    /**
     * @return Returns the registeredImage.
     */
    public RGBBild getRegisteredImage()
    {
        return this.registeredImage;
    }
}
