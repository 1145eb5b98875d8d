package de.alvatec.starfinder;

import de.alvatec.bild.Bild;
import de.alvatec.catalog.Coordinate;
import de.alvatec.match.Star;
import de.alvatec.util.SLogger;

import java.awt.Dimension;
import java.util.Enumeration;

/**
 * Container Klasse für StarFinder Daten und Funktionen
 */
public class StarFinder {
	
	
	private Bild theBild;
	
	/**
	 * Ratios are fractions of maxBrightness. One instance is shared by all threads of a
	 * StarFinderThreadRunner, so every findStars call rewrites these fields and avgFWHM.
	 */
	private double minBrightnessRatio, // Brightness-Param. in % /Verhältnis [max] 1
				   maxBrightnessRatio,
				   avgFWHM, // durchschn. fwhm um ungewöhnliche Sterne herauszufiltern
				   maxBrightness; // hellstes Pixel im Bild
	int width, len;
	
	private StarFinderSettings sfSettings;
	
	/**
	 * Constructor für den StarFinder.
	 * @param b
	 * @param settings Einstellungen für die Sternsuche
	 */
	public StarFinder(Bild b, StarFinderSettings settings) { 
		sfSettings = settings;
		theBild = b;
		width= theBild.getWidth();
		len= theBild.getLen();
		maxBrightness = theBild.getMaxBrightness();
		SLogger.log(sfSettings);
	}
	
	public void findStars(int sy, int ey) {
		findStars(sy, ey, sfSettings);
	}
	
	/**
	 * Prüft von jedem einzelnen Pixel die Helligkeit und erzeugt einen Stern, falls der > als MinR ist
	 * @param sy 
	 * @param ey 
	 */
	public synchronized void findStars(int sy, int ey, StarFinderSettings i_sfSettings) {
		double x;
		int starCounter =0;
		double avgFWHMTemp = 0;	    
		final boolean autoBrightness = i_sfSettings.isAutoMinBrightnessRatio(); 
		// In auto mode the ratio is 0, so the background floor below alone sets the minimum.
		minBrightnessRatio = autoBrightness ? 0 : i_sfSettings.getMinBrightnessRatio();
		maxBrightnessRatio = i_sfSettings.getMaxBrightnessRatio();
		final int radius = i_sfSettings.getRadius();
		starCounter = 0;	    		
		// Start value, so findLocalStar's limit is not based on zero before the first star is
		// found.
		avgFWHM = 3.9; // Startwert der durchschn. FWHM
		double minBright = maxBrightness * minBrightnessRatio;
		// Mindesthelligkeit nicht unter Hintergrund + Abweichung der Durchschnittshelligkeit vom Hintergrund
		if ( minBright < (theBild.getBackGround().getBrightness()+Math.abs((theBild.getAvgBrightness()-theBild.getBackGround().getBrightness())))) {
			// The floor is background plus the distance of the average from it. For example,
			// background 100 with average 130 gives 160, and with average 80 gives 120.
			minBright = theBild.getBackGround().getBrightness()+Math.abs((theBild.getAvgBrightness()-theBild.getBackGround().getBrightness()));
		}
		double maxBright = maxBrightness * maxBrightnessRatio;
		for (int y=sy; y<ey; y++) {				
			for (int x_ = 0; x_<width; x_++) {
				x = theBild.calcBrightnes(x_, y);					
				if (x > minBright && x < maxBright) {
					// Schau dich lokal um, ob du als Stern in Frage kommst
					Star localStar = findLocalStar(x_, y, radius);
					// Wenn ja dann...
					if (localStar != null) {
						theBild.getTheStars().put(localStar.getPos(),localStar);
						starCounter++;
						avgFWHMTemp = avgFWHMTemp + localStar.getFwhm();
						// Running mean of the FWHM of accepted stars, which findLocalStar uses for
						// its limit on later candidates.
						avgFWHM = avgFWHMTemp/starCounter;
					}
					// With radius 10 this adds 5, and the loop's ++ adds one more, so 6 columns
					// are passed.
					x_ = x_+radius/2; // mindestens 2 Richtungen werden lokal überprüft darum x-Pixel überspringen
				}		
			}
		}
		
		// With factor 4 and average 3.9 the limit is 15.6. Stars at or above it, or at or below
		// fwhmLowLimit, are dropped.
		double fwhmLimit = i_sfSettings.getFwhmFactor() * avgFWHM;
		
		SLogger.log("Anzahl Sterne: "+starCounter);
		SLogger.log("Durchn. FWHM: "+avgFWHM);
	    int storedStars = 0;		
	    for (Enumeration<Star> e= theBild.getTheStars().elements(); e.hasMoreElements(); ) {
		    Star actStar = e.nextElement();
		    if (actStar.getFwhm() >= fwhmLimit || actStar.getFwhm() <= i_sfSettings.getFwhmLowLimit()) {
		    	theBild.getTheStars().remove(actStar.getPos());
		    }
		    else {	    	
		    	storedStars ++;
		    }
	    }
	}		
	
	/**
	 * Sets both ratio fields for all later calls. Only the max ratio affects the local search.
	 */
	public synchronized Star findLocalStar(int x, int y, int radius, double minBrightVar, double maxBrightVar) {
		maxBrightnessRatio = maxBrightVar;
		minBrightnessRatio = minBrightVar;
		return findLocalStar(x, y, radius);
	}
	
	/**
	 * Überprüft die umliegenden Pixel(Helligkeit) ob hier ein Stern in Frage kommt 
	 */
	protected Star findLocalStar(int x, int y, int mradius) {		
		boolean overExit = false,
		reject = false;
		// The peak must exceed the background to count.
		double starBright = theBild.getBackGround().getBrightness(), fwhm = 0;
		int tempy =0, tempx= 0;
		Star returnValue = null;
		double x_, y_;
		
		reject = false;
		x_ = y_ = 0;
		// fwhm darf niemals 0 heisen
		if (avgFWHM ==0) {
			avgFWHM = 12;
		}
		double fwhmLimit = sfSettings.getFwhmFactor()*avgFWHM;
		double maxBright = maxBrightness * maxBrightnessRatio;
		
		try {
			// Arrays temporär benutzen , um die Pixel mit Wert gleich dem Peak zu speichern
			int[] tempxArray = new int [4* mradius * mradius];
		    int[] tempyArray = new int [4* mradius * mradius];
			int k = 0;
			
			// Nur im Mittelteil
			if ((y-mradius)>0 && y+mradius < (len-1) && x-mradius >0 && x+mradius < (width-1)) {
				// Anzahl der gemerkten Pixel mit Peak-Helligkeit
				int tempMax = 0;
				// Radius - langes Quadrat betrachten & lokales Maximum finden
				int ym = y - mradius;
				int yp = y + mradius;
				int xm = x - mradius;
				int xp = x + mradius;
				for (int y_a = ym; y_a < yp; y_a++) {
					for (int x_a = xm; x_a < xp; x_a++) {
						final double a=theBild.calcBrightnes(x_a, y_a);
						// Nun prüfen, ob Pixel heller als das bisher hellste ist
						if (a > starBright) {
							if( a > maxBright) {
								// Any pixel above the max brightness rejects the whole candidate.
								overExit = true;
								break;
							}
							starBright = a;
							// A brighter pixel discards all earlier tied positions.
							tempMax = 0;
							tempxArray[tempMax] = x_a;
							tempyArray[tempMax] = y_a;
							tempMax ++;
							// Wenn gleich, dann merke dir nur die Koordinaten
						}
						else if (a == starBright && starBright > 0) {
							tempxArray[tempMax] = x_a;
							tempyArray[tempMax] = y_a;
							tempMax ++;
						}
					}
					if (overExit) 
						break;
				}					
				// Wenn der Stern auch da ist, dann finde im Radius die durchschnittl. Koordinaten des Sternes
				if (!overExit) {
					k = 0;
					tempx= 0;
					tempy= 0;
					for (int i=0; i<tempMax; i++) {
						k++;
						tempx = tempx+ tempxArray[i];
					 	tempy = tempy+ tempyArray[i];
					}
					if (k > 1) { // bei Sternen mit heller Mitte
						// tempx/k is divided as double before rounding. Sums of 21 over 2 pixels
						// give 11.
						tempx = (int) Math.round((double) tempx/k);
						tempy = (int) Math.round((double) tempy/k);
					}
					// Pixelwert rund um diesen Stern i.O.?
					if ((tempy- mradius)> 0 && (tempy+ mradius) < (len-1) && (tempx- mradius)> 0 && (tempx+ mradius) < (width-1)) {
						
						// calcFWHM moves this coordinate to the subpixel centre.
						Coordinate senterCoord = new Coordinate(tempx,tempy);
						// Berechne die FWHM
						fwhm = this.calcFWHM(senterCoord, mradius, starBright);	
						// Verwende dazu ja jetzt Doubles
						tempx =  (int) Math.round(senterCoord.x);
						tempy = (int) Math.round(senterCoord.y);
						x_ = senterCoord.x; // abspeichern der subpixelgenauen Koordinate
						y_ = senterCoord.y;
						// This lower bound of 1.5 is fixed, independent of fwhmLowLimit.
						if (fwhm <=1.5 || fwhm > fwhmLimit ) {
							reject = true;
						}
						// Brightness becomes peak times fwhm squared. Peak 500 with fwhm 3 gives
						// 4500, the value compared with stored stars below.
						starBright = starBright * fwhm * fwhm;
						
						// Nun muss ueberprueft werden ob ein Stern vorhanden ist der groesser ist
						// Den naehesten(und fuer unsere Zwecke nicht mehrfach beruecksichtigen)
						int r = mradius/3;
						Star s = null;
						int xm2 = tempx-r;
						int xp2 = tempx+r;
						int ym2 = tempy-r;
						int yp2 = tempy+r;
						for (int x_b =xm2 ; x_b < xp2; x_b++) {
							for (int y_b = ym2; y_b < yp2; y_b++) {										
								s = theBild.getTheStars().get(new Dimension(x_b,y_b));
								if (s != null) {
									if(s.getBrightness() >= starBright) {									
										// Ruecke dich raus
										reject = true;
										s = null;
										break;
									}
									else {
										// Schwaecheren Stern entfernen
										theBild.getTheStars().remove(new Dimension(x_b,y_b));
										theBild.setStarCount(theBild.getStarCount()-1);
										s =null;
									}
								}							
							}
						}			
					}							
		    		else {		    		
		    			reject = true;
		    			returnValue = null;
		    		}	
					// Neuen Stern anlegen
					if (returnValue == null && !reject) {
						returnValue = new Star(tempx, tempy, fwhm, starBright);
						returnValue.setDx(x_);
						returnValue.setDy(y_);
					}
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	
	
	/**
	 * 
	 * Subpixel genaue Berechnung des Schwerpunktes und der Halbwertsbreite
	 *
	 * @param f Startkoordinate; wird auf den berechneten Schwerpunkt gesetzt
	 * @param radius Suchradius
	 * @param peak Maximalhelligkeit des Sterns
	 * @return FWHM genau = Breite des Sterns in 50% der Maximumhelligkeit
	 */
	private double calcFWHM(Coordinate f, int radius, double peak) {		
		int x = (int)f.x;
		int y = (int)f.y;
		double tempx = 0;
		double tempy = 0;
	    double hwhm = 0;
		double lowP = 0; double uppP = 0; double leftP = 0; double rightP = 0;
		double height=0, width = 0;
		
		double bg = theBild.getBackGround().getBrightness();
		// Peak 300 over background 100 gives a threshold of 100.
		double mhw = (peak - bg)/2;
		// Distanz zum Punkt Arriba
				for (int g=y;g<y+radius;g++) {
				double f2 = theBild.calcBrightnes(x, g);			
				if ((f2 - bg) < mhw) {
					uppP = g-y-1+calcFWHMPart(theBild.calcBrightnes(x, g-1),f2,mhw, bg);
					break;
				}
			}
			tempy = y + uppP;
				height += uppP;
			// Distanz zum Punkt Abajo
				for (int g=y; g > y-radius; g--) {
				double f2 = theBild.calcBrightnes(x, g);			
				if ((f2 - bg) < mhw) {
					lowP = y-g-1+calcFWHMPart(theBild.calcBrightnes(x, g+1),f2,mhw, bg);
					break;
				}
			}
			tempy = tempy + y - lowP;
			// The +1 counts the centre pixel. Up 2.3 and down 1.7 give a height of 5.0.
			height =  height + lowP +1;
			
			// Distanz zum Punkt Izquierda
				for (int g=x;g>x-radius;g--) {
				double f2 = theBild.calcBrightnes(g, y);			
				if ((f2 - bg) < mhw) {
					leftP = x-g-1 + calcFWHMPart(theBild.calcBrightnes(g+1, y),f2,mhw, bg);
					break;
				}
			}
			tempx = x - leftP;
			width = width + leftP;
			// Distanz zum Punkt Derecha
				for (int g=x; g<x+radius;g++) {
				double f2 = theBild.calcBrightnes(g, y);			
				if ((f2 - bg) < mhw) {
					rightP = g-x-1 +calcFWHMPart(theBild.calcBrightnes(g-1, y),f2,mhw, bg);
					break;
				}
			}
			tempx = tempx + x + rightP;
			width = width + rightP+1;
			
			//Mittelwert berechnen und den Durchmesser des Sterns ( FWHM)
			hwhm= (height + width)/2;
			// Equals x + (rightP - leftP)/2, the midpoint between both crossings.
			tempx = tempx/2; // auf Sternenmittelpunkt bzgl. FWHM verschoben
			tempy = tempy/2;
			
			// Zum Runden auf zwei Nachkommastellen
			hwhm =Math.round(hwhm*100);
			hwhm = hwhm /100;
			f.x = tempx;
			f.y = tempy;
		return hwhm;
	}
	// Hilfsmethode fuer calcFWHM um diese nachher schoener lesen zu koennen
	private double calcFWHMPart(double bright1, double bright2, double mhw, double bg) {
		double fraction =0;
		double p1, p2;
		
		p1 = bright1-bg;
		p2 = bright2- bg;
		
		fraction= (p1- mhw)/(p1-p2);
		fraction = fraction/2;
		return fraction;
	}	
}
