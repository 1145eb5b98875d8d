/*
 * Plain data holder: three corner indexes, one length and two further doubles, with no methods.
 */
package de.alvatec.match;

public class STriangle {
	protected int  id;
	protected int  index;
	protected double a_length;
	protected double ba;
	protected double ca;
	protected int a_index;
	protected int b_index;
	protected int c_index;
	protected int match_id;
}
