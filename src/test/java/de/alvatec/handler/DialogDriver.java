package de.alvatec.handler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Test helper: answers the modal dialogs that a handler opens, one after the other, from a
 * background thread (each answer runs on the event thread). If a dialog does not show up in time,
 * every showing window is closed so that the handler returns and {@link #join()} fails.
 */
public class DialogDriver {
	private final List<Predicate<Window>> matches = new ArrayList<Predicate<Window>>();
	private final List<Consumer<Window>> answers = new ArrayList<Consumer<Window>>();
	private Thread thread;
	private volatile Throwable failure;

	public DialogDriver then(Class<? extends Window> type, Consumer<Window> answer) {
		matches.add(w -> type.isInstance(w));
		answers.add(answer);
		return this;
	}

	/** approves the next file chooser with the given files */
	public DialogDriver chooseFiles(File... files) {
		matches.add(w -> !find(w, JFileChooser.class).isEmpty());
		answers.add(w -> {
			JFileChooser fc = find(w, JFileChooser.class).get(0);
			fc.setSelectedFiles(files);
			fc.approveSelection();
		});
		return this;
	}

	public DialogDriver start() {
		thread = new Thread(() -> {
			try {
				for (int i = 0; i < matches.size(); i++) {
					Window w = await(matches.get(i));
					Consumer<Window> answer = answers.get(i);
					SwingUtilities.invokeAndWait(() -> answer.accept(w));
				}
			} catch (Throwable t) {
				failure = t;
				for (Window w : Window.getWindows())
					if (w.isShowing())
						SwingUtilities.invokeLater(w::dispose);
			}
		});
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	/** waits for the remaining answers and rethrows what went wrong */
	public void join() throws Throwable {
		thread.join(60000);
		if (failure != null)
			throw failure;
		if (thread.isAlive())
			throw new AssertionError("dialogs left unanswered");
	}

	private static Window await(Predicate<Window> match) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && match.test(w))
					return w;
			Thread.sleep(50);
		}
		throw new AssertionError("dialog did not show up");
	}

	public static void click(Container c, String text) {
		for (AbstractButton b : find(c, AbstractButton.class))
			if (text.equalsIgnoreCase(b.getText())) {
				b.doClick();
				return;
			}
		throw new AssertionError("no button " + text);
	}

	public static <T> List<T> find(Container c, Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				list.add(type.cast(k));
			if (k instanceof Container)
				list.addAll(find((Container) k, type));
		}
		return list;
	}
}
