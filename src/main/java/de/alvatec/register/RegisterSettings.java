/*
 * Mutable holder for registration options: bicubic interpolation, background normalization and 2x
 * upsampling. The constructor defaults are false, true and false.
 */
package de.alvatec.register;

public class RegisterSettings {

	private boolean bicubicInterpol;
	private boolean normalizeBgnd;
	private boolean upsample2x=false;

	public RegisterSettings(){
		bicubicInterpol=false;
		normalizeBgnd=true;
	}
	
	public boolean isBicubicInterpol() {
		return bicubicInterpol;
	}
	public void setBicubicInterpol(boolean value) {
		bicubicInterpol = value;
	}
	
	public boolean isUpsample2x() {
		return upsample2x;
	}

	public void setUpsample2x(boolean value) {
		upsample2x = value;
	}

	public boolean isNormalizeBgnd() {
		return normalizeBgnd;
	}

	public void setNormalizeBgnd(boolean normalizeBgnd) {
		this.normalizeBgnd = normalizeBgnd;
	}
	
	/**
	 * Used for logging; RegistrationHandler.register logs this string on each call.
	 */
	@Override
	public String toString() {
		StringBuilder sb=new StringBuilder();
		sb.append("bicubicInterpol=").append(bicubicInterpol);
		sb.append(", normalizeBgnd=").append(normalizeBgnd);
		sb.append(", upsampe2x=").append(upsample2x);
		
		return sb.toString();
	}
	
}
