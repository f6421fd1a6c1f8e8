package meldedex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The rules that the views rest on: flight times, round scores, discards and ranking, and the
 * generation of flight groups.
 */
class RulesTest {

	static Competitor add(Competition competition, String firstName, String lastName) {
		Competitor competitor = new Competitor(competition, firstName, lastName);
		assertTrue(competition.addCompetitor(competitor));
		return competitor;
	}

	@Test
	void flightTimesAreCappedAndShortLadderFlightsCountNothing() {
		Competition competition = new MeldeDex().competition;
		Competitor pilot = add(competition, "Ann", "Lee");
		// Round 1 is task "A", one flight of at most 300 s; a second flight's time is kept.
		pilot.setTaskTime(0, 0, 400);
		pilot.setTaskTime(0, 1, 100);
		assertEquals(300, pilot.getTaskTotalTime(0));
		// A changed task scores the kept times by its own flights: two of at most 240 s.
		competition.setRoundTask(0, competition.getPoolTask(1));
		// The first kept time of 400 s is capped at 240 and the second adds its 100 s, giving 340.
		assertEquals(340, pilot.getTaskTotalTime(0));
		// Round 4 is the ladder: 0:30 capped, 0:40 short of 0:45 counts nothing, 1:10 capped.
		pilot.setTaskTime(3, 0, 35);
		pilot.setTaskTime(3, 1, 40);
		pilot.setTaskTime(3, 2, 70);
		// Capped at 30, nothing, and capped at 60 add up to 90.
		assertEquals(90, pilot.getTaskTotalTime(3));
	}

	@Test
	void roundsAddedLaterScoreTheirOwnTask() {
		Competition competition = new MeldeDex().competition;
		Competitor pilot = add(competition, "Ann", "Lee");
		competition.setNumberOfRounds(10);
		competition.setRoundTask(7, competition.getPoolTask(7));
		pilot.setTaskTime(7, 0, 400);
		// Poker has no maximum, where round 1's task would cap the flight at 300 s.
		assertEquals(400, pilot.getTaskTotalTime(7));
		// Removed rounds take their scores along, penalties too.
		pilot.setPenalty(8, 50);
		// Shrinking to seven rounds drops round index 8 together with its penalty.
		competition.setNumberOfRounds(7);
		assertEquals(0, pilot.getPenalty());
	}

	@Test
	void roundScoreIsTheShareOfTheGroupBest() {
		Competition competition = new MeldeDex().competition;
		Competitor ann = add(competition, "Ann", "Lee");
		Competitor bob = add(competition, "Bob", "Stone");
		Competitor cid = add(competition, "Cid", "Moss");
		// Cid flies in group 2, so his 100 s is measured against his own group's best, while Ann
		// and Bob share group 1.
		cid.setGroup(0, 2);
		ann.setTaskTime(0, 0, 300);
		bob.setTaskTime(0, 0, 150);
		cid.setTaskTime(0, 0, 100);
		assertEquals(1000, competition.getTaskScore(0, 1, ann.getTaskTotalTime(0)));
		assertEquals(500, competition.getTaskScore(0, 1, bob.getTaskTotalTime(0)));
		assertEquals(1000, competition.getTaskScore(0, 2, cid.getTaskTotalTime(0)));
		// In a speed task the shorter time is the better one.
		competition.setRoundTask(0, competition.getPoolTask(11));
		ann.setTaskTime(0, 0, 20);
		bob.setTaskTime(0, 0, 40);
		assertEquals(1000, competition.getTaskScore(0, 1, ann.getTaskTotalTime(0)));
		// Twice the best time is asserted as 499, not 500, so the speed score is not a plain
		// rounded ratio of times.
		assertEquals(499, competition.getTaskScore(0, 1, bob.getTaskTotalTime(0)));
	}

	@Test
	void fromFiveRoundsTheWorstIsDiscardedAndTiesGoToTheBetterDiscard() {
		Competition competition = new MeldeDex().competition;
		Competitor ann = add(competition, "Ann", "Lee");
		Competitor bob = add(competition, "Bob", "Stone");
		Competitor cid = add(competition, "Cid", "Moss");
		for (int round = 0; round < 5; round++) {
			competition.setRoundTask(round, competition.getPoolTask(0));
			for (Competitor pilot : new Competitor[] {ann, bob, cid}) pilot.setTaskTime(round, 0, 300);
		}
		ann.setTaskTime(4, 0, 60);
		bob.setTaskTime(4, 0, 90);
		// Called after the times change and before positions and totals are read.
		competition.setResultDirty();
		// 4000 each after the discard: Cid discards 1000, Bob 300 and Ann 200.
		assertSame(cid, competition.getCompetitorAtPosition(0));
		assertSame(bob, competition.getCompetitorAtPosition(1));
		assertSame(ann, competition.getCompetitorAtPosition(2));
		assertEquals(4000, ann.getTotalScore());
		assertTrue(ann.isDiscardRound(4));
		assertFalse(ann.isDiscardRound(3));
		// Four rounds flown discard nothing.
		ann.setTaskTime(4, 0, 0);
		bob.setTaskTime(4, 0, 0);
		cid.setTaskTime(4, 0, 0);
		competition.setResultDirty();
		assertSame(ann, competition.getCompetitorAtPosition(0));
		assertEquals(4000, ann.getTotalScore());
		assertFalse(ann.isDiscardRound(3));
	}

	/** Shows the Groups view and presses "Generate new random groups" for the given count, ticking
	 *  team protection. */
	static List<String> generate(MeldeDex window, String count) throws Exception {
		window.tabbedPane.setSelectedIndex(2);
		GroupsPane pane = (GroupsPane)window.views[2];
		// The count goes into the pane's text field before the button is pressed.
		Dialogs.find(pane, JTextField.class).setText(count);
		// Every dialog is answered with yes, and the messages shown are returned in order.
		return Dialogs.answer(JOptionPane.YES_OPTION, dialog -> {
			JCheckBox teamProtection = Dialogs.find(dialog, JCheckBox.class);
			if (teamProtection != null) teamProtection.setSelected(true);
		}, () -> Dialogs.find(pane, JButton.class).doClick());
	}

	@Test
	void generatedGroupsSeparateEqualFrequenciesAndTeamMates() throws Exception {
		MeldeDex window = new MeldeDex();
		Competition competition = window.competition;
		// The rotating start layout puts pilots 0 and 2, and 1 and 3, in one group.
		String [][] pilots = {{"35.010", ""}, {"40.665", "Blue"}, {"35.010", ""}, {"2.4GHz", "Blue"},
				{"2.4GHz", ""}, {"2.4GHz", ""}};
		for (int i = 0; i < pilots.length; i++) {
			Competitor pilot = add(competition, "Pilot", "" + i);
			pilot.setProperty(Competitor.FREQ1, pilots[i][0]);
			pilot.setProperty(Competitor.TEAM, pilots[i][1]);
		}
		// A single message means only the confirmation was shown and nothing was refused.
		assertTrue(generate(window, "2").size() == 1);
		for (int round = 0; round < competition.getNumberOfRounds(); round++) {
			// The check covers every round, not just the first.
			assertNotEquals(competition.getCompetitor(0).getGroup(round), competition.getCompetitor(2).getGroup(round));
			assertNotEquals(competition.getCompetitor(1).getGroup(round), competition.getCompetitor(3).getGroup(round));
		}
	}

	@Test
	void tooFewGroupsForTheClashesAreRefused() throws Exception {
		MeldeDex window = new MeldeDex();
		GroupsPane pane = (GroupsPane)window.views[2];
		for (int i = 0; i < 3; i++) add(window.competition, "Pilot", "" + i).setProperty(Competitor.FREQ1, "35.010");
		// Three pilots on one frequency cannot be split over two groups.
		assertEquals(List.of("Generate goups?", "Insufficient number of groups specified"), generate(window, "2"));
		// After the refusal the group count is still 1.
		assertEquals(1, window.competition.getMaxGroupCount());
		// Eleven groups are refused, and the field shows 1 again afterwards.
		assertEquals(List.of("Invalid Entry"), generate(window, "11"));
		assertEquals("1", Dialogs.find(pane, JTextField.class).getText());
	}
}
