/*
 * Runs a team robot turn by turn: each loop picks a mover by how many opponents are left, keeps
 * the radar turning, aims, and commits the queued actions with execute(). Scans, deaths, hits and
 * teammates' messages all pass through enemy(name), which adds an EnemyState to the shared
 * BattleField on first sight and also a Targeter if the name is not a teammate. chooseTarget sets
 * field.target, and aim reads the firing solutions of that name's Targeter. The parts are built on
 * the first run only and are reset at the start of every later round, so what they learned carries
 * over.
 */
package targeting;

import java.awt.Graphics2D;
import java.util.HashMap;

import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.MessageEvent;
import robocode.RobotDeathEvent;
import robocode.RoundEndedEvent;
import robocode.ScannedRobotEvent;
import robocode.TeamRobot;

/**
 * The robot: surfs waves in a one-on-one, drives by minimum risk in a melee, and fires at the
 * nearest enemy with that enemy's Targeter. The parts live in static fields, across rounds.
 */
public class Bot extends TeamRobot {
	private static BattleField  field;
	private static SurfingMover surfer;
	private static DangerGun    danger;
	private static HashMap<String, Targeter> targeters = new HashMap<String, Targeter>();
	
	public void run() {
		if (field == null) {
			field  = new BattleField();
			surfer = new SurfingMover(this, field);
			danger = new DangerGun(this, field);
		}
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		for (EnemyState enemy : field.values()) enemy.reset();
		for (Targeter targeter : targeters.values()) targeter.reset();
		surfer.reset();
		danger.reset();
		
		while (true) {
			// With exactly one opponent left the surfer moves the robot; in a melee, or with none
			// left, DangerGun does.
			if (getOthers() == 1) surfer.execute(); else danger.execute();
			// The radar spins unless onScannedRobot has just locked it on the one enemy.
			if (getOthers() > 1 || getRadarTurnRemaining() == 0) setTurnRadarRight(Double.POSITIVE_INFINITY);
			aim();
			execute();
		}
	}
	
	// Turns the gun to the angle that most firing solutions agree on, and fires once it is there.
	private void aim() {
		if (field.target == null) return;
		double[][] solutions = targeters.get(field.target.name).getFiringSolutions(getX(), getY());
		// Each solution holds an angle, a tolerance and a weight, and an angle scores the weights
		// of every solution whose own tolerance covers it. For example, with angles 10 and 12,
		// tolerances 3 and 1 and weights 1 each, 10 scores 1 but 12 scores 2, since 10's tolerance
		// of 3 reaches it, so the gun aims at 12 with tolerance 1. On a tie the earlier solution
		// stays.
		double bestScore = 0, bestAngle = 0, tolerance = 0;
		for (double[] solution : solutions) {
			double score = 0;
			for (double[] other : solutions)
				if (Math.abs(Geometry.normalizeDegrees(solution[0] - other[0])) < other[1]) score += other[2];
			if (score > bestScore) {
				bestScore = score;
				bestAngle = solution[0];
				tolerance = solution[1];
			}
		}
		// No solutions, or only zero weights, leave the gun where it is.
		if (bestScore == 0) return;
		if (getGunHeat() == 0 && Math.abs(Geometry.normalizeDegrees(getGunHeading() - bestAngle)) < tolerance)
			setFire(3);
		Geometry.turnGunTo(this, bestAngle);
	}
	
	/**
	 * Every handler looks names up through here, so a robot first met through a hit or a message
	 * still gets an entry.
	 */
	private EnemyState enemy(String name) {
		EnemyState enemy = field.get(name);
		if (enemy == null) {
			field.put(name, enemy = new EnemyState(this, name));
			if (!isTeammate(name)) targeters.put(name, new Targeter(this, name));
		}
		return enemy;
	}
	
	// The nearest live enemy becomes the target.
	private void chooseTarget() {
		// The target is chosen again from scratch each time: dead robots and teammates are
		// skipped, and if none are left the target stays null.
		field.target = null;
		for (EnemyState enemy : field.values())
			if (enemy.alive && !isTeammate(enemy.name)
				&& (field.target == null || enemy.distanceFrom(this) < field.target.distanceFrom(this)))
				field.target = enemy;
	}
	
	public void onScannedRobot(ScannedRobotEvent e) {
		EnemyState enemy = enemy(e.getName());
		enemy.onScanned(e);
		if (isTeammate(e.getName())) return;
		targeters.get(e.getName()).recordScan(e, enemy);
		chooseTarget();
		// Turns the radar twice the angle from its heading to the enemy. For example, with the
		// radar at 30 and the enemy at an absolute bearing of 40, it turns right 20, past the
		// enemy, so the next sweep crosses it again. The main loop starts a spin only when this
		// turn has run out.
		if (getOthers() == 1)
			setTurnRadarRight(2 * Geometry.normalizeDegrees(getHeading() + e.getBearing() - getRadarHeading()));
	}
	
	public void onRobotDeath(RobotDeathEvent e) {
		enemy(e.getName()).alive = false;
		chooseTarget();
	}
	
	public void onBulletHit(BulletHitEvent e) {
		enemy(e.getName()).onBulletHit(e);
	}
	
	public void onHitByBullet(HitByBulletEvent e) {
		enemy(e.getName()).onHitByBullet(e);
		surfer.onHitByBullet(e);
		danger.onHitByBullet(e);
	}
	
	public void onBulletHitBullet(BulletHitBulletEvent e) {
		enemy(e.getHitBullet().getName()).onBulletHitBullet(e);
		surfer.onBulletHitBullet(e);
	}
	
	public void onHitRobot(HitRobotEvent e) {
		enemy(e.getName()).onHitRobot(e);
		danger.onHitRobot(e);
	}
	
	public void onMessageReceived(MessageEvent e) {
		if (e.getMessage() instanceof EnemySnapshot) {
			EnemySnapshot snapshot = (EnemySnapshot) e.getMessage();
			EnemyState enemy = enemy(snapshot.name);
			// The true flag marks the wave as one reported by a teammate.
			targeters.get(snapshot.name).recordWave(snapshot, enemy, true);
		}
	}
	
	public void onPaint(Graphics2D g) {
		surfer.paint(g);
	}
	
	public void onRoundEnded(RoundEndedEvent e) {
		surfer.updateGuns();
		for (EnemyState enemy : field.values()) enemy.updateHitRate();
	}
}
