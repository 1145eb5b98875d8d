package de.alvatec.gui;

import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.DesktopApi;
import de.alvatec.util.SLogger;
import de.alvatec.util.Version;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class AboutDialog extends JDialog implements ActionListener{

    /**
     * Each text constant serves as both the button label and the action command that
     * actionPerformed compares against, so changing the label changes the dispatch too.
     */
    private final static String BTN_OK_TXT = "Ok";
    private final static String LBL_URL_TXT = "http://www.rentebex-home.example";
    private final static String BTN_DONATE_TXT = "Donate now via PayPal";
    private final static String PAYPAL_URL = "https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID";
    
    public AboutDialog(Frame f){
        super(f,"About Rentebex",true);
        JDialog.setDefaultLookAndFeelDecorated(true);
        Point p = GuiHelper.getFrameCenter(f);
        // Puts the top-left corner 150 pixels left of and above the owner's centre, so the 300x300
        // dialog sits centred; a centre at (500,400) gives bounds at (350,250).
        this.setBounds(p.x-150,p.y-150,300,300);
        
        // Alle Panels anlegen, eins fuer den Titel, eins fuer Namen und URL und eins fuer den Knopf
        JPanel titel = new JPanel();
        JPanel body = new JPanel();
        JPanel btn = new JPanel();
        
        // Layoutmanager setzen
        titel.setLayout(new GridLayout(2,1,15,15));
        body.setLayout(new GridLayout(4,1,15,15));
        
        // Label definieren
        JLabel lblTitel = new JLabel("Rentebex");
        lblTitel.setFont(new Font(null,Font.BOLD,18));
        lblTitel.setHorizontalAlignment(SwingConstants.CENTER);
        
        // Versionstring hinzufuegen
        JLabel lblVersion = new JLabel(Version.getVersionStr());
        lblVersion.setHorizontalAlignment(SwingConstants.CENTER);
        
        JLabel lblBy = new JLabel("by");
        lblBy.setHorizontalAlignment(SwingConstants.CENTER);

        JLabel lblAutor = new JLabel("Jan Beispiel");
        lblAutor.setHorizontalAlignment(SwingConstants.CENTER);

        JLabel lblUrl = new LinkLabel(LBL_URL_TXT);
        lblUrl.setHorizontalAlignment(SwingConstants.CENTER);

        // diverse Bemerkungen
        JLabel lblTrenn = new JLabel("\u00A9 "+Version.YEAR+" Jan Beispiel");
        lblTrenn .setFont(new Font(null,Font.ITALIC,10));
        lblTrenn.setHorizontalAlignment(SwingConstants.CENTER);
        
        
        
        titel.add(lblTitel);
        titel.add(lblVersion);
        
        body.add(lblBy);
        
        body.add(lblAutor);
        body.add(lblUrl);
        body.add(lblTrenn);
        
        
        
        // Zwei Buttons fuer Ok und Bezahlung
        JButton btnOk = new JButton(BTN_OK_TXT);
        JButton btnDonate = new JButton(BTN_DONATE_TXT);
        btn.add(btnOk);
        btn.add(btnDonate);
        
        
        
      
        // Jetzt alles ins dialog packen
        getContentPane().add(titel,BorderLayout.NORTH);
        getContentPane().add(body,BorderLayout.CENTER);
        getContentPane().add(btn,BorderLayout.SOUTH);
        
        // Ereignisbehandlung fuer Knopf
        btnOk.addActionListener(this);
        // Both buttons share this listener, so actionPerformed has to tell them apart by their
        // command strings.
        btnDonate.addActionListener(this);
        
        // anzeigen
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        // A JButton's default action command is its label text, which is why the label constants
        // match here.
        if(e.getActionCommand().equalsIgnoreCase(BTN_OK_TXT)){
            setVisible(false);
            // setVisible(false) ends the modal wait in the constructor, and dispose then releases
            // the native window.
            this.dispose(); //Nicht benoetigte Ressourcen freigeben
        }
        else if(e.getActionCommand().equalsIgnoreCase(BTN_DONATE_TXT)){
            // When Desktop is unsupported on the platform, the DesktopApi branch below is tried
            // instead.
            if(Desktop.isDesktopSupported()) {
                Desktop dsk = Desktop.getDesktop();
                try {
                    // browse can throw for a malformed URI, an unsupported action or an I/O
                    // failure; all of them are only logged and the dialog stays open.
                    dsk.browse(new URI(PAYPAL_URL));
                } catch (Exception e2) {
                    SLogger.error(e2);
                }
            }
            // Alternative ueber DesktopApi
            else{
                try {
                    DesktopApi.browse(new URI(PAYPAL_URL));
                } catch (Exception e2) {
                    SLogger.error(e2);
                }
            }
        }
        
    }

}
