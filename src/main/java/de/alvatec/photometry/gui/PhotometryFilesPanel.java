/*
 * Swing panel that shows one file list captioned for photometry, with an extra button beside it
 * that adds files to that list through the inherited addToList. The list is created while the
 * panel is built, and the caller's data listener is attached to it so the caller hears of every
 * change. The panel handles its own button, and it replaces the base class's south buttons with an
 * empty panel.
 */
package de.alvatec.photometry.gui;

import de.alvatec.gui.FileList;
import de.alvatec.gui.panel.FilesPanelBase;
import de.alvatec.gui.util.SpringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.event.ListDataListener;

public class PhotometryFilesPanel extends FilesPanelBase implements ActionListener {
    /**
     * Must match the button caption: a JButton's action command defaults to its text, and
     * actionPerformed compares that command with this constant, ignoring case.
     */
    public static final String BTNTXT_ADD_TO_FILES = "Add to files";
    private FileList        lstFiles;

    public PhotometryFilesPanel(String title, ActionListener al, ListDataListener dataListener) {
        super(title, al, dataListener);
        getFileChooser().setExclusiveFilter(1);
    }

    @Override
    protected JPanel buildLstBtnsPanel() {
        JPanel l_btns = super.buildLstBtnsPanel();
        l_btns.setLayout(new SpringLayout());
        JButton btnAddToFiles = new JButton("Add to files");
        btnAddToFiles.addActionListener(this);
        l_btns.add(new JLabel(" "));
        l_btns.add(btnAddToFiles);
        l_btns.add(new JLabel(" "));
        l_btns.add(new JLabel(" "));
        // Four rows by one column with 3-pixel insets and padding put a spacer, the button and two
        // spacers in a vertical stack.
        SpringUtilities.makeCompactGrid(l_btns, 4, 1, 3, 3, 3, 3);
        return l_btns;
    }

    @Override
    protected JPanel buildListPanel(ListDataListener dataListener) {
        JPanel list_par = new JPanel();
        list_par.setLayout(new SpringLayout());
        lstFiles = new FileList();
        lstFiles.addListDataListener(dataListener);
        list_par.add(createList(lstFiles, "Files for photometry"));
        SpringUtilities.makeCompactGrid(list_par, 1, 1, 3, 3, 3, 3);
        return list_par;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equalsIgnoreCase(BTNTXT_ADD_TO_FILES)) {
            addToList(lstFiles);
        }
    }

    @Override
    protected JPanel buildSouthButtons(ActionListener al) {
        // No south buttons required
        return new JPanel();
    }

    /**
     * Returns null until buildListPanel has run, because the list is only created there.
     */
    public FileList getLstFiles() {
        return lstFiles;
    }

}
