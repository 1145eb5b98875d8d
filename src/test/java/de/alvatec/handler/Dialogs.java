package de.alvatec.handler;

import de.alvatec.gui.filechooser.ExtendedFileFilter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Test helper: answers dialogs from another thread, finds components, clicks buttons, waits for
 * windows and conditions.
 */
public class Dialogs {

	/**
	 * waits on another thread for a showing window that is or holds a T, then runs the answer on the EDT;
	 * a failing answer disposes the window, so a modal dialog does not block the test
	 */
	public static <T> void whenShown(Class<T> type, Consumer<T> answer) {
		whenShown(w -> !find(w, type).isEmpty(), w -> answer.accept(find(w, type).get(0)));
	}

	/**
	 * as above, for the first showing window that passes which; answers a moment after it shows,
	 * so that a modal dialog shown from another thread has begun to wait and sees its close
	 */
	public static void whenShown(Predicate<Window> which, Consumer<Window> answer) {
		Thread t = new Thread(() -> {
			Window w = window(which);
			pause(100);
			onEdt(() -> {
				try {
					answer.accept(w);
				} catch (RuntimeException | Error e) {
					w.dispose();
					throw e;
				}
			});
		});
		t.setDaemon(true);
		t.start();
	}

	/** waits for a showing window that passes which */
	public static Window window(Predicate<Window> which) {
		return await(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && which.test(w))
					return w;
			return null;
		});
	}

	/** c itself and all components below it that are a T */
	public static <T> List<T> find(Component c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				found.addAll(find(child, type));
		return found;
	}

	/** selects the files and approves, as the user would */
	public static void choose(JFileChooser fc, File... files) {
		fc.setSelectedFiles(files);
		fc.approveSelection();
	}

	/** picks the chooser's filter of filterType first */
	public static void choose(JFileChooser fc, int filterType, File... files) {
		for (FileFilter f : fc.getChoosableFileFilters())
			if (((ExtendedFileFilter) f).getType() == filterType)
				fc.setFileFilter(f);
		choose(fc, files);
	}

	public static void click(Container c, String text) {
		find(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get().doClick();
	}

	/** polls until probe gives a value other than null or false, for at most 30 s */
	public static <T> T await(Callable<T> probe) {
		try {
			for (int i = 0; i < 600; i++) {
				T t = probe.call();
				if (t != null && !Boolean.FALSE.equals(t))
					return t;
				Thread.sleep(50);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		throw new AssertionError("timed out");
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static void onEdt(Runnable r) {
		onEdt(() -> {
			r.run();
			return null;
		});
	}

	public static <T> T onEdt(Callable<T> c) {
		List<T> result = new ArrayList<T>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.add(c.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result.get(0);
	}
}
