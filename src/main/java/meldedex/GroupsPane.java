/*
 * Edits the flight group of each competitor in each round, and can also generate these groups. The
 * table model reads and writes groups directly on the Competition. It shows them as numbers or
 * letters, depending on the letters checkbox. The Generate button checks the requested count, asks
 * for confirmation, then calls generateGroups. That method runs restarted random-swap descents
 * scored by calcGroupingScore, with a lower bound from calcMinGroupCount. Both of those read the
 * team-protection checkbox shown in the confirmation dialog. Edits mark the competition as
 * changed, and group edits also mark the results dirty.
 */
package meldedex;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

public class GroupsPane extends AbstractMeldeDexEditorPanel {

	private JLabel lbl;
    private JTextField txtNumGroups;
    private JCheckBox chkUseLetters;
    private JButton btnGenerateGroups;
    /**
     * Created once and reused in each confirmation dialog, so its state carries over between
     * generations. calcMinGroupCount and calcGroupingScore treat shared team names as conflicts
     * only while it is selected.
     */
    private JCheckBox chkUseTeamProtection = new JCheckBox("Use team protection when generating groups");

	/**
	 * One unseeded generator serves every swap in mutateGroupings, so repeated generations give
	 * different groupings.
	 */
	private Random randomGenerator = new Random();

	public GroupsPane(Competition competition) {
		this.competition = competition;
    	lbl = new JLabel("Number of flight groups:");
    	txtNumGroups = new JTextField();
    	txtNumGroups.setMinimumSize(new Dimension(50, 20));
    	txtNumGroups.setPreferredSize(new Dimension(50, 20));
        btnGenerateGroups = new JButton("Generate new random groups");
        btnGenerateGroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generateNewGroups();
			}
        });
        
        // The field is prefilled with competition.getMaxGroupCount(). The same value is written
        // back after a rejected entry, a cancelled dialog or a manual cell edit.
        txtNumGroups.setText(""+competition.getMaxGroupCount());
        
        chkUseLetters = new JCheckBox("Use letters for group names (A,B,C, ...)");
        chkUseLetters.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				useLettersForGroupNamesChanged();
			}
		});

        tableModel = new GroupsTableModel();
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
	    // With auto-resize off, the widths set in configurePanel hold. The wide trailing column
	    // takes the spare space, and the horizontal scrollbar handles overflow.
	    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// Must run after the table and all controls exist, since it sizes the table's columns and
		// enables or disables the controls.
		configurePanel();

		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		add(scrollPane);
		
		new ExcelAdapter(table);

		setLayout(new GridBagLayout());
        super.add(lbl, new GridBagConstraints(0, 0, 1, 1, 0, 0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 15, 5, 5), 0, 0));
        super.add(txtNumGroups, new GridBagConstraints(1, 0, 1, 1, 0, 0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 5, 5), 0, 0));
        super.add(btnGenerateGroups, new GridBagConstraints(2, 0, 1, 1, 0, 0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 0, 0));
        super.add(chkUseLetters, new GridBagConstraints(3, 0, 1, 1, 0, 0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 0, 0));
        // Only the table row has weights, so resizing the pane grows the table and leaves the top
        // controls at their natural size.
        super.add(scrollPane, new GridBagConstraints(0, 1, 4, 1, 1, 1
                ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 3, 3, 3), 0, 0));
	}
	
	/**
	 * Only the display changes here. Groups stay stored as numbers and getValueAt converts them,
	 * so a data-changed event is enough to redraw every cell.
	 */
	private void useLettersForGroupNamesChanged() {
		competition.setUseLetterGroupNames(chkUseLetters.isSelected());
    	tableModel.fireTableDataChanged();
		competition.setChangesMade(true);
	}

    private void generateNewGroups() {
    	// Starting at -1 makes a non-numeric entry fail the range check below, so parse errors and
    	// out-of-range counts share one message.
    	int numGroups = -1;
    	try {
    		numGroups = Integer.parseInt(txtNumGroups.getText());
    	} catch (NumberFormatException e) {
    	}
    	if (numGroups < 1 || numGroups > 10) {
    		JOptionPane.showMessageDialog(this, "Invalid entry for the number of groups: \""+txtNumGroups.getText()+"\""
				+"\nEnter an integer in the range 1...10",
                "Invalid Entry", 
                JOptionPane.ERROR_MESSAGE);
    		txtNumGroups.setText(""+competition.getMaxGroupCount());
    		return;
    	}
    	JPanel panel = new JPanel(new GridBagLayout());
    	int reply;
        // With one group everyone flies together. The dialog therefore asks about clearing and
        // leaves out team protection, which generateGroups ignores for a single group.
        if (numGroups == 1) {
            panel.add(new JLabel("Do you want to clear all groups?")
                    ,new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	    	// Confirmation
	        reply = JOptionPane.showConfirmDialog(this, panel, "Clear goups?",
	                                 JOptionPane.YES_NO_OPTION);
        } else {
            panel.add(new JLabel("Generating new groups will overwrite all existing group assignments. "
                    + "Do you want to generate new random groups?")
                    ,new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(chkUseTeamProtection
                    ,new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
	    	// Confirmation
	        reply = JOptionPane.showConfirmDialog(this, panel, "Generate goups?",
	                                 JOptionPane.YES_NO_OPTION);
        }
        // A No or a closed dialog restores the field, so it never shows a count that was not
        // applied.
        if (reply != JOptionPane.YES_OPTION) {
    		txtNumGroups.setText(""+competition.getMaxGroupCount());
            return;
        }
        // The search runs inside the button's listener and can take a while, hence the wait
        // cursor. Any Throwable is shown in a dialog instead of escaping the listener.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
        	generateGroups(numGroups);
        } catch (Throwable e) {
        	JOptionPane.showMessageDialog(this, "Generating groups failed: " + e, "Error", JOptionPane.ERROR_MESSAGE);
        } finally {
        	setCursor(Cursor.getDefaultCursor());
    		// This sits in finally, so the competition is marked changed even when generation
    		// threw or was refused for too few groups.
    		competition.setChangesMade(true);
        }
    }

    @Override
    public AbstractTableModel getTableModel() {
    	return tableModel;
    }
	
	/**
	 * Column 0 holds names, columns 1 to rounds hold one group per round, and the last is a filler
	 * whose 2000-pixel preferred width absorbs spare space. With no competitors, the controls are
	 * disabled.
	 */
	private void configurePanel() {
		table.getColumnModel().getColumn(0).setMinWidth(200);
		table.getColumnModel().getColumn(0).setPreferredWidth(200);
		for (int i = 1; i <= competition.getNumberOfRounds(); i++) {
			table.getColumnModel().getColumn(i).setMinWidth(40);
			table.getColumnModel().getColumn(i).setPreferredWidth(40);
		}
		table.getColumnModel().getColumn(competition.getNumberOfRounds()+1).setPreferredWidth(2000);
		boolean enabled = competition.getCompetitorCount() > 0;
		lbl.setEnabled(enabled);
		txtNumGroups.setEnabled(enabled);
		btnGenerateGroups.setEnabled(enabled);
		chkUseLetters.setEnabled(enabled);
		chkUseLetters.setSelected(competition.useLetterGroupNames());
		txtNumGroups.setText(""+competition.getMaxGroupCount());
	}

	private class GroupsTableModel extends AbstractTableModel {

		/**
		 * A structure change lets the JTable rebuild its columns at default widths. Calling
		 * configurePanel straight afterwards reapplies the widths and control states, for example
		 * after the number of rounds changes.
		 */
		@Override
		public void fireTableStructureChanged() {
			super.fireTableStructureChanged();
    		configurePanel();
		}

		/**
		 * One name column, one column per round, and a trailing empty filler column.
		 */
		public int getColumnCount() { return competition.getNumberOfRounds()+2; }
	
		public int getRowCount() { return competition.getCompetitorCount(); }
	
		@Override
		public String getColumnName(int col) {
			if (col == 0) {
				return "Name";
			}
			if (col <= competition.getNumberOfRounds()) {
				return ""+col;
			}
			return "";
		}
	
		public Object getValueAt(int row, int col) { 
			Competitor comp = competition.getCompetitor(row);
			if (col == 0) {
				return comp.getFullName();
			}
			if (col <= competition.getNumberOfRounds()) {
				// Column col shows round col-1. In letter mode, group n maps to list entry n-1, so
				// group 1 gives the first letter. A group number past the end of the list shows as
				// blank.
				int groupNumber = competition.getCompetitor(row).getGroup(col-1);
				if (chkUseLetters.isSelected()) {
					if (groupNumber > Competition.groupLetters.size()) return "";
					return Competition.groupLetters.get(groupNumber-1);
				}
				return ""+groupNumber;
			}
			return ""; 
		}
		
		public boolean isCellEditable(int row, int col) { 
			if (col > 0 && col <= competition.getNumberOfRounds()) return true;
			return false;
		}
		
		/**
		 * Accepts a number or a letter. In letter mode, text that is not in the letter list is
		 * refused at once. The parse below then lets a numeric entry override the letter lookup. A
		 * letter typed in number mode switches the pane to letter mode: the letter at index 2 of
		 * the list stores group 3. Anything still outside 1 to 10 is refused without changing
		 * data.
		 */
		public void setValueAt(Object value, int row, int col) { 
			int groupNumber = -1;
			if (chkUseLetters.isSelected()) {
				groupNumber = Competition.groupLetters.indexOf(value.toString().toUpperCase())+1;
				if (groupNumber <= 0) {
		    		JOptionPane.showMessageDialog(GroupsPane.this, "Invalid entry for group name: \""+value+"\""
		    				+"\nPlease enter one of A,B,C,D,E,F,G,H,I,J",
		                    "Invalid entry", 
		                    JOptionPane.ERROR_MESSAGE);
		    		return;
				}
			}
			try {
				groupNumber = Integer.parseInt(value.toString());
			} catch (NumberFormatException e) {
				if (Competition.groupLetters.indexOf(value.toString().toUpperCase()) >= 0) {
					chkUseLetters.setSelected(true);
					competition.setUseLetterGroupNames(true);
					groupNumber = Competition.groupLetters.indexOf(value.toString().toUpperCase())+1;
				}
			}
			if (groupNumber < 1 || groupNumber > 10) {
	    		JOptionPane.showMessageDialog(GroupsPane.this, "Invalid entry for group number: \""+value+"\""
	    				+"\nPlease enter one of 1,2,3,4,5,6,7,8,9,10",
	                    "Invalid entry", 
	                    JOptionPane.ERROR_MESSAGE);
				return; 
			}
			competition.getCompetitor(row).setGroup(col-1, groupNumber);
			// Scores are normalised per group, so a group change changes the results.
			competition.setResultDirty();
			fireTableDataChanged();
			// A manual edit can raise or lower the highest group in use, so the count field is
			// refreshed from the competition.
			txtNumGroups.setText(""+competition.getMaxGroupCount());
			competition.setChangesMade(true);
		}
	}
	
	/**
	 * Changes the grouping in place by swapping the groups of two competitors in one round. This
	 * keeps each group's size in that round whenever a partner with a different group is found.
	 * The swap count is (u*1.3)^8 + 1, truncated, for uniform u in [0,1). About 77% of calls (u
	 * below 1/1.3) make one swap, and the most is 9, since 1.3^8 is about 8.16. randomize forces
	 * 1000 swaps to scramble a starting layout.
	 */
	private void mutateGroupings(int compCount, int roundCount, int[][] groups, boolean randomize) {
		double mutateAmount = randomGenerator.nextDouble()*1.3;
		mutateAmount *= mutateAmount;
		mutateAmount *= mutateAmount;
		mutateAmount *= mutateAmount;
		int swapCount = (int) mutateAmount + 1;
		if (randomize) {
			swapCount = 1000;
		}
		for (int x = 0; x < swapCount; x++) {
			int swapIndex = (int) (randomGenerator.nextDouble() * compCount);
			int roundIndex = (int) (randomGenerator.nextDouble() * roundCount);

			int prevGroup = groups[swapIndex][roundIndex];
			int newGroup = 1;
			int newComp = 0;
			// Find the next competitor with another group number
			for (int step = 1; step < compCount; step++) {
				int candidate = (swapIndex + step) % compCount;
				int candidateGroup = groups[candidate][roundIndex];
				if (candidateGroup != prevGroup) {
					newGroup = candidateGroup;
					newComp = candidate;
					break;
				}
			}
			
			groups[swapIndex][roundIndex] = newGroup;
			groups[newComp][roundIndex] = prevGroup;
		}
	}
	
	/**
	 * Competitors sharing a primary frequency, or a team while protection is on, must be in
	 * different groups, so the largest such set is a lower bound on the group count. Each
	 * competitor counts itself plus later matches, so the first member of a set sees the whole
	 * set: three pilots on one frequency give 3. Empty frequencies and ones starting with 2.4 or
	 * 2,4 are not counted.
	 */
	private int calcMinGroupCount() {
		int compCount = competition.getCompetitorCount();
		int minGroupCount = 1;
    	for (int c = 0; c < compCount-1; c++) {
    		String frequency = competition.getCompetitor(c).getProperty(Competitor.FREQ1);
    		String team = competition.getCompetitor(c).getProperty(Competitor.TEAM);
    		if (!chkUseTeamProtection.isSelected()) team = "";
    		int freqCount = 1;
    		int teamCount = 1;
    		for (int other = c+1; other < compCount; other++) {
    			// Count competitors with identical primary frequencies.
    			// When we have 2.4 GHz, ignore the frequency conflict
    			if (!frequency.equals("") 
    					&& !frequency.startsWith("2.4")
    					&& !frequency.startsWith("2,4")
    					&& frequency.equals(competition.getCompetitor(other).getProperty(Competitor.FREQ1))) {
    				freqCount++;
    			}
    			if (!team.equals("") 
    					&& team.equals(competition.getCompetitor(other).getProperty(Competitor.TEAM))) {
    				teamCount++;
    			}
    		}
    		if (freqCount > minGroupCount) minGroupCount = freqCount;
    		if (teamCount > minGroupCount) minGroupCount = teamCount;
    	}
    	return minGroupCount;
	}
	
	/**
	 * Lower is better. For each pair of competitors, it counts the rounds they share a group,
	 * adding 100 per such round if they share a primary frequency and 100 if they share a team; it
	 * then sums the squares. Squaring favours spreading encounters: two pairs meeting once cost
	 * 1+1=2, one pair meeting twice costs 4, and one shared-frequency meeting costs 101*101=10201.
	 */
	private int calcGroupingScore(int compCount, int roundCount, int[][] groups) {
		int [][] conflicts = new int[compCount][compCount];

		for (int compIx = 0; compIx < compCount-1; compIx++) {
			for (int other = compIx+1; other < compCount; other++) {
				conflicts[compIx][other] = 0;
			}
		}
		
		for (int roundIx = 0; roundIx < roundCount; roundIx++) {
			for (int compIx = 0; compIx < compCount-1; compIx++) {
				int group = groups[compIx][roundIx];
	    		String frequency = competition.getCompetitor(compIx).getProperty(Competitor.FREQ1);
	    		String team = competition.getCompetitor(compIx).getProperty(Competitor.TEAM);
	    		if (!chkUseTeamProtection.isSelected()) team = "";
				for (int otherIx = compIx+1; otherIx < compCount; otherIx++) {
					int otherGroup = groups[otherIx][roundIx];
					
					if (otherGroup == group) {
		    			// Add a very big penalty when two competitors have identical primary frequencies.
		    			// When we have 2.4 GHz, ignore the frequency conflict
		    			if (!frequency.equals("")
		    					&& !frequency.startsWith("2.4")
	    						&& !frequency.startsWith("2,4")
		    					&& frequency.equals(competition.getCompetitor(otherIx).getProperty(Competitor.FREQ1))) {
		    				conflicts[compIx][otherIx] += 100;
		    			}
		    			// Add penalties when two competitors are from the same team
	    				if (!team.equals("") 
	    						&& team.equals(competition.getCompetitor(otherIx).getProperty(Competitor.TEAM))) {
	    					conflicts[compIx][otherIx] += 100;
	    				}

						conflicts[compIx][otherIx]++;
					}
				}
			}
		}
		int total = 0;
		for (int compIx = 0; compIx < compCount-1; compIx++) {
			for (int other = compIx+1; other < compCount; other++) {
				int score = conflicts[compIx][other];
				total += score*score;
			}
		}
		return total;
	}
	
    /**
     * Writes a group for each competitor and round into the Competition. A count of 1 puts
     * everyone in group 1. Otherwise, a count below calcMinGroupCount is refused with a dialog and
     * nothing is changed.
     */
    public void generateGroups(int groupCount) {
    	
    	int compCount = competition.getCompetitorCount();
    	if (compCount < 1) return;

		int roundCount = competition.getNumberOfRounds();
		
		if (groupCount == 1) {
			for (int c = 0; c < compCount; c++) 
				for (int r = 0; r < roundCount; r++) {
					competition.getCompetitor(c).setGroup(r, 1);
			}
			competition.setResultDirty();
			competition.fireChangeEvent();
			return;
		}
		
		int minGroupCount = calcMinGroupCount();
		if (groupCount < minGroupCount) {
    		JOptionPane.showMessageDialog(this, "Specified number of groups is not sufficient"
    				+"\ndue to the frequency conflicts and/or team sizes."
    				+"\nMinimum number of groups is " + minGroupCount+"."
    				+"\n ",
                    "Insufficient number of groups specified", 
                    JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (groupCount < minGroupCount) {
			groupCount = minGroupCount;
		}
    	
    	int [][] totalBestGroups     = new int[compCount][roundCount];
    	int [][] currentGroups       = new int[compCount][roundCount];
    	int [][] mutateGroups        = new int[compCount][roundCount];

		for (int c = 0; c < compCount; c++) 
			for (int r = 0; r < roundCount; r++) {
    			// Round-robin start: with 3 groups, competitor 4 in round 2 gets (4+2)%3+1 = 1.
    			// Shifting by one each round already balances group sizes, and this layout's score
    			// is the baseline the search must beat.
    			currentGroups[c][r] = ((c+r) % groupCount) + 1;
    			totalBestGroups[c][r] = currentGroups[c][r];
		}
		int totalLowestScore = calcGroupingScore(compCount, roundCount, currentGroups);
    	int convergenceCounter = 0;
    	// Up to 100 restarts. Each one scrambles the round-robin layout with 10 calls of 1000
    	// swaps, then descends. The outer loop stops early once more than 5 restarts in a row fail
    	// to beat the best score.
    	for (int evocount = 0; evocount < 100; evocount++) {
    		// Initialize
    		for (int c = 0; c < compCount; c++) 
    			for (int r = 0; r < roundCount; r++) {
        			currentGroups[c][r] = ((c+r) % groupCount) + 1;
    		}
    		
    		for (int i = 0; i < 10; i++) mutateGroupings(compCount, roundCount, currentGroups, true);

    		// Descent algorithm
    		int lowestScore = calcGroupingScore(compCount, roundCount, currentGroups);
    		int mutateCountSinceImprovement = 0;
    		boolean done = false;
    		// Mutations are tried on a copy because mutateGroupings works in place; a rejected
    		// copy is simply overwritten on the next pass. Only strictly lower scores are
    		// accepted, so the loop ends after 101 consecutive non-improving tries.
    		while (!done) {
        		for (int c = 0; c < compCount; c++) 
        			for (int r = 0; r < roundCount; r++) {
            			mutateGroups[c][r] = currentGroups[c][r];
        		}
    			mutateGroupings(compCount, roundCount, mutateGroups, false);
    			int mutateScore = calcGroupingScore(compCount, roundCount, mutateGroups);
    			if (mutateScore < lowestScore) {
    				mutateCountSinceImprovement = 0;
    				lowestScore = mutateScore;
    	    		for (int c = 0; c < compCount; c++) 
    	    			for (int r = 0; r < roundCount; r++) {
    	        			currentGroups[c][r] = mutateGroups[c][r];
    	    		}
    			} else {
    				// Stop after more than 100 mutations with no improvement
    				if (++mutateCountSinceImprovement > 100) done = true;
    			}
    		}

    		// Save "total best" if improved
    		if (lowestScore < totalLowestScore) {
    			for (int c = 0; c < compCount; c++) 
    				for (int r = 0; r < roundCount; r++) {
    					totalBestGroups[c][r] = currentGroups[c][r];
    			}
    			totalLowestScore = lowestScore;
    			convergenceCounter = 0;
    		} else {
    			// Stop after more than 5 evolution iterations with no improvement over total best
    			if (++convergenceCounter > 5) break;
    		}
    	}

    	// Set the groups
		for (int c = 0; c < compCount; c++) 
			for (int r = 0; r < roundCount; r++) {
				// Only the best grouping found is written back, which may still be the initial
				// round-robin. Results are then marked dirty and a change event is fired.
				competition.getCompetitor(c).setGroup(r, totalBestGroups[c][r]);

			}
		competition.setResultDirty();
		competition.fireChangeEvent();
    }
}
