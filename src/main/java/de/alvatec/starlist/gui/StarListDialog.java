/*
 * Non-modal dialog that edits the star-list finder settings, offers a Search button and shows the
 * found stars in a StarTablePanel with their count and average FWHM. A Search click is handled
 * here first. The settings panel's values are copied into the stored star-list finder settings,
 * and the event is then passed to the listener given at construction. That listener later hands
 * the results back through setFwhmArcSec and setStarList.
 */
package de.alvatec.starlist.gui;

import de.alvatec.gui.RentebexBaseDialog;
import de.alvatec.gui.table.TableSelectionListener;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.register.gui.RegisterSettingsPanel;
import de.alvatec.starlist.StarListItem;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class StarListDialog extends RentebexBaseDialog 
							implements ActionListener,WindowListener {

	private static final long serialVersionUID = 8425043913679459819L;
	
	public static final String BTNTXT_SEARCH = "Search";
	private List<StarListItem> starList;
	private StarTablePanel starTablePanel;
	private RegisterSettingsPanel rsp;
	private JLabel jlStarsFound;
	private JLabel jlAvgFWHM;
	
	private boolean fwhmArcSec;
	
	private ActionListener actionListener;
	
	

	
	public StarListDialog(Frame owner, String title,  ActionListener al, TableSelectionListener tsl) {
		super(owner,title,false);
		init(owner);
		actionListener = al;
		fwhmArcSec = false;
		buildGUI(al);
		// Needs starTablePanel, so it must come after buildGUI, which creates it.
		addTableSelectionListener(tsl);
		addWindowListener(this);
		pack();
		// Applied after pack so the saved position and size win over the packed size.
		this.setSavedSize(theParams.getSlDialogSettings());
		
		setVisible(true);
	}
	
	//ActionListener  ( Dialog button  "Search")
	@Override
	public void actionPerformed(ActionEvent ae) {
		// The panel's current values are stored before forwarding, so the search that follows sees
		// them.
		if (ae.getActionCommand().equalsIgnoreCase(BTNTXT_SEARCH)) {
			theParams.getSlStarFinderSettings().setAutoMinBrightnessRatio(rsp.isAutoStarMinBrightness());
			theParams.getSlStarFinderSettings().setMaxBrightnessRatio(rsp.getStarMaxBrightness());
			theParams.getSlStarFinderSettings().setMinBrightnessRatio(rsp.getStarMinBrightness());
			theParams.getSlStarFinderSettings().setRadius(rsp.getRadius());
			theParams.getSlStarFinderSettings().setFwhmLowLimit(rsp.getFWHMLowLimits());
			actionListener.actionPerformed(ae);
		}
	}


	private void buildGUI(ActionListener al) {
		this.setLayout(new BorderLayout(3,3));
		
		JPanel center = new JPanel(new SpringLayout());
		center.add(buildSettingsAndStatsPanel(al));
		// starList is still null here, so the table starts empty.
		starTablePanel = new StarTablePanel(starList);
		center.add(starTablePanel);
		SpringUtilities.makeCompactGrid(center, 1, 2, 3, 3, 9, 7); //rows,cols  initx, inity,xpad,ypad
		add(center,BorderLayout.CENTER);

	}

	private JPanel buildSettingsAndStatsPanel(ActionListener al) {
		JPanel settingsAndStats = new JPanel(new BorderLayout(3,3));
		
		rsp = new RegisterSettingsPanel(false,false);
		rsp.setRadius(theParams.getSlStarFinderSettings().getRadius());
		rsp.setStarMaxBrightness(theParams.getSlStarFinderSettings().getMaxBrightnessRatio());
		rsp.setStarMinBrightness(theParams.getSlStarFinderSettings().getMinBrightnessRatio());
		rsp.setAutoStarMinBrightness(theParams.getSlStarFinderSettings().isAutoMinBrightnessRatio());
		rsp.setFWHMLowLimit(theParams.getSlStarFinderSettings().getFwhmLowLimit());
		settingsAndStats.add(rsp,BorderLayout.NORTH);
		
		JPanel pn = new JPanel();
		JButton but = new JButton(BTNTXT_SEARCH);
		but.addActionListener(this);
		pn.add(but);
		settingsAndStats.add(pn,BorderLayout.CENTER);
		settingsAndStats.add(buildStatsPanel(),BorderLayout.SOUTH);
		// Makes Enter in the dialog trigger Search.
		this.getRootPane().setDefaultButton(but);
		return settingsAndStats;
	}

	private JPanel buildStatsPanel() {
		JPanel jpStats = new JPanel(new SpringLayout());
		//label,ref
		jpStats.add(new JLabel("Number of stars found:"));
		this.jlStarsFound= new JLabel("0");
		jpStats.add(jlStarsFound);
		jpStats.add(new JLabel("Average FWHM:"));
		jlAvgFWHM = new JLabel("NA");
		jpStats.add(jlAvgFWHM);

		// Called only after both labels exist, since updateStats writes to them.
		updateStats();
		SpringUtilities.makeCompactGrid(jpStats, 2, 2, 3, 3, 9, 7); //rows,cols  initx, inity,xpad,ypad
		return jpStats;
	}

	/**
	 * Averages FWHM over the current list; for example, 2.0, 3.0 and 4.0 give 3. It appends the
	 * arcsecond or pixel unit chosen by fwhmArcSec. A null or empty list shows 0 stars and an
	 * average of 0 without dividing by zero.
	 */
	private void updateStats() {
		int starsFound = 0;
		double avgFWHM  = 0d;
		if(starList != null) {
			starsFound = starList.size();
			for(StarListItem sli : starList) {
				avgFWHM = avgFWHM + sli.star.getFwhm();
			}
			if(starsFound > 0)
				avgFWHM = avgFWHM/(double)starList.size();
		}
		
		jlStarsFound.setText(""+starsFound);
		jlAvgFWHM.setText(""+GuiHelper.formatDouble(avgFWHM, "##.##")+(fwhmArcSec?" \"":" pixel"));
		
	}

	/**
	 * Takes a model index, which is the list index; the table panel maps it to the sorted view.
	 */
	public void selectTableRow(int indx) {
		starTablePanel.changeSelection(indx);
	}
	
	public void addTableSelectionListener(TableSelectionListener listener) {
		starTablePanel.addTableSelectionListener(listener);
	}

	@Override
	public void windowOpened(WindowEvent e) {

	}

	@Override
	public void windowClosing(WindowEvent e) {
		// Stores the position and size before closing so the constructor can restore them next
		// time.
		theParams.setSlDialogSettings(this.getCurrentPosSize());
		doClose();
	}

	@Override
	public void windowClosed(WindowEvent e) {

	}

	@Override
	public void windowIconified(WindowEvent e) {

	}

	@Override
	public void windowDeiconified(WindowEvent e) {

	}

	@Override
	public void windowActivated(WindowEvent e) {

	}

	@Override
	public void windowDeactivated(WindowEvent e) {

	}
	
	/**
	 * Replaces the table rows and recomputes the stats. Call setFwhmArcSec first so the average
	 * gets the right unit.
	 */
	public void setStarList(List<StarListItem> starList) {
		this.starList = starList;
		starTablePanel.setTableValues(this.starList);
		updateStats();
	}

	public void setFwhmArcSec(boolean fwhmArcSec) {
		this.fwhmArcSec = fwhmArcSec;
		starTablePanel.setFwhmArcsec(this.fwhmArcSec);
	}

}
