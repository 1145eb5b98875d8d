package de.alvatec.gui;

import de.alvatec.gui.filechooser.ExtendedFileFilter;
import de.alvatec.gui.filechooser.FileChooser;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Test helper: answers dialogs from another thread, finds components, waits for conditions.
 */
public class Dialogs {

	/**
	 * waits on another thread for a showing window that is or holds a T, then runs the answer on the EDT;
	 * a failing answer disposes the window, so a modal dialog does not block the test
	 */
	public static <T extends Component> void whenShown(Class<T> type, Consumer<T> answer) {
		Thread t = new Thread(() -> {
			try {
				while (true) {
					for (Window w : Window.getWindows()) {
						List<T> found = w.isShowing() ? find(w, type) : List.of();
						if (!found.isEmpty()) {
							SwingUtilities.invokeAndWait(() -> {
								try {
									answer.accept(found.get(0));
								} catch (RuntimeException e) {
									w.dispose();
									throw e;
								}
							});
							return;
						}
					}
					Thread.sleep(50);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** c itself and all components below it that are a T */
	public static <T extends Component> List<T> find(Component c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				found.addAll(find(child, type));
		return found;
	}

	/** picks the chooser's filter of filterType, selects the files and approves, as the user would */
	public static void choose(FileChooser fc, int filterType, File... files) {
		for (FileFilter f : fc.getChoosableFileFilters())
			if (((ExtendedFileFilter) f).getType() == filterType)
				fc.setFileFilter(f);
		fc.setSelectedFiles(files);
		fc.approveSelection();
	}

	public static void click(Container c, String text) {
		find(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get().doClick();
	}

	/** waits up to 20 s for the condition */
	public static void await(BooleanSupplier ok) throws InterruptedException {
		for (int i = 0; i < 400 && !ok.getAsBoolean(); i++)
			Thread.sleep(50);
	}
}
