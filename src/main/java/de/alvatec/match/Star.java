/*
 * Holds a star's position and measurements for matching. It keeps exact coordinates dx and dy
 * alongside the rounded integer x and y in the inherited fields, plus brightness, FWHM, an array
 * index and a match id. An instance also serves as a Comparator whose order is chosen by its own
 * sortCriteria, not by the stars being compared. Set the criterion on the comparator instance
 * before sorting. calcDistance and calcOriginDistance read only dx and dy.
 */
package de.alvatec.match;

import de.alvatec.base.ProbeBase;
import de.alvatec.photometry.settings.PhotometricData;

import java.util.Comparator;

public class Star extends ProbeBase implements Comparator<Star>
{
    protected double dx;
    protected double dy;
    private PhotometricData photometricData;
    
    /**
     * Index in array
     */
    protected int index;
    /**
     * Full width at half maximum; it is 0 when a constructor is not given one.
     */
    protected double fwhm;

    private int matchId;

    /**
     * Criterion used by compare; it stays brightness unless setSortCriteria changes it.
     */
    private int sortCriteria;
    public static final int SORT_BRIGHTNESS = 2;
    public static final int SORT_FWHM = 3;
    public static final int SORT_POSITION_X = 4;
    public static final int SORT_POSITION_Y = 5;

    /**
     * Every other constructor starts here, so each star begins with brightness as its sort
     * criterion.
     */
    public Star()
    {
        super();
        this.sortCriteria = SORT_BRIGHTNESS;
    }

    public Star(double x, double y)
    {
        this();
        // The integer position is rounded from the exact one: 3.5 gives 4 and -2.5 gives -2, since
        // Math.round rounds halves up.
        this.x = (int)Math.round(x);
        this.y = (int)Math.round(y);
        this.dx = x;
        this.dy = y;
        this.fwhm = 0;
        this.brightness = 0;
    }

    /**
     * The int constructors leave dx and dy at 0, so distances and position sorting need setDx and
     * setDy or the double constructor.
     */
    public Star(int x, int y, double fwhm, double brightness)
    {
        this();
        this.x = x;
        this.y = y;
        this.fwhm = fwhm;
        this.brightness = brightness;
    }

    public Star(int x, int y, double brightness)
    {
        this();
        this.x = x;
        this.y = y;
        this.fwhm = 0;
        this.brightness = brightness;
    }

    @Override
    public int compare(Star arg0, Star arg1)
    {
        int result = 0;
        
        // Only the brightness, FWHM, x-position and y-position criteria are handled. Any other value throws
        // IllegalArgumentException.
        switch (sortCriteria)
        {
            // Ascending brightness, so a sort puts the dimmest star first.
            case SORT_BRIGHTNESS:
                if (arg0.getBrightness() < arg1.getBrightness())
                {
                    result = -1;
                } else if (arg0.getBrightness() > arg1.getBrightness())
                {
                    result = 1;
                } else
                {
                    result = 0;
                }
                break;
            // Reversed order: fwhm 3.0 against 2.0 gives -1, so wider stars sort first.
            case SORT_FWHM:
                if (arg0.getFwhm() < arg1.getFwhm())
                {
                    result = 1;
                } else if (arg0.getFwhm() > arg1.getFwhm())
                {
                    result = -1;
                } else
                {
                    result = 0;
                }
                break;
            case SORT_POSITION_X:
                // Only this case accepts nulls and sorts them after all stars; the other cases
                // throw NullPointerException on a null argument.
                if (arg0 == null)
                {
                    if (arg1 == null)
                    {
                        result = 0;
                    } else
                    {
                        result = 1;
                    }
                } else if (arg1 == null)
                {
                    result = -1;
                } else if (arg0.getDx() < arg1.getDx())
                {
                    result = -1;
                } else if (arg0.getDx() > arg1.getDx())
                {
                    result = 1;
                } else
                {
                    result = 0;
                }
                break;
            case SORT_POSITION_Y:
                if (arg0.getDy() < arg1.getDy())
                {
                    result = -1;
                } else if (arg0.getDy() > arg1.getDy())
                {
                    result = 1;
                } else
                {
                    result = 0;
                }
                break;

            default:
                throw new IllegalArgumentException("Unexpected Sort criteria: "+sortCriteria);
        }
        return result;
    }

    public double calcDistance(Star star2)
    {
        // Euclidean distance on the exact coordinates; for example, (0,0) to (3,4) is 5.
        return Math.sqrt((this.dx - star2.dx)*(this.dx - star2.dx)+(this.dy - star2.dy)*(this.dy - star2.dy));
    }

    
    
    /**
     * Distance from (0,0), using the exact coordinates.
     */
    public double calcOriginDistance()
    {
        return Math.sqrt((this.getDx())*(this.getDx())+(this.getDy())*(this.getDy()));
    }

    @Override
    public int getX()
    {
        return x;
    }

    /**
     * Unlike setDx, this changes only the integer coordinate and leaves dx as it is.
     */
    @Override
    public void setX(int x)
    {
        this.x = x;
    }

    @Override
    public int getY()
    {
        return y;
    }

    /**
     * Like setX, this leaves dy untouched.
     */
    @Override
    public void setY(int y)
    {
        this.y = y;
    }

    public double getFwhm()
    {
        return fwhm;
    }

    public void setFwhm(double fwhm)
    {
        this.fwhm = fwhm;
    }

    @Override
    public double getBrightness()
    {
        return brightness;
    }

    @Override
    public void setBrightness(double brightness)
    {
        this.brightness = brightness;
    }

    public int getSortCriteria()
    {
        return sortCriteria;
    }

    public void setSortCriteria(int sortCriteria)
    {
        this.sortCriteria = sortCriteria;
    }

    public double getDx()
    {
        return dx;
    }

    public void setDx(double dx)
    {
        // Keeps x in step with dx by rounding, as the double constructor does.
        this.dx = dx;
        this.x = (int)Math.round(dx);
    }

    public double getDy()
    {
        return dy;
    }

    public void setDy(double dy)
    {
        this.dy = dy;
        this.y = (int)Math.round(dy);
    }

    public int getMatchId()
    {
        return matchId;
    }

    public void setMatchId(int matchId)
    {
        this.matchId = matchId;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    @Override
    public String toString()
    {
        // Comma-separated dx, dy, brightness, fwhm and index, without labels.
        StringBuffer buf = new StringBuffer();
        
        buf.append(""+dx+", "+dy+", "+brightness+", "+fwhm+", "+index);
        
        return buf.toString();
    }

    public PhotometricData getPhotometricData()
    {
        return photometricData;
    }

    public void setPhotometricData(PhotometricData photometricData)
    {
        this.photometricData = photometricData;
    }

}
