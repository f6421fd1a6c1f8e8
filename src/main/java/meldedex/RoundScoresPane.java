package meldedex;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

/**
 * Flight times and penalties of one round. The rows run group by group, each group taking a
 * header row and then its members; the columns are the flights of the round's task, the total
 * time, the penalty and the round score.
 */
public class RoundScoresPane extends AbstractMeldeDexEditorPanel {
	
	private JComboBox<Integer> cmbRound = new JComboBox<Integer>();
	private JLabel lblTask = new JLabel();
	
	public RoundScoresPane(Competition competition) {
		this.competition = competition;
		tableModel = new RoundScoresTableModel();
		table = new JTable(tableModel) {
		 	// Select the whole cell text when editing starts
		    public Component prepareEditor(TableCellEditor editor, int row, int column) {
		        Component c = super.prepareEditor(editor, row, column);
		        // Selecting the text lets typing replace the old value instead of appending to it.
		        if (c instanceof JTextComponent) {
		            ((JTextComponent)c).selectAll();
		        }
		        return c;
		    }
		};
		cmbRound.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int round = cmbRound.getSelectedIndex();
				// Both the -1 check and the equality check guard against action events fired by
				// configurePanel. Setting the round it already shows does not rebuild the view
				// again.
				if (round >= 0 && round != RoundScoresPane.this.competition.getSelectedRoundIndex()) {
					RoundScoresPane.this.competition.setSelectedRoundIndex(round);
					dataStructureChanged(RoundScoresPane.this.competition);
				}
			}
		});
		configurePanel();
		
		setLayout(new GridBagLayout());
		add(new JLabel("Round:"), new GridBagConstraints(0, 0, 1, 1, 0, 0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 15, 5, 5), 0, 0));
		add(cmbRound, new GridBagConstraints(1, 0, 1, 1, 0, 0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 5, 5), 0, 0));
		add(lblTask, new GridBagConstraints(2, 0, 1, 1, 1, 0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 0, 0));
		add(new JScrollPane(table), new GridBagConstraints(0, 1, 3, 1, 1, 1
				,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 3, 3, 3), 0, 0));
	}
	
	@Override
	public void dataStructureChanged(Competition competition) {
		this.competition = competition;
		// The selected round must exist before the columns are built from its task.
		if (competition.getSelectedRoundIndex() >= competition.getNumberOfRounds()) {
			competition.setSelectedRoundIndex(competition.getNumberOfRounds() - 1);
		}
		super.dataStructureChanged(competition);
		configurePanel();
	}
	
	private void configurePanel() {
		// Rounds are listed from 1, while the combo box index and the round index count from 0.
		Integer [] rounds = new Integer[competition.getNumberOfRounds()];
		for (int i = 0; i < rounds.length; i++) {
			rounds[i] = i + 1;
		}
		// A new model selects without an action event; setSelectedIndex then changes nothing.
		cmbRound.setModel(new DefaultComboBoxModel<Integer>(rounds));
		cmbRound.setSelectedIndex(competition.getSelectedRoundIndex());
		lblTask.setText(competition.getSelectedTask().getLongName());
		table.getColumnModel().getColumn(0).setPreferredWidth(200);
	}
	
	private class RoundScoresTableModel extends AbstractTableModel {
		
		private int getFlightCount() {
			// The columns follow the selected round's task, so changing the round or its task
			// changes the column count.
			return competition.getSelectedTask().getFlightCount();
		}

		@Override
		public int getColumnCount() {
			// name, the flights, total time, penalty and score
			return getFlightCount() + 4;
		}
		
		/**
		 * Every competitor is in one of the round's groups, and each group adds a header row.
		 */
		@Override
		public int getRowCount() {
			// For example, 3 competitors in 2 groups give 5 rows.
			return competition.getCompetitorCount() + competition.getGroupCount(competition.getSelectedRoundIndex());
		}
		
		@Override
		public String getColumnName(int col) {
			if (col == 0) return "Name";
			// Columns 1 to getFlightCount() show flights 0 to getFlightCount() - 1.
			if (col <= getFlightCount()) return competition.getSelectedTask().getFlightName(col-1);
			if (col == getFlightCount() + 1) return "Total time";
			if (col == getFlightCount() + 2) return "Penalty";
			return "Score";
		}
		
		@Override
		public Object getValueAt(int row, int col) {
			int round = competition.getSelectedRoundIndex();
			// A null competitor marks a group header row.
			Competitor comp = competition.getCompetitorInRoundScoresTable(round, row);
			if (comp == null) {
				if (col > 0) return "";
				int group = competition.getGroupInRound(round, row);
				// Groups count from 1, so group 1 takes the first letter.
				return "Group " + (competition.useLetterGroupNames() ? Competition.groupLetters.get(group-1) : "" + group);
			}
			int value;
			if (col == 0) return comp.getFullName();
			else if (col <= getFlightCount()) value = comp.getTaskTime(round, col-1);
			else if (col == getFlightCount() + 1) value = comp.getTaskTotalTime(round);
			else if (col == getFlightCount() + 2) value = comp.getPenalty(round);
			else value = competition.getTaskScore(round, comp.getGroup(round), comp.getTaskTotalTime(round));
			// Zero is shown as a blank cell, like the Total scores view does.
			return value != 0 ? "" + value : "";
		}
		
		/**
		 * The flight times and the penalty of a member row are editable.
		 */
		@Override
		public boolean isCellEditable(int row, int col) {
			// Header rows are never editable. The total time and score are worked out and are not
			// editable either.
			if (competition.getCompetitorInRoundScoresTable(competition.getSelectedRoundIndex(), row) == null) return false;
			return (col > 0 && col <= getFlightCount()) || col == getFlightCount() + 2;
		}
		
		@Override
		public void setValueAt(Object value, int row, int col) {
			int round = competition.getSelectedRoundIndex();
			Competitor comp = competition.getCompetitorInRoundScoresTable(round, row);
			// A blank cell stands for 0, as it is shown.
			int seconds = -1;
			try {
				// An entry such as "1:30" does not parse and is refused.
				seconds = value.toString().trim().equals("") ? 0 : Integer.parseInt(value.toString().trim());
			} catch (NumberFormatException e) {
			}
			if (seconds < 0) {
				JOptionPane.showMessageDialog(RoundScoresPane.this, "Invalid entry: \"" + value + "\""
						+"\nEnter a whole number of seconds, 0 or more",
						"Invalid entry", JOptionPane.ERROR_MESSAGE);
				// A refused entry leaves the stored value as it was.
				return;
			}
			// The penalty column is the one after Total time; flight column col stands for flight
			// col - 1.
			if (col == getFlightCount() + 2) comp.setPenalty(round, seconds);
			else comp.setTaskTime(round, col-1, seconds);
			// Results are marked out of date before the views are told, so the refreshed views see
			// new scores.
			competition.setResultDirty();
			competition.setChangesMade(true);
			competition.fireChangeEvent();
		}
	}
}
