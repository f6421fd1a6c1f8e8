package meldedex;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Copy and paste between a table and a spreadsheet. Ctrl+C puts the selected cells on the system
 * clipboard as text, cells separated by tabs and rows by line breaks. Ctrl+V writes such text
 * into the table from the selected cell on, through the table's setValueAt, so the view's own
 * rules apply to each cell.
 */
public class ExcelAdapter implements ActionListener {
	
	private JTable table;
	
	public ExcelAdapter(JTable table) {
		this.table = table;
		// WHEN_FOCUSED makes the keys act only while the table itself has the focus. Each key
		// passes its command string to actionPerformed.
		table.registerKeyboardAction(this, "Copy", KeyStroke.getKeyStroke("ctrl C"), JComponent.WHEN_FOCUSED);
		table.registerKeyboardAction(this, "Paste", KeyStroke.getKeyStroke("ctrl V"), JComponent.WHEN_FOCUSED);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		if (e.getActionCommand().equals("Copy")) {
			// Every selected row is copied in every selected column, so the text always has as
			// many cells per line as there are selected columns.
			int [] rows = table.getSelectedRows();
			int [] cols = table.getSelectedColumns();
			StringBuffer text = new StringBuffer();
			for (int row : rows) {
				for (int c = 0; c < cols.length; c++) {
					Object value = table.getValueAt(row, cols[c]);
					if (c > 0) text.append('\t');
					// A null value is copied as an empty cell, so later cells stay in their
					// columns.
					text.append(value != null ? value : "");
				}
				// The last row also ends in a line break. On paste, split drops the empty string
				// after it, so no blank row is added.
				text.append('\n');
			}
			StringSelection selection = new StringSelection(text.toString());
			clipboard.setContents(selection, selection);
		} else if (e.getActionCommand().equals("Paste")) {
			int startRow = table.getSelectedRow();
			int startCol = table.getSelectedColumn();
			// With no cell selected there is no place to start, so nothing is pasted.
			if (startRow < 0 || startCol < 0) return;
			String text;
			try {
				text = (String)clipboard.getData(DataFlavor.stringFlavor);
			} catch (UnsupportedFlavorException | IOException ex) {
				// A clipboard without text is ignored, with no message.
				return;
			}
			// This accepts both Windows and Unix line breaks.
			String [] lines = text.split("\r?\n");
			for (int i = 0; i < lines.length; i++) {
				// The limit -1 keeps trailing empty cells, so a blank cell at a line's end is
				// written as "".
				String [] cells = lines[i].split("\t", -1);
				for (int j = 0; j < cells.length; j++) {
					// Cells beyond the table's edge are dropped, and cells that can't be typed
					// into are left as they are.
					int row = startRow + i;
					int col = startCol + j;
					// The row count is read again for each cell, so rows opened by the paste
					// itself can take the next lines.
					if (row < table.getRowCount() && col < table.getColumnCount() && table.isCellEditable(row, col)) {
						table.setValueAt(cells[j], row, col);
					}
				}
			}
			// A name pasted into a blank row opens the next row for typing; the paste ends that.
			table.removeEditor();
		}
	}
}
