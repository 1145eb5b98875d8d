/*
 * Checks the main window as a whole. Every menu item must be wired to the frame and named in its
 * source, and RegParams settings must survive a save and a load. Star removal and border
 * generation must act on the displayed image, and a failed background command must leave the menu
 * usable. Results of commands that may finish after actionPerformed returns are waited for, either
 * by polling with await or by joining the threads the command started.
 */
package rentebex;

import static de.alvatec.handler.Dialogs.await;
import static de.alvatec.handler.Dialogs.onEdt;
import static de.alvatec.handler.Fixtures.grey;
import static de.alvatec.handler.Fixtures.star;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.gui.menu.RMenuBar;
import de.alvatec.util.RegParams;

import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RentebexTest {

    /** Every menu item of the main frame is wired to the frame and handled by a branch of actionPerformed. */
    @Test
    void everyMenuItemReachesActionPerformed() throws Exception {
        Rentebex frame = onEdt(() -> new Rentebex());
        // The source is read relative to the working directory. Its escaped degree sign is turned
        // into the real character, so that commands containing it can match, and everything is
        // lowercased to compare as equalsIgnoreCase does.
        String source = Files.readString(Path.of("src/main/java/rentebex/Rentebex.java"))
                .replace("\\u00b0", "\u00b0").toLowerCase();
        RMenuBar bar = frame.mainMenuBar;
        int items = 0;
        for (int m = 0; m < bar.getMenuCount(); m++) {
            JMenu menu = bar.getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++) {
                JMenuItem item = menu.getItem(i);
                // JMenu.getItem returns null for separators and other non-item entries, so these
                // are skipped and not counted.
                if (item == null) {
                    continue;
                }
                items++;
                assertTrue(Arrays.asList(item.getActionListeners()).contains(frame), item.getText());
                // The action command must appear as the string argument of an equalsIgnoreCase
                // call, with or without a blank after the opening bracket.
                assertTrue(source.contains("equalsignorecase( \"" + item.getActionCommand().toLowerCase() + "\"")
                        || source.contains("equalsignorecase(\"" + item.getActionCommand().toLowerCase() + "\""),
                        item.getText());
            }
        }
        // The exact total of 58 makes adding or removing a menu item fail here until the number is
        // changed.
        assertEquals(58, items);
        frame.dispose();
    }

    @Test
    void settingsAreWrittenAndReadBack(@TempDir Path dir) throws Exception {
        // winPosX is reset to 0 between save and load, so the expected 123 can only come from the
        // file. The values are read from the instance returned after loadConfig.
        RegParams params = RegParams.instance();
        params.getMainWinSettings().setWinPosX(123);
        params.getMainWinSettings().setWinWidth(777);
        params.setCurrentPath("/some/path");
        String file = dir.resolve("config.xml").toString();
        params.saveConfig(file);
        params.getMainWinSettings().setWinPosX(0);
        params.loadConfig(file);
        RegParams read = RegParams.instance();
        assertEquals(123, read.getMainWinSettings().getWinPosX());
        assertEquals(777, read.getMainWinSettings().getWinWidth());
        assertEquals("/some/path", read.getCurrentPath());
    }

    @Test
    void removeStarsAndGenerateBorderWorkOnTheActiveImage() throws Exception {
        Rentebex frame = onEdt(() -> new Rentebex());
        // Three stars of 30000, 15000 and 9000 lie on a 1000 background, plus a small
        // position-dependent pattern (x*7+y*13)%11 in the range 0 to 10.
        BWBild bild = grey(250, 250, (x, y) -> {
            double light = 0;
            for (int[] s : new int[][] { { 30, 30, 30000 }, { 60, 50, 15000 }, { 90, 80, 9000 } }) {
                light += star(x, y, s[0], s[1], s[2]);
            }
            return 1000 + (int) light + (x * 7 + y * 13) % 11;
        });
        bild.setFname("stars.fit");
        bild.calcStats();
        onEdt(() -> frame.display(bild));

        frame.actionPerformed(new ActionEvent(frame, 0, RMenuBar.MI_EDIT_REM_STARS));
        // The pixel at the centre of the 15000 star is polled until it falls below 2000, then
        // asserted.
        await(() -> bild.getData(60, 50)[0] < 2000);
        assertTrue(bild.getData(60, 50)[0] < 2000, "star at 60,50 removed: " + bild.getData(60, 50)[0]);

        frame.actionPerformed(new ActionEvent(frame, 0, RMenuBar.MI_EDIT_GEN_BORDER));
        await(() -> frame.getBilder().size() == 2);
        Bild bordered = frame.getBilder().getBildAt(1);
        // The border is expected to be the width divided by 50: 250/50 = 5 px per side, giving a
        // width of 260. Pixel (10,20) moves to (15,25), and the left band at x = 5/2 = 2 is
        // expected to hold 48000.
        int border = 250 / 50;
        assertEquals(250 + 2 * border, bordered.getWidth());
        assertEquals(bild.getData(10, 20)[0], bordered.getData(10 + border, 20 + border)[0]);
        assertEquals(48000, bordered.getData(border / 2, 60)[0]);
        frame.dispose();
    }

    @Test
    void generateBorderWorksOnANarrowImage() throws Exception {
        Rentebex frame = onEdt(() -> new Rentebex());
        BWBild bild = grey(120, 150, (x, y) -> 1000 + x + y);
        bild.setFname("narrow.fit");
        bild.calcStats();
        onEdt(() -> frame.display(bild));

        runToEnd(frame, RMenuBar.MI_EDIT_GEN_BORDER);
        assertEquals(2, frame.getBilder().size(), "bordered image shown");
        Bild bordered = frame.getBilder().getBildAt(1);
        // For this image the border is 150/50 = 3, so the result is 156 by 126 and the far corner
        // (149,119) must land at (152,122).
        int border = 150 / 50;
        assertEquals(150 + 2 * border, bordered.getWidth());
        assertEquals(120 + 2 * border, bordered.getLen());
        assertEquals(bild.getData(149, 119)[0], bordered.getData(149 + border, 119 + border)[0]);
        frame.dispose();
    }

    @Test
    void menusAreEnabledAgainAfterAFailedBackgroundCommand() throws Exception {
        Rentebex frame = onEdt(() -> new Rentebex());
        // Green-2 calibration with no image open is expected to fail. Once its worker has ended,
        // Open.., the first item of the first menu, must be enabled again.
        runToEnd(frame, RMenuBar.MI_COLOR_G2_CALIB);
        JMenuItem open = frame.mainMenuBar.getMenu(0).getItem(0);
        assertEquals(RMenuBar.MI_FILE_OPEN, open.getActionCommand());
        assertTrue(open.isEnabled(), "Open.. enabled after the command failed without an image");
        frame.dispose();
    }

    /** gives the command as the menu does and waits for the worker thread it starts to end */
    private static void runToEnd(Rentebex frame, String command) throws InterruptedException {
        // Only threads that exist after the command was given are taken as its workers. Each is
        // joined for at most 30 s, and one that runs longer just lets the test go on.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        frame.actionPerformed(new ActionEvent(frame, 0, command));
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t)) {
                t.join(30000);
            }
        }
    }
}
