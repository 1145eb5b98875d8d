/*
 * Estimates a polynomial transform that maps star positions of image A onto image B. Stars of each
 * side are grouped into triangles, the triangles are filtered and sorted, and a vote matrix counts
 * star pairs that occur in similar triangles; TopVotes then picks the winning pairs. iterate()
 * fits a linear, quadratic or cubic transform to those pairs by least squares and refits while it
 * drops pairs whose residuals are too large. run(), do_run() and findTrans() take their stars from
 * bild1 and bild2, so both images must be set first; findTrans2() takes star arrays directly, but
 * checkWinners still records matches in bild1 and bild2. The instance fields carry state between
 * the steps, so one Match should not run two matchings at the same time.
 */
package de.alvatec.match;

import de.alvatec.bild.Bild;
import de.alvatec.util.SLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/*
 *  Algorithmus arbeitet wie folgt:
 *  <ol>
 *  <li> Sterne von A und B in Dreiecke zusammenfassen </li>
 *  <li> Dreiecke überprüfen </li>
 *  <li> Sterne von A mit denen von B vergleichen </li>
 *  <li> Match bewerten </li>
 *  <li> Transformationsparameter bestimmen </li>
 *  </ol>
 */


public class Match implements Runnable{
    
    /**
     * After findTrans2 these become parallel arrays in which st1[i] and st2[i] form a matched
     * pair; otherwise each holds the sorted, ratio-filtered triangles of one image.
     */
    private StarTriangle[] st1,st2; // sortierte Arrays von Dreiecken
    /**
     * Both arrays are sorted in place by the triangle builders, and every winner index in TopVotes
     * points into these reordered arrays.
     */
    private Star[] saA,saB;
    /**
     * Caps how many stars starsToTriangles combines, and becomes the initial pair count in iterate
     * when recalc is set.
     */
    private int numstars;
    /**
     * The settings object is taken once when the Match is created; each threshold and the
     * transform mode are read from it at the point of use, not cached here.
     */
    private MatchSettings regPar = de.alvatec.util.RegParams.instance().getMatchSettings();
    /**
     * Passed on to the vote matrix and used by verifyMatches to fix the expected scale factor at
     * 1.0.
     */
    private boolean sameScale; // both images of the same scale (only shift and rotation)
    
    /**
     * When true, iterate starts from numstars winner pairs instead of the start count of the
     * transform mode.
     */
    private boolean recalc; // Im Falle eines re-calculate
    /**
     * Upper bound on the rejection rounds in iterate; the constructor sets it to 3.
     */
    private int maxiterations;
    private Bild bild1,bild2;
    /**
     * Written by run() and do_run(); it is null when those methods caught an exception.
     */
    private Trans theResultTrans;
    /**
     * Left at its previous value when iterate stops early through a caught NullPointerException.
     */
    private List<StarPair> matchedStarPairs; // star pairs of the last iterate(), A star first
    
    /** Konstruktor, takes maxNumStars and sameScale from the match settings */
    public Match(){
        // Both values come from the same settings object that regPar refers to.
        this(de.alvatec.util.RegParams.instance().getMatchSettings().getMaxNumStars(),
             de.alvatec.util.RegParams.instance().getMatchSettings().isSameScale());
    }
    
    /** Konstruktor with own star count and scale setting (e.g. matching against a catalog) */
    public Match(int maxNumStars, boolean sameScale){
        numstars = maxNumStars;
        this.sameScale = sameScale;
        // Change through setMaxiterations; iterate reads it at the start of its loop.
        maxiterations = 3;
    }
    
    /** implementiert {@link java.lang.Runnable},
     *  benachrichtigt am Ende wartende Threads.
     */
    synchronized public void run(){
            // The method is synchronized because notify() may only be called while holding this
            // object's monitor; threads that wait for the result must wait on this Match instance
            // and then read the result through findTrans-free access, since theResultTrans has no
            // getter here.
            Trans theTrans = null;
            SLogger.debug("run start *");
            SLogger.debug("maxNumStars=" + numstars);
            SLogger.debug("transformMode=" + regPar.getTransformMode());
                  
            try{
                    
                    // The two images supply the star arrays; starsToTriangles sorts them in place
                    // and rewrites each star's index field.
                    saA = bild1.getStarArray();
                    saB = bild2.getStarArray();
                    
                    /** Im ersten Schritt Sternmuster erstellen 
                        und in Dreieckspattern uebweraarbeiten */
                    
                    Vector vt1 = starsToTriangles(saA);
                    // Every combination of three of the first numstars stars becomes a candidate
                    // triangle.
                    Vector vt2 = starsToTriangles(saB);
                    
                    // verifyTriangles drops triangles whose ba exceeds the match ratio and returns
                    // the rest sorted, which is the order the vote matrix receives.
                    st1 = verifyTriangles(vt1);
                    st2 = verifyTriangles(vt2);
                    
                    /** Wenn die Muster bestimmt wurden, 
                        Sterne von A und B vergleichen */
                    
                    int[][] vm = makeVoteMatrix( saA, saB, st1, st2);
                    
                    // TopVotes turns the vote matrix into parallel arrays of A index, B index and
                    // vote count for the winning pairs.
                    TopVotes topVotes = new TopVotes();
                    topVotes.calcVotes(vm);
                    
                    // Only logged; iterate reads the same size from topVotes itself.
                    int numMatches = topVotes.getASize();
                    SLogger.debug("findTrans Number of Matches: " + numMatches);
                    
                    
                    // The fit and outlier rejection happen here; a MatchException from a singular
                    // matrix ends up in the catch below.
                    theTrans = iterate(topVotes);
                    SLogger.debug("nach iterate");
                    } catch(Exception e){
                      // Any exception, including runtime ones, is turned into a null result so
                      // that the notify calls below are still reached.
                      SLogger.debug("Exception in run");
                      SLogger.error(e);
                      theTrans = null;
                      SLogger.error(e);
                      
                    }
            // Stored even when null, so a waiting thread can tell a failed match from a finished
            // one.
            theResultTrans = theTrans;
        // Each notify() wakes at most one thread waiting on this object, so these three calls wake
        // at most three waiters.
        notify();
        notify();
        notify();
        
        SLogger.debug("run ende");
        
    }
    // wie run(), aber ohne notify()
    public void do_run(){
        // Same pipeline as run(), but it is not synchronized, sends no notification and only
        // catches MatchException, so runtime exceptions reach the caller.
        Trans theTrans = null;
        SLogger.debug("do_run start *");
        SLogger.debug("maxNumStars=" + numstars);
        SLogger.debug("transformMode=" + regPar.getTransformMode());
        
        try{
            
            // bild1 and bild2 must be set before this call or the first access fails.
            saA = bild1.getStarArray();
            saB = bild2.getStarArray();
            
            /** Im ersten Schritt Sternmuster erstellen
                und in Dreieckspattern uebweraarbeiten */
            
            Vector vt1 = starsToTriangles(saA);
            Vector vt2 = starsToTriangles(saB);
            
            st1 = verifyTriangles(vt1);
            st2 = verifyTriangles(vt2);
            
            /** Wenn die Muster bestimmt wurden,
                Sterne von A und B vergleichen */
            
            int[][] vm = makeVoteMatrix( saA, saB, st1, st2);
            
            TopVotes topVotes = new TopVotes();
            topVotes.calcVotes(vm);
            
            int numMatches = topVotes.getASize();
            SLogger.debug("findTrans Number of Matches: " + numMatches);
            
            
            theTrans = iterate(topVotes);
            SLogger.debug("nach iterate");
            
            
        } catch(MatchException e){
            // A MatchException comes from gaussMatrix when the normal equations are singular or
            // badly conditioned.
            SLogger.debug("Exception in run");
            SLogger.error(e);
            theTrans = null;
            SLogger.error(e);
            
        }
        
        // The result is stored in the field that findTrans returns.
        theResultTrans = theTrans;
        
        SLogger.debug("do_run ende");
    }
    
    /** Runs the matching and returns the resulting transformation
     */
    public Trans findTrans(){
        // Runs the whole matching on the calling thread and blocks until it is done.
        SLogger.debug("findTrans start");
        
        do_run();
        SLogger.debug("findTrans end");
        // Null when do_run caught a MatchException.
        return theResultTrans;
    }
    
    /** Matchverfahren
        1. Dreiecke bestimmen und Ähnlichkeiten ermitteln
        2. Abstände bilden
        3. stark abweichende Dreiecke aussortieren
        4. Voting 
    */
    public  Trans findTrans2(Star[] sa1, Star[] sa2){
        // m1 and m2 collect matched triangles at the same positions, so element i of each forms
        // one pair.
        Vector m1 = new Vector();
        Vector m2 = new Vector();
        Trans theTrans = null;
        SLogger.debug("findTrans2 start");
        
        try{
            // Both caller arrays are sorted in place with sort criterion 1; starsToCloseTriangles
            // then sorts them again by brightness.
            Star aStar = new Star();
            aStar.setSortCriteria(1);
            Arrays.sort(sa1,aStar);
            Arrays.sort(sa2,aStar);
            
            // The arrays are kept in the fields because iterate, checkWinners and the calcTrans
            // methods index into saA and saB.
            saA = sa1;
            saB = sa2;
            // Each returned array is sorted by the triangles' natural ordering, which the binary
            // search in findMatchingST needs for st2.
            st1 = starsToCloseTriangles(sa1);
            st2 = starsToCloseTriangles(sa2);
            
            // suche zu benachbarten dreiecken in 1 die in 2
            
            int maxLoopIdx = regPar.getMaxNumStars();
            // Same bound as in starsToCloseTriangles, for example 50 stars with a limit of 30
            // gives 30 and 20 stars gives 17.
            int maxIdx = Math.min(sa1.length - 3,maxLoopIdx);
            
            // st1 can be shorter than maxIdx because stars that raised NoTriangleException yield
            // no triangle, hence the second bound.
            for(int i = 0; i< maxIdx && i < st1.length; i++){
                
                // Returns the index in st2 of the nearest triangle in (xt, yt) space, or -1 when
                // none lies within the tolerance.
                int idx = findMatchingST(i);
                
                if(idx>=0){
                    m1.addElement(st1[i]);
                    m2.addElement(st2[idx]);
                }
            }
            
            // The triangle fields are replaced by the paired arrays, so from here on st1 and st2
            // have equal length and are aligned.
            st1 = new StarTriangle[m1.size()];
            st2 = new StarTriangle[m1.size()];
            for(int i = 0; i < m1.size();i++){
                st1[i] = (StarTriangle)m1.elementAt(i);
                st2[i] = (StarTriangle)m2.elementAt(i);
            }
            // The votes are counted only from the paired triangles, not from all triangles of each
            // image.
            int[][] vm = makeVoteMatrix( sa1, sa2, st1, st2);
            TopVotes topVotes = new TopVotes();
            topVotes.calcVotes(vm);
            
            int numMatches = topVotes.getASize();
            SLogger.debug("findTrans2 Number of Matches: " + numMatches);
            
            // bild1 and bild2 must be set, because checkWinners records the verified triangles in
            // both images.
            theTrans = iterate(topVotes);
            
        } catch(MatchException e){
            // On a singular fit the method returns null instead of passing the exception on.
            SLogger.error(e);
            theTrans = null;
            SLogger.error(e);
        }
        
        SLogger.debug("findTrans2 end");
        // Unlike findTrans, the result is returned directly and not stored in theResultTrans.
        return theTrans;
    }
    
    /** Sucht nach passendem Dreieck in st2 */
    private int findMatchingST(int i){
        // The triangle's (xt, yt) pair acts as its shape signature; two triangles match when these
        // points lie close together.
        double xt1,yt1;
        double xt2,yt2;
        double distance;
        
        // str1 is the triangle of image A at position i in the sorted st1.
        StarTriangle str1 = st1[i];
        // st2 must be sorted by the same natural ordering, which starsToCloseTriangles provides;
        // the result only serves as the centre of the search window.
        int idx = Arrays.binarySearch(st2,str1);
        
        // Ich muss Arrays.binarySearch genügen
        if(idx < 0){
            // A missing element gives -(insertion point) - 1, so negating yields insertion point +
            // 1, for example insertion point 5 gives -6 and then 6.
            idx = -idx;
        }
        
        // Candidates whose (xt, yt) distance is not below eps are ignored.
        double eps = 0.002;
        int result = -1;
        
        // The search works on the (xt, yt) plane, not on the position of the triangle in the
        // image.
        xt1 = str1.xt;
        yt1 = str1.yt;
        
        try{
            double minDistance = 1.;
            int minIndex =  idx;
            
            int j;
            // The window covers idx-10 up to idx+9, twenty positions around the centre.
            for(j = idx-10;  j < idx+10; j++){
                // Positions outside st2 are skipped, so a centre near either end gives a shorter
                // window.
                if(j>=0 && j<st2.length){
                    xt2 = st2[j].xt;
                    yt2 = st2[j].yt;
                    
                    //Konzentriere dich auf den Unterraum um x1t,y1t herum.
                    
                    double aQuadrat = Math.pow((xt1 - xt2),2); 
                    double bQuadrat = Math.pow((yt1 - yt2),2);
                    // Euclidean distance in the (xt, yt) plane.
                    distance = Math.sqrt(aQuadrat + bQuadrat);
                    
                    // Because minDistance starts at 1 the eps test decides the first acceptance,
                    // after which each closer candidate replaces the previous one; for candidates
                    // at 0.0015 and then 0.0008, result ends on the second.
                    if(distance<eps && distance<minDistance){
                        minDistance = distance;
                        // Both triangles record the distance of the best candidate so far; a
                        // later, closer candidate overwrites it.
                        str1.setTsDistance(distance);
                        st2[j].setTsDistance(distance);
                        result = j;
                    }
                }
            }
        }
        catch(IndexOutOfBoundsException e){
            e.printStackTrace();
        }
        
        return result;
        
    }
    
    
    
    
    /** Main iteration routine, called by 
     * run(), do_run() and findTrans2().
     * Calculates instance of {@link Trans}
     */
    private  Trans iterate(TopVotes tv) throws MatchException{
        
        // required_pairs is the minimum number of pairs the transform needs; start_pairs is how
        // many winners the first fit uses.
        int start_pairs=0,required_pairs = 0,i,j,nbright,nr,nb;
        double sigma,max_dist2;
        double[] dist2,dist2_sorted;
        Star[] a_prime;
        int[] winner_index_A,winner_index_B,winner_votes;
        Trans trans = null;
        int is_ok,iters_so_far;
        
        // These are read again after the first calcTrans, because checkWinners may replace the
        // arrays held by tv.
        winner_index_A = tv.getWinIdxA();
        winner_index_B = tv.getWinIdxB();
        nbright = tv.getASize();
        winner_votes = tv.getWinVotes();
        
        
        SLogger.debug("iterate start");
        try{
            
            // The counts grow with the number of coefficients per axis: 3 linear, 6 quadratic, 8
            // for the cubic variant.
            switch(regPar.getTransformMode()){
                //linear
                case MatchSettings.TRANSFORM_LINEAR:
                    required_pairs=3;
                    start_pairs=6;
                    break;
                    //quadratic
                case MatchSettings.TRANSFORM_QUADRATIC:
                    required_pairs=6;
                    start_pairs=24;
                    break;
                    //cubic
                case MatchSettings.TRANSFORM_CUBIC:
                    required_pairs=8;
                    start_pairs=32;
                    break;
                // Any other mode leaves both counts at zero, and calcTrans then has no branch that
                // builds a transform.
                default:
                    SLogger.debug("iterate: invalid transform mode " + regPar.getTransformMode());
                    break;
            }
            
            // value that defines how many stars to match at the outset, 
            // before any iterated rejections
            int initial_pairs;
            
            // A recalculation fits with numstars pairs from the start; calcTrans limits the count
            // to the winners that remain.
            if(recalc){
                initial_pairs = numstars;
            }
            else{
                initial_pairs = start_pairs;
            }
            
            // calcTrans first runs checkWinners, which can shrink the winner list, then fits on at
            // most initial_pairs pairs.
            trans = calcTrans(initial_pairs, tv);
            // The arrays may be new objects after checkWinners, so the local references are
            // refreshed.
            winner_index_A = tv.getWinIdxA();
            winner_index_B = tv.getWinIdxB();
            winner_votes = tv.getWinVotes();
            nbright = tv.getASize();
            
            // nr counts the pairs still in play; rejections below shift the surviving entries to
            // the front and lower nr.
            nr=nbright;
            
            // The working arrays are sized to all A stars, so they can hold any number of winner
            // pairs up to that count.
            a_prime = new Star[saA.length];
            dist2 = new double[saA.length];
            dist2_sorted = new double[saA.length];
            
            
            // Squared so the test compares against squared distances and needs no square root; a
            // maximum distance of 3 gives 9.
            max_dist2 = regPar.getMatchMaxDist() * regPar.getMatchMaxDist();
            
            // Set to 0 only when too few pairs remain; it then only affects the log message after
            // the loop.
            is_ok = 1;
            
            // begin iterations
            
            for(iters_so_far=0;iters_so_far<maxiterations;iters_so_far++){
                
                // Each round transforms the A stars with the current fit, rejects outliers and
                // refits on the remaining pairs.
                SLogger.debug("iterate in iteration " + iters_so_far);
                
                // nb counts the pairs rejected in this round; zero rejections ends the iteration.
                nb=0;
                for(i=0;i<nr;i++){
                    // transform the stars of A
                    Star s = saA[winner_index_A[i]];

                    // The transformed A position is compared below with the position of its paired
                    // B star.
                    double newx =  trans.calcX(s.getDx(),s.getDy());
                    double newy =  trans.calcY(s.getDx(),s.getDy());
                    
                    a_prime[i] = new Star(newx,newy);
                    
                    
                } // end for i nr
                
                // dist2 keeps the squared residuals in pair order, dist2_sorted a copy that is
                // sorted for the percentile.
                for(i=0;i<nr;i++){
                    Star sb = saB[winner_index_B[i]];

                    // Residual of pair i, the transformed A star minus the B star in both axes.
                    double xdiff = (a_prime[i].dx - sb.dx);
                    double ydiff = (a_prime[i].dy - sb.dy);
                    dist2[i] = xdiff*xdiff + ydiff*ydiff;
                    dist2_sorted[i] = dist2[i];
                    
                }
                
                // sort the distances of the remaining pairs
                Arrays.sort(dist2_sorted, 0, nr);
                
                // dist2_sorted is sorted before this removal, so the percentile below reads the
                // smallest nr of this round's squared residuals.
                for(i=0;i<nr;i++){
                    // A pair beyond the absolute distance limit is removed by moving all later
                    // entries one place to the left.
                    if(dist2[i]>max_dist2){
                        for(j=i+1;j<nr;j++){
                            winner_votes[j-1] = winner_votes[j];
                            winner_index_A[j-1] = winner_index_A[j];
                            winner_index_B[j-1] = winner_index_B[j];
                            dist2[j-1] = dist2[j];
                        }
                        // For example with nr = 5 and entry 1 too far, entries 2 to 4 move to 1 to
                        // 3 and nr becomes 4.
                        nr = nr - 1;
                        nb = nb + 1;
                        // Stepping i back re-checks the entry that has just moved into position i.
                        i = i -1;
                    }
                }
                
                // calculate percentile mark
                if(nr < 2){
                    // With fewer than two pairs there is no spread to measure, so sigma is zero.
                    sigma = 0.0;
                }
                else{
                    // sigma is itself a squared distance, the value at the configured percentile
                    // of the sorted residuals.
                    sigma = findPercentile(dist2_sorted,nr,regPar.getMatchPercentile());
                }
                
                // The fit is accepted once the percentile residual is at or below the halt limit,
                // without a further refit.
                if(sigma <= regPar.getMatchHaltSigma())
                {
                    is_ok = 1;
                    break;
                }
                
                // Clipping relative to the spread: with sigma 4 and a factor of 2 each pair with a
                // squared residual above 8 is removed.
                for(i=0;i<nr;i++){
                    // Both sides are squared quantities, since sigma came from squared residuals.
                    if(dist2[i] > sigma * regPar.getMatchNSigma())
                    {
                        for(j=i+1;j<nr;j++){
                            winner_votes[j-1] = winner_votes[j];
                            winner_index_A[j-1] = winner_index_A[j];
                            winner_index_B[j-1] = winner_index_B[j];
                            dist2[j-1] = dist2[j];
                        }
                        nr = nr - 1;
                        nb = nb + 1;
                        i = i -1;
                    } //end if > sigma
                } //end for i<nr
                
                // No pair was rejected in this round, so another fit would give the same result.
                if(nb == 0){
                    is_ok = 1;
                    break;
                }
                
                // The current trans, from the previous fit, is kept and returned even though too
                // few pairs are left.
                if(nr < required_pairs){
                    SLogger.debug("iterate: only " + nr + " points remain, fewer than " +
                                  required_pairs + " required");
                    is_ok = 0;
                    break;
                }
                
                // proceed to do another iteration. Calc transf with remaining
                // data.
                tv.setASize(nr);
                // setASize just above limits calcTrans and checkWinners to the nr surviving
                // entries before the refit.
                trans = calcTrans(nr,tv);
                // checkWinners inside calcTrans may have rebuilt the arrays, so the references and
                // nr are refreshed.
                winner_index_A = tv.getWinIdxA();
                winner_index_B = tv.getWinIdxB();
                winner_votes = tv.getWinVotes();
                // nr can drop further here when checkWinners removed pairs whose triangles no
                // longer agree.
                nr = tv.getASize();
                
            } // end for iters_so_far
            
            // Reached when no break happened, that is the loop used every round it was allowed.
            if(iters_so_far == maxiterations){
                SLogger.debug("SUCCESS(?): iters_so_far " + iters_so_far +
                              "  = max_iterations");
            }
            
            // correct number remaining
            trans.nr = nr;
            // The first nr winners are the surviving pairs, stored with the A star first.
            matchedStarPairs = new ArrayList<StarPair>();
            for(i=0;i<nr;i++){
                matchedStarPairs.add(new StarPair(saA[winner_index_A[i]], saB[winner_index_B[i]]));
            }
            // The spread is taken from the last sorted residual list at the standard deviation
            // percentile.
            trans.sig = findPercentile(dist2_sorted,nr,regPar.getStdevPercentile());
            if(is_ok == 0){
                SLogger.debug("Error");
            }
            
           
        }
        catch(NullPointerException e){
            // The transform built so far, possibly null, is still returned after logging.
            SLogger.debug("iterate NPE " + e.getMessage());
            SLogger.error(e);
            e.printStackTrace();
        }
 
        SLogger.debug("iterate end");
        // Callers get null only when no fit succeeded before the exception.
        return trans;
        
    }
    
    /** Returns the value at the given percentile of the first num sorted entries
     */
    private double findPercentile(double[] ar, int num, double perc){
        
        // Rounds num*perc to the nearest index, for example num 10 and perc 0.68 give floor(7.3) =
        // 7.
        int index = (int)Math.floor(0.5+num*perc);
        
        // Keeps the index within the first num entries; num 0 gives -1, which the next check
        // raises to 0.
        if(index >= num){
            index = num -1;
        }
        
        // The index is also kept within the array length.
        if(index<0){
            index=0;
        }
        else if(index >= ar.length){
            
            index = ar.length -1;
        }
        
        // The array must already be sorted in ascending order for the result to be a percentile.
        return ar[index];
    }
    
    /** Chooses the calculation according to the transform mode
     */
    private  Trans calcTrans(int nbright, TopVotes tv) throws MatchException{
        
        // Stays null when the transform mode matches none of the three cases.
        Trans t= null;
        
        // Winners whose triangles disagree between A and B are removed before the fit.
        tv = checkWinners(tv);
        // The fit uses the smaller of the requested count and the winners that are left.
        nbright = tv.getASize()<nbright?tv.getASize():nbright;
        
        // Each branch fills its own set of coefficients in Trans and sets its order field.
        switch(regPar.getTransformMode()){
            case MatchSettings.TRANSFORM_LINEAR:
                t = calcTransLinear(nbright,tv);
                break;
            case MatchSettings.TRANSFORM_QUADRATIC:
                t =  calcTransQuadratic(nbright,tv);
                break;
            case MatchSettings.TRANSFORM_CUBIC:
                t =  calcTransCubic(nbright,tv);
                break;
        }
        
        // Null is returned for an unknown transform mode.
        return t;
        
    }
    
    /**
     *  Checks winner votes to make sure that transform triangles are still
     *  within original tolerance.
     *  
     *  Matches die in der Verschiebung zu weit weg gekommen sind,fliegen raus.
     */
    private TopVotes checkWinners(TopVotes tv){
        // Winner arrays are parallel: wiA[i] and wiB[i] are the star indices of pair i.
        int wiA[] = tv.getWinIdxA();
        int wiB[] = tv.getWinIdxB();
        int i;
        
        // Maximum allowed difference between the ba values of the A and B triangle.
        double max_radius = regPar.getTriangleRadius();
        boolean changes=false;
        double ba_min, ba_max;
        
        // Each winner pair starts a triangle with the next two winners, taken from the same
        // positions on both sides.
        int nbright = tv.getASize();
        StarTriangle t1 = null;
        StarTriangle t2 = null;
        
        // Every winner index gets one check, and the last two wrap around to the start of the
        // list.
        for(i=0; i<nbright;i++){
            try{
            // Regular case: winners i, i+1 and i+2 form the triangle in A and, with the same
            // positions, in B.
            if(i<nbright-2){
                t1 = new StarTriangle(saA[wiA[i]],wiA[i],saA[wiA[i+1]],
                                      wiA[i+1],saA[wiA[i+2]],wiA[i+2]);
                
                t2 = new StarTriangle(saB[wiB[i]],wiB[i],saB[wiB[i+1]],
                                      wiB[i+1],saB[wiB[i+2]],wiB[i+2]);
                
            } 
            
            // Wrap-around, for example with 5 winners i = 3 uses winners 3, 4 and 0.
            if(i==nbright -2){
                t1 = new StarTriangle(saA[wiA[i]], wiA[i], saA[wiA[i+1]],
                                      wiA[i+1], saA[wiA[0]], wiA[0]);
                t2 = new StarTriangle(saB[wiB[i]], wiB[i], saB[wiB[i+1]],
                                      wiB[i+1], saB[wiB[0]], wiB[0]);
            }
            
            // Wrap-around for the last winner, for example with 5 winners i = 4 uses 4, 0 and 1.
            if(i == nbright -1){
                t1 = new StarTriangle(saA[wiA[i]], wiA[i], saA[wiA[0]],
                                      wiA[0], saA[wiA[1]], wiA[1]);
                t2 = new StarTriangle(saB[wiB[i]], wiB[i], saB[wiB[0]],
                                      wiB[0], saB[wiB[1]], wiB[1]);
            }
            
            // The B triangle passes when its ba lies within triangleRadius of the A value, for
            // example 0.40 ± 0.05 accepts 0.35 to 0.45.
            ba_min = t1.ba - max_radius;
            ba_max = t1.ba + max_radius;
            
            // Befindet sich das  Dreieck in t2 noch im Toleranzbereich ?
            
            if(t2.ba >= ba_min && t2.ba <=ba_max)
            {
                // Accepted triangles are recorded in both images, which also feeds the index table
                // read below.
                bild1.addMatch(t1);
                bild2.addMatch(t2);
                bild1.setSt(t1);
                bild2.setSt(t2);
                t1.setVerified(true);
                t2.setVerified(true);
            }
            else
                {   
                    // A single failure is enough to rebuild the winner arrays after the loop.
                    changes = true;
                    SLogger.debug("Match failed i = " + i);
                    t1.setVerified(false);
                    t2.setVerified(false);
                }
            }
                catch(NoTriangleException e){
                    // A degenerate triangle is skipped without counting as a failure.
                    SLogger.debug("NoTriangleException i = " + i);
                }
            
        }
        
        // Without failures the TopVotes object is returned unchanged.
        if(changes){
            int wv[] = tv.getWinVotes();
            // New arrays are sized to the old count; only the first j entries are filled and
            // setASize limits later use to them.
            int winVotes[] = new int[tv.getASize()];
            int winIdxA[] = new int[tv.getASize()];
            int winIdxB[] = new int[tv.getASize()];
            
            // Winners are kept when their A-star index is a key of the table that bild1 returns
            // for its matched stars.
            Hashtable ht = bild1.getMatchStarIndices();
            int j = 0;
            // The surviving pairs keep their original order, so later triangles are built from the
            // same sequence.
            for(i=0;i<nbright;i++){
                if(ht.containsKey(new Integer(wiA[i])))
                    {
                        winVotes[j] = wv[i];
                        winIdxA[j] = wiA[i];
                        winIdxB[j] = wiB[i];
                        j++;
                    } // end if star is matched
            } // end for i<nbright
            // The replaced arrays are the reason callers must read the winner arrays from tv
            // again.
            tv.setWinVotes(winVotes);
            tv.setWinIdxA(winIdxA);
            tv.setWinIdxB(winIdxB);
            tv.setASize(j);
        } // end changes
        
        return tv;
    }
    
    /** Linear calculation routine (least squares)
     */    
    private  Trans calcTransLinear(int nbright, TopVotes tv) throws MatchException{

        Trans trans = new Trans();
        int startPairs = 6;
        int winner_index_A[],winner_index_B[];
        double m[][] = new double[3][3];
        double v[] = new double[3];
        
        // solve least squares problem where x' = f(x)
        
        trans.order = 0;
        
        // Sums for the normal equations of a least squares fit x' = a·x + b·y + c, solved
        // separately for the x and the y coordinate of B.
        double sum=0,sumx1=0,sumy1=0,sumx2=0,sumy2=0,sumx1sq=0,sumy1sq=0,
            sumx1x2=0,sumx1y1=0,sumx1y2=0,sumy1x2=0,sumy1y2 = 0;
        
        winner_index_A = tv.getWinIdxA();
        winner_index_B = tv.getWinIdxB();
        int i;
        StarTriangle st = new StarTriangle();
        
        for(i=0;i<nbright;i++){
            Star s1 = saA[winner_index_A[i]];
            Star s2 = saB[winner_index_B[i]];
            // Each pair is also registered with both images through a StarTriangle whose three
            // corners are the same star.
            st.setS1(s1);
            st.setS2(s1);
            st.setS3(s1);
            
            
            bild1.setSt(st);
            bild1.addMatch(st);
            
            st.setS1(s2);
            st.setS2(s2);
            st.setS3(s2);
            
            bild2.setSt(st);
            bild2.addMatch(st);
            
            // sum counts the pairs; all sums are over the first nbright winners.
            sum += 1.0;
            sumx1 += s1.dx;
            sumx2 += s2.dx;
            sumy1 += s1.dy;
            sumy2 += s2.dy;
            sumx1sq += s1.dx * s1.dx;
            sumy1sq += s1.dy * s1.dy;
            sumx1x2 += s1.dx * s2.dx;
            sumx1y1 += s1.dx * s1.dy;
            sumx1y2 += s1.dx * s2.dy;
            sumy1x2 += s1.dy * s2.dx;
            sumy1y2 += s1.dy * s2.dy;
        } // end for nbright
        
        // solve equations
        // sum(x1) | sum(x1sq) sum(x1y1) sum(x1)
        // sum(y1) | sum(x1y1) sum(y1sq) sum(y1)
        // sum(1)  | sum(x1)   sum(y1)   sum(1)
        
        m[0][0] = sumx1sq;
        // Row r and column c hold the sum of basis r times basis c, for the basis x, y, 1.
        m[0][1] = sumx1y1;
        m[0][2] = sumx1;
        m[1][0] = sumx1y1;
        m[1][1] = sumy1sq;
        m[1][2] = sumy1;
        m[2][0] = sumx1;
        m[2][1] = sumy1;
        m[2][2] = sum;
        
        // RHS (A-s in x'=Ax)
        // sum(x1x2) sum(y1x2) sum(x2)
        v[0] = sumx1x2;
        // With no pairs every row of the matrix is zero and gaussMatrix throws a MatchException.
        v[1] = sumy1x2;
        v[2] = sumx2;
        
        gaussMatrix(m,3,v);
        // Worked case: A stars (0,0), (1,0), (0,1) with B stars (2,3), (3,3), (2,4) give a = 1, b
        // = 0, c = 2.
        double a = v[0];
        double b = v[1];
        double c = v[2];
        
        // v should now contain { a,b,c }
        
        //
        // redefine m and v for solving y2 coeffs
        // sum(x1y2) sum(y1y2) sum(y2)
        //
        
        m[0][0] = sumx1sq;
        // gaussMatrix overwrites the matrix during elimination and pivoting, so it is filled again
        // before the second solve.
        m[0][1] = sumx1y1;
        m[0][2] = sumx1;
        m[1][0] = sumx1y1;
        m[1][1] = sumy1sq;
        m[1][2] = sumy1;
        m[2][0] = sumx1;
        m[2][1] = sumy1;
        m[2][2] = sum;
        
        v[0] = sumx1y2;
        v[1] = sumy1y2;
        v[2] = sumy2;
        
        gaussMatrix(m,3,v);
        //now solve for d e and f
        
        double d = v[0];
        // In the worked case the y solve gives d = 0, e = 1, f = 3.
        double e = v[1];
        double f = v[2];
        
        // fill in values
        trans.a = c;
        // The constant term goes to trans.a and the x and y factors to trans.b and trans.c, so the
        // worked case stores 2, 1, 0 for x and 3, 0, 1 for y.
        trans.b = a;
        trans.c = b;
        
        trans.d = f;
        trans.e = d;
        trans.f = e;
        
        return trans;
        
    } // calcTransLinear
    
    /** quadratic */
    private  Trans calcTransQuadratic(int nbright, TopVotes tv) throws MatchException{

        int i;
        
        Trans trans = new Trans();
        int winner_index_A[],winner_index_B[];
        int startPairs = 12;
        double m[][] = new double[6][6];
        double v[] = new double[6];
        
        // order 1 marks the quadratic set of coefficients, with six per axis.
        trans.order = 1;
        
        winner_index_A = tv.getWinIdxA();
        winner_index_B = tv.getWinIdxB();
        
        double sum=0,sumx1=0,sumy1=0,sumx1sq=0,sumx1y1=0,sumy1sq=0,
            sumx1cu=0,sumx1sqy1=0,sumx1y1sq=0,sumy1cu=0,sumx1qu=0,sumx1cuy1=0,
            sumx1sqy1sq=0,sumx1y1cu=0,sumy1qu=0,sumx2=0,sumx2x1=0,sumx2y1=0,
            sumx2x1sq=0,sumx2x1y1=0,sumx2y1sq=0,sumy2=0,sumy2x1=0,sumy2y1=0,
            sumy2x1sq=0,sumy2x1y1=0,sumy2y1sq=0;
        
        Star s1 = null;
        Star s2 = null;
        for(i=0;i<nbright;i++){
            
            s1 = saA[winner_index_A[i]];
            s2 = saB[winner_index_B[i]];
            
            sumx2 += s2.dx;
            sumx2x1 += s2.dx * s1.dx;
            sumx2y1 += s2.dx * s1.dy;
            sumx2x1sq += s2.dx * s1.dx * s1.dx;
            sumx2x1y1 += s2.dx * s1.dx * s1.dy;
            sumx2y1sq += s2.dx * s1.dy * s1.dy;
            
            sumy2 += s2.dy;
            sumy2x1 += s2.dy * s1.dx;
            sumy2y1 += s2.dy * s1.dy;
            sumy2x1sq += s2.dy * s1.dx * s1.dx;
            sumy2x1y1 += s2.dy * s1.dx * s1.dy;
            sumy2y1sq += s2.dy * s1.dy * s1.dy;
            
            sum += 1.0;
            sumx1 += s1.dx;
            sumy1 += s1.dy;
            sumx1sq += s1.dx * s1.dx;
            sumx1y1 += s1.dx * s1.dy;
            sumy1sq += s1.dy * s1.dy;
            sumx1cu += s1.dx * s1.dx * s1.dx;
            sumx1sqy1 += s1.dx * s1.dx * s1.dy;
            sumx1y1sq += s1.dx * s1.dy * s1.dy;
            sumy1cu += s1.dy * s1.dy * s1.dy;
            sumx1qu += s1.dx * s1.dx * s1.dx * s1.dx;
            sumx1cuy1 += s1.dx * s1.dx * s1.dx * s1.dy;
            sumx1sqy1sq += s1.dx * s1.dx * s1.dy * s1.dy;
            sumx1y1cu += s1.dx * s1.dy * s1.dy * s1.dy;
            sumy1qu += s1.dy * s1.dy * s1.dy * s1.dy;
        } // end for i<nbright
        
        
        // Rows and columns follow the basis 1, x, y, x², xy, y²; each entry is the sum of the
        // product of its row and column terms over all pairs.
        m[0][0] = sum;
        m[0][1] = sumx1;
        m[0][2] = sumy1;
        m[0][3] = sumx1sq;
        m[0][4] = sumx1y1;
        m[0][5] = sumy1sq;
        
        // Zeile 2: x1
        m[1][0] = sumx1;
        m[1][1] = sumx1sq;
        m[1][2] = sumx1y1;
        m[1][3] = sumx1cu;
        m[1][4] = sumx1sqy1;
        m[1][5] = sumx1y1sq;
        
        // Zeile 3: y1
        m[2][0] = sumy1;
        m[2][1] = sumx1y1;
        m[2][2] = sumy1sq;
        m[2][3] = sumx1sqy1;
        m[2][4] = sumx1y1sq;
        m[2][5] = sumy1cu;
        
        // Zeile 4: x1^2
        m[3][0] = sumx1sq;
        m[3][1] = sumx1cu;
        m[3][2] = sumx1sqy1;
        m[3][3] = sumx1qu;
        m[3][4] = sumx1cuy1;
        m[3][5] = sumx1sqy1sq;
        
        // Zeile 5: x1y1
        m[4][0] = sumx1y1;
        m[4][1] = sumx1sqy1;
        m[4][2] = sumx1y1sq;
        m[4][3] = sumx1cuy1;
        m[4][4] = sumx1sqy1sq;
        m[4][5] = sumx1y1cu;
        
        // Zeile 6: y1^2
        m[5][0] = sumy1sq;
        m[5][1] = sumx1y1sq;
        m[5][2] = sumy1cu;
        m[5][3] = sumx1sqy1sq;
        m[5][4] = sumx1y1cu;
        m[5][5] = sumy1qu;
        
        // rechte Seite fuer x2
        v[0] = sumx2;
        v[1] = sumx2x1;
        v[2] = sumx2y1;
        v[3] = sumx2x1sq;
        v[4] = sumx2x1y1;
        v[5] = sumx2y1sq;
        
        // The solution for the x coordinate of B replaces v, in basis order.
        gaussMatrix(m,6,v);
        
        double a = v[0];
        double b = v[1];
        double c = v[2];
        double d = v[3];
        double e = v[4];
        double f = v[5];
        
        // The matrix was overwritten by the first solve and is rebuilt identically for the y
        // coordinate.
        m[0][0] = sum;
        m[0][1] = sumx1;
        m[0][2] = sumy1;
        m[0][3] = sumx1sq;
        m[0][4] = sumx1y1;
        m[0][5] = sumy1sq;
        
        // Zeile 2: x1
        m[1][0] = sumx1;
        m[1][1] = sumx1sq;
        m[1][2] = sumx1y1;
        m[1][3] = sumx1cu;
        m[1][4] = sumx1sqy1;
        m[1][5] = sumx1y1sq;
        
        // Zeile 3: y1
        m[2][0] = sumy1;
        m[2][1] = sumx1y1;
        m[2][2] = sumy1sq;
        m[2][3] = sumx1sqy1;
        m[2][4] = sumx1y1sq;
        m[2][5] = sumy1cu;
        
        // Zeile 4: x1^2
        m[3][0] = sumx1sq;
        m[3][1] = sumx1cu;
        m[3][2] = sumx1sqy1;
        m[3][3] = sumx1qu;
        m[3][4] = sumx1cuy1;
        m[3][5] = sumx1sqy1sq;
        
        // Zeile 5: x1y1
        m[4][0] = sumx1y1;
        m[4][1] = sumx1sqy1;
        m[4][2] = sumx1y1sq;
        m[4][3] = sumx1cuy1;
        m[4][4] = sumx1sqy1sq;
        m[4][5] = sumx1y1cu;
        
        // Zeile 6: y1^2
        m[5][0] = sumy1sq;
        m[5][1] = sumx1y1sq;
        m[5][2] = sumy1cu;
        m[5][3] = sumx1sqy1sq;
        m[5][4] = sumx1y1cu;
        m[5][5] = sumy1qu;
        
        // rechte Seite fuer y2
        v[0] = sumy2;
        v[1] = sumy2x1;
        v[2] = sumy2y1;
        v[3] = sumy2x1sq;
        v[4] = sumy2x1y1;
        v[5] = sumy2y1sq;
        
        
        gaussMatrix(m,6,v);
        double g = v[0];
        double h = v[1];
        double j = v[2];
        double k = v[3];
        double l = v[4];
        double p = v[5];
        
        // The x coefficients go to trans.a to trans.f and the y coefficients to trans.g to
        // trans.l, both in basis order.
        trans.a = a;
        trans.b = b;
        trans.c = c;
        trans.d = d;
        trans.e = e;
        trans.f = f;
        trans.g = g;
        trans.h = h;
        trans.i = j;
        trans.j = k;
        trans.k = l;
        trans.l = p;
        
        return trans;
        
    }
    
    /* cubic */
    private  Trans calcTransCubic(int nbright, TopVotes tv) throws MatchException{

        Trans trans = new Trans();
        int winner_index_A[],winner_index_B[];
        int startPairs = 16;
        double m[][] = new double[8][8];
        double v[] = new double[8];
        
        // order 2 marks this eight-term set of coefficients per axis.
        trans.order = 2;
        
        winner_index_A = tv.getWinIdxA();
        winner_index_B = tv.getWinIdxB();
        
        double sum=0;
        double sumx1=0;
        double sumy1=0;
        double sumx1sq=0;
        double sumx1y1=0;
        double sumy1sq=0;
        double sumx1cu=0;
        double sumx1sqy1=0;
        double sumx1y1sq=0;
        double sumy1cu=0;
        double sumx1qu=0;
        double sumx1cuy1=0;
        double sumx1sqy1sq=0;
        double sumx1y1cu=0;
        double sumy1qu=0;
        double sumx1R=0;
        double sumy1R=0;
        double sumx1sqR=0;
        double sumx1y1R=0;
        double sumy1sqR=0;
        double sumx1cuR=0;
        double sumx1sqy1R=0;
        double sumx1y1sqR=0;
        double sumy1cuR=0;
        double sumx1sqRsq=0;
        double sumx1y1Rsq=0;
        double sumy1sqRsq=0;
        
        double sumx2=0;
        double sumx2x1=0;
        double sumx2y1=0;
        double sumx2x1sq=0;
        double sumx2x1y1=0;
        double sumx2y1sq=0;
        double sumx2x1R=0;
        double sumx2y1R=0;
        
        double sumy2=0;
        double sumy2x1=0;
        double sumy2y1=0;
        double sumy2x1sq=0;
        double sumy2x1y1=0;
        double sumy2y1sq=0;
        double sumy2x1R=0;
        double sumy2y1R=0;
        
        Star s1 = null;
        Star s2 = null;
        for(int i=0;i<nbright;i++){
                s1 = saA[winner_index_A[i]];
                s2 = saB[winner_index_B[i]];
                // R is the squared distance of the A star from the coordinate origin; the basis
                // adds x·R and y·R to the six quadratic terms.
                double R = s1.dx * s1.dx + s1.dy * s1.dy;
                
                sumx2 += s2.dx;
                sumx2x1 += s2.dx * s1.dx;
                sumx2y1 += s2.dx * s1.dy;
                sumx2x1sq += s2.dx * s1.dx * s1.dx;
                sumx2x1y1 += s2.dx * s1.dx * s1.dy;
                sumx2y1sq += s2.dx * s1.dy * s1.dy;
                sumx2x1R += s2.dx * s1.dx * R;
                sumx2y1R += s2.dx * s1.dy * R;
                
                sumy2 += s2.dy;
                sumy2x1 += s2.dy * s1.dx;
                sumy2y1 += s2.dy * s1.dy;
                sumy2x1sq += s2.dy * s1.dx * s1.dx;
                sumy2x1y1 += s2.dy * s1.dx * s1.dy;
                sumy2y1sq += s2.dy * s1.dy * s1.dy;
                sumy2x1R += s2.dy * s1.dx * R;
                sumy2y1R += s2.dy * s1.dy * R;
                
                sum += 1.0;
                sumx1 += s1.dx;
                sumy1 += s1.dy;
                sumx1sq += s1.dx * s1.dx;
                sumx1y1 += s1.dx * s1.dy;
                sumy1sq += s1.dy * s1.dy;
                sumx1cu += s1.dx * s1.dx * s1.dx;
                sumx1sqy1 += s1.dx * s1.dx * s1.dy;
                sumx1y1sq += s1.dx * s1.dy * s1.dy;
                sumy1cu += s1.dy * s1.dy * s1.dy;
                sumx1qu += s1.dx * s1.dx * s1.dx * s1.dx;
                sumx1cuy1 += s1.dx * s1.dx * s1.dx * s1.dy;
                sumx1sqy1sq += s1.dx * s1.dx * s1.dy * s1.dy;
                sumx1y1cu += s1.dx * s1.dy * s1.dy * s1.dy;
                sumy1qu += s1.dy * s1.dy * s1.dy * s1.dy;
                sumx1R += s1.dx * R;
                sumy1R += s1.dy * R;
                sumx1sqR += s1.dx * s1.dx * R;
                sumx1y1R += s1.dx * s1.dy * R;
                sumy1sqR += s1.dy * s1.dy * R;
                sumx1cuR += s1.dx * s1.dx * s1.dx * R;
                sumx1sqy1R += s1.dx * s1.dx * s1.dy * R;
                sumx1y1sqR += s1.dx * s1.dy * s1.dy * R;
                sumy1cuR += s1.dy * s1.dy * s1.dy * R;
                sumx1sqRsq += s1.dx * s1.dx * R * R;
                sumx1y1Rsq += s1.dx * s1.dy * R * R;
                sumy1sqRsq += s1.dy * s1.dy * R * R;
            
        }
        
        // Same layout as the quadratic case with two more rows and columns for x·R and y·R, so
        // some entries reach degree six in the coordinates.
        m[0][0] = sum;
        m[0][1] = sumx1;
        m[0][2] = sumy1;
        m[0][3] = sumx1sq;
        m[0][4] = sumx1y1;
        m[0][5] = sumy1sq;
        m[0][6] = sumx1R;
        m[0][7] = sumy1R;
        
        // x1
        m[1][0] = sumx1;
        m[1][1] = sumx1sq;
        m[1][2] = sumx1y1;
        m[1][3] = sumx1cu;
        m[1][4] = sumx1sqy1;
        m[1][5] = sumx1y1sq;
        m[1][6] = sumx1sqR;
        m[1][7] = sumx1y1R;
        
        // y1
        m[2][0] = sumy1;
        m[2][1] = sumx1y1;
        m[2][2] = sumy1sq;
        m[2][3] = sumx1sqy1;
        m[2][4] = sumx1y1sq;
        m[2][5] = sumy1cu;
        m[2][6] = sumx1y1R;
        m[2][7] = sumy1sqR;
        
        // x1^2
        m[3][0] = sumx1sq;
        m[3][1] = sumx1cu;
        m[3][2] = sumx1sqy1;
        m[3][3] = sumx1qu;
        m[3][4] = sumx1cuy1;
        m[3][5] = sumx1sqy1sq;
        m[3][6] = sumx1cuR;
        m[3][7] = sumx1sqy1R;
        
        // x1y1
        m[4][0] = sumx1y1;
        m[4][1] = sumx1sqy1;
        m[4][2] = sumx1y1sq;
        m[4][3] = sumx1cuy1;
        m[4][4] = sumx1sqy1sq;
        m[4][5] = sumx1y1cu;
        m[4][6] = sumx1sqy1R;
        m[4][7] = sumx1y1sqR;
        
        // y1^2
        m[5][0] = sumy1sq;
        m[5][1] = sumx1y1sq;
        m[5][2] = sumy1cu;
        m[5][3] = sumx1sqy1sq;
        m[5][4] = sumx1y1cu;
        m[5][5] = sumy1qu;
        m[5][6] = sumx1y1sqR;
        m[5][7] = sumy1cuR;
        
        // x1R
        m[6][0] = sumx1R;
        m[6][1] = sumx1sqR;
        m[6][2] = sumx1y1R;
        m[6][3] = sumx1cuR;
        m[6][4] = sumx1sqy1R;
        m[6][5] = sumx1y1sqR;
        m[6][6] = sumx1sqRsq;
        m[6][7] = sumx1y1Rsq;
        
        // y1R
        m[7][0] = sumy1R;
        m[7][1] = sumx1y1R;
        m[7][2] = sumy1sqR;
        m[7][3] = sumx1sqy1R;
        m[7][4] = sumx1y1sqR;
        m[7][5] = sumy1cuR;
        m[7][6] = sumx1y1Rsq;
        m[7][7] = sumy1sqRsq;
        
        v[0] = sumx2;
        v[1] = sumx2x1;
        v[2] = sumx2y1;
        v[3] = sumx2x1sq;
        v[4] = sumx2x1y1;
        v[5] = sumx2y1sq;
        v[6] = sumx2x1R;
        v[7] = sumx2y1R;
        
        // Solved for the x coordinate of B; the matrix and v are overwritten.
        gaussMatrix(m,8,v);
        
        double a = v[0];
        double b = v[1];
        double c = v[2];
        double d = v[3];
        double e = v[4];
        double f = v[5];
        double g = v[6];
        double h = v[7];
        
        // Rebuilt for the second solve because elimination changed the matrix.
        m[0][0] = sum;
        m[0][1] = sumx1;
        m[0][2] = sumy1;
        m[0][3] = sumx1sq;
        m[0][4] = sumx1y1;
        m[0][5] = sumy1sq;
        m[0][6] = sumx1R;
        m[0][7] = sumy1R;
        
        // x1
        m[1][0] = sumx1;
        m[1][1] = sumx1sq;
        m[1][2] = sumx1y1;
        m[1][3] = sumx1cu;
        m[1][4] = sumx1sqy1;
        m[1][5] = sumx1y1sq;
        m[1][6] = sumx1sqR;
        m[1][7] = sumx1y1R;
        
        // y1
        m[2][0] = sumy1;
        m[2][1] = sumx1y1;
        m[2][2] = sumy1sq;
        m[2][3] = sumx1sqy1;
        m[2][4] = sumx1y1sq;
        m[2][5] = sumy1cu;
        m[2][6] = sumx1y1R;
        m[2][7] = sumy1sqR;
        
        // x1^2
        m[3][0] = sumx1sq;
        m[3][1] = sumx1cu;
        m[3][2] = sumx1sqy1;
        m[3][3] = sumx1qu;
        m[3][4] = sumx1cuy1;
        m[3][5] = sumx1sqy1sq;
        m[3][6] = sumx1cuR;
        m[3][7] = sumx1sqy1R;
        
        // x1y1
        m[4][0] = sumx1y1;
        m[4][1] = sumx1sqy1;
        m[4][2] = sumx1y1sq;
        m[4][3] = sumx1cuy1;
        m[4][4] = sumx1sqy1sq;
        m[4][5] = sumx1y1cu;
        m[4][6] = sumx1sqy1R;
        m[4][7] = sumx1y1sqR;
        
        // y1^2
        m[5][0] = sumy1sq;
        m[5][1] = sumx1y1sq;
        m[5][2] = sumy1cu;
        m[5][3] = sumx1sqy1sq;
        m[5][4] = sumx1y1cu;
        m[5][5] = sumy1qu;
        m[5][6] = sumx1y1sqR;
        m[5][7] = sumy1cuR;
        
        // x1R
        m[6][0] = sumx1R;
        m[6][1] = sumx1sqR;
        m[6][2] = sumx1y1R;
        m[6][3] = sumx1cuR;
        m[6][4] = sumx1sqy1R;
        m[6][5] = sumx1y1sqR;
        m[6][6] = sumx1sqRsq;
        m[6][7] = sumx1y1Rsq;
        
        // y1R
        m[7][0] = sumy1R;
        m[7][1] = sumx1y1R;
        m[7][2] = sumy1sqR;
        m[7][3] = sumx1sqy1R;
        m[7][4] = sumx1y1sqR;
        m[7][5] = sumy1cuR;
        m[7][6] = sumx1y1Rsq;
        m[7][7] = sumy1sqRsq;
        
        v[0] = sumy2;
        v[1] = sumy2x1;
        v[2] = sumy2y1;
        v[3] = sumy2x1sq;
        v[4] = sumy2x1y1;
        v[5] = sumy2y1sq;
        v[6] = sumy2x1R;
        v[7] = sumy2y1R;
        
        gaussMatrix(m,8,v);
        
        double i = v[0];
        double j = v[1];
        double k = v[2];
        double l = v[3];
        double o = v[4];
        double p = v[5];
        double q = v[6];
        double r = v[7];
        
        // x coefficients go to trans.a to trans.h and y coefficients to trans.i to trans.p, in
        // basis order.
        trans.a = a;
        trans.b = b;
        trans.c = c;
        trans.d = d;
        trans.e = e;
        trans.f = f;
        trans.g = g;
        trans.h = h;
        trans.i = i;
        trans.j = j;
        trans.k = k;
        trans.l = l;
        trans.m = o;
        trans.n = p;
        trans.o = q;
        trans.p = r;
        
        return trans;
    } // calcTransCubic
    
    /**
     * Solves matrix · x = v by Gaussian elimination with scaled partial pivoting; the solution
     * replaces v and the matrix is left in eliminated form.
     */
    private void gaussMatrix(double[][] matrix, int num, double[] v) throws MatchException{
        double biggest_val[] = new double[num];
        double solution_vector[] = new double[num];
        double factor;
        int i;
        // biggest_val holds the largest absolute entry of each row and scales the pivot choice; a
        // row of zeros means no solution, so it throws.
        for(i=0;i<num;i++){
            // find big value in each row
            biggest_val[i] = Math.abs(matrix[i][0]);
            
            for(int j=1;j<num;j++){
                if(Math.abs(matrix[i][j]) > biggest_val[i]){
                    biggest_val[i] = Math.abs(matrix[i][j]);
                }
            }
            
            if(biggest_val[i]==0.0){
                throw new MatchException("gauss_matrix: biggest val in row " + i + " is zero.");
            }
        } // end for i<num
        
        // re-arrange matrix 
        for(i=0;i<num-1;i++){
            // rearranges matrix to ensure that largest values are eliminated 
            // first in numerator of solution evaluation for robustness
            gauss_pivot(matrix, num, v, biggest_val, i);
            // A pivot that is tiny relative to its row's largest entry marks a singular or badly
            // conditioned system and ends the fit.
            if(Math.abs(matrix[i][i] / biggest_val[i]) < regPar.getMatrixTolerance()){
                SLogger.debug("gauss_matrix: Y: row  has tiny value.");
                throw new MatchException("gauss_matrix: Y: row  has tiny value.");
            }
            
            // Only columns right of the pivot are updated; the entries below the pivot are left as
            // they are because back substitution never reads them.
            for(int j=i+1;j< num;j++){
                factor = matrix[j][i] / matrix[i][i];
                for(int k=i+1;k<num;k++){
                    matrix[j][k] -= factor * matrix[i][k];
                }
                // do the same to v!
                v[j] -= factor * v[i];
            } // end for j=i+1;j<num;j++
        } // end for i<num-1
        // The last pivot is checked separately, since the elimination loop stops before the last
        // row.
        if(Math.abs(matrix[num-1][num-1] / biggest_val[num-1]) < regPar.getMatrixTolerance()){
            SLogger.debug("gauss_matrix: Z: row " + num + " has tiny value "
                           + matrix[num-1][num-1] + " / " + biggest_val[num-1]);
            throw new MatchException("gauss_matrix: Z: row " + num + " has tiny value "
                                     + matrix[num-1][num-1] + " / " + biggest_val[num-1]);
        }
        
        // gone to triangular.
        // now for substitution.
        
        solution_vector[num-1] = v[num-1] / matrix[num-1][num-1];
        
        // Back substitution from the last row upwards, each unknown using those already solved to
        // its right.
        for(i=num-2;i>=0;i--){
            double sum = 0.0;
            
            for(int j=i+1;j<num;j++){
                sum += (matrix[i][j] * solution_vector[j]);
            }
            solution_vector[i] = (v[i] - sum) / matrix[i][i];
        }
        
        // copy the solution vector back to the input vector
        
        for(i=0;i<num;i++){
            // Worked case: rows (2, 1 | 3) and (4, 3 | 7) need no swap, elimination leaves (1 |
            // 1), and back substitution gives v = (1, 1).
            v[i] = solution_vector[i];
        }
        
    } // end gaussMatrix()
    
    /** rearranges gauss's matrix so that when one row is chosen, the row pivoted
     *  to top has the max possible chance of being non-zero
     */
    private  void gauss_pivot(double[][] matrix,int num,double[] v,double[] biggest_val,int row){
        // Chooses, among the rows from row downwards, the one whose entry in column row is largest
        // relative to its own biggest_val.
        int pivot_row = row;
        double tmp;
        int col;
        
        // Scaling makes rows with large numbers elsewhere less attractive, for example 4 in a row
        // whose largest entry is 100 scores 0.04.
        double big = Math.abs(matrix[row][row] / biggest_val[row]);
        
        // compare biggest values for each row, switch row corresponding
        // to biggest value with current row
        
        for(int i=row+1;i<num;i++){
            // Candidate row i replaces the current choice only when its scaled value is strictly
            // larger, so ties keep the earlier row.
            double other_big = Math.abs(matrix[i][row] / biggest_val[i]);
            if(other_big > big){
                big = other_big;
                pivot_row = i;
            }
        }
        
        // Exchange the pivot row with actual row, if reqd
        if(pivot_row != row){
            // Columns left of row are not swapped because elimination no longer reads them.
            for(col=row;col<num;col++){
                tmp = matrix[pivot_row][col];
                matrix[pivot_row][col] = matrix[row][col];
                matrix[row][col] = tmp;
            }
            
            // do the same for vector and biggest
            tmp = v[pivot_row];
            v[pivot_row] = v[row];
            v[row] = tmp;
            
            tmp = biggest_val[pivot_row];
            biggest_val[pivot_row] = biggest_val[row];
            biggest_val[row] = tmp;
        } // end if pivot_row != row
        
    } // end gauss_pivot()
    
    /** Es gibt zwei Routinen mit denen Dreiecke bestimmt werden
     *  starsToCloseTriangles() sucht nah beieinander liegende,
     *  starsToTriangles() bildet alle Dreiecke aus den hellsten Sternen
     */
    private  StarTriangle[] starsToCloseTriangles(Star[] sa1){
        // v collects the triangles that could be built; stars raising NoTriangleException
        // contribute none.
        Vector v = new Vector();
        StarTriangle st = null;
        Star aStar;
        
        // sort according to magnitude
        aStar = new Star();
        // Sorted by brightness, then reversed below, so the stars come in the reverse of the
        // comparator's order.
        aStar.setSortCriteria(Star.SORT_BRIGHTNESS);
        Arrays.sort(sa1,aStar);
        
        // invert array
        for(int i = 0; i < sa1.length/2; i++ ){
            // The index field of each swapped star is set to its new position, which the triangles
            // and winner indices rely on.
            aStar = sa1[i];
            sa1[i] = sa1[sa1.length -1 -i];
            sa1[i].index = i;
            sa1[sa1.length -1 -i] = aStar;
            sa1[sa1.length -1 -i].index = sa1.length -1 -i;
        }
        
        // One triangle attempt per star, for the first min(length - 3, maxNumStars) stars.
        int maxLoopIdx = regPar.getMaxNumStars();
        int maxIdx = Math.min(sa1.length - 3,maxLoopIdx);
        StarTriangle[] tSpace = new StarTriangle[maxIdx];
        
        for(int i = 0; i< maxIdx; i++){
            
            try{
                st = getCloseStarTriangle(i,sa1);
                tSpace[i] = st;
                v.addElement(st);
            } catch(NoTriangleException e){
                SLogger.debug("NoTriangleException.");
            }
        }
        // tSpace is replaced by an array holding only the built triangles, so it has no null
        // slots.
        tSpace = (StarTriangle[]) v.toArray(new StarTriangle[v.size()]);
        // Natural ordering, the same one Arrays.binarySearch in findMatchingST relies on.
        Arrays.sort(tSpace);
        
        return tSpace; 
    }
    
    
    /** builds all triangles from the brightest stars */
    private  Vector starsToTriangles(Star[] sa1){
        // Every triangle is built from three distinct stars among the first num stars of the
        // sorted array.
        Vector v = new Vector();
        Star aStar;
        
        // sort according to magnitude
        aStar = new Star();
        // Same brightness sort and reversal as in starsToCloseTriangles, with the index fields
        // renumbered.
        aStar.setSortCriteria(Star.SORT_BRIGHTNESS);
        Arrays.sort(sa1,aStar);
        
        // invert array
        for(int i = 0; i< sa1.length/2; i++ ){
            aStar = sa1[i];
            sa1[i] = (Star)sa1[sa1.length -1 -i];
            sa1[i].index = i;
            sa1[sa1.length -1 -i] = aStar;
            sa1[sa1.length -1 -i].index = sa1.length -1 -i;
        }
        
        int num;
        int num1;
        int num2=0;
        int idcount = 0;
        
        // num is the smaller of numstars and the star count.
        if(sa1.length > numstars){
            num = numstars;
        } else {
            num = sa1.length;
        }
        
        num1 = num - 1;
        num2 = num - 2;
        
        // Indices i < j < k produce each set of three stars once, for example 10 stars give 120
        // candidate triangles.
        for(int i=0; i < num2; i++){
            for(int j=i+1; j< num1; j++){
                for(int k=j+1; k < num; k++){
                    try{
                        // Ids are given only to triangles that were built, so they run without
                        // gaps.
                        StarTriangle st = new StarTriangle(sa1[i] ,i,
                                                           sa1[j] ,j,
                                                           sa1[k] ,k);
                        st.id = idcount;
                        v.addElement(st);
                        idcount++;
                    } // end try
                    catch(NoTriangleException e){
                        SLogger.debug("NoTriangleException");
                    }
                }
            }
        } // end for i<num2
        return v;
    } // end starsToTriangles
    
    /** Versucht, aus einem Stern 2 geeignete Nachbarsterne aus dem Feld zu finden und baut daraus das Dreieck
     *  Einsatz: in starsToCloseTriangles.
     */
    private  StarTriangle getCloseStarTriangle(int sIdx, Star[] ar) throws NoTriangleException{
        // Finds the two stars nearest to star sIdx among nearby positions of the array, not nearby
        // positions in the image.
        int i;
        int closestIdx, secondIdx;
        closestIdx = 0; secondIdx = 0;
        double closest = Double.MAX_VALUE;
        double secondclosest = Double.MAX_VALUE;
        
        // The window starts at sIdx - hI, at least 0, and stops before sIdx + hI, capped at the
        // last index.
        int hI = regPar.getHalfIntervall();
        int startIdx = sIdx-hI < 0 ? 0: sIdx-hI;
        int endIdx= sIdx+hI >= ar.length ? ar.length -1 : sIdx+hI;
        
        // For example hI 5 and sIdx 2 give candidates 0 to 6 except star 2 itself.
        for(i=startIdx; i < endIdx ; i++){
            
            // Calculate Distances
            double curDist = ((Star)ar[sIdx]).calcDistance((Star)ar[i]);
            
            // A new closest star moves the former closest into second place; equal distances let
            // the later star win.
            if(curDist <= closest && i != sIdx){
                secondIdx = closestIdx;
                secondclosest = closest;
                closestIdx = i;
                closest = curDist;
                
            }
            else if(curDist <= secondclosest && i != sIdx){
                secondIdx = i;
                secondclosest = curDist;
            } // end if curdist
        }
        // The star and its two neighbours become the triangle; the constructor can raise
        // NoTriangleException, which the caller catches.
        return new StarTriangle((Star)ar[sIdx],sIdx,
                                (Star)ar[closestIdx],closestIdx,
                                (Star)ar[secondIdx],secondIdx);
        
    }
    
    
    
    
    
    /** Prueft die Matches und entfernt ungueltige
     */
    
    public void verifyMatches(Vector v1, Vector v2){
        // v1 and v2 are parallel lists in which the triangles at the same index form one matched
        // pair.
        double avgScaleFactor = 0;
        double medianScaleFactor = 0;
        double medianAngle = 0;
        int vecSize = v1.size();
        int i = 0;
        SLogger.debug("Verifying Matches...");
        try{
            /* 1) Exclude matches that are really bad 
               by examining size of raw distance */
            for(i=0;i<vecSize;i++){
                // The first pass marks a pair verified when both triangles have xt below .90;
                // other pairs keep whatever flag they had.
                StarTriangle b1m1 = (StarTriangle) v1.elementAt(i);
                StarTriangle b2m1 = (StarTriangle) v2.elementAt(i);
                if(b1m1.xt < .90 && b2m1.xt < .90){
                    b1m1.setVerified(true);
                    b2m1.setVerified(true);
                }
            } // end for
            
            // Each list is filtered on its own flags, which are set on both triangles of a pair
            // together.
            removeInvalidMatches(v1);
            removeInvalidMatches(v2);
            vecSize = v1.size();
            
            /* 2) Verify that the scale factor is roughly equivalent 
               for al pairs of matches */

            if(sameScale){
                // With equal scales the expected ratio is fixed at 1.0 and no median is computed.
                medianScaleFactor = 1.0;
            } else {
                medianScaleFactor = calcMedianScaleFactor(v1,v2);
                SLogger.debug("medianScaleFactor=" + medianScaleFactor);
            }
            // Each pair's scale factor is the length of side s2–s3 in A divided by the same side
            // in B.
            for(i=0;i<vecSize;i++){
                StarTriangle b1m1 = (StarTriangle) v1.elementAt(i);
                StarTriangle b2m1 = (StarTriangle) v2.elementAt(i);
                double dist1 = b1m1.s2.calcDistance(b1m1.s3);
                double dist2 = b2m1.s2.calcDistance(b2m1.s3);
                double scaleFactor = dist1/dist2;

                if(sameScale){
                    medianScaleFactor = 1.0;
                }
                
                // The tolerance is 2 % of the median, for example a median of 1.0 accepts 0.98 to
                // 1.02 and rejects 1.03.
                if(Math.abs(medianScaleFactor - scaleFactor) > medianScaleFactor / 50 ){
                    b1m1.setVerified(false);
                    b2m1.setVerified(false);
                    SLogger.debug("Verify failed i=" + i);
                }
                else{
                    b1m1.setVerified(true);
                    b2m1.setVerified(true);
                    SLogger.debug("Verify ok i=" + i);
                    
                }
            } // end for
            
            removeInvalidMatches(v1);
            removeInvalidMatches(v2);
            vecSize = v1.size();
        } // end try
        
        catch(Exception e){
            e.printStackTrace();
            SLogger.debug("vecsize = " + vecSize + ", i = " + i );  
        }
    }
    
    /**
     * Computes the same side-length ratio as verifyMatches for each pair and returns the median of
     * all ratios.
     */
    private double calcMedianScaleFactor(Vector v1, Vector v2){
        int vecSize = v1.size();
        double[] sf = new double[vecSize];
        for(int i=0;i<vecSize;i++){
            
            StarTriangle b1m1 = (StarTriangle) v1.elementAt(i);
            StarTriangle b2m1 = (StarTriangle) v2.elementAt(i);
            double dist1 = b1m1.s2.calcDistance(b1m1.s3);
            double dist2 = b2m1.s2.calcDistance(b2m1.s3);
            sf[i] = dist1/dist2;
        }
        Arrays.sort(sf);
        return calcMedian(sf);
    }
    
    /**
     * Expects an array sorted in ascending order.
     */
    private double calcMedian(double[] ar){
        int len = ar.length;
        // True when the length is odd.
        boolean oddIndices = len / 2 * 2 != len;
        // For an even length this is the lower of the two middle positions, for example length 4
        // gives index 1 and the median averages entries 1 and 2.
        int medIndex = oddIndices ? len / 2 : len / 2 - 1;
        // Paar sonderfaelle
        if(len == 2){
            medIndex = 0;
        }
        if(len == 1){
            medIndex = 0;
        }
        // An empty array yields NaN rather than an index error.
        if(len == 0){
            return Double.NaN;
        }
        double median;
        if(oddIndices){
            median = ar[medIndex];
        } // end if odd
        else{
            // For length 2 this averages entries 0 and 1, matching the general rule.
            median =  (ar[medIndex] + ar[medIndex + 1]) / 2.0;
        }
        return median;
    }
    
    
    /** Entfernt alle nicht verifizierten Dreiecke */
    
    public  void removeInvalidMatches(Vector v){
        // Removes unverified triangles from the given list in place.
        int i = 0;
        SLogger.debug("removing invalid matches...");
        // The index only advances when an element is kept, so consecutive unverified entries are
        // all removed, for example flags true, false, false, true leave two elements.
        while(i<v.size()){
            if(!((StarTriangle)v.elementAt(i)).isVerified()){
                v.removeElementAt(i);
            }
            else{
                ++i;
            }
        } // end while
    }
    
    /** Entfernt Dreiecke, deren ba groesser als die matchRatio ist, und gibt die uebrigen sortiert zurueck */
    private  StarTriangle[] verifyTriangles(Vector v){
        // Triangles whose ba is above the configured match ratio are dropped.
        double matchRatio =  regPar.getMatchRatio();
        SLogger.debug("verifyTriangles start, size " + v.size());
        int i = 0;
        
        while(i < v.size()){
            StarTriangle aST = (StarTriangle)v.elementAt(i);
            // Removing at i shifts the rest left, so i is only advanced when the element stays.
            if (aST.ba > matchRatio){
                v.removeElementAt(i);
            }
            else{
                ++i;
            }
        }
        StarTriangle[] ts = new StarTriangle[v.size()];
        for(i=0; i<v.size();i++){
            ts[i] = (StarTriangle) v.elementAt(i);
        }
        
        // The first triangle serves as the comparator, so an empty list is returned without
        // sorting.
        if(ts.length > 0){
            Arrays.sort(ts, ts[0]);
        }
        
        SLogger.debug("verifyTriangles end, size " + v.size());
        return ts;
    }
    
    /** Vergleicht die Sternmuster; the votes are counted on several threads by
     *  {@link VoteMatrixThreadRunner}
     */
    private  int[][] makeVoteMatrix(Star[] sa1, Star[] sa2, StarTriangle[] st1,StarTriangle[] st2){
        // shorter length (at most numstars) is established as max index of sa1(2)
        VoteMatrixThreadRunner vmtr = new VoteMatrixThreadRunner(sa1.length, sa2.length, st1, st2, sameScale, numstars);
        // The matrix of votes is built by VoteMatrixThreadRunner from both star counts, both
        // triangle arrays, sameScale and numstars, and TopVotes reads it.
        return vmtr.getVm();
    } // end of make_vote_matrix()
    
    /**
     * Builds the symmetric matrix of distances between all stars; the local numstars is the array
     * length and hides the field.
     */
    private double[][] calc_dist(Star[] sa){
        int numstars = sa.length;
        double[][] m = new double[numstars][numstars];
        int i,j;
        
        // Only pairs with i < j are computed and mirrored, so each distance is calculated once.
        for(i=0; i<numstars - 1; i++){
            for(j=i + 1; j<numstars; j++){
                double dist = sa[i].calcDistance(sa[j]);
                m[i][j] = dist;
                m[j][i] = dist;
            }
        }
        
        // diagonal
        for(i=0; i<numstars; i++){
            // The diagonal holds each star's distance to itself.
            m[i][i] = 0.0;
        }
        
        return m;
    } // end calc_dist()
    
    
    
    /**
     * Pauses the calling thread; an interruption or any other exception is ignored.
     */
    private void sleep(int ms){
        try{
            Thread.sleep(ms);
        }catch(Exception ex) {}
    }
    
    
    public boolean isRecalc(){
        return recalc;
    }
    
    /**
     * Takes effect on the next call to iterate, which then starts from numstars pairs.
     */
    public void setRecalc(boolean b){
        recalc=b;
    }
    
    public int getMaxiterations(){
        return maxiterations;
    }
    
    /**
     * Read at the start of each iterate loop; a value of zero runs no rejection round.
     */
    public void setMaxiterations(int i){
        maxiterations = i;
    }
    
	/** Getters and Setters */

	public List<StarPair> getMatchedStarPairs() { return matchedStarPairs; }
	/**
	 * Both images must be set before run, do_run or findTrans, which take their stars from them,
	 * and before findTrans2, which records matches in them.
	 */
	public Bild getBild1() { return bild1; }
	public void setBild1(Bild bild1) { this.bild1 = bild1; }
	public Bild getBild2() { return bild2; }
	public void setBild2(Bild bild2) { this.bild2 = bild2; }

}
