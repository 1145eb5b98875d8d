/*
 * Holds file entries as strings in a DefaultListModel and lets the user delete the selected
 * entries with the Delete key or a "remove" action command. Entries arrive through addItem, which
 * also sizes the visible rows, or directly through the model, and are read back as a List or an
 * array of Strings. Only the no-argument constructor adds the mouse listener and the popup menu;
 * the other two constructors listen for keys only.
 */
package de.alvatec.gui;

import de.alvatec.gui.menu.FileListPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.event.ListDataListener;

/**
 * A JList that accepts drag and drop
 *
 */
public class FileList extends JList implements KeyListener, MouseListener, ActionListener {    
    private static final long serialVersionUID = 2185986519208812349L;
    private static final int ROWS = 20;
    
    /**
     * Created only by the no-argument constructor; maybeShowPopup is reached only through the
     * mouse listener that constructor adds.
     */
    protected FileListPopupMenu popup;
    
    /**
     * Constructor
     */
    public FileList() {
        super(new DefaultListModel());
        addKeyListener(this);
        addMouseListener(this);
        popup = new FileListPopupMenu(this);
    }
    
    
    /**
     * Constructor
     */
    public FileList(final Object[] listData){
        super(listData);
        setModel(new DefaultListModel());
        addKeyListener(this);
    }
    
    
    /**
     * Constructor
     */
    public FileList(final Vector<?> listData){
        super(listData);
        setModel(new DefaultListModel<Object>());
        addKeyListener(this);
    }
    
        
    /**
     * returns the empty state of the list
     */
    public boolean isEmpty(){
        // Like the other helpers, this casts the model to DefaultListModel, so a model of another
        // type makes these calls throw ClassCastException.
        return ((DefaultListModel)this.getModel()).getSize() <= 0;
    }
        
    
    /**
     * @return the items of the list
     */
    public List<String> getItems(){
        // Returns null, not an empty list, when there are no items; each entry is cast to String.
        List<String> ret = null;
        DefaultListModel model = (DefaultListModel)this.getModel();
        int len = model.getSize();
        
        if(len > 0){
            ret = new ArrayList<String>();
            
            for(int i=0; i < len; i++){
                ret.add((String)model.get(i));
            }
        }
        return ret;
    }
    
    
    /**
     * @return the items of the list as array
     */
    public String[] getItemsArray(){
        DefaultListModel model = (DefaultListModel)this.getModel();
        int len = model.getSize();
        // Unlike getItems, an empty list yields a zero-length array.
        String[] ret = new String[len];
        
        if(len > 0){
            ret = new String[len];
            for(int i=0; i < len; i++){
                ret[i] = (String) model.get(i);
            }
        }
        return ret;
    }
    
    
    /**
     * Adds a ListDataListener
     * @param listener
     */
    public void addListDataListener(ListDataListener listener){
        ((DefaultListModel)this.getModel()).addListDataListener(listener);
    }
    
    
    
    /**
     * @return the number of items in list
     */
    public int getNoOfItems(){
        DefaultListModel model = (DefaultListModel)this.getModel();
        return (model.getSize());
    }
    
    
    /**
     * Add item to list
     * @param item
     */
    public void addItem(String item){
        DefaultListModel model = (DefaultListModel)this.getModel();
        if (model == null){
            model = new DefaultListModel();
            setModel(model);
        }
        // Appends at the end.
        model.insertElementAt(item, model.getSize());
        // Visible rows are one more than the item count while there are at most 20 items, then
        // fixed at 20: 3 items show 4 rows, 20 items show 21, and 25 items show 20.
        setVisibleRowCount((model.getSize() <= ROWS ) ? model.getSize() + 1 : ROWS);
    }
    
    
    /**
     * Remove the selected items from the list
     */
    private void removeSelectedItems(){
        DefaultListModel model = (DefaultListModel)this.getModel();
        int[] sel = this.getSelectedIndices();
        
        // Removes from the highest selected index down, since getSelectedIndices returns indices
        // in ascending order and removing a lower one first would shift the rest.
        for (int i=sel.length-1; i >= 0; i--){
            model.remove(sel[i]);
        }
    }
    
    /**
     * Remove all items from the list
     */
    public void removeAll(){
        ((DefaultListModel)this.getModel()).removeAllElements();
    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyPressed(KeyEvent)
     */
    public void keyPressed(KeyEvent e) {
        // Delete removes every selected item.
        if(e.getKeyCode() == KeyEvent.VK_DELETE){
            removeSelectedItems();
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    public void keyReleased(KeyEvent e) {}

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    public void keyTyped(KeyEvent e) {}

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(MouseEvent e) {
        maybeShowPopup(e);
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    public void mouseEntered(MouseEvent e) {}

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    public void mouseExited(MouseEvent e) {}

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent e) {
        // Checked on press, release and click, because the gesture that triggers a popup differs
        // between platforms.
        maybeShowPopup(e);
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
    }
    
    private void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            popup.show(e.getComponent(),
                       e.getX(), e.getY());
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent actionEvent) {
        //Popup: remove selected items
        if(actionEvent.getActionCommand().equalsIgnoreCase("remove")){
            // The command is matched case-insensitively.
            removeSelectedItems();
        }
    }
}
