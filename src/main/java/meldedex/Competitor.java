package meldedex;

import java.io.Serializable;
import java.util.ArrayList;

/** Business data class for holding competitor data
 *  
 *
 */
public class Competitor implements Serializable {
	
	private Competition competition;
	
	public static final String FIRST_NAME = "First Name";
	public static final String LAST_NAME = "Last Name";
	public static final String FULL_NAME = "Name";
	public static final String CLASS = "Class";
	public static final String COUNTRY = "Country";
	public static final String CLUB = "Club";
	public static final String INFO = "Info";
	public static final String PENALTY = "Penalty";
	public static final String FREQ1 = "Freq 1";
	public static final String FREQ2 = "Freq 2";
	public static final String FREQ3 = "Freq 3";
	public static final String MODELS = "Models";
	public static final String EMAIL = "E-mail";
	public static final String TEAM = "Team";

	private String firstName;
	private String lastName;
	private String name;
	private String competitorClass;
	private String country;
	private String club;
	private String info;
	private int penalty;
	
	private String freq1;
	private String freq2;
	private String freq3;
	private String models;
	private String email;
	private String team;
	
	private ArrayList<RoundScore> scores;
	
	private static final long serialVersionUID = 1L;
	
	/** Competitor constructor
	 * 
	 * @param comp			link to the competition
	 * @param firstName		first name of the competitor
	 * @param lastName		last name of the competitor
	 */
	public Competitor(Competition comp, String firstName, String lastName) {
		this.firstName = firstName;
		this.lastName = lastName;
		competition = comp;
		competitorClass = "";
		country = "";
		club = "";
		info = "";
		freq1 = "";
		freq2 = "";
		freq3 = "";
		models = "";
		email = "";
		team = "";
		scores = new ArrayList<RoundScore>();
		
		setNumberOfRounds(comp.getNumberOfRounds());
	}
	
	/** 2 Competitors are equal when they have the same full name
	 * 
	 */
	@Override
	public boolean equals(Object obj) {
		
		if (obj instanceof Competitor) {
			Competitor other = (Competitor)obj;
			return other.getFullName().equals(getFullName());
		} else {
			return false;
		}
	}
	
	/** Appends a RoundScore entry for each round up to the given number that has none yet, and
	 * drops the entries of rounds beyond it
	 * 
	 * @param numRounds		the number of rounds
	 */
	public void setNumberOfRounds(int numRounds) {
		for (int i = scores.size(); i < numRounds; ++i) {
			scores.add(new RoundScore(competition, i, competition.getRoundTask(i)));
		}
		while (scores.size() > numRounds) {
			scores.remove(numRounds);
		}
	}

	/** Return the competitor property as a string
	 * 
	 * @param propName		one of the property identifier constants 
	 * @return				property value as string
	 */
	public String getProperty(String propName) {
		
		if (propName.equals(FIRST_NAME)) return firstName != null ? firstName : "";
		// The last name falls back to name when lastName is null.
		if (propName.equals(LAST_NAME))  return lastName != null ? lastName : name != null ? name : "";
		else if (propName.equals(FULL_NAME)) return getFullName();
		else if (propName.equals(CLASS)) return competitorClass;
		else if (propName.equals(COUNTRY)) return country;
		else if (propName.equals(CLUB)) return club;
		else if (propName.equals(INFO)) return info;
		else if (propName.equals(PENALTY))	return "" + penalty;
		else if (propName.equals(FREQ1)) return freq1;
		else if (propName.equals(FREQ2)) return freq2;
		else if (propName.equals(FREQ3)) return freq3;
		else if (propName.equals(MODELS)) return models;
		else if (propName.equals(EMAIL)) return email;
		else if (propName.equals(TEAM)) return team;
		else	return "";
	}

	/** Set the competitor property to the specified value
	 * 
	 * @param propName	one of the property identifier constants
	 * @param propVal	the new value of the property as string
	 */
	public void setProperty(String propName, String propVal) {

		// An empty last name is ignored, so the current last name stays.
		if (propName.equals(LAST_NAME)) {
			if (propVal.equals("")) return;
			lastName = propVal;
			competition.setResultDirty();
		}
		// Name changes mark the results dirty because full names decide equality.
		if (propName.equals(FIRST_NAME)) {
			firstName = propVal;
			competition.setResultDirty();
		}
		if (propName.equals(CLASS)) competitorClass = propVal;
		else if (propName.equals(COUNTRY)) country = propVal;
		else if (propName.equals(CLUB)) club = propVal;
		else if (propName.equals(INFO)) info = propVal;
		else if (propName.equals(PENALTY)) penalty = Integer.parseInt(propVal);
		else if (propName.equals(FREQ1)) freq1 = propVal;
		else if (propName.equals(FREQ2)) freq2 = propVal;
		else if (propName.equals(FREQ3)) freq3 = propVal;
		else if (propName.equals(MODELS)) models = propVal;
		else if (propName.equals(EMAIL)) email = propVal;
		else if (propName.equals(TEAM)) team = propVal;
	}

	/** Returns the competitor full name as a combination of the first and last names
	 * 
	 * @return	the full name of the competitor
	 */
	public String getFullName() { 
		
		if (firstName != null && lastName != null)	return firstName + " " + lastName ;
		if (firstName != null) return firstName;
		if (lastName != null) return lastName;
		if (name != null) return name;
		else return "";
	}
	
	/** Returns the competitor country property as string
	 * 
	 * @return	the country the competitor
	 */
	public String getCountry() {
		return country;
	}

	/** Returns the competitor class property as string
	 * 
	 * @return	the class the competitor belongs to
	 */
	public String getCompetitorClass() {
		return competitorClass;
	}
	
	/** Returns the competitor club property as string
	 * 
	 * @return	the club name the competitor belongs to
	 */
	public String getClub() {
		return club;
	}

	/** Returns the competitor info property as string
	 * 
	 * @return	the additional info  for the competitor
	 */
	public String getInfo() {
		return info;
	}

	/** Get the total penalty of the competitor
	 * @return the total of the penalty for the competitor
	 */
	public int getPenalty() {
		
		// A non-zero competitor-level penalty replaces the sum of the per-round penalties instead
		// of adding to it.
		if (penalty != 0) return penalty;
		
		int total = 0;
		
		for (RoundScore score : scores) {
			total += score.getPenalty();
		}
		
		return total;
	}

	/** Get the rounds where the penalty was given as a list separated by comma
	 * @return the round numbers (counted from 1) where the penalty was given 
	 */
	public String getPenaltyRounds() {
		StringBuffer result = new StringBuffer();
	
		for (int i = 0; i < scores.size(); ++i) {
			if (scores.get(i).getPenalty() > 0) {
				if (result.length() > 0) result.append(',');
				result.append(i + 1);
			}
		}
		
		return result.toString();
	}
	
	/** Returns the penalty of a given round
	 * @param taskIndex		the round number
	 * @return				the penalty in that round 
	 */
	public int getPenalty(int taskIndex) {
		return scores.get(taskIndex).getPenalty();
	}
	
	/** Set the penalty for the round given
	 * 
	 * @param taskIndex		the round number
	 * @param penalty		the new penalty
	 */
	public void setPenalty(int taskIndex, int penalty) {
		scores.get(taskIndex).setPenalty(penalty);
	}
	
	/** Set the group of the competitor for the round given
	 * 
	 * @param taskIndex		round number
	 * @param group			group number
	 */
	public void setGroup(int taskIndex, int group) {
		scores.get(taskIndex).setGroup(group);
	}
	
	/** Get the group number for the round given
	 * 
	 * @param taskIndex		round number
	 * @return				the group number
	 */
	public int getGroup(int taskIndex) {
		return scores.get(taskIndex).getGroup();
	}
	
	/** Set the flight time for the given round and flight number
	 * 
	 * @param taskIndex	round number
	 * @param flightIndex	flight number
	 * @param newTime	new time of the flight
	 */
	public void setTaskTime(int taskIndex, int flightIndex, int newTime) {
		
		scores.get(taskIndex).setTime(flightIndex, newTime);
	}
	
	/** Get the time of the flight specified in the round specified
	 * 
	 * @param taskIndex		round number
	 * @param flightIndex	flight number
	 * @return				the time spend on this particular flight 
	 */
	public int getTaskTime(int taskIndex, int flightIndex) {
		return scores.get(taskIndex).getTime(flightIndex);
	}
	
	/** Get the total time competitor spent on the round specified
	 * 
	 * @param taskIndex		round number
	 * @return				the total time spent on the round
	 */
	public int getTaskTotalTime(int taskIndex) {
		return scores.get(taskIndex).getTotalTime();
	}
	
	/** The competitor's start number, its index in the competitor list
	 * 
	 * @return	the starting position of the competitor 
	 */
	public int getStartNumber() {

		// The competitor is matched by identity. If it is not in the list, the result is 0.
		for (int c = 0; c < competition.getCompetitorCount(); ++c) {
			if (competition.getCompetitor(c) == this) return c;
		}
		return 0;
	}

	/** Order the competitor by its score and aplying the discard rule
	 *  
	 * @return	the zero-based position of the competitor in the results
	 */
	public int getPosition() {
		
		int myScore = getTotalScore();
		
		int pos = 0;
		
		for (int c = 0; c < competition.getCompetitorCount(); ++c) {
			Competitor comp = competition.getCompetitor(c);
			if  (comp != this) {
			int score = comp.getTotalScore();
			if (score > myScore) pos++;
				else if (score == myScore) {
					
					int discardCount = competition.getDiscardCount();
					int discardIndex;
					// The loop stops at the first discard that differs or after all discards have
					// been compared.
					for (discardIndex = 0;
						  comp.getDiscardScore(discardIndex) == this.getDiscardScore(discardIndex) && discardIndex < discardCount;
					 	  discardIndex++) ;
					if (discardIndex < discardCount){
						if (comp.getDiscardScore(discardIndex) > this.getDiscardScore(discardIndex))
							pos++;
					}
					else 
						if (getStartNumber() > comp.getStartNumber()) pos++;
				}
			}
		}
		
		return pos;
	}
	
	/** Calculates the percent of the total score of the competitor compared
	 * to the best total score in the competition
	 * 
	 * @return	the %percentage score achieved by the competitor
	 */
	public float getPercent() {
		
		int myTotal = getTotalScore();
		int maxTotal = myTotal;
		
		for (int c = 0; c < competition.getCompetitorCount(); ++c) {
			Competitor comp = competition.getCompetitor(c);
			if (comp != this) {
				int tot = comp.getTotalScore();
				if (tot > maxTotal) { 
					maxTotal = tot;
				}
			}
		}
		
		if (maxTotal > 0) return myTotal * 100.0f / maxTotal;
		else return 0.0f;
	}
	
	/** Returns one of the discarded round scores, used to break ties
	 *  
	 * @param discardIndex	0 for the highest discarded score
	 * @return	the discarded score, or 0 if there is no such discard
	 */
	public int getDiscardScore(int discardIndex) {
		// only the rounds flown so far count
		int nRounds = competition.getDoneRoundCount();

		int[] roundScores = new int[nRounds];
		for (int i = 0; i < nRounds; ++i) {
			roundScores[i] = competition.getTaskScore(i, getGroup(i), getTaskTotalTime(i));
		}
		
		int discardCount = competition.getDiscardCount();

		int[] discardScores = new int[discardCount];
		
		// discard round score in the round with the lowest score
		
		if (discardIndex < discardCount) {
		
			for (int d = 0; d < discardCount; ++d) {
				// The lowest value starts at 1000, the maximum round score, so a full-score round
				// can still be picked with <=.
				int lowest = 1000;
				int lowIx = 0;
				for (int b = 0; b < nRounds; ++b) {
					if (roundScores[b] >= 0 && roundScores[b] <= lowest) {
						lowest = roundScores[b];
						lowIx = b;
					}
				}
				discardScores[d] = lowest;
				roundScores[lowIx] = -lowest - 1;		
			}
		
			// Picks are in ascending order, so index 0 returns the last, highest one. For example,
			// with [800,1000,600,0] and 2 discards the picks are [0,600], and index 0 gives 600.
			return discardScores[discardCount - 1 - discardIndex];
		}
		else return 0;
	}
	
	/** Tells whether the score of the given round is discarded for this competitor
	 * 
	 * @param round the round number count from the beginning 
	 * @return true if the round is discarded
	 */
	public boolean isDiscardRound(int round) {
		// only the rounds flown so far count
		int nRounds = competition.getDoneRoundCount();
		
		if (round >= nRounds) return false;
				
		int[] roundScores = new int[nRounds];
		for (int i = 0; i < nRounds; ++i) {
			roundScores[i] = competition.getTaskScore(i, getGroup(i), getTaskTotalTime(i));
		}
		
		int discardCount = competition.getDiscardCount();
		
		// discard round score in the round with the lowest score
		
		for (int d = 0; d < discardCount; ++d) {
			int lowest = 1000;
			int lowIx = 0;
			for (int b = 0; b < nRounds; ++b) {
				if (roundScores[b] >= 0 && roundScores[b] <= lowest) {
					lowest = roundScores[b];
					lowIx = b;
				}
			}
			roundScores[lowIx] = -lowest - 1;
		
		}
		
	    // Only a discarded round is negative here, because it was marked as -score-1.
	    if (roundScores[round]<0)
	    	return true;
	    else
	    	return false;
	}
	
	/** Calculates the total score for the competitor after discards are applied.
	 * 
	 * @return the total score of the competitor
	 */
	public int getTotalScore() {
		// only the rounds flown so far count
		int nRounds = competition.getDoneRoundCount();

		int[] roundScores = new int[nRounds];
		for (int i = 0; i < nRounds; ++i) {
			roundScores[i] = competition.getTaskScore(i, getGroup(i), getTaskTotalTime(i));
		}
		
		int discardCount = competition.getDiscardCount();
		
		// discard round score in the round with the lowest score
		
		for (int d = 0; d < discardCount; ++d) {
			// Each pass discards the lowest remaining completed round. With equal scores, the
			// later round is discarded because of <=.
			int lowest = 1000;
			int lowIx = 0;
			for (int b = 0; b < nRounds; ++b) {
				if (roundScores[b] >= 0 && roundScores[b] <= lowest) {
					lowest = roundScores[b];
					lowIx = b;
				}
			}
			roundScores[lowIx] = -lowest - 1;
		}
		
		int total = 0;
		for (int c = 0; c < nRounds; ++c) {
			// Discarded rounds are negative and are skipped; rounds that scored 0 add nothing.
			if (roundScores[c] > 0) total += roundScores[c];
		}
		
		// The penalty comes after the discards, so the total can be negative.
		return total - getPenalty();
	}
	
}
