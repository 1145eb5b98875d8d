/*
 * Shows a FITS header as plain text in a resizable internal frame and remembers the frame size
 * between openings. The constructor builds a 600x400 default, prints the header into a
 * TextScrollArea, then applies any size stored in RegParams. Because the frame listens to its own
 * component events, each resize writes the new bounds back to RegParams, so the next
 * FitsHeaderFrame opens at the last size. close hides and disposes the frame.
 */
package de.alvatec.gui;

import de.alvatec.files.fits.FitsHeader;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;

/**
 * InternalFrame zur Anzeige der Fits-Header
 *
 */

public class FitsHeaderFrame extends JInternalFrame implements ComponentListener
{


	private static final long serialVersionUID = -8281869126766801517L;
	/** Vorwort für den Namen des Frames */
	public static final String FRAME_NAME_PREFIX = "Fits-Header: ";
	private FitsHeader fitsHeader;
	private TextScrollArea textArea;

    /**
     * Konstruktor
     * @param title
     * @param fh
     */
    public FitsHeaderFrame(String title, FitsHeader fh)
    {
        // The flags make the frame resizable, closable and maximizable but not iconifiable; the
        // same prefixed text is also set as the component name.
        super(FitsHeaderFrame.FRAME_NAME_PREFIX + title, true, true, true, false);
        setName(FitsHeaderFrame.FRAME_NAME_PREFIX + title);
        fitsHeader = fh;
        JFrame.setDefaultLookAndFeelDecorated(true);
        // The 600x400 content area plus insets is only the default; setSavedSize replaces it
        // whenever a size is stored.
        setSize(600 + this.getInsets().left + this.getInsets().right, 400
                                + this.getInsets().top + this.getInsets().bottom);
        textArea = new TextScrollArea();
		this.getContentPane().add(textArea);
        textArea.getTextArea().setBackground(Color.WHITE);
        textArea.println(fitsHeader.toStringWithLF());
		this.setResizable(true);
		// The frame registers itself so that componentResized can copy every new size into
		// RegParams.
		this.addComponentListener(this);	// fuer resize ...

		setSavedSize();
		this.setVisible(true);
    }


	/**
	 * Setzt die Framegroesse auf den in den Eingenschaften gespeicherten Wert
	 *
	 */
	private void setSavedSize()
	{
		RegParams p = RegParams.instance();

		// Both stored values must be positive; with zero or negative values the 600x400 default
		// stays.
		if((p.getFhWinHeight() > 0) && (p.getFhWinWidth() > 0))
		{
			this.setSize(new Dimension(p.getFhWinWidth(), p.getFhWinHeight()));
			// The preferred size is set as well, so layout code that reads the preferred size sees
			// the stored size.
			this.setPreferredSize(new Dimension(p.getFhWinWidth(), p.getFhWinHeight()));
		}

	}

	/**
	 * Schliesst das Fenster
	 *
	 */

	public void close()
	{
		// The frame is hidden first, then its resources are released by dispose.
		this.setVisible(false);
		this.dispose();
		try
		{
			this.finalize();
		}
		catch(Throwable e)
		{
			SLogger.warn("FitsHeaderFrame.close() Fehler");
		}
	}

	/**
	 * Setzt die Groesse des Frames auf den gespeicherten Wert
	 *
	 */

	protected void resize()
	{
		RegParams gp = RegParams.instance();

		if ((gp.getFhWinHeight() > 0) && (gp.getFhWinWidth() > 0))
			this.setSize(new Dimension(gp.getFhWinWidth(), gp.getFhWinHeight()));
	}

	public void componentResized(ComponentEvent e)
	{
		RegParams gp = RegParams.instance();

		Rectangle r = this.getBounds();
		// The current bounds become the stored size that setSavedSize reads in the next
		// FitsHeaderFrame.
		gp.setFhWinHeight(r.height);
		gp.setFhWinWidth(r.width);
		this.resize();
	}

	public void componentMoved(ComponentEvent e)
	{
	}

	public void componentShown(ComponentEvent e)
	{
	}

	public void componentHidden(ComponentEvent e)
	{
	}

}
