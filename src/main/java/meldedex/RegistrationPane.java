/*
 * Edits the competitor list as a spreadsheet-like table. Each column except the row number and a
 * trailing filler is read and written as a Competitor property keyed by the column's name. Fifty
 * blank rows below the list let new competitors be entered by typing a first or last name. The
 * Delete key and clearing a first name both go through deleteAction. It either blanks the selected
 * cells or removes whole competitors after confirmation. dataStructureChanged and configurePanel
 * keep column widths across structure changes.
 */
package meldedex;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

public class RegistrationPane extends AbstractMeldeDexEditorPanel {

	private static final int FIRST_NAME_COLUMN = 1;
	private static final int LAST_NAME_COLUMN = 2;
	/**
	 * Column names also serve as property keys in getValueAt and setValueAt. The three arrays are
	 * parallel, and configurePanel indexes the width arrays by the length of colNames.
	 */
	private String [] colNames = {"", "First Name", "Last Name", "Class", "Freq 1", "Freq 2"
	                              ,"Team", "Country", "Club", "Models", "E-mail", "Info", ""};
    private int [] colWidthMin =  {  20,           100,       100,       40,       40,       40
								   ,    40,        80,     80,      120,    150,       250, 50}; 
    private int [] colWidth =     {  20,           100,       100,       40,       40,       40
			   									        , 40,     80,    80,      120,     150,    250, 1500}; 

	public RegistrationPane(Competition competition) {
		this.competition = competition;
		tableModel = new RegistrationTableModel();
		table = new JTable(tableModel) {
		 	// Select the whole cell text when editing starts
		    public Component prepareEditor(TableCellEditor editor, int row, int column) {
		        Component c = super.prepareEditor(editor, row, column);
		        if (c instanceof JTextComponent) {
		            ((JTextComponent)c).selectAll();
		        }
		        return c;
		    }
		};
	    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	    // Column selection lets deleteAction tell whether the selection touches the name columns.
	    table.setColumnSelectionAllowed(true);

		configurePanel();
        
        setLayout(new GridBagLayout());
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        super.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1, 1
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
		
		new ExcelAdapter(table);
		// Bound in the table's own input map, so the key acts while the table has focus.
		table.getInputMap().put(KeyStroke.getKeyStroke("DELETE"), "DELETE_ROWS");
		table.getActionMap().put("DELETE_ROWS", new AbstractAction() {
		    @Override
			public void actionPerformed(ActionEvent e) {
		    	deleteAction();
		    }
		});
		
	}

	/**
	 * Works on the span from the first to the last selected row and column, so gaps in a
	 * non-contiguous selection are included.
	 */
	private void deleteAction() {
		int [] rows = table.getSelectedRows();
		if (rows.length == 0) return;
		
		int [] cols = table.getSelectedColumns();

		// Does the selection lie entirely outside the First Name and Last Name columns?
		if ((cols[0] > LAST_NAME_COLUMN) || (cols[cols.length-1] < FIRST_NAME_COLUMN)) {
			for (int row = rows[0]; row <= rows[rows.length-1]; row++) {
				for (int col = cols[0]; col <= cols[cols.length-1]; col++) {
					table.setValueAt("", row, col);
				}
			}
			tableModel.fireTableDataChanged();
		} else {
			// The rows are first selected across all columns, so the user sees which competitors
			// the confirmation covers.
			table.setRowSelectionInterval(rows[0], rows[rows.length-1]);
			table.addColumnSelectionInterval(0, colNames.length-1);
	    	// Confirmation
	        int reply = JOptionPane.showConfirmDialog(table.getTopLevelAncestor()
	        		, "Delete selected pilots from competition?", 
	                "Delete pilots?", JOptionPane.YES_NO_OPTION);
	        if (reply != JOptionPane.YES_OPTION) {
	        	// No, deselect and exit
				table.clearSelection();
				table.removeEditor();
				return;
	        } else {
	        	// Competitors are collected before any removal, so each row index is read while it
	        	// still matches the list as displayed.
	        	ArrayList<Competitor> deletedPilots = new ArrayList<Competitor>();
	        	for (int row = rows[0]; row <= rows[rows.length-1]; row++) {
					deletedPilots.add(competition.getCompetitor(row));
				}
	        	for (Competitor c : deletedPilots) {
	        		competition.removeCompetitor(c);
				}
				tableModel.fireTableDataChanged();
				
	        }
		}
		competition.setChangesMade(true);
	}
	/**
	 * Copies the current widths, except the filler column's, into colWidth before the superclass
	 * handler runs. configurePanel then reapplies them, so widths the user dragged are kept.
	 */
	@Override
	public void dataStructureChanged(Competition competition) {
		for (int i = 0; i < tableModel.getColumnCount()-1; i++) {
			colWidth[i] = table.getColumnModel().getColumn(i).getWidth();
		}
		super.dataStructureChanged(competition);
		configurePanel();
	}
	
	private void configurePanel() {
		for (int i = 0; i < colNames.length; i++ ) {
			table.getColumnModel().getColumn(i).setPreferredWidth(colWidth[i]);
			table.getColumnModel().getColumn(i).setMinWidth(colWidthMin[i]);
		}
	}
	
	private class RegistrationTableModel extends AbstractTableModel {
		
	    public void fireTableStructureChanged() {
	        super.fireTableStructureChanged();
	    }
	
	    public int getColumnCount() { return colNames.length; }
	
	    /**
	     * The fifty extra rows are blank entry lines; getValueAt returns null for them.
	     */
	    public int getRowCount() { return competition.getCompetitorCount()+50; }
	
	    @Override
		public String getColumnName(int col) { return colNames[col]; }
	    
	    public Object getValueAt(int row, int col) { 
			if (col >= colNames.length || row >= competition.getCompetitorCount()) return null;
	    	// Column 0 is a 1-based row number and cannot be edited.
	    	if (col == 0) return row+1;
			Competitor comp = competition.getCompetitor(row);
			// Comp can be null when indexing into a row that is outside the number of rows in the database
			if (comp == null) return null;

			if (col >= colNames.length || col < 1) return null;
			return comp.getProperty(colNames[col]);
	    }
	    
	    public boolean isCellEditable(int row, int col) { 
	   		if (col == 0) return false;
	    	return true;
	    }
	    
	    public void setValueAt(Object value, int row, int col) {
	    	// Clearing a first name is treated as a delete request for the current selection, not
	    	// as blanking the name.
	    	if (value.equals("") && col == FIRST_NAME_COLUMN) {
	    		deleteAction(); 
	    		return;
	    	}
	    	Competitor comp = competition.getCompetitor(row);
	    	// On a blank row, only the first-name and last-name columns create a competitor;
	    	// values typed in other columns are dropped. addCompetitor returning false means the
	    	// name is already listed.
	    	if (comp == null) {
	    		// Enter a new Competitor when the first or last name is entered on a row beyond the list of Competitors. 
		    	if (colNames[col].equals(Competitor.FIRST_NAME)) {
		    		if (!competition.addCompetitor(new Competitor(competition, value.toString(), null))) {
			    		JOptionPane.showMessageDialog(RegistrationPane.this, "Competitor \""+value+"\" is already included in the list.",
	                            "Duplicate Name", 
	                            JOptionPane.ERROR_MESSAGE);
		    		} else { 
		    			// When no cell is selected, editing moves to the next row in the same
		    			// column, so names can be entered one after another.
		    			if (table.getSelectedRow() == -1) {
		    				if (table.editCellAt(row+1, col)) {
		    					table.changeSelection(row+1, col, false, false);
		    				}
		    			}
		    		}
		    	}
		    	if (colNames[col].equals(Competitor.LAST_NAME)) {
		    		if (!competition.addCompetitor(new Competitor(competition, null, value.toString()))) {
			    		JOptionPane.showMessageDialog(RegistrationPane.this, "Competitor \""+value+"\" is already included in the list.",
	                            "Duplicate Name", 
	                            JOptionPane.ERROR_MESSAGE);
		    		} else { 
		    			if (table.getSelectedRow() == -1) {
		    				if (table.editCellAt(row+1, col)) {
		    					table.changeSelection(row+1, col, false, false);
		    				}
		    			}
		    		}
		    	}
		    	return;
	    	}
	    	
	    	comp.setProperty(colNames[col], value.toString());
	    	fireTableDataChanged();
    		competition.setChangesMade(true);
	    }
	}
}
