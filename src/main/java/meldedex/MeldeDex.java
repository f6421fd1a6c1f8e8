package meldedex;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The main window, with one tab per view of the competition. The competition notifies it of
 * every change, and it keeps the views current.
 */
public class MeldeDex extends JFrame {
	
	Competition competition;
	JTabbedPane tabbedPane = new JTabbedPane();
	AbstractMeldeDexEditorPanel [] views;
	
	public MeldeDex() {
		super("MeldeDex");
		competition = new Competition(this);
		views = new AbstractMeldeDexEditorPanel[] {new RegistrationPane(competition), new TasksPane(competition),
				new GroupsPane(competition), new RoundScoresPane(competition), new TotalScoresPane(competition)};
		String [] titles = {"Registration", "Tasks", "Groups", "Round scores", "Total scores"};
		for (int i = 0; i < views.length; i++) {
			tabbedPane.addTab(titles[i], views[i]);
		}
		// A view shown again is rebuilt, as rounds, competitors or groups may have changed meanwhile.
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				((AbstractMeldeDexEditorPanel)tabbedPane.getSelectedComponent()).dataStructureChanged(competition);
			}
		});
		add(tabbedPane);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setSize(1000, 700);
	}
	
	/**
	 * Called by the competition after each change. The views only refresh their data, as the shown
	 * one may still be committing the edit that made the change; each is rebuilt when it is shown.
	 */
	public void fireChangeEvent() {
		for (AbstractMeldeDexEditorPanel view : views) {
			view.dataChanged();
		}
	}
	
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new MeldeDex().setVisible(true);
			}
		});
	}
}
