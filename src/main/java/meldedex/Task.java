package meldedex;

import java.io.Serializable;

/** Business data class for a task flown in a round: its flights with their maximum and minimum
 *  times
 *
 */
public class Task implements Serializable {
	
	private String name;
	private String longName;
	
	/**
	 * One entry per flight: the most seconds that flight counts, 0 for no maximum.
	 */
	private int[] maxTimes;
	
	/**
	 * The target of each flight, or null: a flight shorter than its target counts nothing.
	 */
	private int[] minTimes;
	private int windowTime;
	private boolean speedTask;
	private String[] flightNames;
	
	private static final long serialVersionUID = 1L;
	
	/** Task constructor for a task with maximum times only
	 * 
	 * @param name			short name shown in the task choice
	 * @param longName		description of the task
	 * @param maxTimes		maximum time of each flight in seconds, 0 for no maximum
	 * @param windowTime	working time of the round in seconds
	 */
	public Task(String name, String longName, int[] maxTimes, int windowTime) {
		// With no targets and no flight names, every flight counts from 0 s and is shown by its
		// number.
		this(name, longName, maxTimes, null, windowTime, false, null);
	}
	
	/** Task constructor
	 * 
	 * @param name			short name shown in the task choice
	 * @param longName		description of the task
	 * @param maxTimes		maximum time of each flight in seconds, 0 for no maximum
	 * @param minTimes		target time of each flight in seconds, or null
	 * @param windowTime	working time of the round in seconds
	 * @param speedTask		true when a shorter time is better
	 * @param flightNames	name of each flight, or null
	 */
	public Task(String name, String longName, int[] maxTimes, int[] minTimes, int windowTime,
			    boolean speedTask, String[] flightNames) {
		this.name = name;
		this.longName = longName;
		// The arrays are kept as passed in, not copied, so later changes to them change the task.
		this.maxTimes = maxTimes;
		this.minTimes = minTimes;
		this.windowTime = windowTime;
		this.speedTask = speedTask;
		this.flightNames = flightNames;
	}
	
	public String getName() {
		return name;
	}
	
	public String getLongName() {
		return longName;
	}
	
	public boolean isSpeedTask() {
		return speedTask;
	}
	
	public int getFlightCount() {
		// maxTimes sets the flight count. minTimes and flightNames, when given, must be at least
		// as long.
		return maxTimes.length;
	}
	
	/**
	 * @return	the most seconds the flight counts, 0 for no maximum
	 */
	public int getMaxTime(int flight) {
		// A flight outside 0 to getFlightCount() - 1 throws ArrayIndexOutOfBoundsException.
		return maxTimes[flight];
	}
	
	/**
	 * @return	the seconds the flight must reach to count, 0 for none
	 */
	public int getMinTime(int flight) {
		return minTimes != null ? minTimes[flight] : 0;
	}
	
	/**
	 * @return	the name of the flight, or its number counted from 1 when the task names none
	 */
	public String getFlightName(int flight) {
		// Flight 0 is shown as "1".
		return flightNames != null ? flightNames[flight] : "" + (flight + 1);
	}
	
	/**
	 * The task choice in the Tasks view shows tasks by their names.
	 */
	@Override
	public String toString() {
		return name;
	}
}
