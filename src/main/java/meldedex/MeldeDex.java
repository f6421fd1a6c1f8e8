package meldedex;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The main window, with one tab per view of the competition and a File menu that keeps the
 * competition in a file. The competition notifies it of every change, and it keeps the views
 * current.
 */
public class MeldeDex extends JFrame {
	
	Competition competition;
	JTabbedPane tabbedPane = new JTabbedPane();
	AbstractMeldeDexEditorPanel [] views;
	
	/**
	 * The file last opened or saved, or null
	 */
	private File file;
	
	public MeldeDex() {
		super("MeldeDex");
		// The competition holds this window so it can call fireChangeEvent after each change.
		competition = new Competition(this);
		// The order must match the titles below. Tabs, and other code, refer to the views by
		// index.
		views = new AbstractMeldeDexEditorPanel[] {new RegistrationPane(competition), new TasksPane(competition),
				new GroupsPane(competition), new RoundScoresPane(competition), new TotalScoresPane(competition)};
		String [] titles = {"Registration", "Tasks", "Groups", "Round scores", "Total scores"};
		for (int i = 0; i < views.length; i++) {
			tabbedPane.addTab(titles[i], views[i]);
		}
		// A view shown again is rebuilt, as rounds, competitors or groups may have changed meanwhile.
		tabbedPane.addChangeListener(new ChangeListener() {
			// The cast holds because every tab added above is one of the views.
			public void stateChanged(ChangeEvent e) {
				((AbstractMeldeDexEditorPanel)tabbedPane.getSelectedComponent()).dataStructureChanged(competition);
			}
		});
		add(tabbedPane);
		
		JMenu menu = new JMenu("File");
		menu.add(new AbstractAction("New") {
			public void actionPerformed(ActionEvent e) {
				if (askToSave()) {
					// Clearing the file makes the next Save ask where to write.
					file = null;
					setCompetition(new Competition(MeldeDex.this));
				}
			}
		});
		menu.add(new AbstractAction("Open...") {
			public void actionPerformed(ActionEvent e) {
				if (!askToSave()) return;
				// The chooser starts in the folder of the last file, or in its default folder when
				// file is null.
				JFileChooser chooser = new JFileChooser(file);
				if (chooser.showOpenDialog(MeldeDex.this) == JFileChooser.APPROVE_OPTION) {
					open(chooser.getSelectedFile());
				}
			}
		});
		menu.add(new AbstractAction("Save") {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(menu);
		setJMenuBar(menuBar);
		
		// Closing is left to windowClosing, so Cancel or a failed save keeps the window open.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (askToSave()) System.exit(0);
			}
		});
		setSize(1000, 700);
	}
	
	/**
	 * Asks whether to save the changes, when there are any.
	 * 
	 * @return	false when the user cancels or the save fails
	 */
	private boolean askToSave() {
		// An unchanged competition closes, opens or is replaced without a question.
		if (!competition.changesMade()) return true;
		int reply = JOptionPane.showConfirmDialog(this, "Save the changes to the competition?",
				"Save changes?", JOptionPane.YES_NO_CANCEL_OPTION);
		// Yes goes on only when the save succeeds. Cancelling the file chooser also counts as not
		// saved.
		if (reply == JOptionPane.YES_OPTION) return save();
		// Cancel and closing the dialog both return false.
		return reply == JOptionPane.NO_OPTION;
	}
	
	/**
	 * Saves to the file last opened or saved, or to one the user chooses.
	 */
	private boolean save() {
		if (file != null) return save(file);
		JFileChooser chooser = new JFileChooser();
		// The && means save(File) is only reached when the user approves a file.
		return chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION && save(chooser.getSelectedFile());
	}
	
	boolean save(File saveFile) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(saveFile))) {
			out.writeObject(competition);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "Could not save \"" + saveFile + "\":\n" + e,
					"Save failed", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The file and the saved state are recorded only after writeObject completed without an
		// exception.
		file = saveFile;
		competition.setChangesMade(false);
		return true;
	}
	
	/**
	 * Reads a saved competition; a file that can't be read leaves the current one.
	 */
	void open(File openFile) {
		Competition loaded;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(openFile))) {
			// A file that is not serialized data fails with an IOException. Serialized data of
			// another type fails with a ClassCastException.
			loaded = (Competition)in.readObject();
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			JOptionPane.showMessageDialog(this, "Could not open \"" + openFile + "\":\n" + e,
					"Open failed", JOptionPane.ERROR_MESSAGE);
			return;
		}
		file = openFile;
		setCompetition(loaded);
	}
	
	/**
	 * Hands the competition to every view. The window state of a competition, such as its
	 * results, is not saved, so it is worked out anew.
	 */
	private void setCompetition(Competition newCompetition) {
		competition = newCompetition;
		// The competition is pointed at this window, so its change events reach these views.
		competition.setEditor(this);
		competition.setResultDirty();
		// A new or loaded competition starts unchanged, so askToSave stays quiet until it is
		// edited.
		competition.setChangesMade(false);
		for (AbstractMeldeDexEditorPanel view : views) {
			view.dataStructureChanged(competition);
		}
	}
	
	/**
	 * Called by the competition after each change. The views only refresh their data, as the shown
	 * one may still be committing the edit that made the change; each is rebuilt when it is shown.
	 */
	public void fireChangeEvent() {
		for (AbstractMeldeDexEditorPanel view : views) {
			// Hidden views are refreshed as well.
			view.dataChanged();
		}
	}
	
	public static void main(String[] args) {
		// The window is built and shown on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new MeldeDex().setVisible(true);
			}
		});
	}
}
