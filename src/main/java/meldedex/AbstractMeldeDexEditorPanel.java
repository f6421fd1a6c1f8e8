package meldedex;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Abstract class used as a base class for some of the views in the program.
 */
public abstract class AbstractMeldeDexEditorPanel extends JPanel {
	
	/**
	 * Panels start without a competition or table model; subclasses must set tableModel before
	 * dataStructureChanged or dataChanged is called.
	 */
	public AbstractMeldeDexEditorPanel() {
		super();
	}
	
	protected AbstractTableModel tableModel;
	
    /**
     * @return the tableModel
     */
    public AbstractTableModel getTableModel() {
        return tableModel;
    }

    public JTable getTable() {
        return table;
    }

    protected Competition competition;
	protected JTable table;

	/**
	 * @param newCompetition	the competition shown by this panel
	 */
	public void setCompetition(Competition newCompetition) {
		competition = newCompetition;		
	}

    /**
     * Use this when the competition object is replaced or the column layout changes; a structure
     * event makes the JTable rebuild its columns, not just repaint cells.
     */
    public void dataStructureChanged(Competition newCompetition) {
    	competition = newCompetition;
		tableModel.fireTableStructureChanged();		
	}
    
    public void dataChanged() {
		tableModel.fireTableDataChanged();		
	}
}
