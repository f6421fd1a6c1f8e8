/*
 * Shows a read-only standings table with one row per competitor position. Each row has the rank,
 * the name, a score for each round, the penalty, the total score, the percent, and the class,
 * country, club and team properties, followed by an empty filler column. configurePanel works out
 * the column layout and keeps each column's index in fields, which getValueAt uses to choose what
 * a cell shows. Firing a structure change recomputes the layout, lets the JTable rebuild its
 * columns, and then applies the computed widths.
 */
package meldedex;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

public class TotalScoresPane extends AbstractMeldeDexEditorPanel {
	private String[] colNames = new String[20];
	private int[] colWidths = new int[20];
	private boolean useSecondNameColumn;
	private int lastRoundCol;
	private int secondNameCol;
	private int penaltyCol;
	private int scoreCol;
	private int percentCol;
	private int classCol;
	private int countryCol;
	private int clubCol;
	private int teamCol;
	
	/**
	 * Percentages are shown with two decimals, so 87.456 becomes "87.46".
	 */
	private NumberFormat formatter = new DecimalFormat("##.00");
	private Locale currentLocale = Locale.getDefault();
	private NumberFormat defaultFormatter = NumberFormat.getIntegerInstance();
	
	
	/**
	 * configurePanel runs before the model and the table are built, because getColumnCount reads
	 * the length of colNames.
	 */
	public TotalScoresPane(Competition competition) {
		super();
		secondNameCol = -1;
		this.competition = competition;	
		configurePanel();
		tableModel = new TotalScoresTableModel();
		table = new JTable(tableModel) {
			@Override
			public Component prepareEditor(TableCellEditor editor, int row, int column) {
				Component c = super.prepareEditor(editor, row, column);
				if (c instanceof JTextComponent) {
					((JTextComponent)c).selectAll();
				}
				return c;
			}
		};
		// Auto-resize is off and the horizontal scrollbar is always shown, so many round columns
		// scroll instead of being squeezed.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		
		setLayout(new GridBagLayout());
		add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1., 1., GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
	}
	
	@Override
	public AbstractTableModel getTableModel() { return this.tableModel; }

	/**
	 * There are ten fixed columns besides the rounds. With 5 rounds there are 15 columns: the
	 * rounds sit in columns 2 to 6, lastRoundCol is 6, penaltyCol is 7, teamCol is 13 and the
	 * filler is 14. With 22 rounds there are 34 columns: the second rank column is 24,
	 * secondNameCol is 25 and penaltyCol is 26.
	 */
	private void configurePanel() {
		int nRounds = competition.getNumberOfRounds();
		int nCol = nRounds + 10;
		// with many rounds, a second rank and name column pair follows the round columns
		useSecondNameColumn = false;
		if (nRounds > 20) {
			nCol += 2;
			useSecondNameColumn = true;
		}
		colNames = new String[nCol];
		colWidths = new int[nCol];
		colNames[0] = "";
		colWidths[0] = 25;
		colNames[1] = "Name";
		colWidths[1] = 150;
		int col;
		for (col = 2; col < competition.getNumberOfRounds() + 2; col++) {
			colNames[col] = "" + (col-1);
			colWidths[col]= 40;
		}
		lastRoundCol = col-1;
		secondNameCol = -1;
		if (useSecondNameColumn) {
			colNames[col] = "";
			colWidths[col]= 20;
			col++;
			secondNameCol = col;
			colNames[col] = "Name";
			colWidths[col]= 150;
			col++;
		}
		penaltyCol = col;
		colNames[col] = "Pen (Rnd)";
		colWidths[col]= 65;
		for (int i = 0; i < competition.getCompetitorCount(); i++) {
			Competitor comp = competition.getCompetitorAtPosition(i);
			if (comp.getPenalty() > 100) {
				colWidths[col]= 75;
			}
			if (comp.getPenalty() > 200) {
				colWidths[col]= 85;
			}

		}
		col++;
		scoreCol = col;
		colNames[col] = "Score";
		colWidths[col]= 50;
		col++;
		percentCol = col;
		colNames[col] = "%";
		colWidths[col]= 60;
		col++;
		classCol = col;
		colNames[col] = "Class";
		colWidths[col]= 65;
		col++;
		countryCol = col;
		colNames[col] = "Country";
		colWidths[col]= 65;
		col++;
		clubCol = col;
		colNames[col] = "Club";
		colWidths[col]= 65;
		col++;
		teamCol = col;
		colNames[col] = "Team";
		colWidths[col]= 65;
		col++;
		// The filler column takes up the trailing space, and getValueAt returns "" for any column
		// past teamCol.
		colNames[col] = "";
		colWidths[col]= 2000;
	}
	
	private void configureColumnWidths() {
		for (int i = 0; i < colWidths.length; i++) {
			table.getColumnModel().getColumn(i).setMinWidth(colWidths[i]);
			table.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
		}
	}
	
	private class TotalScoresTableModel extends AbstractTableModel {
		

		/**
		 * The layout is recomputed before super, so the JTable rebuilds its columns from the new
		 * count and names. Widths are applied last because configureColumnWidths indexes the
		 * rebuilt column model by position.
		 */
		@Override
		public void fireTableStructureChanged() {
			configurePanel();
			super.fireTableStructureChanged();
			configureColumnWidths();
		}

		@Override
		public int getColumnCount() {
			return colNames.length;
		}

		@Override
		public int getRowCount() {
			return competition.getCompetitorCount();
		}
		
		@Override
		public String getColumnName(int col) {
			return colNames[col];
		}

		@Override
		public Object getValueAt(int row, int col) {
			Competitor comp = competition.getCompetitorAtPosition(row);
			if (comp == null) {
				return "";
			}
			if (col > teamCol) {
				return "";
			}
			// Without a second name column, secondNameCol is -1, so secondNameCol - 1 is -2 and
			// matches no column. With one, the column before it repeats the rank.
			if (col == 0 || col == (secondNameCol - 1)) {
				return "" + (row +1);
			} else if (col == 1 || col == secondNameCol) {
				return comp.getFullName();				
			} else if (col <= lastRoundCol) {
				// Round columns start after the rank and name columns, so column 2 holds round 0,
				// whose header is "1". A zero score is left blank, and a discarded round shows in
				// parentheses, for example "(850)".
				int round = col - 2;
				int roundScore = competition.getTaskScore(round, comp.getGroup(round), comp.getTaskTotalTime(round));
				if (roundScore == 0) {
					return "";
				}
				if (comp.isDiscardRound(round)) {
					return "(" + roundScore + ")";
				}
				return "" + roundScore;
			} else if (col == penaltyCol) {
				int penalty = comp.getPenalty();
				if (penalty == 0) {
					return "";
				}
				// A penalty of 100 in round 3 would show as "100 (3)", provided getPenaltyRounds
				// returns "3".
				StringBuffer res = new StringBuffer();
				res.append(comp.getPenalty());
				if (comp.getPenaltyRounds().length() > 0) {
					res.append(" (").append(comp.getPenaltyRounds()).append(")");
				}
				return res.toString();
			} else if (col == scoreCol) {
				int score = comp.getTotalScore();
				if (score != 0) {
					return defaultFormatter.format(comp.getTotalScore());
				} else {
					return "";
				}
			} else if (col == percentCol) {
				float val = comp.getPercent();
				if (val != 0) {
					String perc = formatter.format(comp.getPercent());				
					return perc + "%";
				} else {
					return "";
				}
			} else if (col == classCol) {
				return comp.getProperty(Competitor.CLASS);
			} else if (col == countryCol) {
				return comp.getProperty(Competitor.COUNTRY);
			} else if (col == clubCol) {
				return comp.getProperty(Competitor.CLUB);
			} else if (col == teamCol) {
				return comp.getProperty(Competitor.TEAM);
			} 
			
			return null;
		}
		
		/**
		 * The standings are computed only, so no cell accepts edits and setValueAt ignores any
		 * value.
		 */
		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}
		
		@Override
		public void setValueAt(Object value, int row, int col) {	
		}
	}
}
