package de.alvatec.chnlmult.gui;

import de.alvatec.bild.Bild;
import de.alvatec.chnlmult.ChnlMultThreadRunner;
import de.alvatec.gui.ImageFrame;
import de.alvatec.gui.MsgBox;
import de.alvatec.gui.util.GuiHelper;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameEvent;

/**
 * Modal dialog that reads one factor per colour channel, applies them to the frame's image and
 * records whether it was left with Ok.
 */
public class MultChannelsDialog extends JDialog implements ActionListener{

	private static final long serialVersionUID = -8623019151666170363L;

	protected MultiplyChannelsPanel mcp;
	
	protected JButton btnPreview;
	
	protected Bild tmpBild;
	
	protected Bild originalBild;
	
	protected ImageFrame theFrame;
	
	private boolean okPressed;
	
	protected boolean previewPressed=false;
	
	double fktRed;
	double fktGreen;
	double fktBlue;
	
	/**
	 constructor 
	 */
	public MultChannelsDialog(Frame mf, Bild bild, ImageFrame ic, boolean grey)
	{
		super(mf,"Multiply Channels",true);
		// These static switches affect only dialogs and frames created afterwards, across the
		// whole application.
		JDialog.setDefaultLookAndFeelDecorated(true);
		JFrame.setDefaultLookAndFeelDecorated(true);
		Point mp=GuiHelper.getFrameCenter(mf);
		// The position is computed for a 300 by 300 box around the owner's centre; pack() below
		// keeps this corner and replaces the size.
		setBounds(mp.x-150,mp.y-150,300,300);
		JPanel p1=new JPanel();
		mcp=new MultiplyChannelsPanel(grey);
		p1.add(mcp);
		
		JPanel p2=new JPanel();
		JButton btnOk=new JButton("Ok");
		JButton btnCancel=new JButton("Cancel");
		p2.add(btnOk);
		p2.add(btnCancel);
		
		JPanel p3=new JPanel();
		btnPreview=new JButton("Preview");
		p3.add(btnPreview);
		
		getContentPane().add(p1,BorderLayout.CENTER);
		getContentPane().add(p2,BorderLayout.SOUTH);
		getContentPane().add(p3,BorderLayout.NORTH);
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		btnPreview.addActionListener(this);

		// Start at 1, matching the panel's initial text fields.
		fktBlue=1;
		fktGreen=1;
		fktRed=1;
		
		pack();
		this.originalBild=bild;
		// the bild with that we work
		this.tmpBild=ic.getTheBild();
		
		this.theFrame=ic;
		
		// The dialog is modal, so this call blocks until Ok or Cancel disposes it; every field the
		// handlers use must be set before it.
		setVisible(true);
	}
	
	  /**
	   * Constructs a new dialog that is initially invisible.
	   *
	   * @param owner
	   *         the <code>Dialog</code> from which the dialog is displayed
	   * 
	   * @param title
	   *         the <code>String</code> to display in the dialog's
	   *         title bar
	   * 
	   * @param modal
	   *         specifies whether dialog blocks user input to other top-level
	   *         windows when shown. <code>true</code> - the dialog is
	   *         modal, <code>false</code> - the dialog is modeless.
	   * 
	   * @throws HeadlessException
	   *         if <code>GraphicsEnvironment.isHeadless</code> returns
	   *         <code>true</code>
	   * 
	   * @see java.awt.GraphicsEnvironment#isHeadless
	   * @see Dialog#setModal
	   * 
	   */
	  public MultChannelsDialog(Dialog owner, 
	                  String title, 
	                  boolean modal) 
	  {
	      	super(owner,title,modal);
	  }

	  /**
	   * Constructs a new dialog that is initially invisible.
	   *
	   * @param owner
	   *         the <code>Window</code> from which the dialog is
	   *         displayed
	   * 
	   * @param title
	   *         the <code>String</code> to display in the dialog's
	   *         title bar
	   * 
	   * @param modalityType
	   *         specifies whether and how the dialog blocks user input
	   *         to other windows when shown.
	   * 
	   * @throws HeadlessException
	   *         if <code>GraphicsEnvironment.isHeadless</code> returns
	   *         <code>true</code>
	   * 
	   * @see java.awt.GraphicsEnvironment#isHeadless
	   * @see Dialog#setModal
	   * 
	   */
	  public MultChannelsDialog(Window owner, 
	                  String title, 
	                  Dialog.ModalityType modalityType) 
	  {
		  super(owner,title,modalityType);
	  }
	
	public void actionPerformed(ActionEvent aev) 
	{
		// A button's action command defaults to its label, so these strings must match the button
		// texts.
		if (aev.getActionCommand().equalsIgnoreCase("Ok"))
		{
			okPressed=true;
			// Ok computes the image from the current fields, also after a preview; previewPressed
			// then tells whether that worked.
			previewPressed=false;
			preview_Action();
			if (!previewPressed) {
				okPressed=false;
				return;
			}
			setVisible(false);
			dispose();
		}
		if (aev.getActionCommand().equalsIgnoreCase("Preview"))
		{
			preview_Action();
		}
		if (aev.getActionCommand().equalsIgnoreCase("Cancel"))
		{
			okPressed=false;
			setVisible(false);
			dispose();
		}

	}
	
	/**
	 * Parses all three fields first; one unparsable field shows a message, leaves the image
	 * untouched and keeps previewPressed as it was. In grey mode the hidden green and blue fields
	 * still hold 1.0 and parse.
	 */
	protected void preview_Action()
	 {
		 try {
			 fktRed=Double.parseDouble(mcp.getTfRed().getText());
			 fktGreen=Double.parseDouble(mcp.getTfGreen().getText());
			 fktBlue=Double.parseDouble(mcp.getTfBlue().getText());
			 mcp.updateSlidersFromTextFields();
			 new ChnlMultThreadRunner(originalBild,tmpBild,fktRed,fktGreen,fktBlue);
			 theFrame.refreshImage();
			 previewPressed=true;
		 }
		 catch (NumberFormatException nfe) {
			 new MsgBox(this,"Invalid input", 
			 "Invalid input! Please check the number format." ,true);
		 }
	 }
		
	public void internalFrameClosed(InternalFrameEvent e) {
	}
	public void internalFrameClosing(InternalFrameEvent e) {
		JInternalFrame ji=e.getInternalFrame();
		String s=ji.getName();
	}
	public void internalFrameOpened(InternalFrameEvent e) {
		JInternalFrame ji=e.getInternalFrame();
		String s=ji.getName();
	}
	public void internalFrameDeactivated(InternalFrameEvent e) {
	}
	public void internalFrameDeiconified(InternalFrameEvent e) {
		JInternalFrame ji=e.getInternalFrame();
		String s=ji.getName();
	}
	public void internalFrameIconified(InternalFrameEvent e) {
	}
	public void internalFrameActivated(InternalFrameEvent e) {
		JInternalFrame ji=e.getInternalFrame();
		String s=ji.getName();
	}

	/**
	 * True only after Ok; stays false after Cancel or closing the window.
	 */
	public boolean getOkPressed() {
		return okPressed;
	}

	
}
