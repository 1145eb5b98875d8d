package de.alvatec.gui;

import de.alvatec.bild.Histogramm;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * JPanel fur Darstellung des Histogramms
 *
 */
public class HGPanel extends JPanel
{
	private static final int XM = 10;						// Rand in x-Richtung
	private static final int YM = 10;						// Rand in y-Richtung
	private static final int HIST_HEIGHT = 180;	// Gesamthoehe d. Histogr.
	Histogramm hist;
	int chnl;
	double yRange;
	double yFactor;

    public HGPanel(Histogramm h, int c)
    {
    	this.hist = h;
    	this.chnl = c;
		// The width is 276 = 256 bins + 2 * XM.
		setPreferredSize(new Dimension(276, 200));
    }

    /**
     * Zeichnet die Achsen
     * @param g
     */
    private void drawAxes(Graphics g)
    {
    	g.setColor(Color.BLACK);
    	// Y-Achse
    	g.drawLine(HGPanel.XM, this.getHeight() - HGPanel.YM, HGPanel.XM, HGPanel.YM);
        // X-Achse
    	g.drawLine(HGPanel.XM, this.getHeight() - HGPanel.YM, 256+HGPanel.XM, this.getHeight() - HGPanel.YM);
    }

    private void drawHist(Graphics g)
    {
    	// Channels 0 to 3 each get a colour. Any other value keeps the current colour.
    	switch(this.chnl)
    	{
   		case 0:
   			g.setColor(Color.RED);
   			break;
	    case 1:
			g.setColor(Color.GREEN);
			break;
		case 2:
			g.setColor(Color.BLUE);
			break;
		case 3:
			g.setColor(Color.DARK_GRAY);
			break;
    	}
		// Example: with height 200, yRange is 180. A maximum count of 1000 gives yFactor 0.18, so
		// a count of 500 draws a 90 px bar.
		yRange = this.getHeight() - 2*HGPanel.YM;
		yFactor = yRange / hist.getMax(this.chnl);
		// axisY is the y coordinate of the x-axis, where every bar starts.
		int axisY = this.getHeight() - HGPanel.YM;
		for (int i = 0; i < 256; i++)
		{
			// Each bin is one pixel wide, from x = XM+1 to XM+256, just right of the y-axis.
			g.drawLine(HGPanel.XM+1 + i, axisY, HGPanel.XM+1 + i, this.getHeight() - HGPanel.YM - (int)(hist.getCnt(this.chnl, i) * yFactor));
		}
    }

	/**
	 * paint
	 */
	public void paint(Graphics g)
	{
	    	super.paint(g);

			drawAxes(g);
			drawHist(g);
	}

	/**
	 * Ausfuehren des Update - delegiert an paint
	 */
    public void update(Graphics g)
	{
		// Forwards to paint() without clearing the background first.
		paint(g);
    }

    public void do_update()
    {
    	this.repaint();
    }
    /**
     * Holt den Channel
     * @return chnl
     */
	public int getChnl()
	{
		return chnl;
	}
	/**
	 * setzt den Channel
	 * @param chnl
	 */
	public void setChnl(int chnl)
	{
		this.chnl = chnl;
		do_update();
	}



}
