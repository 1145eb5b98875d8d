/*
 * Non-modal "Remove Gradient" dialog that collects the parameters for building and subtracting a
 * background gradient: the number of samples, the blur radius, and a background level in auto or
 * manual mode. The caller supplies one ActionListener, which receives the Generate, Execute and
 * Exit clicks and then reads the choices through the int getters. The dialog handles Exit itself
 * by closing. It also handles the two radio buttons, which switch the level field on or off. The
 * constructor must store the listener before initGUI, because initGUI attaches it to the buttons.
 */
package de.alvatec.gui;

import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.util.SLogger;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

/**
 * Dialog fuer Gradient-Erzeugung und -Abzug
 *
 */
public class GradientDialog extends RentebexBaseDialog implements ActionListener
{
	private static final long serialVersionUID = -8531722785904083208L;
	public static final String BTNTXT_AUTO = "auto";
	public static final String BTNTXT_MANUAL = "manual";
	public static final String BTNTXT_EXIT = "Exit";
	public static final String BTNTXT_GENERATE = "Generate";
	public static final String BTNTXT_EXECUTE = "Execute";

	private	JButton 	jbCancel;
	private JButton 	jbExecute;
	private JButton 	jbGenerate;
	private JTextField 	jtfBGLevel;
	private JRadioButton jrbBGManual;	//auto/manual
	private JRadioButton jrbBGAuto;
	private ButtonGroup buttonGroupBackGrnd;
	private JLabel 		jlBackground;
	private JLabel 		jlNumSamples;

	private JComboBox 	jcbNumSamples;
	private JComboBox 	jcbBlurRadius;

	/**
	 * This is the caller's listener; it is attached to the Generate, Execute and Exit buttons.
	 */
	private ActionListener generateListener;

	/**
	 * Konstruktor
	 * @param owner
	 */

	public GradientDialog(Frame owner, ActionListener generateListener)
	{
		super(owner, "Remove Gradient", false);
		// This must come before initGUI; a null listener would be ignored by addActionListener,
		// and the caller would then get no button events.
		this.generateListener = generateListener;

		init(owner);
		initGUI();
	}

	public int getNumXProbes()
	{
		// The combo holds only digit strings, so the parse succeeds; the default "31" yields 31.
		return Integer.parseInt((String)jcbNumSamples.getSelectedItem());
	}

	public int getBlurRadius()
	{
		return Integer.parseInt((String)jcbBlurRadius.getSelectedItem());
	}

	public boolean isBgdManual()
	{
		return jrbBGManual.isSelected();
	}

	public int getBgdLevel()
	{
		// The field takes free text, so non-numeric input throws NumberFormatException here; it
		// starts as "0".
		return Integer.parseInt(jtfBGLevel.getText());
	}

	/**
	 * The buttons set no explicit action command, so each command is the button text; it is
	 * compared ignoring case, and the checks are independent.
	 */
	public void actionPerformed(ActionEvent arg0)
	{
		if (arg0.getActionCommand().equalsIgnoreCase(BTNTXT_GENERATE))
		{
			// do generate; use generate-receiver
		}
		if (arg0.getActionCommand().equalsIgnoreCase(BTNTXT_EXIT))
		{
			SLogger.log("Exit gedrueckt!");
			doClose();
		}
		if (arg0.getActionCommand().equalsIgnoreCase(BTNTXT_AUTO))
		{
			// The level field is editable only while manual is selected.
			jtfBGLevel.setEnabled(false);
		}
		if (arg0.getActionCommand().equalsIgnoreCase(BTNTXT_MANUAL))
		{
			jtfBGLevel.setEnabled(true);
		}
	}

	private void initGUI()
	{
		try
		{
			BorderLayout thisLayout = new BorderLayout();
			this.getContentPane().setLayout(thisLayout);
			{
				JPanel titel = new JPanel();
				titel.add(new JLabel(" "));
			}

			{
				JPanel controls = new JPanel();
				new JPanel().add(new JLabel(" "));

				{
					new JPanel().add(new JLabel(" "));
					{
						JPanel speed = new JPanel();
						// SpringLayout is filled row by row into 3 columns, and blank labels fill
						// the unused cells.
						speed.setLayout(new SpringLayout());
						{
							jlNumSamples = new JLabel();
							jlNumSamples.setText("Number samples");
							speed.add(jlNumSamples);
						}
						{
							jcbNumSamples = new JComboBox();
							jcbNumSamples.addItem("5");
							jcbNumSamples.addItem("11");
							jcbNumSamples.addItem("21");
							jcbNumSamples.addItem("31");
							jcbNumSamples.addItem("51");
							jcbNumSamples.addItem("75");
							jcbNumSamples.addItem("101");
							// "31" is preselected, so getNumXProbes returns 31 until the user
							// changes it.
							jcbNumSamples.setSelectedItem("31");
							speed.add(jcbNumSamples);
						}
						{
							speed.add(new JLabel(" "));
							speed.add(new JLabel("Blur radius"));
						}
						{
							jcbBlurRadius = new JComboBox();
							jcbBlurRadius.addItem("10");
							jcbBlurRadius.addItem("20");
							jcbBlurRadius.addItem("30");
							jcbBlurRadius.addItem("40");
							jcbBlurRadius.addItem("50");
							jcbBlurRadius.addItem("60");
							jcbBlurRadius.addItem("70");
							jcbBlurRadius.addItem("80");
							jcbBlurRadius.addItem("90");
							jcbBlurRadius.addItem("100");
							jcbBlurRadius.setSelectedItem("50");
							speed.add(jcbBlurRadius);
						}				speed.add(new JLabel(" "));
						{
							this.jlBackground = new JLabel("Background");
							speed.add(jlBackground);
						}
						{
							buttonGroupBackGrnd = new ButtonGroup();
							jrbBGAuto = new JRadioButton(BTNTXT_AUTO);
							speed.add(jrbBGAuto);
						}
						speed.add(new JLabel(" "));
						speed.add(new JLabel(" "));
						{
							jrbBGManual = new JRadioButton(BTNTXT_MANUAL);
							speed.add(jrbBGManual);
						}
						// The group makes auto and manual mutually exclusive.
						buttonGroupBackGrnd.add(jrbBGAuto);
						buttonGroupBackGrnd.add(jrbBGManual);
						jrbBGAuto.addActionListener(this);
						jrbBGManual.addActionListener(this);
						// Auto is preselected to match the level field, which starts disabled.
						jrbBGAuto.setSelected(true);
						jtfBGLevel = new JTextField();
						jtfBGLevel.setColumns(5);
						jtfBGLevel.setText("0");
						jtfBGLevel.setEnabled(false);
						speed.add(jtfBGLevel);

						{
							jbGenerate = new JButton();
							jbGenerate.setText(BTNTXT_GENERATE);
							jbGenerate.addActionListener(generateListener);
							speed.add(jbGenerate);
						}

						speed.add(new JLabel(""));		//zum Ausgleich des Grids
						speed.add(new JLabel(""));

						// The 15 components added form 5 rows of 3: samples label, combo, blank;
						// "Blur radius", combo, blank; "Background", auto, blank; blank, manual,
						// level field; Generate, blank, blank.
						SpringUtilities.makeCompactGrid(speed,
									    5, 3,						//5x3
									    3, 3,      	//initX, initY
									    9, 7);       //xPad, yPad

						this.getContentPane().add(speed, BorderLayout.CENTER);
					}

				}
				{
					jbExecute = new JButton();
					controls.add(jbExecute);
					jbExecute.setText(BTNTXT_EXECUTE);
					// Execute and Exit notify both this dialog and the caller's listener, so the
					// caller sees them too.
					jbExecute.addActionListener(this);
					jbExecute.addActionListener(this.generateListener);
				}
				{
					jbCancel = new JButton();
					controls.add(jbCancel);
					jbCancel.setText(BTNTXT_EXIT);
					jbCancel.addActionListener(this);
					jbCancel.addActionListener(this.generateListener);
				}
				getContentPane().add(controls, BorderLayout.SOUTH);
			}

			// pack sizes the dialog to the preferred sizes of the grid and the button row before
			// it is shown.
			this.pack();
			this.setVisible(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
