/*
 * Shows an 18×18 window of the image around a centre pixel in two linked tables, one with
 * screen-stretched colours and one with numeric values, and lets the user edit those pixels. Edits
 * from the value table, the L/R/G/B text fields and paint mode all go into dataBuffer and set
 * changesMade; only applyChanges (Apply or OK) copies the buffer into the image. Navigation shifts
 * centerPos by one pixel, recomputes topLeft clamped to the image and reloads the buffer, after
 * asking whether unapplied edits may be dropped. The ignoreNextTableEvent flag, and detaching the
 * model listener around reloads, keep the code's own table writes from being handled as user
 * edits.
 */
package de.alvatec.gui;

import de.alvatec.base.ImageDisplay;
import de.alvatec.base.RGBVal;
import de.alvatec.bild.Bild;
import de.alvatec.bild.BildHelper;
import de.alvatec.bild.BildType;
import de.alvatec.gui.panel.NavigationButtonPanel;
import de.alvatec.gui.panel.PixelPanel;
import de.alvatec.gui.panel.PixelValuePanel;
import de.alvatec.gui.table.TableSelectionEvent;
import de.alvatec.gui.table.TableSelectionListener;
import de.alvatec.gui.table.TableSelectionSynchronizer;
import de.alvatec.gui.util.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Listens to its own buttons and text fields, to selection changes in both tables and to edits in
 * the value table's model.
 */
public class EditPixelDialog extends RentebexBaseDialog implements ActionListener, TableSelectionListener, TableModelListener{
	private static final long serialVersionUID = 1761915116244255512L;

	public static final String BTNTXT_PAINT_ON = "Paint is ON ";
    public static final String BTNTXT_PAINT_OFF = "Paint is OFF";
    public static final String BTNTXT_APPLY = "Apply changes";
    /**
     * Edge length of the shown square; updateTopLeft subtracts 9 from the centre, so the centre
     * sits in cell 9 of 0..17 unless clamped at a border.
     */
    public static final int TABLE_SIZE = 18; 
    
    //Buffer for the displayed pixel data
    private int[][][] dataBuffer;
    
    private PixelValuePanel pixelValuePanel;
    private PixelPanel pixelPanel;
    private NavigationButtonPanel navigationButtonPanel;
    private JTextField tfLum, tfRed, tfGreen, tfBlue; 
    private JLabel jlXYpos;
    private JButton paintButton;
    /**
     * tssPV mirrors the selection from the colour table to the value table, tssVP the other way.
     */
    private TableSelectionSynchronizer tssPV, tssVP;
    
    /**
     * Set true only by the OK command and false by Cancel; the shown code sets it nowhere else.
     */
    private boolean okPressed;
    private ImageDisplay imgDisplay;
    /**
     * Reread in initValues so the buffer is loaded from the image the frame currently holds.
     */
    private Bild theBild;
    private Frame owner;
    private ImageFrame imageFrame;
    
    //Center, upper left corner of displayed area and last selected cell
    private Dimension centerPos, topLeft, lastSelectedPos;    
    /**
     * ignoreNextTableEvent is raised by setValToTables and consumed by the next tableChanged call;
     * changesMade tells applyChanges and checkDiscardChanges whether the buffer holds unapplied
     * edits.
     */
    private boolean paintMode, changesMade, ignoreNextTableEvent;
    
    private int minValAllowed, maxValAllowed;
    
    /**
     * Constructor
     * @param imgDisplay
     * @param imageFrame
     * @param centerPos
     */
    public EditPixelDialog(ImageDisplay imgDisplay, ImageFrame imageFrame, Dimension centerPos){
        super(imgDisplay.getFrame(), "Edit pixel", true);
        this.imgDisplay = imgDisplay;
        this.owner = this.imgDisplay.getFrame();
        this.imageFrame = imageFrame;
        this.theBild = this.imageFrame.getTheBild();
        
        this.minValAllowed = 0;
        this.maxValAllowed = Bild.PIX_MAX_VAL_16_BIT;
        // Inclusive range for typed values: 0 up to the 8-bit maximum for images with fewer than
        // 16 bits per sample, otherwise the 16-bit maximum.
        if (theBild.getBitsPerSamp() < 16){
            this.maxValAllowed = Bild.PIX_MAX_VAL_8_BIT;
        }
        
        // The caller's Dimension is kept as is, so clamping in updateTopLeft and the move methods
        // change that same object.
        this.centerPos = centerPos;
        this.topLeft = new Dimension();
        this.paintMode = false;
        this.changesMade = false;
        this.ignoreNextTableEvent = false;
        
        init(owner);
        // buildGUI reads centerPos (position label) and maxValAllowed (value panel), so both are
        // set first; the buffer must exist before initValues fills it.
        buildGUI();
        dataBuffer = new int[TABLE_SIZE][TABLE_SIZE][3];
        initValues();
        
        lastSelectedPos = new Dimension(0,0);
        
        // Registered only after initValues has filled the tables, as the move methods also detach
        // it around initValues, so the initial fill is not handled by tableChanged as an edit.
        pixelValuePanel.getValueTable().getModel().addTableModelListener(this);
        
        pack();
        setVisible(true);
    }


    /**
     * Init values in the tables and data buffer.
     */
    private void initValues(){
    	//Reset selection
    	pixelPanel.changeSelection(-1,-1);
    	
    	// Reread so the buffer mirrors the image the frame holds now.
    	theBild = imageFrame.getTheBild();
    	
    	// Clamps centerPos so the whole window lies inside the image, and sets the navigation
    	// buttons to match.
    	updateTopLeft(centerPos);
    	
    	// Three-channel types show all channels in the colour table; any other type is shown as
    	// grey from channel 0.
    	if (theBild.getType() == BildType.TYPE_TIFF_RGB || theBild.getType() == BildType.TYPE_FITS_RGB || theBild.getType() == BildType.TYPE_RAW){
            //RGB image
            for (int y=0; y<TABLE_SIZE; y++){
                int ya = topLeft.height + y;
                for (int x=0; x<TABLE_SIZE; x++){
                    int xa = topLeft.width + x;
                    // The buffer is indexed [column][row] while the tables take (row, column);
                    // each entry is the array getData returns for that image pixel.
                    dataBuffer [x][y] = theBild.getData(xa, ya);
                    setRGBValToTables(x, y, dataBuffer[x][y]);
                }
            }
        } else {
            //B/W image
            for (int y=0; y<TABLE_SIZE; y++){
                int ya = topLeft.height + y;
                for (int x=0; x<TABLE_SIZE; x++){
                    int xa = topLeft.width + x;
                    dataBuffer [x][y] = theBild.getData(xa, ya);
                    setBWValToTables(x, y, dataBuffer[x][y]);
                }
            }   
        }
    	
    	// The buffer now matches the image, so any earlier unapplied edits are dropped.
    	changesMade = false;
    	pixelPanel.refresh();
        pixelValuePanel.refresh();
    }
    
    
    /**
     * Sets a rgb pixel value to the tables
     * @param col
     * @param row
     * @param val
     */
    private void setRGBValToTables(int col, int row, int[] val){
    	// Each channel is mapped to a screen value using the frame's current black and white
    	// points and the image's bit depth.
    	int scrValue = BildHelper.calcScreenStretchedValue(imageFrame.getStretchInfo().getBlackPt(), 
        		imageFrame.getStretchInfo().getWhitePt(), val[0], imageFrame.getTheBild().getBitsPerSamp());
    	int scrValueG = BildHelper.calcScreenStretchedValue(imageFrame.getStretchInfo().getBlackPt(), 
        		imageFrame.getStretchInfo().getWhitePt(), val[1], imageFrame.getTheBild().getBitsPerSamp());
    	int scrValueB = BildHelper.calcScreenStretchedValue(imageFrame.getStretchInfo().getBlackPt(), 
        		imageFrame.getStretchInfo().getWhitePt(), val[2], imageFrame.getTheBild().getBitsPerSamp());
    	
		RGBVal rgb = new RGBVal(scrValue, scrValueG, scrValueB);	

        pixelPanel.setValueAt(rgb, row, col);
        // The value table gets the brightness over all samples, truncated by the int cast, whereas
        // the L text field rounds the same value.
        pixelValuePanel.setValueAt((int)BildHelper.calcBrightnes(val, theBild.getSampPerPix()), row, col);
    }
    
    
    /**
     * Sets a b/w pixel value to the tables
     * @param col
     * @param row
     * @param val
     */
    private void setBWValToTables(int col, int row, int[] val){
    	int scrValue = BildHelper.calcScreenStretchedValue(imageFrame.getStretchInfo().getBlackPt(), 
        		imageFrame.getStretchInfo().getWhitePt(), val[0], imageFrame.getTheBild().getBitsPerSamp());
        // The stretched value of channel 0 is used for all three colour components.
        RGBVal rgb = new RGBVal(scrValue, scrValue, scrValue);

        pixelPanel.setValueAt(rgb, row, col);
        // The value table shows the raw, unstretched sample.
        pixelValuePanel.setValueAt(val[0], row, col);
    }
    
    
    /**
     * Calculates position top left
     * @param pos
     */
    private void updateTopLeft(Dimension pos){
    	// Puts the centre 9 cells from the top-left corner, then moves the centre wherever the
    	// window would leave the image. Example: centre height 3 gives topLeft.height -6, so
    	// pos.height becomes 9 and topLeft.height 0.
    	int px = pos.width;
    	int py = pos.height;
    	
    	topLeft.height = py - 9;
        topLeft.width = px - 9;
        
        if (topLeft.height < 0){
        	pos.height = pos.height - topLeft.height;
        	topLeft.height = 0;
        }
        
        if (topLeft.width < 0){
        	pos.width = pos.width - topLeft.width;
        	topLeft.width = 0;
        }
        
        // Past the bottom edge the centre moves up one pixel and the whole calculation repeats
        // until the window fits: with image length 100 and centre 95, the centre steps down to 91,
        // giving topLeft 82 and a bottom edge of 100.
        if (topLeft.height + TABLE_SIZE > theBild.getLen()){
        	pos.height = pos.height - 1;
        	this.updateTopLeft(pos);
        }

        // The same one-pixel stepping is applied at the right edge.
        if (topLeft.width + TABLE_SIZE > theBild.getWidth()){
        	pos.width = pos.width - 1;
        	this.updateTopLeft(pos);
        }
        
        checkNavigationButtons();
    }
    
    
    /**
     * Each arrow is enabled only while the window can still move in that direction; because the
     * tests use >=, down and right are disabled once the window reaches the last row or column.
     */
    protected void checkNavigationButtons() {
    	//Deactivate nav buttons if we are at the border of the image
        if (topLeft.height <= 0){
            navigationButtonPanel.setUpEnabled(false);
        } else {
            navigationButtonPanel.setUpEnabled(true);
        }
        if (topLeft.width <= 0){
            navigationButtonPanel.setLeftEnabled(false);
        } else {
            navigationButtonPanel.setLeftEnabled(true);
        }
        if (topLeft.height + TABLE_SIZE >= theBild.getLen()){
            navigationButtonPanel.setDownEnabled(false);
        } else {
            navigationButtonPanel.setDownEnabled(true);
        }
        if (topLeft.width + TABLE_SIZE >= theBild.getWidth()){
            navigationButtonPanel.setRightEnabled(false);
        } else {
            navigationButtonPanel.setRightEnabled(true);
        }
    }

    
    /**
     * Applies changes made in the table to the image.
     */
    private void applyChanges(){
    	// Paint mode is switched off even when there is nothing to apply.
    	switchPaintModeOn(false);
    	
    	if (changesMade){
    		int offsetX = topLeft.width;
            int offsetY = topLeft.height;
            int i=0;
            int k=0;
            
            // x runs over image columns with i as the buffer column, and y over rows with k as the
            // buffer row, so buffer cell [i][k] is written to (offsetX+i, offsetY+k).
            for (int x=offsetX; x < offsetX + TABLE_SIZE; x++){                
                for (int y=offsetY; y < offsetY + TABLE_SIZE; y++){
                    theBild.setData(x, y, dataBuffer[i][k]);
                    k++;
                }
                k=0;
                i++;
            }
    		
            // Marks the image dirty and redraws it, so the written pixels show in the frame.
            this.theBild.setChangedSinceSave(true);
            this.imageFrame.refreshImage();
            
            changesMade = false;
    	}
    }

    
    /**
     *  calls the appropriate fcts according to the pressed button
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equalsIgnoreCase("OK")){
            okPressed = true;
            // OK writes the edits back before the dialog is hidden and disposed.
            applyChanges();
            setVisible(false);
            dispose();
        } else if (event.getActionCommand().equalsIgnoreCase("Cancel")){
            okPressed = false;
            doClose();
        } else if (event.getActionCommand().equalsIgnoreCase(BTNTXT_PAINT_ON)){
            switchPaintModeOn(false);
        } else if (event.getActionCommand().equalsIgnoreCase(BTNTXT_PAINT_OFF)){
            switchPaintModeOn(true);
        } else if (event.getActionCommand().equalsIgnoreCase(BTNTXT_APPLY)){
            applyChanges();
        } else if (event.getActionCommand().equalsIgnoreCase("up")){
            // Each move first asks about unapplied edits; if the user declines, the view stays
            // where it is.
            if(checkDiscardChanges())
                moveUp();
        } else if (event.getActionCommand().equalsIgnoreCase("down")){
            if (checkDiscardChanges())
                moveDown();
        } else if (event.getActionCommand().equalsIgnoreCase("left")){
            if (checkDiscardChanges())
                moveLeft();
        } else if (event.getActionCommand().equalsIgnoreCase("right")){
            if (checkDiscardChanges())
                moveRight();
        }
        
        //Process input in textfields
        else{
            // Any other command is taken as Enter in one of the text fields, whose action command
            // is the typed text.
            try {
            //luminance
            if (event.getSource().equals(tfLum)){
                int[] rgbVals = new int [3];
                // Luminance input sets all three channels to the same value.
                rgbVals[0] = (new Integer(event.getActionCommand())).intValue();

                rgbVals[1] = rgbVals[0];
                rgbVals[2] = rgbVals[0];
                                
                updateAfterTextfieldChange(rgbVals);
            }
            if (event.getSource().equals(tfRed)){
                int[] rgbVals = new int [3];
                rgbVals[0] = (new Integer(event.getActionCommand())).intValue();
                // A single-channel field keeps the other two channels of the last selected cell
                // from the buffer.
                rgbVals[1] = dataBuffer[lastSelectedPos.width][lastSelectedPos.height][1];
                rgbVals[2] = dataBuffer[lastSelectedPos.width][lastSelectedPos.height][2];
                
                updateAfterTextfieldChange(rgbVals);
            }
            if (event.getSource().equals(tfGreen)){
                int[] rgbVals = new int [3];
                rgbVals[0] = dataBuffer[lastSelectedPos.width][lastSelectedPos.height][0];
                rgbVals[1] = (new Integer(event.getActionCommand())).intValue();
                rgbVals[2] = dataBuffer[lastSelectedPos.width][lastSelectedPos.height][2];
                
                updateAfterTextfieldChange(rgbVals);
            }
            if (event.getSource().equals(tfBlue)){
                int[] rgbVals = new int [3];
                rgbVals[0] = dataBuffer[lastSelectedPos.width][lastSelectedPos.height][0];
                rgbVals[1] = dataBuffer[lastSelectedPos.width][lastSelectedPos.height][1];
                rgbVals[2] = (new Integer(event.getActionCommand())).intValue();
                
                updateAfterTextfieldChange(rgbVals);
            }
            } catch (NumberFormatException e) {
                //Not a number: show current values to user again
                refreshTextFields(lastSelectedPos.width, lastSelectedPos.height);
            }
        }
    }
    
    
    
    /**
     * Returns true if the value is within allowed value range of the current bild type
     * @param val
     * @return
     */
    private boolean isValInRange(int val){
    	// Both bounds are inclusive.
    	return (val >= minValAllowed && val <= maxValAllowed);
    }
    
    
    /**
     * Switch the paint mode on or off
     * @param bOn
     */
    private void switchPaintModeOn(boolean bOn){
        // The label always shows the current state, and actionPerformed uses that label as the
        // command.
        if (bOn){
            paintMode = true;
            paintButton.setText(BTNTXT_PAINT_ON);
        } else {
            paintMode = false;
            paintButton.setText(BTNTXT_PAINT_OFF);
        }
    }
    
    
    /**
     * Asks if changes should be discarded and returns true if
     * the changes can be discarded.
     * @return can be discarded
     */
    private boolean checkDiscardChanges(){
        // No question is asked when there are no unapplied edits; any answer other than cancel
        // lets the caller reload the buffer, which drops the edits.
        boolean ret = true;
        
        if(changesMade){
            MsgBox msgBox = new MsgBox(this, "Changes not applied",
                                       "Do you want to discard the changes made?", "Yes", "No", true);
            //2: answer "No"
            if (msgBox.getResult() == MsgBox.RESULT_CANCEL){
                ret = false;
            }
        }
        
        return ret;
    }
    
    
    /**
     * Validates the new values from a textfield and writes them to the buffer and tables
     * @param rgbVals
     */
    private void updateAfterTextfieldChange(int[] rgbVals){
        // All three channels must be in range, so a single bad value rejects the whole input. On
        // success the slot gets the new array instead of being written in place, because paint
        // mode can make several cells share one array. The text fields are refreshed either way,
        // so rejected input is replaced by the stored values.
        boolean ok = true;
                                
        for(int i=0; i < rgbVals.length; i++){
            if (!isValInRange(rgbVals[i])){
                ok = false;
            }
        }
        
        if (ok){
            dataBuffer[lastSelectedPos.width][lastSelectedPos.height] = rgbVals;
            setValToTables(lastSelectedPos.width, lastSelectedPos.height, rgbVals);
        }
        
        //Show current values to user
        refreshTextFields(lastSelectedPos.width, lastSelectedPos.height);
    }
    
    
    /**
     * Move display to the right
     */
    private void moveRight(){
        // The listener is detached so that refilling the tables in initValues is not handled as a
        // user edit, then attached again. There is no bounds check here, because updateTopLeft
        // clamps the new centre.
        pixelValuePanel.getValueTable().getModel().removeTableModelListener(this);
        switchPaintModeOn(false);
        this.centerPos.width++;
        initValues();
        pixelValuePanel.getValueTable().getModel().addTableModelListener(this);
    }
    
    
    /**
     * Move display to the left
     */
    private void moveLeft(){
        // Same detach, shift and reload as moveRight, one pixel to the left.
        pixelValuePanel.getValueTable().getModel().removeTableModelListener(this);
        switchPaintModeOn(false);
        this.centerPos.width--;
        initValues();
        pixelValuePanel.getValueTable().getModel().addTableModelListener(this);
    }
    
    
    /**
     * Move displayed area down
     */
    private void moveDown(){
        // Same pattern, one pixel down.
        pixelValuePanel.getValueTable().getModel().removeTableModelListener(this);
        switchPaintModeOn(false);
        this.centerPos.height++;
        initValues();
        pixelValuePanel.getValueTable().getModel().addTableModelListener(this);
    }
    
    
    /**
     * Move displayed area up
     */
    private void moveUp(){
        // Same pattern, one pixel up.
        pixelValuePanel.getValueTable().getModel().removeTableModelListener(this);
        switchPaintModeOn(false);
        this.centerPos.height--;
        initValues();
        pixelValuePanel.getValueTable().getModel().addTableModelListener(this);
    }

    
    /**
     * Builds the gui
     */
    private void buildGUI(){
        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel paneOfPV = new JPanel();
        JPanel panelOfCenter = new JPanel(new SpringLayout());
        // The value panel receives maxValAllowed, which is one reason the constructor sets that
        // field before buildGUI.
        pixelValuePanel = new PixelValuePanel(TABLE_SIZE, TABLE_SIZE, this.maxValAllowed);
        pixelPanel = new PixelPanel(TABLE_SIZE, TABLE_SIZE);
        // Two synchronizers mirror the selection in each direction between the colour table and
        // the value table; the dialog gets selectionChanged from both.
        tssPV = new TableSelectionSynchronizer(pixelPanel.getPixelTable(), pixelValuePanel.getValueTable(), "PixelValue");
        tssVP = new TableSelectionSynchronizer(pixelValuePanel.getValueTable(), pixelPanel.getPixelTable(), "Pixel");
        
        tssPV.addTableSelectionListener(this);
        tssVP.addTableSelectionListener(this);
        
        navigationButtonPanel = new NavigationButtonPanel(this);
        
        JPanel panelOfTxt = buildTextFieldPanel();
                
        JPanel panelOfNB = new JPanel(new BorderLayout());
        JPanel panelOfBtn = new JPanel(new BorderLayout());
        // Starts with the OFF label, matching paintMode being false.
        paintButton = new JButton(BTNTXT_PAINT_OFF);
        panelOfBtn.add(paintButton, BorderLayout.CENTER);
        paintButton.addActionListener(this);
        
        panelOfNB.add(navigationButtonPanel, BorderLayout.CENTER);
        panelOfNB.add(panelOfBtn, BorderLayout.NORTH);
        
        
        paneOfPV.add(pixelValuePanel);
        panelOfCenter.add(pixelPanel);
        panelOfCenter.add(panelOfNB);
        panelOfCenter.add(panelOfTxt);
        // One row of three cells: the colour table, the navigation panel with the paint button
        // above it, and the text field panel.
        SpringUtilities.makeCompactGrid(panelOfCenter,
                                        1, 3,
                                        3, 3,
                                        20, 3);

        mainPanel.add(paneOfPV, BorderLayout.NORTH);
        mainPanel.add(panelOfCenter, BorderLayout.SOUTH);
        
        
        //OK / Cancel
        JPanel buttonPanel = new JPanel();        
        JButton buttonOK = new JButton("OK");
        JButton buttonCancel = new JButton("Cancel");
        buttonOK.addActionListener(this);
        buttonCancel.addActionListener(this);
        buttonPanel.add(buttonOK);
        buttonPanel.add(buttonCancel);
        
        this.getContentPane().add(mainPanel, BorderLayout.CENTER);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }
    
    
   
    /**
     * Builds the panel with the textfields and text labels
     * @return panel 
     */
    private JPanel buildTextFieldPanel(){    
        JButton btnApply = new JButton(BTNTXT_APPLY);
        btnApply.addActionListener(this);
        JPanel btnPanel = new JPanel(new BorderLayout());
        btnPanel.add(new JLabel(" "), BorderLayout.NORTH);
        btnPanel.add(btnApply, BorderLayout.SOUTH);
        btnPanel.add(new JLabel("   "), BorderLayout.EAST);
        btnPanel.add(new JLabel("         "), BorderLayout.WEST);
        
        JPanel panelOfTxtFields = new JPanel(new SpringLayout());
        tfLum = new JTextField();        
        tfRed = new JTextField();
        tfGreen = new JTextField();
        tfBlue = new JTextField();
        
        tfRed.setBackground(Color.RED);
        tfGreen.setBackground(Color.GREEN);
        tfBlue.setBackground(Color.CYAN);
        
        tfLum.setColumns(5);  
        tfRed.setColumns(5);  
        tfGreen.setColumns(5);  
        tfBlue.setColumns(5);
        
        // The grid below needs exactly 18 children for 9 rows by 2 columns: blank labels pad rows
        // 1–3 and 8–9 around the position label and the L, R, G and B rows. Adding or removing a
        // component means changing the row count too.
        panelOfTxtFields.add(new JLabel(" "));
        panelOfTxtFields.add(new JLabel(" "));
        panelOfTxtFields.add(new JLabel(" "));
        this.jlXYpos = new JLabel();
        // jlXYpos must already exist here, because updatePosLabels writes into it.
        updatePosLabels(this.centerPos);
        panelOfTxtFields.add(jlXYpos);
        panelOfTxtFields.add(new JLabel(" "));
        panelOfTxtFields.add(new JLabel(" "));
        panelOfTxtFields.add(new JLabel("L"));
        panelOfTxtFields.add(tfLum);
        panelOfTxtFields.add(new JLabel("R"));
        panelOfTxtFields.add(tfRed);
        panelOfTxtFields.add(new JLabel("G"));
        panelOfTxtFields.add(tfGreen);
        panelOfTxtFields.add(new JLabel("B"));
        panelOfTxtFields.add(tfBlue);
        panelOfTxtFields.add(new JLabel(" "));
        panelOfTxtFields.add(new JLabel(" "));
        panelOfTxtFields.add(new JLabel(" "));
        panelOfTxtFields.add(new JLabel(" "));
        SpringUtilities.makeCompactGrid(panelOfTxtFields,
                                        9, 2,
                                        3, 3,
                                        20, 10);
        
        tfLum.addActionListener(this);
        tfRed.addActionListener(this);
        tfGreen.addActionListener(this);
        tfBlue.addActionListener(this);
        
        btnPanel.add(panelOfTxtFields, BorderLayout.CENTER);
        return btnPanel;
    }

    
    /**
     * Updates the labels with the xy position of the center
     * @param pos
     */
    private void updatePosLabels(Dimension pos){
        this.jlXYpos.setText("X: " + pos.width + "   Y: " + pos.height);
    }


	/**
     * Catches the event of changed selection in a table
     */
    public void selectionChanged(TableSelectionEvent tse) {
    	// The label shows absolute image coordinates, topLeft plus the cell: topLeft (100, 40)
    	// with column 9 and row 9 gives X 109, Y 49.
    	updatePosLabels(new Dimension(topLeft.width + tse.getCol(), topLeft.height + tse.getRow()));
    	
    	if (paintMode){
        	// In paint mode the newly selected cell receives the same array as the previously
        	// selected cell, so moving the selection paints that value. lastSelectedPos must still
        	// hold the old cell at this point, which is why it is updated last.
        	dataBuffer[tse.getCol()][tse.getRow()] = dataBuffer[lastSelectedPos.width][lastSelectedPos.height];
        	setValToTables(tse.getCol(), tse.getRow(), dataBuffer[tse.getCol()][tse.getRow()]);
    	}
    	refreshTextFields(tse.getCol(), tse.getRow());
    	// The column is stored in width and the row in height, matching the [column][row] buffer
    	// index.
    	lastSelectedPos.setSize(tse.getCol(), tse.getRow());
    }
    
    
    /**
     * Shows input data in the textfields
     */
    private void refreshTextFields(int x, int y){
        // The colour fields are filled only for three-channel types; for grey images they keep
        // whatever they showed before.
        if (theBild.getType() == BildType.TYPE_TIFF_RGB || theBild.getType() == BildType.TYPE_FITS_RGB || theBild.getType() == BildType.TYPE_RAW){
            tfRed.setText("" + dataBuffer[x][y][0]);
            tfGreen.setText("" + dataBuffer[x][y][1]);
            tfBlue.setText("" + dataBuffer[x][y][2]);
        }
        // L is the rounded brightness over the pixel's samples.
        tfLum.setText("" + Math.round(BildHelper.calcBrightnes(dataBuffer[x][y], theBild.getSampPerPix())));
    }
    
    
    /**
     * Sets an pixel value to the tables
     * @param x
     * @param y
     * @param val
     */
    private void setValToTables(int x, int y, int[]val){
        //TableModelListener know about this
        ignoreNextTableEvent = true;
           
        if (theBild.getType() == BildType.TYPE_TIFF_RGB || theBild.getType() == BildType.TYPE_FITS_RGB || theBild.getType() == BildType.TYPE_RAW){
            setRGBValToTables(x, y, val);
        } else {
            setBWValToTables(x, y, val);
        }
        pixelPanel.refresh();
        pixelValuePanel.refresh();
        // Every write through this method counts as an edit, including paint copies and text-field
        // input.
        changesMade = true;
    }


	/**
	 * @return the okPressed
	 */
	public boolean isOkPressed() {
		// Meaningful only once the dialog has been closed with OK or Cancel.
		return okPressed;
	}

	
	/**
	 * @return the changesMade
	 */
	public boolean isChangesMade() {
		return changesMade;
	}


	/**
	 * Value is changed in the table
	 */
	public void tableChanged(TableModelEvent event) {
		//If dialog state is not here from textfield or copy from other table,
        //value is probably changed in the table
        if(!ignoreNextTableEvent){
            // The value is read from the event's cell but stored at lastSelectedPos, so this
            // relies on the edited cell being the selected one; the value is copied to all three
            // channels.
            int value = pixelValuePanel.getValueAt(event.getFirstRow(), event.getColumn());
            int[] rgb = new int [3];
            rgb[0] = value; 
            rgb[1] = rgb[0];
            rgb[2] = rgb[0];
            
            dataBuffer[lastSelectedPos.width][lastSelectedPos.height] = rgb;
            
            // setValToTables raises the flag again, so the model event caused by this write-back
            // is skipped.
            setValToTables(lastSelectedPos.width, lastSelectedPos.height, rgb);
            refreshTextFields(lastSelectedPos.width, lastSelectedPos.height);
        } else {
            // Consumes the flag so that only one code-driven write is ignored.
            ignoreNextTableEvent = false;
        }
	}
}
