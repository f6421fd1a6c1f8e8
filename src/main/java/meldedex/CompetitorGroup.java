package meldedex;

/** Business data class for keeping the competitors within a group (the same number) in the same round
 *  
 *
 */
public class CompetitorGroup {
	
	/**
	 * A group holds at most 400 competitors.
	 */
	private Competitor[] groupList = new Competitor[400];
	private int competitorCount;
	
	Competitor GetCompetitor(int index) {
		return groupList[index];
	}
	
	public int GetCompetitorCount() {
		return competitorCount;
	}
	
	public CompetitorGroup(Competition comp, int group, int round) {
		
		Competitor[] unrotatedList = new Competitor[400];
		competitorCount = 0;
		
		for (int c = 0; c < comp.getCompetitorCount(); ++c) {
			if (comp.getCompetitor(c).getGroup(round) == group) {
				unrotatedList[competitorCount] = comp.getCompetitor(c);
				competitorCount++;
			}
		}
		
		// rotate the order of the group members depending on group and round
		int shift = (group + 17) * round;
		
		// An empty group skips this loop, so there is no modulo by zero.
		for (int c = 0; c < competitorCount; ++c) {
			groupList[c] = unrotatedList[(c + shift) % competitorCount];
		}
	}
}
