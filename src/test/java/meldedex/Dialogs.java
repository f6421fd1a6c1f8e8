package meldedex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Test helper: runs an action on the Swing thread and answers every dialog it shows with the
 * given option, so that no modal dialog is left waiting.
 */
class Dialogs {

	/** @return the titles of the dialogs shown, in order */
	static List<String> answer(int option, Runnable action) throws Exception {
		return answer(option, pane -> {}, action);
	}

	/** @param before	called with each dialog's option pane before it is answered */
	static List<String> answer(int option, Consumer<JOptionPane> before, Runnable action) throws Exception {
		List<String> titles = new ArrayList<>();
		// Swing timers fire on the event thread. A modal dialog keeps that thread pumping events,
		// so the timer runs while the action waits on the dialog, every 20 ms.
		Timer timer = new Timer(20, e -> {
			for (Window window : Window.getWindows()) {
				// isShowing skips dialogs already closed but still held as windows.
				if (window instanceof JDialog && window.isShowing()) {
					JOptionPane pane = find((JDialog)window, JOptionPane.class);
					titles.add(((JDialog)window).getTitle());
					before.accept(pane);
					// Setting the value of a dialog's JOptionPane closes it, so each dialog is
					// recorded once.
					pane.setValue(option);
				}
			}
		});
		timer.start();
		try {
			// invokeAndWait must not be called from the event thread, so tests call answer from
			// their own thread.
			SwingUtilities.invokeAndWait(action);
		} finally {
			// The timer stops even when the action throws.
			timer.stop();
		}
		return titles;
	}

	/** @return the first component of the given class within the container */
	static <T> T find(Container container, Class<T> type) {
		// The search is depth-first; it returns null when no component matches.
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container)c, type);
				if (found != null) return found;
			}
		}
		return null;
	}
}
