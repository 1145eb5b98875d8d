/*
 * Opens the preferences dialog from the File menu, picks another CPU count in its first integer
 * combo box and presses Ok. It then checks that RegParams holds the new count and that the config
 * file, read back with JAXB, holds it too. The config file's bytes and the CPU count are saved
 * first and restored in finally, and the frame is disposed with its window listener removed.
 */
package rentebex;

import static de.alvatec.handler.Dialogs.click;
import static de.alvatec.handler.Dialogs.find;
import static de.alvatec.handler.Dialogs.onEdt;
import static de.alvatec.handler.Dialogs.whenShown;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alvatec.gui.ComboBoxInt;
import de.alvatec.gui.PreferencesDialog;
import de.alvatec.gui.menu.RMenuBar;
import de.alvatec.util.RegParams;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.xml.bind.JAXB;

import org.junit.jupiter.api.Test;

class PreferencesActionTest {

	/** Preferences.., a setting changed and Ok: the value is in RegParams and in the saved config. */
	@Test
	void okKeepsTheChangedSettingAndSavesTheConfig() throws Exception {
		File config = new File(RegParams.DEFAULT_PROFILE_NAME);
		byte[] before = config.exists() ? Files.readAllBytes(config.toPath()) : null;
		int cpus = RegParams.instance().getNumCPUs();
		// Choosing 5 when the count is already 3, and 3 otherwise, makes sure the setting really
		// changes.
		int changed = cpus == 3 ? 5 : 3;
		Rentebex frame = onEdt(() -> new Rentebex());
		try {
			whenShown(PreferencesDialog.class, d -> {
				find(d, ComboBoxInt.class).get(0).setSelectedItem(changed);
				click(d, "Ok");
			});
			onEdt(() -> frame.actionPerformed(new ActionEvent(frame, 0, RMenuBar.MI_FILE_PREFERENCES)));
			assertEquals(changed, RegParams.instance().getNumCPUs());
			assertEquals(changed, JAXB.unmarshal(config, RegParams.class).getNumCPUs());
		} finally {
			RegParams.instance().setNumCPUs(cpus);
			if (before == null)
				config.delete();
			else
				Files.write(config.toPath(), before);
			onEdt(() -> {
				frame.removeWindowListener(frame);
				frame.dispose();
			});
		}
	}
}
