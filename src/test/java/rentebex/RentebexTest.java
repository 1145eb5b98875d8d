package rentebex;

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

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RentebexTest {

    /** Every menu item of the main frame is wired to the frame and handled by a branch of actionPerformed. */
    @Test
    void everyMenuItemReachesActionPerformed() throws Exception {
        Rentebex frame = onEdt(Rentebex::new);
        String source = Files.readString(Path.of("002_de/src/main/java/rentebex/Rentebex.java"))
                .replace("\\u00b0", "\u00b0").toLowerCase();
        RMenuBar bar = frame.mainMenuBar;
        int items = 0;
        for (int m = 0; m < bar.getMenuCount(); m++) {
            JMenu menu = bar.getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++) {
                JMenuItem item = menu.getItem(i);
                if (item == null) {
                    continue;
                }
                items++;
                assertTrue(Arrays.asList(item.getActionListeners()).contains(frame), item.getText());
                assertTrue(source.contains("equalsignorecase( \"" + item.getActionCommand().toLowerCase() + "\"")
                        || source.contains("equalsignorecase(\"" + item.getActionCommand().toLowerCase() + "\""),
                        item.getText());
            }
        }
        assertEquals(58, items);
        frame.dispose();
    }

    @Test
    void settingsAreWrittenAndReadBack(@TempDir Path dir) throws Exception {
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
        Rentebex frame = onEdt(Rentebex::new);
        BWBild bild = new BWBild(250, 250);
        for (int y = 0; y < 250; y++) {
            for (int x = 0; x < 250; x++) {
                double star = 0;
                for (int[] s : new int[][] { { 30, 30, 30000 }, { 60, 50, 15000 }, { 90, 80, 9000 } }) {
                    star += s[2] * Math.exp(-((x - s[0]) * (x - s[0]) + (y - s[1]) * (y - s[1])) / 4.5);
                }
                bild.setData(x, y, new int[] { 1000 + (int) star + (x * 7 + y * 13) % 11 });
            }
        }
        bild.setFname("stars.fit");
        bild.calcStats();
        onEdt(() -> frame.display(bild));

        frame.actionPerformed(new ActionEvent(frame, 0, RMenuBar.MI_EDIT_REM_STARS));
        waitFor(() -> bild.getData(60, 50)[0] < 2000);
        assertTrue(bild.getData(60, 50)[0] < 2000, "star at 60,50 removed: " + bild.getData(60, 50)[0]);

        frame.actionPerformed(new ActionEvent(frame, 0, RMenuBar.MI_EDIT_GEN_BORDER));
        waitFor(() -> frame.getBilder().size() == 2);
        Bild bordered = frame.getBilder().getBildAt(1);
        int border = 250 / 50;
        assertEquals(250 + 2 * border, bordered.getWidth());
        assertEquals(bild.getData(10, 20)[0], bordered.getData(10 + border, 20 + border)[0]);
        assertEquals(48000, bordered.getData(border / 2, 60)[0]);
        frame.dispose();
    }

    interface Check {
        boolean ok();
    }

    static void waitFor(Check check) throws InterruptedException {
        for (int i = 0; i < 200 && !check.ok(); i++) {
            Thread.sleep(50);
        }
    }

    interface Make<T> {
        T make() throws Exception;
    }

    static <T> T onEdt(Make<T> make) throws Exception {
        Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = make.make();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }
}
