package targeting;

import java.util.HashMap;

/**
 * The EnemyState of every robot on the field by name, teammates included, and the current target.
 */
public class BattleField extends HashMap<String, EnemyState> {
	public EnemyState target;
}
