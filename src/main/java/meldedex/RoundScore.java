package meldedex;

import java.io.Serializable;
import java.util.Arrays;

/** Business data class for a competitor's group, flight times and penalty in one round
 *  
 *
 */
public class RoundScore implements Serializable {
	
	private Competition competition;
	private int round;
	private int group;
	private int penalty;
	
	/**
	 * Flight times in seconds. Times entered for more flights than the current task has are
	 * kept, so they count again when the round gets back a task with more flights.
	 */
	private int[] times;
	
	private static final long serialVersionUID = 1L;
	
	/** RoundScore constructor
	 * 
	 * @param competition	link to the competition
	 * @param round			round number
	 * @param task			task of the round when the entry is made
	 */
	public RoundScore(Competition competition, int round, Task task) {
		this.competition = competition;
		this.round = round;
		// A new entry starts in group 1 with no penalty.
		group = 1;
		penalty = 0;
		// The array is sized to the task at creation; setTime grows it when a longer task is set
		// later.
		times = new int[task.getFlightCount()];
	}
	
	public int getGroup() {
		return group;
	}
	
	public void setGroup(int group) {
		this.group = group;
	}
	
	public int getPenalty() {
		return penalty;
	}
	
	public void setPenalty(int penalty) {
		this.penalty = penalty;
	}
	
	/**
	 * @return	the time of the flight in seconds, 0 where nothing was entered
	 */
	public int getTime(int flight) {
		// A flight past the array reads as 0 rather than throwing.
		return flight < times.length ? times[flight] : 0;
	}
	
	public void setTime(int flight, int seconds) {
		// The array grows to exactly flight + 1. For example, length 2 and setTime(4, 60) give
		// length 5, with flights 2 and 3 at 0.
		if (flight >= times.length) times = Arrays.copyOf(times, flight + 1);
		times[flight] = seconds;
	}
	
	/** The round's current task is scored, so a task changed in the Tasks view counts at once.
	 *  
	 * @return	the sum of the flight times, each capped at its maximum, flights short of their
	 * 			target counting nothing
	 */
	public int getTotalTime() {
		Task task = competition.getRoundTask(round);
		int total = 0;
		
		// Only the current task's flights count; stored times beyond them are ignored here.
		for (int f = 0; f < task.getFlightCount(); ++f) {
			int time = getTime(f);
			if (time < task.getMinTime(f)) continue;
			// With a maximum of 240, an entry of 250 counts 240.
			if (task.getMaxTime(f) > 0 && time > task.getMaxTime(f)) time = task.getMaxTime(f);
			total += time;
		}
		
		return total;
	}
}
