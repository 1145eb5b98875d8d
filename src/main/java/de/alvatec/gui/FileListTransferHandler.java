/*
 * Accepts any drop or paste onto a FileList and appends each line of the string content as a new
 * entry. If reading the data fails, the error is logged and the default TransferHandler import is
 * tried instead.
 */
package de.alvatec.gui;

import de.alvatec.util.SLogger;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * A TransferHandler to drag and drop files into the file list
 *
 */
public class FileListTransferHandler extends TransferHandler {
    
    public FileListTransferHandler(){
        super();
    }
    
    public boolean canImport(JComponent component, DataFlavor[] flavors) {
        // No flavor check is made, so a transfer without string data fails inside importData.
        return true;
    }
    
    public boolean importData(JComponent comp, Transferable t) {
        // This cast is outside the try, so using the handler on any other component type throws.
        FileList list = ((FileList)comp);
        try {
            String filedata = (String) t.getTransferData(DataFlavor.stringFlavor);
            DefaultListModel model = (DefaultListModel)list.getModel();
            
            StringTokenizer tok = new StringTokenizer(filedata, "\n");
            
            while(tok.hasMoreElements()){
                model.insertElementAt(tok.nextToken(), model.getSize());
            }
            return true;
        } catch (Exception e) {
        	SLogger.error(e);
        }
        return super.importData(comp, t);
    }
}
