/*
 * Runs whole battles in RobocodeEngine, which loads robots from the target directory, and checks
 * what a Battle listener gathered. play attaches a fresh Battle, runs the battle to its end and
 * detaches the listener, so each test reads only its own battle. Our robots are recognised
 * throughout by the "targeting." name prefix. A Battle collects their console output each turn,
 * the farthest any of them got from where it was first seen, and each bullet hit counted once,
 * split into teammate and enemy victims.
 */
package targeting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.BattleResults;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.BulletState;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;

/**
 * Plays real battles in Robocode's engine, with the robot as Robocode loads it.
 */
public class BattleTest {
	private static RobocodeEngine engine;
	
	/** What one battle showed: our robots' output, how far they moved, the results. */
	static class Battle extends BattleAdaptor {
		StringBuilder output = new StringBuilder();
		/**
		 * Keyed by name and never cleared, so moved is measured from a robot's first position in
		 * the first round, across every round.
		 */
		HashMap<String, double[]> start = new HashMap<String, double[]>();
		double moved = 0;
		/**
		 * The key of round, owner index and bullet id keeps a hit from being counted again on a
		 * later turn.
		 */
		HashSet<String> hits = new HashSet<String>();
		int teamHits = 0, enemyHits = 0;
		BattleResults ours;
		
		public void onTurnEnded(TurnEndedEvent e) {
			IRobotSnapshot[] robots = e.getTurnSnapshot().getRobots();
			for (IRobotSnapshot robot : robots) {
				if (!robot.getName().startsWith("targeting.")) continue;
				output.append(robot.getOutputStreamSnapshot());
				double[] first = start.get(robot.getName());
				if (first == null) start.put(robot.getName(), new double[] { robot.getX(), robot.getY() });
				else moved = Math.max(moved, Math.hypot(robot.getX() - first[0], robot.getY() - first[1]));
			}
			for (IBulletSnapshot bullet : e.getTurnSnapshot().getBullets())
				if (bullet.getState() == BulletState.HIT_VICTIM
					&& robots[bullet.getOwnerIndex()].getName().startsWith("targeting.")
					&& hits.add(e.getTurnSnapshot().getRound() + ":" + bullet.getOwnerIndex() + ":" + bullet.getBulletId())) {
					if (robots[bullet.getVictimIndex()].getName().startsWith("targeting.")) teamHits++;
					else enemyHits++;
				}
		}
		
		public void onBattleCompleted(BattleCompletedEvent e) {
			// ours is the entry whose team leader has our prefix; if there are several, the last
			// one wins.
			for (BattleResults results : e.getIndexedResults())
				if (results.getTeamLeaderName().startsWith("targeting.")) ours = results;
		}
	}
	
	@BeforeClass
	public static void startEngine() {
		engine = new RobocodeEngine(new File("target"));
	}
	
	@AfterClass
	public static void closeEngine() {
		engine.close();
	}
	
	static Battle play(int rounds, int width, int height, String robots) {
		Battle battle = new Battle();
		engine.addBattleListener(battle);
		// The true argument waits for the battle to finish, so the listener has every event when
		// play returns.
		engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(width, height),
			engine.getLocalRepository(robots)), true);
		engine.removeBattleListener(battle);
		return battle;
	}
	
	@Test
	public void oneOnOneHitsAndWinsMostRounds() {
		Battle battle = play(3, 800, 600, "targeting.Bot*,sample.Walls");
		// The collected output is the failure message, so any exception text shows in the report.
		assertFalse(battle.output.toString(), battle.output.toString().contains("Exception"));
		assertTrue(battle.ours.getBulletDamage() > 0);
		// Our robot must come first in at least 2 of the 3 rounds.
		assertTrue(battle.ours.getFirsts() >= 2);
	}
	
	@Test
	public void meleeMovesAndHits() {
		Battle battle = play(2, 800, 600, "targeting.Bot*,sample.SpinBot,sample.Crazy,sample.RamFire");
		assertFalse(battle.output.toString(), battle.output.toString().contains("Exception"));
		assertTrue(battle.moved > 100);
		assertTrue(battle.ours.getBulletDamage() > 0);
	}
	
	@Test
	public void teamAimsAtEnemiesOnly() {
		Battle battle = play(2, 800, 600, "targeting.Pair*,sample.Walls,sample.SpinBot,sample.Crazy");
		assertFalse(battle.output.toString(), battle.output.toString().contains("Exception"));
		// A teammate in the line of fire is hit now and then; one aimed at would be hit most.
		assertTrue(battle.teamHits * 5 < battle.enemyHits);
	}
}
