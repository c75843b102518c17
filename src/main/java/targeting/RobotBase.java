/*
 * Base for a movement part that the robot drives each turn over the shared BattleField. Subclasses
 * must supply reset and execute. The event, end-of-round and paint hooks do nothing unless they
 * are overridden.
 */
package targeting;

import java.awt.Graphics2D;

import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.TeamRobot;

/**
 * A movement driven by the robot each turn, over the robots on the field.
 */
public abstract class RobotBase {
	protected TeamRobot robot;
	protected BattleField enemies;
	
	public RobotBase(TeamRobot robot, BattleField enemies) {
		this.robot   = robot;
		this.enemies = enemies;
	}
	
	public abstract void reset();
	
	public abstract void execute();
	
	public void onHitByBullet(HitByBulletEvent event) {}
	
	public void onBulletHitBullet(BulletHitBulletEvent event) {}
	
	public void onHitRobot(HitRobotEvent event) {}
	
	public void updateGuns() {}
	
	public void paint(Graphics2D g) {}
}
