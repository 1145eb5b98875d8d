/*
 * Drives a profile dialog through Save, Load and Delete by sending its button commands straight to
 * actionPerformed. The current path in the shared settings singleton is the value that a profile
 * carries. All steps run in one invokeAndWait task on the event thread, so each command finishes
 * before the next check.
 */
package de.alvatec.config.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.alvatec.util.RegParams;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ProfileDialogTest {

    @Test
    void profileIsSavedListedLoadedAndDeleted() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ProfileDialog dialog = new ProfileDialog(new JFrame());
            RegParams.instance().setCurrentPath("/night/one");
            dialog.cbSaveAs.getEditor().setItem("test-profile");
            dialog.actionPerformed(new ActionEvent(dialog, 0, ProfileDialog.BTNTXT_SAVE));
            assertEquals("test-profile", dialog.cbAvailable.getSelectedItem());

            RegParams.instance().setCurrentPath("/night/two");
            dialog.actionPerformed(new ActionEvent(dialog, 0, ProfileDialog.BTNTXT_LOAD));
            assertEquals("/night/one", RegParams.instance().getCurrentPath());

            dialog.actionPerformed(new ActionEvent(dialog, 0, ProfileDialog.BTNTXT_DELETE));
            // Zero items holds only if the profile list was empty before the save.
            assertEquals(0, dialog.cbAvailable.getItemCount());
            assertFalse(ProfileDialog.PROFILE_DIR.toPath().resolve("test-profile.xml").toFile().exists());
            // File.delete removes a directory only when it is empty.
            ProfileDialog.PROFILE_DIR.delete();
            dialog.dispose();
        });
    }
}
