/*
 * Averages integer samples by sigma clipping. calcSigmaClip sorts the array in place, takes its
 * median and sample standard deviation, keeps the values within sigma deviations of the median and
 * returns their rounded mean. With ignoreZero set, values of zero or below are left out of the
 * median, mean and deviation, and the clip rejects them too because its lower limit is raised
 * above zero. Each call adds to running totals of rejected values, calls and summed deviations,
 * which getRejected, getCount, getAvgStdDev and printStats read.
 */
package de.alvatec.bild;

import de.alvatec.util.SLogger;

import java.util.Arrays;

public class SigmaClipper
{
    private double sigma;
    private boolean ignoreZero;
    private long rejected = 0;
    private long count = 0;
    private double avgStdDev = 0.0;
    
    public SigmaClipper( double sig , boolean zero )
    {
        this.sigma = sig;
        this.ignoreZero = zero;
    }
    
    /**
     * Expects ascending data, so the j counted values occupy the top j indices and medIndex =
     * length - j/2 - 1 picks their middle. In main's example, 18 values with two zeros give j 16
     * and medIndex 9. An empty array gives medIndex -1 and an index exception.
     */
    public double calcMedian( int[] thedata )
    {
        double res = 0.0;
        
        int j = 0;
        for ( int i = 0; i < thedata.length; i++ )
        {
            if ( !ignoreZero || thedata[i] > 0)
            {
                j++;
            }
        }
        // When ignoreZero leaves no value, the median is taken over the whole array.
        if ( j == 0 )
        {
            j =  thedata.length;
        }
        
        // Direkt den Median oder den Mittelwert zwischen
        // zweien zurückgeben.
        // Der Median setzt voraus, daß die Daten sortiert sind.
        boolean oddIndices = ( j / 2 * 2 != j );
        int medIndex = j / 2;
        medIndex = thedata.length - medIndex - 1;
        if ( j == 2 )
        {
            medIndex = thedata.length - 2;
        }
        if ( j == 1 )
        {
            medIndex = thedata.length - 1;
        }
        
        if ( oddIndices )
        {
            res = thedata[medIndex];
        }
        else
        {
            // The sum is halved in double arithmetic, so 170 and 171 give 170.5.
            res = ( thedata[medIndex] + thedata[medIndex+1] ) / 2.0;
        }
        
        return res;
    }
    
    public double calcAvg( int[] thedata )
    {
        double res = 0.0;
        
        int j = 0;
        for ( int i = 0; i < thedata.length; i++ )
        {
            if ( !ignoreZero || thedata[i] > 0)
            {
                res += thedata[i];
                j++;
            }
        }
        if ( j > 0 )
        {
            res /= j;
        }
        
        return res;
    }

    public double calcStdDev( int[] thedata )
    {
        // StdDev = sqrt( 1/( n - 1 ) * ( S[ x^2 ] - n * avg(x)^2 ) )
        double res = 0.0;
        
        int j = 0;
        double avg = calcAvg( thedata );
        for ( int i = 0; i < thedata.length; i++ )
        {
            if ( !ignoreZero || thedata[i] > 0)
            {
                res += Math.pow( thedata[i] , 2.0 );
                j++;
            }
        }

        // With one counted value the sum of squares equals j * avg^2, so the result is 0; with no
        // counted value it is also 0.
        res -= j * Math.pow( avg , 2.0 );
        if ( j > 1 )
        {
            res = res / ( j - 1 );
        }
        res = Math.sqrt( res );
        
        return res;
    }
    
    public int calcSigmaClip( int[] thedata )
    {
        int res = 0;
        
        // Data must be sorted!
        Arrays.sort( thedata );
        
        double median = calcMedian( thedata );
        double stdDev = calcStdDev( thedata );
        avgStdDev += stdDev;
        count++;
        
        // In main's example the 30000 sample pushes the deviation to about 7457, so the lower
        // limit turns negative and is raised to just above zero. The two zeros and 30000 are
        // rejected, and the 15 kept values average 170.
        double ll = median - ( stdDev * sigma );
        if ( ignoreZero && ll <= 0.0 )
        {
            ll = 0.0000001;
        }
        double ul = median + ( stdDev * sigma ); 
        
        int n = thedata.length;
        int m = 0;
        double sum = 0.0;
        
        for ( int i = 0; i < n; i++ )
        {
            if ( thedata[i] >= ll && thedata[i] <= ul )
            {
                sum += thedata[i]; 
                m++;
            }
            else
            {
                rejected++;
            }
        }
        if ( m > 0 )
        {
            sum /= m;
        }
        else
        {
            // When nothing is kept, the rounded median is returned.
            sum = median;
        }
        
        res = (int)Math.rint( sum );
        
        return res;
    }
    
    public void printStats() {
        SLogger.log( "Sigma clipping stats:" );
        SLogger.log( "Sigma                  = " + sigma );
        SLogger.log( "Ignore zero            = " + ignoreZero );
        SLogger.log( "Rejected               = " + rejected );
        SLogger.log( "Avg Standard Deviation = " + avgStdDev );
    }
    
    public static void main( String[] args )
    {
        SigmaClipper sc = new SigmaClipper( 2.5 , true );
        int[] a = {
                165, 0, 173, 30000, 174, 173, 169, 164, 170,
                165, 171, 168, 172, 170, 0, 177, 168, 171
        };
        
        sc.calcSigmaClip( a );
    }

    /**
     * @return Returns the avgStdDev.
     */
    public double getAvgStdDev()
    {
        // With a count of zero this is 0.0 / 0, which gives NaN.
        return avgStdDev / count;
    }

    /**
     * @return Returns the rejected.
     */
    public long getRejected()
    {
        return rejected;
    }

    /**
     * @return Returns the count.
     */
    public long getCount()
    {
        return count;
    }
}
