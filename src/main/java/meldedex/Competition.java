/*
 * Holds one competition's state: its competitors, the task flown in each round, a pool of
 * predefined tasks and a ranking that is rebuilt only when needed. Methods that add or remove
 * competitors or change rounds call setResultDirty and notify the MeldeDex editor.
 * getCompetitorAtPosition then rebuilds the ranking on its next call. getTaskScore and
 * getDiscardCount supply the per-round scores and discard rule that Competitor uses to total and
 * rank itself. The transient fields are not serialized, so after deserialization the editor is
 * null until setEditor is called.
 */
package meldedex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class Competition implements Serializable {
	
	public static ArrayList<String> groupLetters = new ArrayList<String> (Arrays.asList(new String[] {"A","B","C","D","E","F","G","H","I","J"}));
	
	/**
	 * Transient, so it is null after deserialization; every method that fires a change event needs
	 * it set first.
	 */
	private transient MeldeDex	editor;
	private transient int 		selectedRoundIndex;
	private transient boolean	changesMade;
	
	/**
	 * Number of leading rounds that have any time entered; it is recomputed only in
	 * calcResultList, and the scoring methods read it.
	 */
	private transient int		doneRoundCount;
	
	private String 				competitionName;
	
	private ArrayList<Competitor> competitorList;
	private ArrayList<Competitor> resultsList;

	private ArrayList<Task> taskList;		/** List of tasks actually used in the rounds of the competition */
	private ArrayList<Task> taskPool;		/** pre-defined tasks available for selecting */
	
	private boolean	resultDirty;
	private boolean	useLetterGroupNames;
	
	private static final long serialVersionUID = 1L;
	
	/** Competition constructor
	 * 
	 * @param editor	the editor notified about changes
	 */
	public Competition(MeldeDex editor) {
		// The round list holds references to the same Task objects as the pool, so the default
		// setup is seven rounds built from pool entries 0, 1, 3, 6, 7, 8 and 9.
		this.editor = editor;
		competitorList = new ArrayList<Competitor>();
		resultsList = new ArrayList<Competitor>();
		taskPool = new ArrayList<Task>();
		taskList = new ArrayList<Task>();
		resultDirty = true;
		useLetterGroupNames = true;
		
		taskPool.add(new Task("\"A\" - Last Flight", "Task \"A\" - Last flight, 5min max",
				              new int[]{300}, 0));
		taskPool.add(new Task("\"B\" - Last Two, 4min", "Task \"B\" - Last two flights, 4min max",
			              new int[]{240, 240}, 0));
		taskPool.add(new Task("\"B\" - Last Two, 3min", "Task \"B\" - Last two flights, 3min max",
       			      new int[]{180, 180}, 0));
		
		taskPool.add(new Task("\"C\" - All Up x 3", "Task \"C\" - All up, 3 flights, 3min max",
			              new int[]{180, 180, 180}, 0));
		taskPool.add(new Task("\"C\" - All Up x 4", "Task \"C\" - All up, 4 flights, 3min max",
	                      new int[]{180, 180, 180, 180}, 0));
		taskPool.add(new Task("\"C\" - All Up x 5", "Task \"C\" - All up, 5 flights, 3min max",
                      new int[]{180, 180, 180, 180, 180}, 0));
		
		taskPool.add(new Task("\"D\" - Ladder 15sec", "Task \"D\" - Increasing times: 0:30, 0:45, 1:00, 1:15, 1:30, 1:45, 2:00",
                              new int[]{30,45,60,75,90,105,120}, new int[]{30,45,60,75,90,105,120}, 600,
                              false, new String[]{"0:30", "0:45", "1:00", "1:15", "1:30", "1:45", "2:00"}));
		
		taskPool.add(new Task("\"E\" - Poker", "Task \"E\" - Poker, 5 self nominated targets",
                      new int[]{0,0,0,0,0}, null, 600, false,
                      new String[]{"Target #1", "Target #2", "Target #3", "Target #4", "Target #5"}));
		
		taskPool.add(new Task("\"F\" - 3 of 6", "Task \"F\" - 3 best flights 3min max, 6 launches only",
                              new int[]{180, 180, 180}, 600));
		taskPool.add(new Task("\"G\" - 5x2min", "Task \"G\" - 5 best flights 2min max",
                              new int[]{120, 120, 120, 120, 120}, 600));
		taskPool.add(new Task("\"H\" - 1,2,3,4min", "Task \"H\" - 4 best flights 1,2,3,4min max in any order",
                              new int[]{60, 120, 180, 240}, 600));
		taskPool.add(new Task("F3B Speed", "F3F/F3B type speed task", new int[1], null, 0, true, null));
		
		taskList.add(taskPool.get(0));
		taskList.add(taskPool.get(1));
		taskList.add(taskPool.get(3));
		
		taskList.add(taskPool.get(6));
		taskList.add(taskPool.get(7));
		taskList.add(taskPool.get(8));
		taskList.add(taskPool.get(9));
	}

	public String getCompetitionName() {
		return competitionName;
	}
	
	public void setCompetitionName(String newName) {
		competitionName = newName;
		changesMade = true;
	}
	
	public boolean addCompetitor(Competitor newCompetitor) {
		
		// Duplicates are judged by Competitor.equals, which compares full names; a duplicate
		// leaves the list unchanged and no event is fired.
		if (competitorList.contains(newCompetitor)) return false;
		
		competitorList.add(newCompetitor);
		setResultDirty();

		changesMade = true;

		editor.fireChangeEvent();
		return true;
	}
	
	public void removeCompetitor(Competitor competitor) {
		competitorList.remove(competitor);
		setResultDirty();
		editor.fireChangeEvent();
	}

	public void setEditor(MeldeDex newEditor) {
		editor = newEditor;
	}

	/** Rebuild position order list of competitors after an edit event
	 *  This will be done lazily, on demand, so the actual calculation will be done if needed only
	 *  
	 */
	public void setResultDirty() {
		// Refilling resultsList with every competitor keeps its size equal to the competitor
		// count, which calcResultList needs so that set(pos, ...) stays in range.
		resultDirty = true;
		resultsList.clear();
		resultsList.addAll(competitorList);
	}
	
	/**
	 *  List of competitors always ordered by their positions
	 */
	private void calcResultList() {

		// Rounds are counted from the first round up to the first round with no positive time at
		// all. For example, if rounds 0 and 1 have times, round 2 has none and round 3 has some,
		// the count is 2. This runs before the positions are placed because getPosition scores
		// only the counted rounds.
		doneRoundCount = 0;
		boolean done = true;
		
		while (done && doneRoundCount < taskList.size()) {
			boolean anyTime = false;
			for (int c = 0; c < competitorList.size(); ++c) {
				if (getCompetitor(c).getTaskTotalTime(doneRoundCount) > 0) {
					anyTime = true;
					break;
				}
			}
			if (anyTime) doneRoundCount++; else done = false;
		}

		// Each competitor is stored at the index of its zero-based position. Ties in getPosition
		// are finally broken by start number, so each position receives one competitor.
		for (int c = 0; c < competitorList.size(); ++c) {
			int pos = competitorList.get(c).getPosition();
			resultsList.set(pos, competitorList.get(c));
		}
		
		resultDirty = false;
	}
	
	public Competitor getCompetitorAtPosition(int pos) {
		
		if (resultDirty) calcResultList();
		
		return resultsList.get(pos);
	}

	public void setSelectedRoundIndex(int selectedRoundIndex) {
		this.selectedRoundIndex = selectedRoundIndex;
	}
	
	public int getSelectedRoundIndex() {
		return selectedRoundIndex;
	}

	public Competitor getCompetitor(int index) {
		// An index past the end yields null rather than an exception; calcResultList's scan relies
		// on valid indices only.
		if (index < competitorList.size()) return competitorList.get(index);
		else return null;
	}

	public Task getPoolTask(int index) {
		return taskPool.get(index);
	}

	public Task getRoundTask(int roundIndex) {
		return taskList.get(roundIndex);
	}

	public void setRoundTask(int roundIndex, Task task) {
		taskList.set(roundIndex, task);
		setResultDirty();
		editor.fireChangeEvent();
	}
	
	public Task getSelectedTask() {
		return getRoundTask(selectedRoundIndex);
	}
	
	public int getCompetitorCount() {
		return competitorList.size();
	}
	
	public int getNumberOfRounds() {
		return taskList.size();
	}
	
	public int getDoneRoundCount() {
		return doneRoundCount;
	}
	
	public int getDiscardCount() {
		
		int nRounds = getDoneRoundCount();
		
		// The discard count grows with the number of rounds done: 5 to 8 rounds discard 1, 9 to 13
		// discard 2, and so on. For example, 10 done rounds give 2 discards.
		if (nRounds >= 24) return 5;
		else if (nRounds >= 19) return 4;
		else if (nRounds >= 14) return 3;
		else if (nRounds >= 9) return 2;
		else if (nRounds >= 5) return 1;
		else return 0;
	}

	public int getGroupCount(int round) {
		// Groups are numbered from 1, so the result is the highest group number used in the round,
		// and at least 1 even with no competitors.
		int groupCount = 1;
		for (int c = 0; c < competitorList.size(); ++c) {
			if (competitorList.get(c).getGroup(round) > groupCount) {
				groupCount = competitorList.get(c).getGroup(round);
			}
		}
		
		return groupCount;
	}

	public int getTaskScore(int round, int group, int totalTime) {

		// Scores are normalised so the best time in the same round and group earns 1000. For
		// example, a best time of 300 and a time of 240 give 240 * 1000 / 300 = 800.
		CompetitorGroup compGroup = new CompetitorGroup(this, group, round);
		boolean	isSpeedTask = getRoundTask(round).isSpeedTask();
		int 	LARGE_INT = 99999;
		
		// in a speed task a shorter time is better, so the time is inverted
		if (isSpeedTask) {
			// For a speed task, inverting the time makes faster times larger. For example, 40
			// becomes 2499 and 50 becomes 1999, so the slower flight scores 1999 * 1000 / 2499 =
			// 799. A time of zero scores 0.
			if (totalTime > 0) totalTime = LARGE_INT / totalTime; else totalTime = 0;
		}
		
		int maxTime = 0;
		for (int c = 0; c < compGroup.GetCompetitorCount(); ++c) {
			int time = compGroup.GetCompetitor(c).getTaskTotalTime(round);
			if (isSpeedTask) {
				if (time > 0) time = LARGE_INT / time; else time = 0;
			}
			if (time > maxTime) maxTime = time;
		}
		
		if (maxTime > 0) return totalTime * 1000 / maxTime;
		else return 0;
	}
	
	public int getMaxGroupCount() {
		int max = 0;
		for (int c = 0; c < getNumberOfRounds(); ++c) {
			if (getGroupCount(c) > max) max = getGroupCount(c);
		}
		
		return max;
	}

	public Competitor getCompetitorInRoundScoresTable(int round, int row) {
		
		// The table lists each group as one header row followed by its members. For example, if
		// group 1 has 3 members, row 0 is its header (null), rows 1 to 3 are those members and row
		// 4 is the header of group 2.
		int group = 1;
		int index = 0;
		
		while (true) {
			CompetitorGroup compGroup = new CompetitorGroup(this, group, round);
			int rowCount = compGroup.GetCompetitorCount() + 1;
			if (row < index + rowCount) {
				if (row == index) return null;
				else return compGroup.GetCompetitor(row - index - 1);
			} else {
				index += rowCount;
				group++;
			}
		}
	}
	
	/**
	 * Uses the same row layout as getCompetitorInRoundScoresTable, but returns the group number of
	 * the row, header rows included.
	 */
	public int getGroupInRound(int round, int row) {
		
		int group = 1;
		int index = 0;
		
		while (true) {
			CompetitorGroup compGroup = new CompetitorGroup(this, group, round);
			int rowCount = compGroup.GetCompetitorCount() + 1;
			if (row < index + rowCount) {
				return group;
			} else {
				index += rowCount;
				group++;
			}
		}
	}
	
	public void setNumberOfRounds(int numRounds) {

		// Doubling the list repeats the existing tasks in order, and the next loop trims the list
		// to size. For example, 7 rounds raised to 10 become 14 and are trimmed to the first 10.
		while (taskList.size() < numRounds) {
			taskList.addAll(taskList);
		}

		while (taskList.size() > numRounds) {
			taskList.remove(numRounds);
		}
		
		// Each competitor appends score entries for the rounds it lacks and drops those of removed
		// rounds.
		for (Competitor competitor : competitorList) {
			// Competitor.setNumberOfRounds reads getRoundTask for each new round, so the task list
			// must already be resized before this loop.
			competitor.setNumberOfRounds(numRounds);
		}
		setResultDirty();
		editor.fireChangeEvent();
	}

	public int getTaskPoolSize() {
		return taskPool.size();
	}

	public void fireChangeEvent() {
		editor.fireChangeEvent();
	}

	public boolean useLetterGroupNames() {
		return useLetterGroupNames;
	}
	
	public void setUseLetterGroupNames(boolean useLetterGroupNames) {
		this.useLetterGroupNames = useLetterGroupNames;
	}
	
	public void setChangesMade(boolean changesMade) {
		this.changesMade = changesMade;
	}
	
	public boolean changesMade() {
		return changesMade;
	}	
}
