package de.alvatec.handler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Test helper that answers the program's dialogs: finds components, presses buttons and waits for
 * windows and states that another thread brings about.
 */
public class SwingDriver {

	public static <T extends Component> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}

	public static void click(Container c, String text) {
		find(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get().doClick();
	}

	/** polls until probe gives a value other than null or false, for at most 20 s */
	public static <T> T await(Callable<T> probe) {
		try {
			for (int i = 0; i < 200; i++) {
				T t = probe.call();
				if (t != null && !Boolean.FALSE.equals(t))
					return t;
				Thread.sleep(100);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		throw new AssertionError("timed out");
	}

	public static Window window(Predicate<Window> which) {
		return await(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && which.test(w))
					return w;
			return null;
		});
	}

	public static void onEdt(Runnable r) {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** waits on another thread for the (modal) window, then runs the actions on the EDT */
	public static void whenShown(Predicate<Window> which, Consumer<Container> actions) {
		Thread t = new Thread(() -> {
			Window w = window(which);
			onEdt(() -> actions.accept(w));
		});
		t.setDaemon(true);
		t.start();
	}
}
