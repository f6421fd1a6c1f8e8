package meldedex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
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

/**
 * One test for each job of the program, through the views as the main window joins them.
 */
class MeldeDexTest {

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
		assertEquals(List.of("Registration", "Tasks", "Groups", "Total scores"), titles);
		assertEquals(7, competition.getNumberOfRounds());
		RulesTest.add(competition, "Ann", "Lee");
		competition.setNumberOfRounds(9);
		window.tabbedPane.setSelectedIndex(3);
		JTable totals = window.views[3].getTable();
		assertEquals(19, totals.getColumnCount());
		assertEquals("Ann Lee", totals.getValueAt(0, 1));
	}

	/** Types the value into the cell as a user does: starts editing, enters the text, presses Enter. */
	static void type(JTable table, String value, int row, int col) {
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
		assertEquals(List.of("Duplicate Name"), Dialogs.answer(JOptionPane.OK_OPTION, () -> type(table, "Bob", 2, 1)));
		type(table, "Stone", 2, 2);
		assertEquals(List.of("Duplicate Name"), Dialogs.answer(JOptionPane.OK_OPTION, () -> type(table, "Stone", 3, 2)));
		assertEquals(3, competition.getCompetitorCount());
		assertEquals("GER", competition.getCompetitor(0).getCountry());
		// Delete outside the name columns clears the cells; within them it removes the competitors.
		table.changeSelection(0, 7, false, false);
		Dialogs.answer(JOptionPane.YES_OPTION, () -> table.getActionMap().get("DELETE_ROWS").actionPerformed(null));
		assertEquals("", competition.getCompetitor(0).getCountry());
		table.changeSelection(0, 1, false, false);
		table.changeSelection(1, 1, false, true);
		assertEquals(List.of("Delete pilots?"), Dialogs.answer(JOptionPane.YES_OPTION,
				() -> table.getActionMap().get("DELETE_ROWS").actionPerformed(null)));
		assertEquals(1, competition.getCompetitorCount());
		assertEquals("Stone", competition.getCompetitor(0).getFullName());
	}

	@Test
	void copiesAndPastesCellsAsTabSeparatedText() throws Exception {
		JTable table = window.views[0].getTable();
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("Ann\tLee\nBob\tStone\tF3K\n"), null);
		table.changeSelection(0, 1, false, false);
		table.getActionForKeyStroke(KeyStroke.getKeyStroke("ctrl V")).actionPerformed(new ActionEvent(table, 0, "Paste"));
		assertEquals(2, competition.getCompetitorCount());
		assertEquals("Bob Stone", competition.getCompetitor(1).getFullName());
		assertEquals("F3K", competition.getCompetitor(1).getCompetitorClass());
		table.changeSelection(0, 1, false, false);
		table.changeSelection(1, 3, false, true);
		table.getActionForKeyStroke(KeyStroke.getKeyStroke("ctrl C")).actionPerformed(new ActionEvent(table, 0, "Copy"));
		assertEquals("Ann\tLee\t\nBob\tStone\tF3K\n",
				Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}

	@Test
	void setsTheNumberOfRoundsAndEachRoundsTask() throws Exception {
		window.tabbedPane.setSelectedIndex(1);
		JTable table = window.views[1].getTable();
		JTextField rounds = Dialogs.find(window.views[1], JTextField.class);
		rounds.setText("9");
		rounds.postActionEvent();
		assertEquals(9, table.getRowCount());
		rounds.setText("51");
		assertEquals(List.of("Invalid entry"), Dialogs.answer(JOptionPane.OK_OPTION, () -> rounds.postActionEvent()));
		assertEquals("9", rounds.getText());
		// The drop-down shows the task names and opens on the round's own task.
		Task poker = competition.getPoolTask(7);
		table.getModel().setValueAt(poker, 0, 1);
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
		assertEquals("J", model.getValueAt(0, 1));
		assertEquals(List.of("Invalid entry"), Dialogs.answer(JOptionPane.OK_OPTION, () -> model.setValueAt("K", 0, 2)));
		Dialogs.find(pane, JCheckBox.class).doClick();
		assertEquals("10", model.getValueAt(0, 1));
		model.setValueAt("3", 1, 1);
		assertEquals(3, competition.getCompetitor(1).getGroup(0));
		RulesTest.generate(window, "2");
		for (int round = 0; round < competition.getNumberOfRounds(); round++) {
			assertEquals(3, competition.getCompetitor(0).getGroup(round) + competition.getCompetitor(1).getGroup(round));
		}
	}
}
