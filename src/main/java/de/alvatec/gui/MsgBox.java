package de.alvatec.gui;

import de.alvatec.gui.util.GuiHelper;
import de.alvatec.gui.util.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

/**
 * Some nice message boxes with 1 to 3 buttons
 * 
 */
public class MsgBox extends JDialog implements ActionListener
{
	// Message Box Types
	public static final int TYPE_OK_ONLY = 1;
	/**
	 * Shows Ok and Cancel.
	 */
	public static final int TYPE_OK_CANCEL = 2;
	/**
	 * Shows Ok, Cancel and a third button.
	 */
	public static final int TYPE_OK_CANCEL_BUTTON = 3;

	// Results
	public static final int RESULT_NO_RESULT = 0; // also RESULT_CLOSE
	public static final int RESULT_OK = 1;
	public static final int RESULT_CANCEL = 2;
	public static final int RESULT_BTN3 = 3;

	// Properties
	private int type = TYPE_OK_ONLY;
	private JButton btnOk;
	private JButton btnCancel;
	private JButton btn3;
	private JLabel lblMsg;
	private String btnOkText;
	private String btnCancelText;
	private String btn3Text;
	/**
	 * Stays RESULT_NO_RESULT if the window is closed without a button or, for a non-modal box,
	 * before any click.
	 */
	private int result;

	/**
	 * Constructor. You may use a pipe character ('|') or more in your message
	 * when you want to create multi line message. Specify your message pattern
	 * like this: message="line1|line2|last line"
	 * 
	 * @param owner
	 * @param title
	 * @param message
	 * @param modal
	 * @throws HeadlessException
	 */
	public MsgBox(Frame owner, String title, String message, boolean modal)
			throws HeadlessException
	{
		super(owner, title, modal);

		// init resets the button texts to "Ok" and "Cancel"; constructors that take custom texts
		// must assign them after init, or the defaults win.
		init(owner);
		buildGui(message);

		pack();
		// Blocks here only when modal; a non-modal box returns at once and getResult is
		// RESULT_NO_RESULT until a button is pressed.
		setVisible(true);
	}

	public MsgBox(JDialog dialog, String title, String message, boolean modal)
			throws HeadlessException
	{
		super(dialog, title, modal);

		init(dialog);
		buildGui(message);

		pack();
		setVisible(true);
	}

	/**
	 * Constructor. You may use a pipe character ('|') or more in your message
	 * when you want to create multi line message. Specify your message pattern
	 * like this: message="line1|line2|last line"
	 * 
	 * @param owner
	 * @param title
	 * @param message
	 * @param btnOkText
	 * @param btnCancelText
	 * @param modal
	 */
	public MsgBox(Frame owner, String title, String message, String btnOkText,
			String btnCancelText, boolean modal)
	{
		super(owner, title, modal);

		init(owner);
		type = TYPE_OK_CANCEL;
		this.btnCancelText = btnCancelText;
		this.btnOkText = btnOkText;
		buildGui(message);

		pack();
		setVisible(true);
	}

	public MsgBox(JDialog dialog, String title, String message,
			String btnOkText, String btnCancelText, boolean modal)
	{
		super(dialog, title, modal);

		init(dialog);
		type = TYPE_OK_CANCEL;
		this.btnCancelText = btnCancelText;
		this.btnOkText = btnOkText;
		buildGui(message);

		pack();
		setVisible(true);
	}

	/**
	 * Constructor. You may use a pipe character ('|') or more in your message
	 * when you want to create multi line message. Specify your message pattern
	 * like this: message="line1|line2|last line"
	 * 
	 * @param owner
	 * @param title
	 * @param message
	 * @param btnOkText
	 * @param btnCancelText
	 * @param modal
	 */
	public MsgBox(Frame owner, String title, String message, String btnOkText,
			String btnCancelText, String btn3Text, boolean modal)
	{
		super(owner, title, modal);

		init(owner);
		type = TYPE_OK_CANCEL_BUTTON;
		this.btnCancelText = btnCancelText;
		this.btnOkText = btnOkText;
		this.btn3Text = btn3Text;
		buildGui(message);

		pack();
		setVisible(true);
	}

	private void init(Window parent)
	{
		JDialog.setDefaultLookAndFeelDecorated(true);
		Point p = GuiHelper.getFrameCenter(parent);
		// Clamps the corner to the screen's top-left; for a centre at (100, 400), x = 0 and y =
		// 325. pack() later replaces the 600x300 size.
		int x = p.x - 250 < 0 ? 0 : p.x - 250;
		int y = p.y - 75 < 0 ? 0 : p.y - 75;
		setBounds(x, y, 600, 300);
		setLocation(x, y);

		btnOkText = "Ok";
		btnCancelText = "Cancel";
		result = RESULT_NO_RESULT;
	}

	private void buildGui(String message)
	{
		// create components
		btnOk = new JButton(btnOkText);

		int x = 0;
		JPanel panelMessage = new JPanel();
		JPanel panelEast = new JPanel();
		JPanel panelWest = new JPanel();

		panelEast.add(new JLabel(" "));
		panelWest.add(new JLabel(" "));

		JPanel panelButtons = new JPanel();
		panelMessage.setLayout(new SpringLayout());

		// create label with message
		StringTokenizer st = new StringTokenizer(message, "|");
		// StringTokenizer skips empty tokens, so "a||b" gives two lines and an empty message gives
		// zero rows.
		while (st.hasMoreTokens())
		{
			lblMsg = new JLabel(st.nextToken());

			lblMsg.setHorizontalAlignment(SwingConstants.CENTER);
			panelMessage.add(lblMsg);
			x++;
		}
		SpringUtilities.makeCompactGrid(panelMessage, x, 1, // nRows, nCols
				3, 3, // initX, initY
				9, 7); // xPad, yPad

		// add components to panels:
		panelButtons.add(btnOk);

		// Cancel exists only for the two- and three-button types; btnCancel stays null for
		// TYPE_OK_ONLY.
		if (type == TYPE_OK_CANCEL || type == TYPE_OK_CANCEL_BUTTON)
		{
			btnCancel = new JButton(btnCancelText);
			panelButtons.add(btnCancel);
			btnCancel.addActionListener(this);
		}

		if (type == TYPE_OK_CANCEL_BUTTON)
		{
			btn3 = new JButton(btn3Text);
			panelButtons.add(btn3);
			btn3.addActionListener(this);
		}

		// add panels
		getContentPane().add(panelMessage, BorderLayout.CENTER);
		getContentPane().add(panelButtons, BorderLayout.SOUTH);
		getContentPane().add(panelEast, BorderLayout.EAST);
		getContentPane().add(panelWest, BorderLayout.WEST);

		// add actionlisteners
		btnOk.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		// Matching is by button text ignoring case, and every test runs, so if texts coincide the
		// last match wins: Ok and Cancel both labelled "Yes" yield RESULT_CANCEL. btn3Text is null
		// for fewer than three buttons, which equalsIgnoreCase never matches.
		if (ae.getActionCommand().equalsIgnoreCase(btnOkText))
		{
			result = RESULT_OK;
		}

		if (ae.getActionCommand().equalsIgnoreCase(btnCancelText))
		{
			result = RESULT_CANCEL;
		}

		if (ae.getActionCommand().equalsIgnoreCase(btn3Text))
		{
			result = RESULT_BTN3;
		}

		// Any button closes the box.
		setVisible(false);
		dispose();
	}

	public int getResult()
	{
		return result;
	}

	public void setResult(int result)
	{
		this.result = result;
	}
}
