/*
 * Finds the largest counts in a square vote matrix and keeps them, with their row and column
 * indices, in three parallel arrays sorted from most to fewest votes. calcVotes fills the arrays
 * and then calls cutVoteGetters, which shrinks aSize so that only entries meeting the configured
 * minimum count stay; callers should read the arrays only up to getASize().
 */
package de.alvatec.match;

import de.alvatec.util.RegParams;

/**
 * Class holds the top voting pairs of the voting table. 
 *
 */
public class TopVotes {

    private int[] winVotes;
    private int[] winIdxA;
    private int[] winIdxB;
    private int aSize = 0;

	/**
	 * Calculates the top N winners of the voting matrix 'voteMatrix'.
	 * N is the matrix dimension. 
	 * 
	 * @param voteMatrix
	 */
    public void calcVotes(int[][] voteMatrix) {

        // The matrix is taken as square: j also runs to the row count, so keeping N winners means
        // N = number of rows.
        int amount = voteMatrix.length;
        aSize = amount;

        winVotes = new int[amount];
        winIdxA = new int[amount];
        winIdxB = new int[amount];

        for (int i = 0; i < amount; i++) {
            winVotes[i] = 0;
            winIdxA[i] = -1;
            winIdxB[i] = -1;
        }

        for (int i = 0; i < amount; i++) {
            for (int j = 0; j < amount; j++) {
                // A cell enters only if it beats the smallest kept count, so a tie with it never
                // displaces an earlier entry.
                if (voteMatrix[i][j] > winVotes[amount - 1]) {
                    for (int x = 0; x < amount; x++) {
                        if (voteMatrix[i][j] > winVotes[x]) {
                            // Shifts entries from x down one slot, dropping the last; e.g. [5,3,0]
                            // with a new 4 gives x=1, then [5,3,3], then [5,4,3].
                            for (int xx = amount - 2; xx >= x ; xx--) {
                                winVotes[xx + 1] = winVotes[xx];
                                winIdxA[xx + 1] = winIdxA[xx];
                                winIdxB[xx + 1] = winIdxB[xx];
                            }
                            winVotes[x] = voteMatrix[i][j];
                            winIdxA[x] = i;
                            winIdxB[x] = j;
                            break;
                        }
                    }
                }
            }
        }

        cutVoteGetters();

    } // calcVotes

    
	/**
	 * Removes the votes below minimum number of votes to be consistent for
	 * transformation. Minimum votes are taken from RegParams.
	 * 
	 */
    public void cutVoteGetters() {

        int c_minvotes = RegParams.instance().getMatchSettings().getMatchMinVotes();

        // Because winVotes is sorted in descending order, the first count below the minimum ends
        // the kept prefix.
        for (int i = 0; i < aSize; i++) {
            if (winVotes[i] < c_minvotes) {
                aSize = i;
                break;
            }
        }
    } // cutVoteGetters

    
    public int[] getWinIdxA() {
        return winIdxA;
    }

    public void setWinIdxA(int[] winIdxA) {
        this.winIdxA = winIdxA;
    }

    public int[] getWinIdxB() {
        return winIdxB;
    }

    public void setWinIdxB(int[] winIdxB) {
        this.winIdxB = winIdxB;
    }

    public int[] getWinVotes() {
        return winVotes;
    }

    public void setWinVotes(int[] winVotes) {
        this.winVotes = winVotes;
    }    

    public int getASize() {
        return aSize;
    }

    public void setASize(int size) {
        aSize = size;
    }
}
