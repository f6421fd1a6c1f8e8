/*
 * Each test drives one MeldeDex window through its views' tables and models and then checks the
 * competition behind them. Dialogs.answer wraps each call that may open a modal dialog, answers
 * it, and returns the dialog titles for checking. The window and competition fields are shared by
 * every step of a test; competition stays the object the window started with, while open or New
 * replace the window's own.
 */
package meldedex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test for each job of the program, through the views as the main window joins them.
 */
class MeldeDexTest {

	/**
	 * JUnit makes a new test instance for each test method, so each test starts on its own window
	 * and fresh competition.
	 */
	MeldeDex window = new MeldeDex();
	Competition competition = window.competition;
	{
		// Laid out like a window on the screen, so typing commits an edit as it does there.
		window.pack();
	}

	@Test
	void startsOnANewCompetitionWithOneTabPerView() {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < window.tabbedPane.getTabCount(); i++) titles.add(window.tabbedPane.getTitleAt(i));
		assertEquals(List.of("Registration", "Tasks", "Groups", "Round scores", "Total scores"), titles);
		assertEquals(7, competition.getNumberOfRounds());
		RulesTest.add(competition, "Ann", "Lee");
		competition.setNumberOfRounds(9);
		// Selecting the tab fires the window's change listener, which rebuilds the view for nine
		// rounds before its columns are counted.
		window.tabbedPane.setSelectedIndex(4);
		JTable totals = window.views[4].getTable();
		assertEquals(19, totals.getColumnCount());
		assertEquals("Ann Lee", totals.getValueAt(0, 1));
	}

	/** Types the value into the cell as a user does: starts editing, enters the text, presses Enter. */
	static void type(JTable table, String value, int row, int col) {
		// Starts the editor so the cast below finds a text field; stopCellEditing then commits
		// through the model's setValueAt, as Enter does.
		table.editCellAt(row, col);
		((JTextField)table.getEditorComponent()).setText(value);
		table.getCellEditor().stopCellEditing();
	}

	@Test
	void registersCompetitorsAndRefusesDuplicateNames() throws Exception {
		JTable table = window.views[0].getTable();
		type(table, "Ann", 0, 1);
		type(table, "Lee", 0, 2);
		type(table, "GER", 0, 7);
		type(table, "Bob", 1, 1);
		// A name already in another row is refused with a dialog, so at most three competitors
		// exist: Ann Lee, Bob and Stone.
		assertEquals(List.of("Duplicate Name"), Dialogs.answer(JOptionPane.OK_OPTION, () -> type(table, "Bob", 2, 1)));
		type(table, "Stone", 2, 2);
		assertEquals(List.of("Duplicate Name"), Dialogs.answer(JOptionPane.OK_OPTION, () -> type(table, "Stone", 3, 2)));
		assertEquals(3, competition.getCompetitorCount());
		assertEquals("GER", competition.getCompetitor(0).getCountry());
		// Delete outside the name columns clears the cells; within them it removes the competitors.
		table.changeSelection(0, 7, false, false);
		// The selection is in the country column, so the delete only clears that cell.
		Dialogs.answer(JOptionPane.YES_OPTION, () -> table.getActionMap().get("DELETE_ROWS").actionPerformed(null));
		assertEquals("", competition.getCompetitor(0).getCountry());
		table.changeSelection(0, 1, false, false);
		// The second call toggles row 1 into the selection, so both Ann and Bob are deleted and
		// only Stone remains.
		table.changeSelection(1, 1, false, true);
		assertEquals(List.of("Delete pilots?"), Dialogs.answer(JOptionPane.YES_OPTION,
				() -> table.getActionMap().get("DELETE_ROWS").actionPerformed(null)));
		assertEquals(1, competition.getCompetitorCount());
		assertEquals("Stone", competition.getCompetitor(0).getFullName());
	}

	@Test
	void copiesAndPastesCellsAsTabSeparatedText() throws Exception {
		JTable table = window.views[0].getTable();
		// Pasted at row 0, column 1, this fills Ann and Lee in row 0 and Bob, Stone and F3K in
		// columns 1 to 3 of row 1; split drops the empty text after the last line break.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("Ann\tLee\nBob\tStone\tF3K\n"), null);
		table.changeSelection(0, 1, false, false);
		// Runs the registered action with its command directly, without needing the table to have
		// focus.
		table.getActionForKeyStroke(KeyStroke.getKeyStroke("ctrl V")).actionPerformed(new ActionEvent(table, 0, "Paste"));
		assertEquals(2, competition.getCompetitorCount());
		assertEquals("Bob Stone", competition.getCompetitor(1).getFullName());
		assertEquals("F3K", competition.getCompetitor(1).getCompetitorClass());
		table.changeSelection(0, 1, false, false);
		table.changeSelection(1, 3, false, true);
		table.getActionForKeyStroke(KeyStroke.getKeyStroke("ctrl C")).actionPerformed(new ActionEvent(table, 0, "Copy"));
		// Ann has no class, so her third cell copies as nothing after the second tab.
		assertEquals("Ann\tLee\t\nBob\tStone\tF3K\n",
				Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}

	@Test
	void setsTheNumberOfRoundsAndEachRoundsTask() throws Exception {
		window.tabbedPane.setSelectedIndex(1);
		JTable table = window.views[1].getTable();
		// The first text field found in the Tasks view is taken as the rounds field.
		JTextField rounds = Dialogs.find(window.views[1], JTextField.class);
		rounds.setText("9");
		rounds.postActionEvent();
		assertEquals(9, table.getRowCount());
		rounds.setText("51");
		// After 51 is refused the field shows the last accepted count again.
		assertEquals(List.of("Invalid entry"), Dialogs.answer(JOptionPane.OK_OPTION, () -> rounds.postActionEvent()));
		assertEquals("9", rounds.getText());
		// The drop-down shows the task names and opens on the round's own task.
		Task poker = competition.getPoolTask(7);
		table.getModel().setValueAt(poker, 0, 1);
		// prepareEditor returns the combo box the editor uses, so its selection shows the task it
		// opens on.
		JComboBox<?> choice = (JComboBox<?>)table.prepareEditor(table.getCellEditor(0, 1), 0, 1);
		assertSame(poker, choice.getSelectedItem());
		assertEquals("\"E\" - Poker", table.getValueAt(0, 1).toString());
		assertEquals("Task \"E\" - Poker, 5 self nominated targets", table.getValueAt(0, 2));
	}

	@Test
	void setsFlightGroupsAsNumbersOrLetters() throws Exception {
		RulesTest.add(competition, "Ann", "Lee");
		RulesTest.add(competition, "Bob", "Stone");
		window.tabbedPane.setSelectedIndex(2);
		GroupsPane pane = (GroupsPane)window.views[2];
		TableModel model = pane.getTableModel();
		model.setValueAt("j", 0, 1);
		// A lower-case letter is stored and shown as upper case.
		assertEquals("J", model.getValueAt(0, 1));
		assertEquals(List.of("Invalid entry"), Dialogs.answer(JOptionPane.OK_OPTION, () -> model.setValueAt("K", 0, 2)));
		Dialogs.find(pane, JCheckBox.class).doClick();
		// With numbers shown, group J appears as 10, its place in the letters.
		assertEquals("10", model.getValueAt(0, 1));
		model.setValueAt("3", 1, 1);
		assertEquals(3, competition.getCompetitor(1).getGroup(0));
		RulesTest.generate(window, "2");
		for (int round = 0; round < competition.getNumberOfRounds(); round++) {
			// With two groups requested, the two pilots' group numbers must add to 3 in each
			// round, as groups 1 and 2 do.
			assertEquals(3, competition.getCompetitor(0).getGroup(round) + competition.getCompetitor(1).getGroup(round));
		}
	}

	/** Shows the Round scores view on the given round, counted from 0. */
	TableModel roundScores(int round) {
		window.tabbedPane.setSelectedIndex(3);
		// Changing the combo's index fires its listener, which selects the round and rebuilds the
		// table when it differs from the current round.
		Dialogs.find(window.views[3], JComboBox.class).setSelectedIndex(round);
		return window.views[3].getTableModel();
	}

	@Test
	void entersFlightTimesAndPenaltiesPerRound() throws Exception {
		Competitor ann = RulesTest.add(competition, "Ann", "Lee");
		RulesTest.add(competition, "Bob", "Stone");
		RulesTest.add(competition, "Cid", "Moss").setGroup(1, 2);
		// Round 2 is task "B": two flights of at most 240 s.
		TableModel model = roundScores(1);
		List<String> columns = new ArrayList<>();
		for (int col = 0; col < model.getColumnCount(); col++) columns.add(model.getColumnName(col));
		assertEquals(List.of("Name", "1", "2", "Total time", "Penalty", "Score"), columns);
		List<Object> names = new ArrayList<>();
		for (int row = 0; row < model.getRowCount(); row++) names.add(model.getValueAt(row, 0));
		// Ann and Bob keep group 1 in round 2, and Cid is moved to group 2, so rows are header,
		// Ann, Bob, header, Cid.
		assertEquals(List.of("Group A", "Ann Lee", "Bob Stone", "Group B", "Cid Moss"), names);
		model.setValueAt("250", 1, 1);
		model.setValueAt("100", 1, 2);
		model.setValueAt("50", 1, 4);
		model.setValueAt("200", 2, 1);
		model.setValueAt("200", 2, 2);
		model.setValueAt("100", 4, 1);
		// Ann's 250 is capped at 240 and adds her 100: 340.
		assertEquals("340", model.getValueAt(1, 3));
		// 850 equals 1000 × 340 / 400 against Bob's 400 in the same group; the round score is
		// taken from total time alone, so the 50 penalty does not lower it.
		assertEquals("850", model.getValueAt(1, 5));
		assertEquals("1000", model.getValueAt(2, 5));
		// Cid is alone in group B, so his 100 is that group's top score.
		assertEquals("1000", model.getValueAt(4, 5));
		assertEquals(50, ann.getPenalty(1));
		assertEquals(List.of("Invalid entry"), Dialogs.answer(JOptionPane.OK_OPTION, () -> model.setValueAt("1:30", 1, 1)));
		// The refused entry leaves the stored 250, shown uncapped in the flight column.
		assertEquals("250", model.getValueAt(1, 1));
	}

	@Test
	void showsTheStandingsWithDiscardsAndPenalties() {
		RulesTest.add(competition, "Ann", "Lee");
		RulesTest.add(competition, "Bob", "Stone");
		Competitor cid = RulesTest.add(competition, "Cid", "Moss");
		for (int round = 0; round < 5; round++) {
			cid.setGroup(round, 2);
			TableModel model = roundScores(round);
			model.setValueAt("100", 1, 1);
			// Only in round 0 does Bob fly 50 instead of 100.
			model.setValueAt(round == 0 ? "50" : "100", 2, 1);
			model.setValueAt("100", 4, 1);
		}
		// The penalty column follows the flights and total time, at flightCount + 2; row 4 is Cid
		// in round 4.
		roundScores(3).setValueAt("100", 4, 2 + competition.getRoundTask(3).getFlightCount());
		// 4000 each after the discard; Ann discards 1000 where Bob discards 500; Cid has a penalty.
		window.tabbedPane.setSelectedIndex(4);
		TableModel totals = window.views[4].getTableModel();
		assertEquals("Ann Lee", totals.getValueAt(0, 1));
		assertEquals("Bob Stone", totals.getValueAt(1, 1));
		assertEquals("(500)", totals.getValueAt(1, 2));
		assertEquals("Cid Moss", totals.getValueAt(2, 1));
		assertEquals("100 (4)", totals.getValueAt(2, 9));
	}

	static List<Object> cells(TableModel model) {
		// Flattens the table row by row so whole views can be compared as one list.
		List<Object> cells = new ArrayList<>();
		for (int row = 0; row < model.getRowCount(); row++) {
			for (int col = 0; col < model.getColumnCount(); col++) cells.add(model.getValueAt(row, col));
		}
		return cells;
	}

	@Test
	void keepsTheCompetitionInAFile(@TempDir Path dir) throws Exception {
		String [] names = {"Ann", "Bob", "Cid"};
		for (int c = 0; c < names.length; c++) {
			Competitor pilot = RulesTest.add(competition, names[c], "Lee");
			pilot.setGroup(c, 2);
			// Times of 50 + 10 × c + round give each pilot and round a different first flight.
			for (int round = 0; round < 5; round++) pilot.setTaskTime(round, 0, 50 + 10 * c + round);
		}
		competition.setRoundTask(4, competition.getPoolTask(7));
		competition.getCompetitor(2).setPenalty(2, 100);
		// Marks the results stale so the totals read next are worked out from these direct
		// changes.
		competition.setResultDirty();
		window.tabbedPane.setSelectedIndex(4);
		List<Object> totals = cells(window.views[4].getTableModel());
		List<Object> registration = cells(window.views[0].getTableModel());
		File file = dir.resolve("contest.mdx").toFile();
		assertTrue(window.save(file));

		MeldeDex restarted = new MeldeDex();
		// open recomputes the results, which the file does not hold, so the restarted window's
		// tables must match the saved ones cell for cell.
		restarted.open(file);
		assertFalse(restarted.competition.changesMade());
		assertEquals(totals, cells(restarted.views[4].getTableModel()));
		assertEquals(registration, cells(restarted.views[0].getTableModel()));
		assertEquals("\"E\" - Poker", restarted.competition.getRoundTask(4).getName());

		// New asks to save the changes first.
		restarted.competition.setChangesMade(true);
		assertEquals(List.of("Save changes?"), Dialogs.answer(JOptionPane.NO_OPTION,
				() -> restarted.getJMenuBar().getMenu(0).getItem(0).doClick()));
		// Answering No skips saving, and New installs an empty competition.
		assertEquals(0, restarted.competition.getCompetitorCount());
	}

	@Test
	void aFileThatIsNoCompetitionLeavesTheCurrentOne(@TempDir Path dir) throws Exception {
		RulesTest.add(competition, "Ann", "Lee");
		File file = dir.resolve("notes.txt").toFile();
		// Plain text is no object stream, so reading it fails.
		Files.writeString(file.toPath(), "not a competition");
		assertEquals(List.of("Open failed"), Dialogs.answer(JOptionPane.OK_OPTION, () -> window.open(file)));
		// The failed open leaves the same competition object and the views showing it.
		assertSame(competition, window.competition);
		assertEquals("Ann Lee", window.views[0].getTableModel().getValueAt(0, 1) + " " + window.views[0].getTableModel().getValueAt(0, 2));
	}
}
