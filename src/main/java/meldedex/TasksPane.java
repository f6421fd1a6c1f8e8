/*
 * Shows one table row per contest round, with the task picked from the competition's task pool and
 * that task's long name beside it, above a text field for the number of rounds. The table model
 * reads from and writes to the shared Competition directly, and each edit flags unsaved changes.
 * When the model fires a structure change, configurePanel runs again so the round field, the combo
 * box choices and the column widths follow the competition.
 */
package meldedex;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class TasksPane extends AbstractMeldeDexEditorPanel {
	
	private JTextField txtNumRounds;
	
	/**
	 * The table and the round field are created before configurePanel runs, because it writes to
	 * both of them.
	 */
	public TasksPane(Competition competition) {
		super();
		this.competition = competition;		
		tableModel = new TasksTableModel();
		setLayout(new GridBagLayout());
		table = new JTable(tableModel);
		table.setColumnSelectionAllowed(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		JScrollPane scrollPane = new JScrollPane(table);
		add(scrollPane);
	
		JLabel lbl = new JLabel("Number of contest rounds:");
		txtNumRounds = new JTextField();
		txtNumRounds.setMinimumSize(new Dimension(50, 20));
		txtNumRounds.setPreferredSize(new Dimension(50, 20));

		// Pressing Enter and leaving the field both commit the value, so a count that is typed and
		// then tabbed away from is still applied.
		txtNumRounds.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				numberOfRoundsChanged();
				
			}});
		txtNumRounds.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent arg0) {
			}

			@Override
			public void focusLost(FocusEvent arg0) {
				numberOfRoundsChanged();
			}});
		
		configurePanel();
		super.add(lbl, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 20, 10, 5), 0, 0));
		super.add(txtNumRounds, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));
		super.add(scrollPane, new GridBagConstraints(0, 1, 2, 1, 1., 1., GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 3, 3, 3), 0, 0));
	}
	
	@Override
	public AbstractTableModel getTableModel() { return this.tableModel; }

	/**
	 * The combo box is rebuilt from the current pool on each call, and its items are the Task
	 * objects themselves, so the one the user picks reaches setValueAt as a Task.
	 */
	public void configurePanel() {
		txtNumRounds.setText("" + competition.getNumberOfRounds());
		int numTasks = competition.getTaskPoolSize();
		JComboBox comboBox = new JComboBox();
		for (int i = 0; i < numTasks; i++) {
			comboBox.addItem(competition.getPoolTask(i));
		}
		TableColumn col = table.getColumnModel().getColumn(1);
		col.setCellEditor(new DefaultCellEditor(comboBox));
		table.getColumnModel().getColumn(0).setPreferredWidth(50);
		table.getColumnModel().getColumn(0).setMinWidth(50);
		table.getColumnModel().getColumn(1).setPreferredWidth(150);
		table.getColumnModel().getColumn(1).setMinWidth(150);
		table.getColumnModel().getColumn(2).setPreferredWidth(2000);
	}
	
	/**
	 * Accepts only whole numbers from 1 to 50. Text that cannot be parsed leaves val at -1, so
	 * "abc" is refused along with "0", while "12" is stored.
	 */
	private void numberOfRoundsChanged() {
		int val = -1;
		try {
			val =Integer.parseInt(txtNumRounds.getText());
		} catch (NumberFormatException e) {			
		}
		if ((val < 1) || (val > 50)) {
			String text = txtNumRounds.getText();
			// On invalid input the field is reset to the stored round count, so the competition is
			// never changed. It is reset before the message, whose focus loss checks the field again.
			txtNumRounds.setText("" + competition.getNumberOfRounds());
			JOptionPane.showMessageDialog(this, "Invalid value entered for number of rounds: \"" + text + "\"",
	                "Invalid entry", JOptionPane.ERROR_MESSAGE);
			return;
		}
		competition.setNumberOfRounds(val);
		competition.setChangesMade(true);
	}

	
	private class TasksTableModel extends AbstractTableModel {
		

		/**
		 * super runs first so the JTable rebuilds its columns from the model. configurePanel then
		 * reattaches the editor and the widths, which the rebuilt columns would not have.
		 */
		@Override
		public void fireTableStructureChanged() {
			super.fireTableStructureChanged();
			configurePanel();
		}

		@Override
		public int getRowCount() {
			return competition.getNumberOfRounds();
		}

		@Override
		public int getColumnCount() {
			return 3;
		}
		
		@Override
		public String getColumnName(int col) {
			if (col == 0) {
				return "Round";
			} else if (col == 1) {
				return "Task";
			} else {
				return "Description";
			}
		}

		@Override
		public Object getValueAt(int row, int col) {
			if (col == 0) {
				// Round numbers are shown one-based, so row 0 displays 1.
				return (row+1);				
			} else if (col == 1) {
				return competition.getRoundTask(row);
			} else {
				return competition.getRoundTask(row).getLongName();
			}
		}
		
		@Override
		public boolean isCellEditable(int row, int col) {
			if (col ==  1) {
				return true;
			}
			return false;
		}
		
		/**
		 * Only column 1 is editable, so value is always a Task chosen in the combo box. Results
		 * are marked dirty because scores depend on the round's task.
		 */
		@Override
		public void setValueAt(Object value, int row, int col) {		
			competition.setRoundTask(row, (Task)value);
			competition.setResultDirty();
			competition.setChangesMade(true);
			
		}
	}
}
