/*
 * Runs each enemy unit as a small state machine. An init method picks the unit's category, puts a
 * fresh CombatRecord in g.data, asks effectDispatcher to enter the first state and queues the
 * body. From then on, the unit's update method hands each tick to effectDispatcher.updateState.
 * Every category is a block of enter, update, exit and handle methods numbered by state index, and
 * state changes go through goTo to effectDispatcher.changeState. The private helpers hold the
 * shared behaviour, so most categories differ only in the state numbers and attack powers they
 * pass. startState zeroes stateTicks on each entry, strike exits start the cooldown, and the body
 * counts it down.
 */
package velmevio;

/**
 * Behaviour handlers for the enemy units 1 to 25 and the single units 47, 53, 60, 72, 73 and 74.
 * Each unit group owns one category: units 1-3 category 2, 4-6 category 4, 7-8 category 7, 9-11
 * category 9, 12-13 category 20, 14-16 category 24, 17 category 25, 18-19 category 26, 20-21
 * category 28, 22-23 category 30, 24-25 category 31, 47 category 32, 53 category 33, 60 category
 * 35, 72 category 39, 73 category 43 and 74 category 44. Every init stores the category and a
 * CombatRecord in data, enters the first state and, for all categories but 7, queues state 0, the
 * body: it runs moveActor every tick, counts the attack cooldown down and takes the messages the
 * current state leaves (damage, push, script orders).
 * CombatRecord: cooldown = ticks until the next attack, blockedHits = blows blocked while
 * guarding, stateTicks = ticks spent in the current state, hitLanded = 1 once the current
 * swing has landed.
 */
public class ItemEffects {
	private GameCanvas game;
	private EffectDispatcher effectDispatcher;
	private BattleField battleField;
	private SpriteLoader spriteLoader;
	private ActionHandler actionHandler;
	private BattleScreen battleScreen;
	private TextDrawer textDrawer;
	private Physics physics;
	/**
	 * Only the canvas is taken here; init binds the rest once every subsystem exists.
	 */
	public ItemEffects(){
		this.game = GameCanvas.instance;
	}
	public void init(){
		// Run this once, after every subsystem on the canvas exists and before any unit's init.
		// Each helper below dereferences these fields, and until this method runs they hold null.
		this.effectDispatcher = this.game.effectDispatcher;
		this.battleField = this.game.battleField;
		this.spriteLoader = this.game.spriteLoader;
		this.actionHandler = this.game.actionHandler;
		this.battleScreen = this.game.battleScreen;
		this.textDrawer = this.game.textDrawer;
		this.physics = this.game.physics;
	}
	// animation groups of the entity sprites
	public final int animIdle = 0;
	/**
	 * These constants are passed to battleField.setAnimation as group numbers. animGuard is used
	 * only by the guard states of categories 4 and 24. animExtra serves several one-off
	 * animations: emerge, dig in, the knight's shot, the blast, the wind-up and both blink states.
	 */
	public final int animWalk = 1;
	public final int animAttack = 2;
	public final int animHurt = 3;
	public final int animDeath = 4;
	public final int animSkill = 5;
	public final int animExtra = 6;
	public final int animGuard = 7;
	private CombatRecord record(FrameContext g){
		// This cast is the one place a state reads its CombatRecord. After a destroy method has
		// set g.data to null, any helper that goes through record(g) throws a
		// NullPointerException, so no state may run for the unit after that.
		return (CombatRecord) g.data;
	}
	private void goTo(FrameContext g, int state){
		// State numbers are only meaningful together with g.category, so init must set the
		// category before the first goTo. The init methods call changeState directly with the same
		// arguments.
		effectDispatcher.changeState(g.category, g.stateSlot, state);
	}
	// starts the state's animation group and speed (0 stands still) and its tick count
	private void startState(FrameContext g, int animation, int speed){
		// Resetting stateTicks here is what gives lookOut, patrolTick, chargeTick, waitTick and
		// guardTick a fresh count in each state. A state that skips startState, such as the hidden
		// state of category 9, keeps whatever count it inherited.
		battleField.setAnimation(g, animation);
		battleField.setSpeed(g, speed);
		record(g).stateTicks = 0;
	}
	// advances a looping animation; true once per cycle
	private boolean loop(FrameContext g){
		// The sprite set is picked by g.typeId, and g.cursor holds this unit's own frame position,
		// so two units of one type animate independently.
		return spriteLoader.advanceCursor(battleField.units.sprites[g.typeId], g.cursor);
	}
	// advances a one-shot animation; true once it has played
	private boolean played(FrameContext g){
		// Leaving a state when this turns true ties the state's length to its animation's length
		// rather than to a tick count.
		return spriteLoader.advanceCursorOnce(battleField.units.sprites[g.typeId], g.cursor);
	}
	private boolean isHit(Transition t){
		// The state handlers use this test to swallow damage in states where the unit must not be
		// hurt again, such as while dying, hidden, vanishing or exploding.
		return t.code == 0 || t.code == 8 || t.code == 14;
	}
	// the body: one physics step with the speed the current state has set, and the cooldown
	private void bodyTick(FrameContext g){
		// moveActor runs before the cooldown step, so a state's setSpeed takes effect on the same
		// tick. The cooldown stops at zero and does not go negative.
		actionHandler.moveActor(g);
		if(record(g).cooldown > 0){
			record(g).cooldown--;
		}
	}
	// the next attack waits longer the longer the type's attack delay
	private void coolDown(FrameContext g){
		// Worked example: an attack delay of 2 gives 12 + 2 * 6 = 24 ticks before the next strike,
		// and a delay of 0 gives 12.
		record(g).cooldown = 12 + battleField.getAttackDelay(g) * 6;
	}
	// the hero stands between the attack delay and the max range, and the cooldown is over
	private boolean canStrike(FrameContext g){
		// Because of the short-circuit, findAdjacentEnemy is not called at all while the cooldown
		// is above zero.
		return record(g).cooldown <= 0 && battleField.findAdjacentEnemy(g);
	}
	/**
	 * Keeps walking at the type's speed. A wall, the map edge or a pushable block (38, 40) ahead
	 * turns the unit round when turn is set; otherwise it stops there.
	 */
	private void walkOn(FrameContext g, boolean turn){
		// The step probe looks 8 past the unit's speed, so a unit with speed 3 checks 11 ahead. A
		// unit standing right in front of its target also counts as blocked.
		boolean free = battleField.canStep(g, g.facingRight, (byte) (g.speed + 8)) && !battleField.findTargetAhead(g, g.facingRight);
		if(!free && turn){
			g.facingRight = !g.facingRight;
		}
		// This covers three cases. A free path keeps the type's speed. A blocked path with turn
		// set keeps the speed but in the new facing. A blocked path without turn stops the unit
		// with speed 0.
		battleField.setSpeed(g, free || turn ? g.speed : 0);
	}
	/**
	 * Stands and looks out: strikes the hero within reach, turns to it within 9 tiles and follows
	 * it when there is a chase state, and after 60 quiet ticks starts to patrol. -1 skips a step.
	 */
	private void lookOut(FrameContext g, int patrol, int chase, int attack){
		// The frame advances before any decision, so the idle animation runs even on the tick the
		// unit leaves.
		loop(g);
		// The strike check comes before the sight check, so a unit already in reach attacks
		// without first turning. startStrike turns it anyway.
		if(attack >= 0 && canStrike(g)){
			goTo(g, attack);
		} else if(battleField.findEnemyInRange(g)){
			battleField.faceTowards(g, g.targetUnit);
			if(chase >= 0){
				goTo(g, chase);
			}
		} else if(patrol >= 0 && ++record(g).stateTicks > 60){
			goTo(g, patrol);
		}
	}
	// walks to and fro until the hero comes in sight ahead, or rests after 150 ticks
	private void patrolTick(FrameContext g, int chase, int idle){
		loop(g);
		// While the game is frozen, the unit stands and its patrol count is held.
		if(game.frozen){
			battleField.setSpeed(g, 0);
			return;
		}
		// walkOn runs before the sight check, so on the tick the hero is seen the unit has already
		// stepped or turned once.
		walkOn(g, true);
		if(battleField.findNearbyEnemy(g)){
			battleField.faceTowards(g, g.targetUnit);
			goTo(g, chase);
		} else if(++record(g).stateTicks > 150){
			goTo(g, idle);
		}
	}
	/**
	 * Follows the hero while it is within 9 tiles: strikes within reach, shoots (when the type has
	 * a shot) once the cooldown is over and the row between is free, and goes idle when it is lost.
	 */
	private void chaseTick(FrameContext g, int attack, int idle, int shoot){
		loop(g);
		// The range check decides first. Once the hero is lost, the unit goes idle without turning
		// or walking on that tick.
		if(!battleField.findEnemyInRange(g)){
			goTo(g, idle);
			return;
		}
		battleField.faceTowards(g, g.targetUnit);
		if(canStrike(g)){
			goTo(g, attack);
		} else if(shoot >= 0 && record(g).cooldown <= 0 && battleField.hasLineOfSight(g, g.targetUnit)){
			goTo(g, shoot);
		} else {
			// turn is false here, so a chasing unit that meets a wall waits at it instead of
			// turning away from the hero.
			walkOn(g, false);
		}
	}
	// keeps the hero at shooting distance: backs off when it is nearer than the attack delay
	private void aimTick(FrameContext g, int shoot, int idle){
		loop(g);
		if(!battleField.findEnemyInRange(g)){
			goTo(g, idle);
			return;
		}
		battleField.faceTowards(g, g.targetUnit);
		// The distance is counted in tile columns only. A unit at column 5 and a hero at column 9
		// are 4 apart, whatever their rows.
		int distance = game.absValue(g.tilePos.first - g.targetUnit.tilePos.first);
		if(canStrike(g) && battleField.hasLineOfSight(g, g.targetUnit)){
			goTo(g, shoot);
		} else if(distance < battleField.getAttackDelay(g) && battleField.canStep(g, !g.facingRight, (byte) (g.speed + 8))){
			battleField.setSpeed(g, -g.speed);
		} else if(distance > battleField.getMaxRange(g)){
			walkOn(g, false);
		} else {
			battleField.setSpeed(g, 0);
		}
	}
	// turns to the target and readies a swing that may land once
	private void startStrike(FrameContext g, int animation){
		// A strike starts with speed 0. hitLanded is cleared so the new swing can land once.
		startState(g, animation, 0);
		battleField.faceTowards(g, g.targetUnit);
		record(g).hitLanded = 0;
	}
	// a jump towards the target at twice the speed, landing a swing on the way
	private void startLeap(FrameContext g, int animation){
		startStrike(g, animation);
		// The speed is set after startStrike, whose own speed of 0 would otherwise stop the leap.
		// Every leap state's exit sets the speed back to 0.
		battleField.setSpeed(g, g.speed * 2);
		physics.reset(g.motion);
	}
	// the swing hits the first enemy its frame touches, once; true when the animation has played
	private boolean swing(FrameContext g, int code, int power){
		CombatRecord rec = record(g);
		// A swing that has not touched anything yet is tried again on every tick until it lands or
		// the animation ends. A miss therefore still uses the whole animation.
		if(rec.hitLanded == 0 && battleField.tryAttack(g, code, power)){
			rec.hitLanded = 1;
		}
		// played is called on every tick, including those after the hit has landed, so the
		// animation always runs to its end.
		return played(g);
	}
	private void strikeTick(FrameContext g, int code, int power, int next){
		// The cooldown is not started here. Each strike state's exit calls coolDown, so the wait
		// begins when the state is left.
		if(swing(g, code, power)){
			goTo(g, next);
		}
	}
	// contact damage: whatever enemy touches the unit is hurt, then the cooldown runs
	private void touch(FrameContext g, int power){
		// A hit restarts the cooldown, so contact damage repeats at the coolDown interval and not
		// every tick.
		if(record(g).cooldown <= 0 && battleField.tryAttack(g, 0, power)){
			coolDown(g);
		}
	}
	// runs at three times its speed until it hits (next), meets a wall (stun) or tires (next)
	private void chargeTick(FrameContext g, int power, int next, int stun){
		loop(g);
		// The order of checks matters. A hit on this tick ends the charge as a success even when a
		// wall is also ahead.
		if(battleField.tryAttack(g, 0, power)){
			goTo(g, next);
		} else if(!battleField.canStep(g, g.facingRight, (byte) (g.speed * 3 + 8))){
			goTo(g, stun);
		} else if(++record(g).stateTicks > 45){
			goTo(g, next);
		}
	}
	// waits out the cooldown the last attack started
	private void restTick(FrameContext g, int next, int alt){
		loop(g);
		if(record(g).cooldown <= 0){
			// The alternative state is considered only once the cooldown has reached zero, and
			// only when alt is not -1. rollChance(30) then decides between alt and next.
			goTo(g, alt >= 0 && textDrawer.rollChance(30) ? alt : next);
		}
	}
	private void waitTick(FrameContext g, int ticks, int next){
		loop(g);
		// With ticks = 40, the state lasts 41 update calls before moving on.
		if(++record(g).stateTicks > ticks){
			goTo(g, next);
		}
	}
	private void playTick(FrameContext g, int next){
		if(played(g)){
			goTo(g, next);
		}
	}
	// the knock-back fades; afterwards the unit fights on, or now and then takes alt
	private void hurtTick(FrameContext g, int next, int alt){
		// Integer halving makes the knock-back fade within a few ticks. A speedX of 12 runs 6, 3,
		// 1, 0, and -5 becomes -2 because Java division rounds toward zero.
		g.motion.speedX /= 2;
		if(played(g)){
			// rollChance(40) is asked only once the animation has played, and only when alt is not
			// -1.
			goTo(g, alt >= 0 && textDrawer.rollChance(40) ? alt : next);
		}
	}
	private void startDeath(FrameContext g){
		startState(g, animDeath, 0);
		// Nothing in the death states clears this flag, so a dying unit stays out of reach until
		// it is removed.
		g.isUntargetable = true;
	}
	// the death animation has played: the unit goes and leaves its drop and its score
	private void deathTick(FrameContext g){
		if(played(g)){
			// isAlive is cleared first. Then spawnEffect 4 is placed at the unit's pixel position,
			// and the drop and the score from battleField.getScore follow.
			g.isAlive = false;
			battleScreen.spawnEffect(4, g.pixelPos.first, g.pixelPos.second, 0, false);
			battleScreen.dropEncounterItem(g);
			battleScreen.addBonusScore(battleField.getScore(g));
		}
	}
	/**
	 * Damage (0, 8) and status damage (14) cost health: the unit flashes red and, with health
	 * left, is knocked back into its hurt state (a status tick only flashes); at none left it dies.
	 * Code 5 pushes the unit by the ModeSettings step. -1 for hurt only flashes.
	 */
	private boolean takeHit(FrameContext g, Transition t, int hurt, int death){
		if(isHit(t)){
			// The message's effect must be a Monster for these codes, or the cast throws.
			Monster hit = (Monster) t.effect;
			g.hp -= hit.damage;
			g.isHurt = true;
			// The death check comes first, so even a status tick (14) that takes the last health
			// sends the unit to its death state.
			if(g.hp <= 0){
				goTo(g, death);
			} else if(hurt >= 0 && t.code != 14){
				goTo(g, hurt);
				// The knock-back is a quarter of the attacker's knockSpeed in integer steps, so 10
				// gives 2 and 3 gives 0. It is set only on the hurt branch.
				g.motion.speedX = hit.knockSpeed / 4;
			}
			// Every hit is reported as handled, even when it only flashed, so obey never sees it.
			return true;
		}
		if(t.code == 5){
			ModeSettings push = (ModeSettings) t.effect;
			// The push moves the unit at once with a one-off moveActor call and puts speedX back
			// to 0. When canMoveBy refuses, the message is not handled here and falls through to
			// obey, which does not take code 5.
			if(battleField.canMoveBy(g, push.direction, push.step)){
				g.motion.speedX = push.step;
				actionHandler.moveActor(g);
				g.motion.speedX = 0;
				return true;
			}
		}
		return false;
	}
	/**
	 * Script orders: 3 walks towards a column (kept in targetColumn, which the script watches with
	 * isBehind), 4 stops, 12 plays an animation group.
	 */
	private boolean obey(FrameContext g, Transition t, int walk, int idle){
		switch(t.code){
		case 3:
			// The column is cast to short and stored even when walk is -1, so a rooted unit still
			// keeps the order's column.
			g.targetColumn = (short) ((IndexHolder) t.effect).index;
			// The facing is set from the column alone. A column equal to the unit's own makes it
			// face left.
			g.facingRight = g.targetColumn > g.tilePos.first;
			if(walk >= 0){
				goTo(g, walk);
			}
			// Orders report as handled even when the matching state is -1, so they never travel
			// further.
			return true;
		case 4:
			if(idle >= 0){
				goTo(g, idle);
			}
			return true;
		case 12:
			// Only the animation group changes here. The state, its speed and its tick count stay
			// as they are.
			battleField.setAnimation(g, ((IndexHolder) t.effect).index);
			return true;
		default:
			return false;
		}
	}
	// a guarding unit takes no damage from blows; it counts them for its counter attack
	private boolean block(FrameContext g, Transition t){
		// Status damage (14) is not blocked. It returns false and so reaches the body's takeHit.
		if(t.code == 0 || t.code == 8){
			record(g).blockedHits++;
			battleScreen.spawnEffect(2, g.pixelPos.first, g.pixelPos.second, 0, false);
			return true;
		}
		return false;
	}
	private void guardTick(FrameContext g, int counter, int next){
		loop(g);
		// The second blocked blow triggers the counter on the next guard tick. Without two blocks,
		// the guard ends on its 41st tick.
		if(record(g).blockedHits >= 2){
			goTo(g, counter);
		} else if(++record(g).stateTicks > 40){
			goTo(g, next);
		}
	}
	// flies straight at its speed, turning at walls and towards the hero, hurting what it touches
	private void flyTick(FrameContext g, int power){
		loop(g);
		// While frozen, the flyer neither moves nor counts its cooldown, but its animation still
		// advances.
		if(game.frozen){
			return;
		}
		if(battleField.findEnemyInRange(g)){
			battleField.faceTowards(g, g.targetUnit);
		}
		// The wall check comes after turning to the hero, so a wall in the hero's direction still
		// turns the flyer away for that tick.
		if(!battleField.canStep(g, g.facingRight, (byte) (g.speed + 8))){
			g.facingRight = !g.facingRight;
		}
		battleField.setSpeed(g, g.speed);
		// The flyer has no body state, so its position is moved directly by speedX and clamped,
		// without moveActor.
		g.pixelPos.first += g.motion.speedX;
		battleField.clampPosition(g);
		// The decrement and the touch are exclusive. A cooldown that reaches 0 on this tick allows
		// contact damage only from the next tick.
		if(record(g).cooldown > 0){
			record(g).cooldown--;
		} else {
			touch(g, power);
		}
	}
	// stays under ground until the hero comes within two tiles
	private void hiddenTick(FrameContext g, int emerge){
		// The tile test is on columns only. A unit at column 10 stays hidden with the hero at 13
		// and emerges at 12.
		if(battleField.findEnemyInRange(g) && game.absValue(g.tilePos.first - g.targetUnit.tilePos.first) <= 2){
			battleField.faceTowards(g, g.targetUnit);
			goTo(g, emerge);
		}
	}
	// out of reach while it vanishes; it comes back three tiles behind the hero
	private void vanish(FrameContext g){
		startState(g, animExtra, 0);
		// No hits reach the unit while this flag is set, and the vanish states also swallow hit
		// messages.
		g.isUntargetable = true;
	}
	private void reappear(FrameContext g){
		// actionHandler.currentActor is taken as the hero for this placement.
		FrameContext hero = actionHandler.currentActor;
		// The placement is three columns behind the hero's facing. A hero at column 20 facing
		// right puts the unit at 17, and facing left at 23.
		int col = hero.facingRight ? hero.tilePos.first - 3 : hero.tilePos.first + 3;
		battleField.setPosition(g, col, hero.tilePos.second);
		// setPosition is followed by clampPosition, so near a map edge the unit lands at the
		// clamped column rather than three columns behind.
		battleField.clampPosition(g);
		battleField.faceTowards(g, hero);
		g.isUntargetable = false;
	}
	// the blast hurts every unit it touches, once, whatever its side; the bomber is gone after it
	private void explodeTick(FrameContext g, int power){
		// The blast is tried on every tick until it lands, then never again, with power 40 passed
		// in from the explode state.
		if(record(g).hitLanded == 0 && battleField.tryRangedAttack(g, 0, power)){
			record(g).hitLanded = 1;
		}
		if(played(g)){
			// The bomber ends here without running deathTick, so the blast leaves no drop, death
			// effect or bonus score.
			g.isAlive = false;
		}
	}
	/**
	 * Category 2, units 1-3: a foot soldier that patrols, follows the hero and strikes it. States:
	 * 0 body, 1 idle, 2 patrol, 3 chase, 4 attack, 5 hurt, 6 death.
	 */
	public void initUnit1(FrameContext g){
		g.category = 2;
		// Each init creates a new record, so cooldown, blockedHits, stateTicks and hitLanded all
		// start at zero.
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 1);
		// Queueing state 0 keeps the body running beside whichever state is current.
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void initUnit2(FrameContext g){
		g.category = 2;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 1);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void initUnit3(FrameContext g){
		g.category = 2;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 1);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void destroyUnits1To3(FrameContext g){
		// Once data is null, record(g) fails, so this must be the last call for the unit.
		g.data = null;
	}
	public void drawUnits1To3(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnits1To3(FrameContext g){
		// All unit groups drive their ticks the same way; only the category stored at init tells
		// the dispatcher which state methods apply.
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory2Index0(FrameContext g){
	}
	public void updateCategory2Index0(FrameContext g){
		bodyTick(g);
	}
	public void exitCategory2Index0(FrameContext g){
	}
	public boolean handleCategory2Index0(FrameContext g, Transition t){
		// The body handles hits first: hurt goes to state 5 and death to state 6. A script walk
		// order sends the unit to patrol 2, whose walkOn does not steer to targetColumn, and a
		// stop order sends it to idle 1.
		return takeHit(g, t, 5, 6) || obey(g, t, 2, 1);
	}
	public void enterCategory2Index1(FrameContext g){
		startState(g, animIdle, 0);
	}
	public void updateCategory2Index1(FrameContext g){
		// Idle strikes via 4 when in reach, chases via 3 when the hero is in range, and patrols
		// via 2 after quiet ticks.
		lookOut(g, 2, 3, 4);
	}
	public void exitCategory2Index1(FrameContext g){
	}
	public boolean handleCategory2Index1(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory2Index2(FrameContext g){
		startState(g, animWalk, g.speed);
	}
	public void updateCategory2Index2(FrameContext g){
		// A sighting on patrol leads to chase 3, and a long patrol leads back to idle 1.
		patrolTick(g, 3, 1);
	}
	public void exitCategory2Index2(FrameContext g){
		// The speed is zeroed on exit, so leaving a walk does not leave the unit drifting into the
		// next state.
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory2Index2(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory2Index3(FrameContext g){
		startState(g, animWalk, g.speed);
	}
	public void updateCategory2Index3(FrameContext g){
		// This type has no shot, so -1 leaves chase with only strike, walk or idle.
		chaseTick(g, 4, 1, -1);
	}
	public void exitCategory2Index3(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory2Index3(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory2Index4(FrameContext g){
		startStrike(g, animAttack);
	}
	public void updateCategory2Index4(FrameContext g){
		// A swing of power 8 with code 0 returns to chase 3, where the new cooldown holds back the
		// next strike.
		strikeTick(g, 0, 8, 3);
	}
	public void exitCategory2Index4(FrameContext g){
		// The cooldown starts on exit. With an attack delay of 1, the next strike waits 12 + 6 =
		// 18 ticks.
		coolDown(g);
	}
	public boolean handleCategory2Index4(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory2Index5(FrameContext g){
		startState(g, animHurt, 0);
	}
	public void updateCategory2Index5(FrameContext g){
		// With alt -1, no roll is made and the unit always goes back to chase 3 after the hurt
		// animation.
		hurtTick(g, 3, -1);
	}
	public void exitCategory2Index5(FrameContext g){
		// Zeroing the speed here ends any knock-back left over from takeHit.
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory2Index5(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory2Index6(FrameContext g){
		startDeath(g);
	}
	public void updateCategory2Index6(FrameContext g){
		deathTick(g);
	}
	public void exitCategory2Index6(FrameContext g){
	}
	public boolean handleCategory2Index6(FrameContext g, Transition t){
		// Swallowing hits here keeps the body from taking damage again and re-entering death while
		// the animation plays.
		return isHit(t);
	}
	/**
	 * Category 4, units 4-6: a fighter that also shoots, leaps and guards. States: 0 body, 1 idle,
	 * 2 patrol, 3 chase, 4 attack, 5 rest, 6 shoot, 7 leap, 8 guard, 9 hurt, 10 death.
	 */
	public void initUnit4(FrameContext g){
		g.category = 4;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 1);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void initUnit5(FrameContext g){
		g.category = 4;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 1);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void initUnit6(FrameContext g){
		g.category = 4;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 1);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void destroyUnits4To6(FrameContext g){
		g.data = null;
	}
	public void drawUnits4To6(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnits4To6(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory4Index0(FrameContext g){
	}
	public void updateCategory4Index0(FrameContext g){
		bodyTick(g);
	}
	public void exitCategory4Index0(FrameContext g){
	}
	public boolean handleCategory4Index0(FrameContext g, Transition t){
		// Hurt leads to 9 and death to 10. Script orders go to patrol 2 and idle 1.
		return takeHit(g, t, 9, 10) || obey(g, t, 2, 1);
	}
	public void enterCategory4Index1(FrameContext g){
		startState(g, animIdle, 0);
	}
	public void updateCategory4Index1(FrameContext g){
		lookOut(g, 2, 3, 4);
	}
	public void exitCategory4Index1(FrameContext g){
	}
	public boolean handleCategory4Index1(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory4Index2(FrameContext g){
		startState(g, animWalk, g.speed);
	}
	public void updateCategory4Index2(FrameContext g){
		patrolTick(g, 3, 1);
	}
	public void exitCategory4Index2(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory4Index2(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory4Index3(FrameContext g){
		startState(g, animWalk, g.speed);
	}
	public void updateCategory4Index3(FrameContext g){
		// Shots go to state 6 when the hero is out of reach, the cooldown is over and the row is
		// clear.
		chaseTick(g, 4, 1, 6);
	}
	public void exitCategory4Index3(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory4Index3(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory4Index4(FrameContext g){
		startStrike(g, animAttack);
	}
	public void updateCategory4Index4(FrameContext g){
		// The power 12 blow leads to rest 5 rather than straight back to chase.
		strikeTick(g, 0, 12, 5);
	}
	public void exitCategory4Index4(FrameContext g){
		coolDown(g);
	}
	public boolean handleCategory4Index4(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory4Index5(FrameContext g){
		startState(g, animIdle, 0);
	}
	public void updateCategory4Index5(FrameContext g){
		// After the cooldown, rest returns to chase 3, or leaps via 7 when rollChance(30) comes
		// up.
		restTick(g, 3, 7);
	}
	public void exitCategory4Index5(FrameContext g){
	}
	public boolean handleCategory4Index5(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory4Index6(FrameContext g){
		startStrike(g, animSkill);
	}
	public void updateCategory4Index6(FrameContext g){
		// The shot uses animSkill with power 10 and returns to chase 3. Its exit restarts the
		// cooldown like a melee strike.
		strikeTick(g, 0, 10, 3);
	}
	public void exitCategory4Index6(FrameContext g){
		coolDown(g);
	}
	public boolean handleCategory4Index6(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory4Index7(FrameContext g){
		// The leap combines startStrike's facing and hitLanded reset with twice the type's speed.
		startLeap(g, animSkill);
	}
	public void updateCategory4Index7(FrameContext g){
		// The leap lands at most one blow of power 14, then the unit returns to chase 3.
		strikeTick(g, 0, 14, 3);
	}
	public void exitCategory4Index7(FrameContext g){
		coolDown(g);
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory4Index7(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory4Index8(FrameContext g){
		startState(g, animGuard, 0);
		// blockedHits is cleared on entry and again on exit, so blocks never carry over from one
		// guard to the next.
		record(g).blockedHits = 0;
	}
	public void updateCategory4Index8(FrameContext g){
		// Two blocked blows trigger the counter attack 4; otherwise the guard ends with chase 3.
		guardTick(g, 4, 3);
	}
	public void exitCategory4Index8(FrameContext g){
		record(g).blockedHits = 0;
	}
	public boolean handleCategory4Index8(FrameContext g, Transition t){
		// While guarding, blows (0 and 8) are blocked here and never reach the body's takeHit.
		return block(g, t);
	}
	public void enterCategory4Index9(FrameContext g){
		startState(g, animHurt, 0);
	}
	public void updateCategory4Index9(FrameContext g){
		// The guard state 8 is reached only from here, when rollChance(40) comes up after a hurt.
		hurtTick(g, 3, 8);
	}
	public void exitCategory4Index9(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory4Index9(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory4Index10(FrameContext g){
		startDeath(g);
	}
	public void updateCategory4Index10(FrameContext g){
		deathTick(g);
	}
	public void exitCategory4Index10(FrameContext g){
	}
	public boolean handleCategory4Index10(FrameContext g, Transition t){
		return isHit(t);
	}
	/**
	 * Category 7, units 7-8: a flyer that keeps in the air (no body state) and hurts what it
	 * touches. States: 0 fly, 1 hurt, 2 death.
	 */
	public void initUnit7(FrameContext g){
		g.category = 7;
		g.data = new CombatRecord();
		// The flyer starts straight in state 0 and queues -1 instead of a body. It therefore gets
		// no moveActor or body cooldown, and flyTick does both itself.
		effectDispatcher.changeState(g.category, g.stateSlot, 0);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void initUnit8(FrameContext g){
		g.category = 7;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 0);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnits7And8(FrameContext g){
		g.data = null;
	}
	public void drawUnits7And8(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnits7And8(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory7Index0(FrameContext g){
		startState(g, animWalk, g.speed);
	}
	public void updateCategory7Index0(FrameContext g){
		// Contact damage for the flyer has power 6.
		flyTick(g, 6);
	}
	public void exitCategory7Index0(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory7Index0(FrameContext g, Transition t){
		// With no body state, the fly state takes hits itself. Both script orders map to state 0,
		// so a walk order changes only targetColumn and facing.
		return takeHit(g, t, 1, 2) || obey(g, t, 0, 0);
	}
	public void enterCategory7Index1(FrameContext g){
		startState(g, animHurt, 0);
	}
	public void updateCategory7Index1(FrameContext g){
		// The flyer resumes flying in state 0 after the hurt animation.
		hurtTick(g, 0, -1);
	}
	public void exitCategory7Index1(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory7Index1(FrameContext g, Transition t){
		// The hurt state handles its own hits because there is no body. Hurt -1 means a further
		// blow only flashes and costs health, with death at 2.
		return takeHit(g, t, -1, 2);
	}
	public void enterCategory7Index2(FrameContext g){
		startDeath(g);
	}
	public void updateCategory7Index2(FrameContext g){
		deathTick(g);
	}
	public void exitCategory7Index2(FrameContext g){
	}
	public boolean handleCategory7Index2(FrameContext g, Transition t){
		return isHit(t);
	}
	/**
	 * Category 9, units 9-11: a burrower; 10 and 11 dig in (state 8, drawn by drawType10And11Units,
	 * out of reach) and spring out. States: 0 body, 1 idle, 2 patrol, 3 chase, 4 attack, 5 rest, 6
	 * hurt, 7 death, 8 hidden, 9 emerge, 10 digIn, 11 leap, 12 spit.
	 */
	public void initUnit9(FrameContext g){
		g.category = 9;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 1);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void initUnit10(FrameContext g){
		// 10 and 11 start dug in; 9 cannot dig and stands about
		g.category = 9;
		g.data = new CombatRecord();
		// Units 10 and 11 begin in the hidden state 8 instead of idle. The body is still queued,
		// so they can take messages underground.
		effectDispatcher.changeState(g.category, g.stateSlot, 8);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void initUnit11(FrameContext g){
		g.category = 9;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 8);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void destroyUnits9To11(FrameContext g){
		g.data = null;
	}
	public void drawUnits9To11(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnits9To11(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory9Index0(FrameContext g){
	}
	public void updateCategory9Index0(FrameContext g){
		bodyTick(g);
	}
	public void exitCategory9Index0(FrameContext g){
	}
	public boolean handleCategory9Index0(FrameContext g, Transition t){
		// Hurt leads to 6, death to 7, and script orders go to patrol 2 and idle 1.
		return takeHit(g, t, 6, 7) || obey(g, t, 2, 1);
	}
	public void enterCategory9Index1(FrameContext g){
		startState(g, animIdle, 0);
	}
	public void updateCategory9Index1(FrameContext g){
		lookOut(g, 2, 3, 4);
	}
	public void exitCategory9Index1(FrameContext g){
	}
	public boolean handleCategory9Index1(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory9Index2(FrameContext g){
		startState(g, animWalk, g.speed);
	}
	public void updateCategory9Index2(FrameContext g){
		patrolTick(g, 3, 1);
	}
	public void exitCategory9Index2(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory9Index2(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory9Index3(FrameContext g){
		startState(g, animWalk, g.speed);
	}
	public void updateCategory9Index3(FrameContext g){
		// Chase uses spit 12 as its shot.
		chaseTick(g, 4, 1, 12);
	}
	public void exitCategory9Index3(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory9Index3(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory9Index4(FrameContext g){
		startStrike(g, animAttack);
	}
	public void updateCategory9Index4(FrameContext g){
		// The power 14 bite leads to rest 5, where the type decides what comes next.
		strikeTick(g, 0, 14, 5);
	}
	public void exitCategory9Index4(FrameContext g){
		coolDown(g);
	}
	public boolean handleCategory9Index4(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory9Index5(FrameContext g){
		startState(g, animIdle, 0);
	}
	public void updateCategory9Index5(FrameContext g){
		// Type 9 goes back to chase 3. Every other type of this category digs in via 10.
		restTick(g, g.typeId == 9 ? 3 : 10, -1);
	}
	public void exitCategory9Index5(FrameContext g){
	}
	public boolean handleCategory9Index5(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory9Index6(FrameContext g){
		startState(g, animHurt, 0);
	}
	public void updateCategory9Index6(FrameContext g){
		// A hurt burrower may answer with a leap 11 when rollChance(40) comes up.
		hurtTick(g, 3, 11);
	}
	public void exitCategory9Index6(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory9Index6(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory9Index7(FrameContext g){
		startDeath(g);
	}
	public void updateCategory9Index7(FrameContext g){
		deathTick(g);
	}
	public void exitCategory9Index7(FrameContext g){
	}
	public boolean handleCategory9Index7(FrameContext g, Transition t){
		return isHit(t);
	}
	public void enterCategory9Index8(FrameContext g){
		// startState is skipped, so the animation is not changed and stateTicks keeps its old
		// value. No loop runs while hidden, so the frame does not advance either.
		battleField.setSpeed(g, 0);
		g.isUntargetable = true;
	}
	public void updateCategory9Index8(FrameContext g){
		// Leaving hidden leads to emerge 9.
		hiddenTick(g, 9);
	}
	public void exitCategory9Index8(FrameContext g){
		// The flag is cleared on every exit from hidden, whether the unit emerges or leaves for
		// another reason.
		g.isUntargetable = false;
	}
	public boolean handleCategory9Index8(FrameContext g, Transition t){
		// Blows are swallowed while hidden, so the unit cannot be hurt underground.
		return isHit(t);
	}
	public void enterCategory9Index9(FrameContext g){
		startState(g, animExtra, 0);
	}
	public void updateCategory9Index9(FrameContext g){
		// Emerging plays through and leads straight into attack 4, whose startStrike turns the
		// unit to its target.
		playTick(g, 4);
	}
	public void exitCategory9Index9(FrameContext g){
	}
	public boolean handleCategory9Index9(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory9Index10(FrameContext g){
		startState(g, animExtra, 0);
	}
	public void updateCategory9Index10(FrameContext g){
		// Digging in returns to hidden 8, which sets the unit out of reach again.
		playTick(g, 8);
	}
	public void exitCategory9Index10(FrameContext g){
	}
	public boolean handleCategory9Index10(FrameContext g, Transition t){
		// Hits are already swallowed while the unit is digging in, before it is untargetable.
		return isHit(t);
	}
	public void enterCategory9Index11(FrameContext g){
		startLeap(g, animSkill);
	}
	public void updateCategory9Index11(FrameContext g){
		// The power 16 leap leads to rest 5, and its exit stops the unit and starts the cooldown.
		strikeTick(g, 0, 16, 5);
	}
	public void exitCategory9Index11(FrameContext g){
		coolDown(g);
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory9Index11(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory9Index12(FrameContext g){
		startStrike(g, animSkill);
	}
	public void updateCategory9Index12(FrameContext g){
		// The spit has power 10 and returns to chase 3.
		strikeTick(g, 0, 10, 3);
	}
	public void exitCategory9Index12(FrameContext g){
		coolDown(g);
	}
	public boolean handleCategory9Index12(FrameContext g, Transition t){
		return false;
	}
	/**
	 * Category 20, units 12-13: a charger that winds up, runs the hero down and is stunned by
	 * walls. States: 0 body, 1 idle, 2 patrol, 3 chase, 4 attack, 5 rest, 6 windUp, 7 charge, 8
	 * stunned, 9 hurt, 10 death.
	 */
	public void initUnit12(FrameContext g){
		g.category = 20;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 1);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void initUnit13(FrameContext g){
		g.category = 20;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 1);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void destroyUnits12And13(FrameContext g){
		g.data = null;
	}
	public void drawUnits12And13(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnits12And13(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory20Index0(FrameContext g){
	}
	public void updateCategory20Index0(FrameContext g){
		bodyTick(g);
	}
	public void exitCategory20Index0(FrameContext g){
	}
	public boolean handleCategory20Index0(FrameContext g, Transition t){
		// Hurt leads to 9 and death to 10. Script orders go to patrol 2 and idle 1.
		return takeHit(g, t, 9, 10) || obey(g, t, 2, 1);
	}
	public void enterCategory20Index1(FrameContext g){
		startState(g, animIdle, 0);
	}
	public void updateCategory20Index1(FrameContext g){
		lookOut(g, 2, 3, 4);
	}
	public void exitCategory20Index1(FrameContext g){
	}
	public boolean handleCategory20Index1(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory20Index2(FrameContext g){
		startState(g, animWalk, g.speed);
	}
	public void updateCategory20Index2(FrameContext g){
		patrolTick(g, 3, 1);
	}
	public void exitCategory20Index2(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory20Index2(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory20Index3(FrameContext g){
		startState(g, animWalk, g.speed);
	}
	public void updateCategory20Index3(FrameContext g){
		// The shot slot points at windUp 6, so a clear row and an over cooldown start a charge
		// instead of a shot.
		chaseTick(g, 4, 1, 6);
	}
	public void exitCategory20Index3(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory20Index3(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory20Index4(FrameContext g){
		startStrike(g, animAttack);
	}
	public void updateCategory20Index4(FrameContext g){
		// The power 18 blow leads to rest 5.
		strikeTick(g, 0, 18, 5);
	}
	public void exitCategory20Index4(FrameContext g){
		coolDown(g);
	}
	public boolean handleCategory20Index4(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory20Index5(FrameContext g){
		startState(g, animIdle, 0);
	}
	public void updateCategory20Index5(FrameContext g){
		// Rest has no alternative here and always returns to chase 3.
		restTick(g, 3, -1);
	}
	public void exitCategory20Index5(FrameContext g){
	}
	public boolean handleCategory20Index5(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory20Index6(FrameContext g){
		startState(g, animSkill, 0);
		// The facing is fixed here, once. The charge that follows does not turn again.
		battleField.faceTowards(g, g.targetUnit);
	}
	public void updateCategory20Index6(FrameContext g){
		// Once the wind-up animation has played, the charge 7 starts.
		playTick(g, 7);
	}
	public void exitCategory20Index6(FrameContext g){
	}
	public boolean handleCategory20Index6(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory20Index7(FrameContext g){
		// The charge runs at three times the type's speed, matching chargeTick's step probe.
		startState(g, animWalk, g.speed * 3);
	}
	public void updateCategory20Index7(FrameContext g){
		// A hit or a tired charge goes to rest 5, while a wall stuns via 8. Both routes pass
		// through the exit's cooldown.
		chargeTick(g, 18, 5, 8);
	}
	public void exitCategory20Index7(FrameContext g){
		coolDown(g);
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory20Index7(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory20Index8(FrameContext g){
		startState(g, animHurt, 0);
	}
	public void updateCategory20Index8(FrameContext g){
		// The stun lasts 41 ticks on the hurt animation, then the unit returns to chase 3.
		waitTick(g, 40, 3);
	}
	public void exitCategory20Index8(FrameContext g){
	}
	public boolean handleCategory20Index8(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory20Index9(FrameContext g){
		startState(g, animHurt, 0);
	}
	public void updateCategory20Index9(FrameContext g){
		// Without alt, the charger always returns to chase 3 after being hurt.
		hurtTick(g, 3, -1);
	}
	public void exitCategory20Index9(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory20Index9(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory20Index10(FrameContext g){
		startDeath(g);
	}
	public void updateCategory20Index10(FrameContext g){
		deathTick(g);
	}
	public void exitCategory20Index10(FrameContext g){
	}
	public boolean handleCategory20Index10(FrameContext g, Transition t){
		return isHit(t);
	}
	/**
	 * Category 24, units 14-16: a knight with a two-blow combo, guard and counter, shot and jump;
	 * heavy blows (8) knock it down. States: 0 body, 1 idle, 2 patrol, 3 chase, 4 attack, 5 combo,
	 * 6 rest, 7 guard, 8 counter, 9 shoot, 10 jump, 11 land, 12 hurt, 13 knockedDown, 14 death.
	 */
	public void initUnits14To16(FrameContext g){
		g.category = 24;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 1);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void destroyUnits14To16(FrameContext g){
		g.data = null;
	}
	public void drawUnits14To16(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnits14To16(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory24Index0(FrameContext g){
	}
	public void updateCategory24Index0(FrameContext g){
		bodyTick(g);
	}
	public void exitCategory24Index0(FrameContext g){
	}
	public boolean handleCategory24Index0(FrameContext g, Transition t){
		// A heavy blow (8) goes to knockedDown 13 instead of hurt. takeHit reports every hit as
		// handled, so the second call below only sees codes 0, 14 and non-hits.
		if(t.code == 8 && takeHit(g, t, 13, 14)){
			return true;
		}
		// Other hits lead to hurt 12 and death 14. Script orders go to patrol 2 and idle 1.
		return takeHit(g, t, 12, 14) || obey(g, t, 2, 1);
	}
	public void enterCategory24Index1(FrameContext g){
		startState(g, animIdle, 0);
	}
	public void updateCategory24Index1(FrameContext g){
		lookOut(g, 2, 3, 4);
	}
	public void exitCategory24Index1(FrameContext g){
	}
	public boolean handleCategory24Index1(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory24Index2(FrameContext g){
		startState(g, animWalk, g.speed);
	}
	public void updateCategory24Index2(FrameContext g){
		patrolTick(g, 3, 1);
	}
	public void exitCategory24Index2(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory24Index2(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory24Index3(FrameContext g){
		startState(g, animWalk, g.speed);
	}
	public void updateCategory24Index3(FrameContext g){
		// Chase uses the shot state 9.
		chaseTick(g, 4, 1, 9);
	}
	public void exitCategory24Index3(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory24Index3(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory24Index4(FrameContext g){
		startStrike(g, animAttack);
	}
	public void updateCategory24Index4(FrameContext g){
		// The first blow (power 16) leads into the combo 5 instead of rest.
		strikeTick(g, 0, 16, 5);
	}
	public void exitCategory24Index4(FrameContext g){
		coolDown(g);
	}
	public boolean handleCategory24Index4(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory24Index5(FrameContext g){
		startStrike(g, animSkill);
	}
	public void updateCategory24Index5(FrameContext g){
		// The combo's second blow has power 20. Since the attack exit has already set a cooldown,
		// this exit sets it once more before rest 6.
		strikeTick(g, 0, 20, 6);
	}
	public void exitCategory24Index5(FrameContext g){
		coolDown(g);
	}
	public boolean handleCategory24Index5(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory24Index6(FrameContext g){
		startState(g, animIdle, 0);
	}
	public void updateCategory24Index6(FrameContext g){
		// After the cooldown, rest returns to chase 3, or jumps via 10 when rollChance(30) comes
		// up.
		restTick(g, 3, 10);
	}
	public void exitCategory24Index6(FrameContext g){
	}
	public boolean handleCategory24Index6(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory24Index7(FrameContext g){
		startState(g, animGuard, 0);
		record(g).blockedHits = 0;
	}
	public void updateCategory24Index7(FrameContext g){
		// Two blocked blows lead to counter 8; otherwise the guard ends with chase 3. Guard 7 is
		// reached only from hurt 12.
		guardTick(g, 8, 3);
	}
	public void exitCategory24Index7(FrameContext g){
		record(g).blockedHits = 0;
	}
	public boolean handleCategory24Index7(FrameContext g, Transition t){
		// Blocked blows never reach the body, so even a heavy blow (8) cannot knock a guarding
		// knight down.
		return block(g, t);
	}
	public void enterCategory24Index8(FrameContext g){
		startStrike(g, animAttack);
	}
	public void updateCategory24Index8(FrameContext g){
		// The counter has power 24 and leads to rest 6.
		strikeTick(g, 0, 24, 6);
	}
	public void exitCategory24Index8(FrameContext g){
		coolDown(g);
	}
	public boolean handleCategory24Index8(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory24Index9(FrameContext g){
		startStrike(g, animExtra);
	}
	public void updateCategory24Index9(FrameContext g){
		// The shot plays animExtra with power 14 and leads to rest 6.
		strikeTick(g, 0, 14, 6);
	}
	public void exitCategory24Index9(FrameContext g){
		coolDown(g);
	}
	public boolean handleCategory24Index9(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory24Index10(FrameContext g){
		startLeap(g, animSkill);
	}
	public void updateCategory24Index10(FrameContext g){
		// The power 18 jump leads to land 11 instead of straight back to chase.
		strikeTick(g, 0, 18, 11);
	}
	public void exitCategory24Index10(FrameContext g){
		coolDown(g);
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory24Index10(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory24Index11(FrameContext g){
		startState(g, animIdle, 0);
	}
	public void updateCategory24Index11(FrameContext g){
		// Landing holds still for 9 ticks before chase 3.
		waitTick(g, 8, 3);
	}
	public void exitCategory24Index11(FrameContext g){
	}
	public boolean handleCategory24Index11(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory24Index12(FrameContext g){
		startState(g, animHurt, 0);
	}
	public void updateCategory24Index12(FrameContext g){
		// A hurt knight may raise its guard 7 when rollChance(40) comes up.
		hurtTick(g, 3, 7);
	}
	public void exitCategory24Index12(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory24Index12(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory24Index13(FrameContext g){
		startState(g, animHurt, 0);
	}
	public void updateCategory24Index13(FrameContext g){
		// The knock-back fades as in hurtTick, but a fixed 31 ticks on the ground replaces the
		// hurt animation's length.
		g.motion.speedX /= 2;
		waitTick(g, 30, 3);
	}
	public void exitCategory24Index13(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory24Index13(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory24Index14(FrameContext g){
		startDeath(g);
	}
	public void updateCategory24Index14(FrameContext g){
		deathTick(g);
	}
	public void exitCategory24Index14(FrameContext g){
	}
	public boolean handleCategory24Index14(FrameContext g, Transition t){
		// Swallowing hits here keeps the dying knight from being knocked down or killed again.
		return isHit(t);
	}
	/**
	 * Category 25, unit 17: a caster that keeps its distance, casts and blinks behind the hero.
	 * States: 0 body, 1 idle, 2 patrol, 3 aim, 4 cast, 5 rest, 6 blinkOut, 7 blinkIn, 8 hurt, 9
	 * death.
	 */
	public void initUnit17(FrameContext g){
		g.category = 25;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 1);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void destroyUnit17(FrameContext g){
		g.data = null;
	}
	public void drawUnit17(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit17(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory25Index0(FrameContext g){
	}
	public void updateCategory25Index0(FrameContext g){
		bodyTick(g);
	}
	public void exitCategory25Index0(FrameContext g){
	}
	public boolean handleCategory25Index0(FrameContext g, Transition t){
		// Hurt leads to 8 and death to 9. Script orders go to patrol 2 and idle 1.
		return takeHit(g, t, 8, 9) || obey(g, t, 2, 1);
	}
	public void enterCategory25Index1(FrameContext g){
		startState(g, animIdle, 0);
	}
	public void updateCategory25Index1(FrameContext g){
		// In this category state 3 is aim, so a sighting from idle starts keeping distance rather
		// than chasing.
		lookOut(g, 2, 3, 4);
	}
	public void exitCategory25Index1(FrameContext g){
	}
	public boolean handleCategory25Index1(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory25Index2(FrameContext g){
		startState(g, animWalk, g.speed);
	}
	public void updateCategory25Index2(FrameContext g){
		patrolTick(g, 3, 1);
	}
	public void exitCategory25Index2(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory25Index2(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory25Index3(FrameContext g){
		// Aim is entered standing. aimTick then sets a speed each tick, depending on the distance.
		startState(g, animWalk, 0);
	}
	public void updateCategory25Index3(FrameContext g){
		// Aim casts via 4 and goes back to idle 1 when the hero is lost.
		aimTick(g, 4, 1);
	}
	public void exitCategory25Index3(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory25Index3(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory25Index4(FrameContext g){
		startStrike(g, animSkill);
	}
	public void updateCategory25Index4(FrameContext g){
		// The cast has power 16 and leads to rest 5.
		strikeTick(g, 0, 16, 5);
	}
	public void exitCategory25Index4(FrameContext g){
		coolDown(g);
	}
	public boolean handleCategory25Index4(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory25Index5(FrameContext g){
		startState(g, animIdle, 0);
	}
	public void updateCategory25Index5(FrameContext g){
		// After the cooldown, rest returns to aim 3, or blinks out via 6 when rollChance(30) comes
		// up.
		restTick(g, 3, 6);
	}
	public void exitCategory25Index5(FrameContext g){
	}
	public boolean handleCategory25Index5(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory25Index6(FrameContext g){
		vanish(g);
	}
	public void updateCategory25Index6(FrameContext g){
		// Once the vanish animation has played, the unit moves on to blinkIn 7.
		playTick(g, 7);
	}
	public void exitCategory25Index6(FrameContext g){
		// The jump behind the hero happens on exit, so the unit is placed before blinkIn's enter
		// runs.
		reappear(g);
	}
	public boolean handleCategory25Index6(FrameContext g, Transition t){
		// While the unit is out of sight, hits are swallowed so they cannot reach the body.
		return isHit(t);
	}
	public void enterCategory25Index7(FrameContext g){
		startState(g, animExtra, 0);
	}
	public void updateCategory25Index7(FrameContext g){
		// After reappearing, the caster casts straight away via 4.
		playTick(g, 4);
	}
	public void exitCategory25Index7(FrameContext g){
	}
	public boolean handleCategory25Index7(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory25Index8(FrameContext g){
		startState(g, animHurt, 0);
	}
	public void updateCategory25Index8(FrameContext g){
		// A hurt caster may blink away via 6 when rollChance(40) comes up.
		hurtTick(g, 3, 6);
	}
	public void exitCategory25Index8(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory25Index8(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory25Index9(FrameContext g){
		startDeath(g);
	}
	public void updateCategory25Index9(FrameContext g){
		deathTick(g);
	}
	public void exitCategory25Index9(FrameContext g){
	}
	public boolean handleCategory25Index9(FrameContext g, Transition t){
		return isHit(t);
	}
	/**
	 * Category 26, units 18-19: a bomber that lights its fuse by the hero and blows up (hurting
	 * every side). States: 0 body, 1 idle, 2 patrol, 3 chase, 4 fuse, 5 explode, 6 death.
	 */
	public void initUnit18(FrameContext g){
		g.category = 26;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 1);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void initUnit19(FrameContext g){
		g.category = 26;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 1);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void destroyUnits18And19(FrameContext g){
		g.data = null;
	}
	public void drawUnits18And19(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnits18And19(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory26Index0(FrameContext g){
	}
	public void updateCategory26Index0(FrameContext g){
		bodyTick(g);
	}
	public void exitCategory26Index0(FrameContext g){
	}
	public boolean handleCategory26Index0(FrameContext g, Transition t){
		// Hurt is -1, so blows only flash and cost health until death 6. Script orders go to
		// patrol 2 and idle 1.
		return takeHit(g, t, -1, 6) || obey(g, t, 2, 1);
	}
	public void enterCategory26Index1(FrameContext g){
		startState(g, animIdle, 0);
	}
	public void updateCategory26Index1(FrameContext g){
		// In this category state 4 is the fuse, so being in reach of the hero lights it.
		lookOut(g, 2, 3, 4);
	}
	public void exitCategory26Index1(FrameContext g){
	}
	public boolean handleCategory26Index1(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory26Index2(FrameContext g){
		startState(g, animWalk, g.speed);
	}
	public void updateCategory26Index2(FrameContext g){
		patrolTick(g, 3, 1);
	}
	public void exitCategory26Index2(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory26Index2(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory26Index3(FrameContext g){
		startState(g, animWalk, g.speed);
	}
	public void updateCategory26Index3(FrameContext g){
		// Reaching the hero in chase lights the fuse via 4 instead of striking.
		chaseTick(g, 4, 1, -1);
	}
	public void exitCategory26Index3(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory26Index3(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory26Index4(FrameContext g){
		// The fuse stands still on animSkill.
		startState(g, animSkill, 0);
	}
	public void updateCategory26Index4(FrameContext g){
		// The fuse burns for 31 ticks, then the explosion 5 follows. Hits on the way only flash
		// unless they kill.
		waitTick(g, 30, 5);
	}
	public void exitCategory26Index4(FrameContext g){
	}
	public boolean handleCategory26Index4(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory26Index5(FrameContext g){
		startState(g, animExtra, 0);
		// hitLanded is cleared so the blast can land once. The effect is spawned when the blast
		// starts, not when it ends.
		record(g).hitLanded = 0;
		battleScreen.spawnEffect(4, g.pixelPos.first, g.pixelPos.second, 0, false);
	}
	public void updateCategory26Index5(FrameContext g){
		explodeTick(g, 40);
	}
	public void exitCategory26Index5(FrameContext g){
	}
	public boolean handleCategory26Index5(FrameContext g, Transition t){
		// During the blast, hits are swallowed, so the bomber cannot enter death 6 and also leave
		// a drop.
		return isHit(t);
	}
	public void enterCategory26Index6(FrameContext g){
		startDeath(g);
	}
	public void updateCategory26Index6(FrameContext g){
		deathTick(g);
	}
	public void exitCategory26Index6(FrameContext g){
	}
	public boolean handleCategory26Index6(FrameContext g, Transition t){
		return isHit(t);
	}
	/**
	 * Category 28, units 20-21: an archer that keeps the hero at shooting distance. States: 0 body,
	 * 1 idle, 2 patrol, 3 aim, 4 shoot, 5 rest, 6 hurt, 7 death.
	 */
	public void initUnit20(FrameContext g){
		g.category = 28;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 1);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void initUnit21(FrameContext g){
		g.category = 28;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 1);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void destroyUnits20And21(FrameContext g){
		g.data = null;
	}
	public void drawUnits20And21(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnits20And21(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory28Index0(FrameContext g){
	}
	public void updateCategory28Index0(FrameContext g){
		bodyTick(g);
	}
	public void exitCategory28Index0(FrameContext g){
	}
	public boolean handleCategory28Index0(FrameContext g, Transition t){
		// Hurt leads to 6 and death to 7. Script orders go to patrol 2 and idle 1.
		return takeHit(g, t, 6, 7) || obey(g, t, 2, 1);
	}
	public void enterCategory28Index1(FrameContext g){
		startState(g, animIdle, 0);
	}
	public void updateCategory28Index1(FrameContext g){
		// State 3 here is aim, so a sighting makes the archer keep its distance.
		lookOut(g, 2, 3, 4);
	}
	public void exitCategory28Index1(FrameContext g){
	}
	public boolean handleCategory28Index1(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory28Index2(FrameContext g){
		startState(g, animWalk, g.speed);
	}
	public void updateCategory28Index2(FrameContext g){
		patrolTick(g, 3, 1);
	}
	public void exitCategory28Index2(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory28Index2(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory28Index3(FrameContext g){
		startState(g, animWalk, 0);
	}
	public void updateCategory28Index3(FrameContext g){
		// Aim shoots via 4 once it can strike and has a clear row, and goes back to idle 1 when
		// the hero is lost.
		aimTick(g, 4, 1);
	}
	public void exitCategory28Index3(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory28Index3(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory28Index4(FrameContext g){
		startStrike(g, animAttack);
	}
	public void updateCategory28Index4(FrameContext g){
		// The shot has power 12 and leads to rest 5.
		strikeTick(g, 0, 12, 5);
	}
	public void exitCategory28Index4(FrameContext g){
		coolDown(g);
	}
	public boolean handleCategory28Index4(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory28Index5(FrameContext g){
		startState(g, animIdle, 0);
	}
	public void updateCategory28Index5(FrameContext g){
		// Rest always goes back to aim 3.
		restTick(g, 3, -1);
	}
	public void exitCategory28Index5(FrameContext g){
	}
	public boolean handleCategory28Index5(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory28Index6(FrameContext g){
		startState(g, animHurt, 0);
	}
	public void updateCategory28Index6(FrameContext g){
		// After being hurt, the archer returns to aim 3.
		hurtTick(g, 3, -1);
	}
	public void exitCategory28Index6(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory28Index6(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory28Index7(FrameContext g){
		startDeath(g);
	}
	public void updateCategory28Index7(FrameContext g){
		deathTick(g);
	}
	public void exitCategory28Index7(FrameContext g){
	}
	public boolean handleCategory28Index7(FrameContext g, Transition t){
		return isHit(t);
	}
	/**
	 * Category 30, units 22-23: a rooted plant that turns to the hero and bites within reach.
	 * States: 0 body, 1 idle, 2 bite, 3 death.
	 */
	public void initUnit22(FrameContext g){
		g.category = 30;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 1);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void initUnit23(FrameContext g){
		g.category = 30;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 1);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void destroyUnits22And23(FrameContext g){
		g.data = null;
	}
	public void drawUnits22And23(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnits22And23(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory30Index0(FrameContext g){
	}
	public void updateCategory30Index0(FrameContext g){
		bodyTick(g);
	}
	public void exitCategory30Index0(FrameContext g){
	}
	public boolean handleCategory30Index0(FrameContext g, Transition t){
		// Hurt is -1, so blows only flash. A walk order only stores the column and sets the
		// facing, and a stop order returns to idle 1.
		return takeHit(g, t, -1, 3) || obey(g, t, -1, 1);
	}
	public void enterCategory30Index1(FrameContext g){
		startState(g, animIdle, 0);
	}
	public void updateCategory30Index1(FrameContext g){
		// With no patrol and no chase, idle only turns to the hero in range and bites via 2 when
		// it can strike.
		lookOut(g, -1, -1, 2);
	}
	public void exitCategory30Index1(FrameContext g){
	}
	public boolean handleCategory30Index1(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory30Index2(FrameContext g){
		startStrike(g, animAttack);
	}
	public void updateCategory30Index2(FrameContext g){
		// The power 10 bite goes straight back to idle 1, where the cooldown set on exit holds
		// back the next bite.
		strikeTick(g, 0, 10, 1);
	}
	public void exitCategory30Index2(FrameContext g){
		coolDown(g);
	}
	public boolean handleCategory30Index2(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory30Index3(FrameContext g){
		startDeath(g);
	}
	public void updateCategory30Index3(FrameContext g){
		deathTick(g);
	}
	public void exitCategory30Index3(FrameContext g){
	}
	public boolean handleCategory30Index3(FrameContext g, Transition t){
		return isHit(t);
	}
	/**
	 * Category 31, units 24-25: a hopper that crouches, then jumps at the hero. States: 0 body, 1
	 * crouch, 2 hop, 3 death.
	 */
	public void initUnit24(FrameContext g){
		g.category = 31;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 1);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void initUnit25(FrameContext g){
		g.category = 31;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 1);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void destroyUnits24And25(FrameContext g){
		g.data = null;
	}
	public void drawUnits24And25(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnits24And25(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory31Index0(FrameContext g){
	}
	public void updateCategory31Index0(FrameContext g){
		bodyTick(g);
	}
	public void exitCategory31Index0(FrameContext g){
	}
	public boolean handleCategory31Index0(FrameContext g, Transition t){
		// Hurt is -1, so blows only flash. A walk order sends the unit to hop 2, and stop sends it
		// to crouch 1.
		return takeHit(g, t, -1, 3) || obey(g, t, 2, 1);
	}
	public void enterCategory31Index1(FrameContext g){
		startState(g, animIdle, 0);
	}
	public void updateCategory31Index1(FrameContext g){
		// The crouch turns to the hero when it is in range, but it does not wait for the hero.
		if(battleField.findEnemyInRange(g)){
			battleField.faceTowards(g, g.targetUnit);
		}
		// The crouch time grows with the attack delay. A delay of 3 gives 24 + 12 = 36, so the hop
		// comes on the 37th tick.
		waitTick(g, 24 + battleField.getAttackDelay(g) * 4, 2);
	}
	public void exitCategory31Index1(FrameContext g){
	}
	public boolean handleCategory31Index1(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory31Index2(FrameContext g){
		// The hop reuses the walk animation as its leap, so the animation's length decides how
		// long the jump lasts.
		startLeap(g, animWalk);
	}
	public void updateCategory31Index2(FrameContext g){
		// The hop lands at most one power 12 blow, then returns to crouch 1.
		strikeTick(g, 0, 12, 1);
	}
	public void exitCategory31Index2(FrameContext g){
		coolDown(g);
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory31Index2(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory31Index3(FrameContext g){
		startDeath(g);
	}
	public void updateCategory31Index3(FrameContext g){
		deathTick(g);
	}
	public void exitCategory31Index3(FrameContext g){
	}
	public boolean handleCategory31Index3(FrameContext g, Transition t){
		return isHit(t);
	}
	/**
	 * Category 32, unit 47: a standing guardian that hurts what touches it. States: 0 body, 1
	 * stand, 2 death.
	 */
	public void initUnit47(FrameContext g){
		g.category = 32;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 1);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void destroyUnit47(FrameContext g){
		g.data = null;
	}
	public void drawUnit47(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit47(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory32Index0(FrameContext g){
	}
	public void updateCategory32Index0(FrameContext g){
		bodyTick(g);
	}
	public void exitCategory32Index0(FrameContext g){
	}
	public boolean handleCategory32Index0(FrameContext g, Transition t){
		// Hurt is -1, so blows only flash until death 2. A walk order only stores the column, and
		// stop returns to stand 1.
		return takeHit(g, t, -1, 2) || obey(g, t, -1, 1);
	}
	public void enterCategory32Index1(FrameContext g){
		startState(g, animIdle, 0);
	}
	public void updateCategory32Index1(FrameContext g){
		// The guardian stands in place. It turns to a hero in range and deals power 10 contact
		// damage whenever the body's cooldown has run out.
		loop(g);
		if(battleField.findEnemyInRange(g)){
			battleField.faceTowards(g, g.targetUnit);
		}
		touch(g, 10);
	}
	public void exitCategory32Index1(FrameContext g){
	}
	public boolean handleCategory32Index1(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory32Index2(FrameContext g){
		startDeath(g);
	}
	public void updateCategory32Index2(FrameContext g){
		deathTick(g);
	}
	public void exitCategory32Index2(FrameContext g){
	}
	public boolean handleCategory32Index2(FrameContext g, Transition t){
		return isHit(t);
	}
	/**
	 * Category 33, unit 53: a slow heavy walker that crushes what it touches. States: 0 body, 1
	 * idle, 2 stalk, 3 death.
	 */
	public void initUnit53(FrameContext g){
		g.category = 33;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 1);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void destroyUnit53(FrameContext g){
		g.data = null;
	}
	public void drawUnit53(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit53(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory33Index0(FrameContext g){
	}
	public void updateCategory33Index0(FrameContext g){
		bodyTick(g);
	}
	public void exitCategory33Index0(FrameContext g){
	}
	public boolean handleCategory33Index0(FrameContext g, Transition t){
		// Hurt is -1, so blows do not interrupt the walker. A walk order sends it to stalk 2,
		// which goes back to idle if no hero is in range.
		return takeHit(g, t, -1, 3) || obey(g, t, 2, 1);
	}
	public void enterCategory33Index1(FrameContext g){
		startState(g, animIdle, 0);
	}
	public void updateCategory33Index1(FrameContext g){
		// Idle has no patrol and never strikes; a sighting only starts the stalk 2.
		lookOut(g, -1, 2, -1);
	}
	public void exitCategory33Index1(FrameContext g){
	}
	public boolean handleCategory33Index1(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory33Index2(FrameContext g){
		startState(g, animWalk, g.speed);
	}
	public void updateCategory33Index2(FrameContext g){
		loop(g);
		// Losing the hero returns the walker to idle 1 before it steps again.
		if(!battleField.findEnemyInRange(g)){
			goTo(g, 1);
			return;
		}
		battleField.faceTowards(g, g.targetUnit);
		// turn is false, so at a wall or block the stalker halts facing the hero. Its contact
		// damage still applies.
		walkOn(g, false);
		// Contact damage of power 20 is paced by the cooldown that touch restarts.
		touch(g, 20);
	}
	public void exitCategory33Index2(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory33Index2(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory33Index3(FrameContext g){
		startDeath(g);
	}
	public void updateCategory33Index3(FrameContext g){
		deathTick(g);
	}
	public void exitCategory33Index3(FrameContext g){
	}
	public boolean handleCategory33Index3(FrameContext g, Transition t){
		return isHit(t);
	}
	/**
	 * Category 35, unit 60: a champion that strikes and shoots. States: 0 body, 1 idle, 2 chase, 3
	 * attack, 4 shoot, 5 hurt, 6 death.
	 */
	public void initUnit60(FrameContext g){
		g.category = 35;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 1);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void destroyUnit60(FrameContext g){
		g.data = null;
	}
	public void drawUnit60(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit60(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory35Index0(FrameContext g){
	}
	public void updateCategory35Index0(FrameContext g){
		bodyTick(g);
	}
	public void exitCategory35Index0(FrameContext g){
	}
	public boolean handleCategory35Index0(FrameContext g, Transition t){
		// Hurt leads to 5 and death to 6. A walk order sends the unit to chase 2 and stop to idle
		// 1.
		return takeHit(g, t, 5, 6) || obey(g, t, 2, 1);
	}
	public void enterCategory35Index1(FrameContext g){
		startState(g, animIdle, 0);
	}
	public void updateCategory35Index1(FrameContext g){
		// Idle strikes via 3 in reach or chases via 2, and never patrols.
		lookOut(g, -1, 2, 3);
	}
	public void exitCategory35Index1(FrameContext g){
	}
	public boolean handleCategory35Index1(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory35Index2(FrameContext g){
		startState(g, animWalk, g.speed);
	}
	public void updateCategory35Index2(FrameContext g){
		// Chase strikes via 3, shoots via 4 and goes idle at 1.
		chaseTick(g, 3, 1, 4);
	}
	public void exitCategory35Index2(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory35Index2(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory35Index3(FrameContext g){
		startStrike(g, animAttack);
	}
	public void updateCategory35Index3(FrameContext g){
		// Both the power 24 blow and the power 18 shot below return straight to chase 2, with no
		// rest state.
		strikeTick(g, 0, 24, 2);
	}
	public void exitCategory35Index3(FrameContext g){
		coolDown(g);
	}
	public boolean handleCategory35Index3(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory35Index4(FrameContext g){
		startStrike(g, animSkill);
	}
	public void updateCategory35Index4(FrameContext g){
		strikeTick(g, 0, 18, 2);
	}
	public void exitCategory35Index4(FrameContext g){
		coolDown(g);
	}
	public boolean handleCategory35Index4(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory35Index5(FrameContext g){
		startState(g, animHurt, 0);
	}
	public void updateCategory35Index5(FrameContext g){
		// After being hurt, the champion returns to chase 2.
		hurtTick(g, 2, -1);
	}
	public void exitCategory35Index5(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory35Index5(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory35Index6(FrameContext g){
		startDeath(g);
	}
	public void updateCategory35Index6(FrameContext g){
		deathTick(g);
	}
	public void exitCategory35Index6(FrameContext g){
	}
	public boolean handleCategory35Index6(FrameContext g, Transition t){
		return isHit(t);
	}
	/**
	 * Category 39, unit 72: a boss that sleeps until the hero comes (or the script sends 6), roars,
	 * charges and stomps; blows stagger it one time in four. States: 0 body, 1 dormant, 2 roar, 3
	 * chase, 4 attack, 5 rest, 6 windUp, 7 charge, 8 stomp, 9 hurt, 10 death.
	 */
	public void initUnit72(FrameContext g){
		g.category = 39;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 1);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void destroyUnit72(FrameContext g){
		g.data = null;
	}
	public void drawUnit72(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit72(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory39Index0(FrameContext g){
	}
	public void updateCategory39Index0(FrameContext g){
		bodyTick(g);
	}
	public void exitCategory39Index0(FrameContext g){
	}
	public boolean handleCategory39Index0(FrameContext g, Transition t){
		// rollChance(25) is asked only for hit messages, because of the &&. A lost roll passes
		// hurt -1, so the blow only flashes. A walk order goes to chase 3, and stop puts the boss
		// back to dormant 1.
		return takeHit(g, t, isHit(t) && textDrawer.rollChance(25) ? 9 : -1, 10) || obey(g, t, 3, 1);
	}
	public void enterCategory39Index1(FrameContext g){
		startState(g, animIdle, 0);
	}
	public void updateCategory39Index1(FrameContext g){
		loop(g);
		// Dormant wakes only through findNearbyEnemy, then roars via 2.
		if(battleField.findNearbyEnemy(g)){
			battleField.faceTowards(g, g.targetUnit);
			goTo(g, 2);
		}
	}
	public void exitCategory39Index1(FrameContext g){
	}
	public boolean handleCategory39Index1(FrameContext g, Transition t){
		// Code 6 from the script wakes the boss at once, hero or not.
		if(t.code == 6){
			goTo(g, 2);
			return true;
		}
		return false;
	}
	public void enterCategory39Index2(FrameContext g){
		startState(g, animSkill, 0);
	}
	public void updateCategory39Index2(FrameContext g){
		// Once the roar has played, the chase 3 begins.
		playTick(g, 3);
	}
	public void exitCategory39Index2(FrameContext g){
	}
	public boolean handleCategory39Index2(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory39Index3(FrameContext g){
		startState(g, animWalk, g.speed);
	}
	public void updateCategory39Index3(FrameContext g){
		// Chase uses windUp 6 as its shot, as the charger does.
		chaseTick(g, 4, 1, 6);
	}
	public void exitCategory39Index3(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory39Index3(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory39Index4(FrameContext g){
		startStrike(g, animAttack);
	}
	public void updateCategory39Index4(FrameContext g){
		// The power 30 blow leads to rest 5.
		strikeTick(g, 0, 30, 5);
	}
	public void exitCategory39Index4(FrameContext g){
		coolDown(g);
	}
	public boolean handleCategory39Index4(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory39Index5(FrameContext g){
		startState(g, animIdle, 0);
	}
	public void updateCategory39Index5(FrameContext g){
		// After the cooldown, rest returns to chase 3, or stomps via 8 when rollChance(30) comes
		// up.
		restTick(g, 3, 8);
	}
	public void exitCategory39Index5(FrameContext g){
	}
	public boolean handleCategory39Index5(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory39Index6(FrameContext g){
		startState(g, animExtra, 0);
		battleField.faceTowards(g, g.targetUnit);
	}
	public void updateCategory39Index6(FrameContext g){
		// Once the wind-up has played, the charge 7 begins.
		playTick(g, 7);
	}
	public void exitCategory39Index6(FrameContext g){
	}
	public boolean handleCategory39Index6(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory39Index7(FrameContext g){
		startState(g, animWalk, g.speed * 3);
	}
	public void updateCategory39Index7(FrameContext g){
		// A wall leads to rest 5 just as a hit or a tired charge does, so this boss is never
		// stunned.
		chargeTick(g, 30, 5, 5);
	}
	public void exitCategory39Index7(FrameContext g){
		coolDown(g);
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory39Index7(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory39Index8(FrameContext g){
		// The stomp is a leap, which uses twice the speed while its animation plays.
		startLeap(g, animSkill);
	}
	public void updateCategory39Index8(FrameContext g){
		// The stomp strikes only once the animation has played, with code 8 and power 28 through
		// tryRangedAttack. goTo follows on the same tick, so the attack is made once.
		if(played(g)){
			battleField.tryRangedAttack(g, 8, 28);
			goTo(g, 5);
		}
	}
	public void exitCategory39Index8(FrameContext g){
		coolDown(g);
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory39Index8(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory39Index9(FrameContext g){
		startState(g, animHurt, 0);
	}
	public void updateCategory39Index9(FrameContext g){
		// Without alt, the boss always resumes chase 3 after a staggered hit.
		hurtTick(g, 3, -1);
	}
	public void exitCategory39Index9(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory39Index9(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory39Index10(FrameContext g){
		startDeath(g);
	}
	public void updateCategory39Index10(FrameContext g){
		deathTick(g);
	}
	public void exitCategory39Index10(FrameContext g){
	}
	public boolean handleCategory39Index10(FrameContext g, Transition t){
		return isHit(t);
	}
	/**
	 * Category 43, unit 73: a brute that follows the hero and strikes; blows do not stop it.
	 * States: 0 body, 1 idle, 2 chase, 3 attack, 4 death.
	 */
	public void initUnit73(FrameContext g){
		g.category = 43;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 1);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void destroyUnit73(FrameContext g){
		g.data = null;
	}
	public void drawUnit73(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit73(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory43Index0(FrameContext g){
	}
	public void updateCategory43Index0(FrameContext g){
		bodyTick(g);
	}
	public void exitCategory43Index0(FrameContext g){
	}
	public boolean handleCategory43Index0(FrameContext g, Transition t){
		// Hurt is -1, so blows never interrupt the brute, only flash. A walk order goes to chase 2
		// and stop to idle 1.
		return takeHit(g, t, -1, 4) || obey(g, t, 2, 1);
	}
	public void enterCategory43Index1(FrameContext g){
		startState(g, animIdle, 0);
	}
	public void updateCategory43Index1(FrameContext g){
		// Idle strikes via 3 in reach or chases via 2.
		lookOut(g, -1, 2, 3);
	}
	public void exitCategory43Index1(FrameContext g){
	}
	public boolean handleCategory43Index1(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory43Index2(FrameContext g){
		startState(g, animWalk, g.speed);
	}
	public void updateCategory43Index2(FrameContext g){
		// Chase has no shot and goes back to idle 1 when the hero is lost.
		chaseTick(g, 3, 1, -1);
	}
	public void exitCategory43Index2(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory43Index2(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory43Index3(FrameContext g){
		startStrike(g, animAttack);
	}
	public void updateCategory43Index3(FrameContext g){
		// The power 26 blow returns straight to chase 2.
		strikeTick(g, 0, 26, 2);
	}
	public void exitCategory43Index3(FrameContext g){
		coolDown(g);
	}
	public boolean handleCategory43Index3(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory43Index4(FrameContext g){
		startDeath(g);
	}
	public void updateCategory43Index4(FrameContext g){
		deathTick(g);
	}
	public void exitCategory43Index4(FrameContext g){
	}
	public boolean handleCategory43Index4(FrameContext g, Transition t){
		return isHit(t);
	}
	/**
	 * Category 44, unit 74: a boss that wakes like unit 72, strikes, shoots and blinks behind the
	 * hero. States: 0 body, 1 dormant, 2 idle, 3 chase, 4 attack, 5 shoot, 6 blink, 7 hurt, 8
	 * death.
	 */
	public void initUnit74(FrameContext g){
		g.category = 44;
		g.data = new CombatRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 1);
		effectDispatcher.setQueued(g.stateSlot, 0);
	}
	public void destroyUnit74(FrameContext g){
		g.data = null;
	}
	public void drawUnit74(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit74(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory44Index0(FrameContext g){
	}
	public void updateCategory44Index0(FrameContext g){
		bodyTick(g);
	}
	public void exitCategory44Index0(FrameContext g){
	}
	public boolean handleCategory44Index0(FrameContext g, Transition t){
		// A hit staggers the boss via 7 only when rollChance(25) comes up. A walk order goes to
		// chase 3, and stop goes to idle 2, not back to dormant.
		return takeHit(g, t, isHit(t) && textDrawer.rollChance(25) ? 7 : -1, 8) || obey(g, t, 3, 2);
	}
	public void enterCategory44Index1(FrameContext g){
		startState(g, animIdle, 0);
	}
	public void updateCategory44Index1(FrameContext g){
		loop(g);
		// Dormant wakes through findNearbyEnemy, or through code 6 below, and moves to idle 2.
		if(battleField.findNearbyEnemy(g)){
			battleField.faceTowards(g, g.targetUnit);
			goTo(g, 2);
		}
	}
	public void exitCategory44Index1(FrameContext g){
	}
	public boolean handleCategory44Index1(FrameContext g, Transition t){
		if(t.code == 6){
			goTo(g, 2);
			return true;
		}
		return false;
	}
	public void enterCategory44Index2(FrameContext g){
		startState(g, animIdle, 0);
	}
	public void updateCategory44Index2(FrameContext g){
		// Idle strikes via 4 in reach or chases via 3, and never patrols.
		lookOut(g, -1, 3, 4);
	}
	public void exitCategory44Index2(FrameContext g){
	}
	public boolean handleCategory44Index2(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory44Index3(FrameContext g){
		startState(g, animWalk, g.speed);
	}
	public void updateCategory44Index3(FrameContext g){
		// Chase strikes via 4, shoots via 5 and falls back to idle 2.
		chaseTick(g, 4, 2, 5);
	}
	public void exitCategory44Index3(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory44Index3(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory44Index4(FrameContext g){
		startStrike(g, animAttack);
	}
	public void updateCategory44Index4(FrameContext g){
		// The power 35 blow returns to chase 3.
		strikeTick(g, 0, 35, 3);
	}
	public void exitCategory44Index4(FrameContext g){
		coolDown(g);
	}
	public boolean handleCategory44Index4(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory44Index5(FrameContext g){
		startStrike(g, animSkill);
	}
	public void updateCategory44Index5(FrameContext g){
		// The power 28 shot returns to chase 3.
		strikeTick(g, 0, 28, 3);
	}
	public void exitCategory44Index5(FrameContext g){
		coolDown(g);
	}
	public boolean handleCategory44Index5(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory44Index6(FrameContext g){
		vanish(g);
	}
	public void updateCategory44Index6(FrameContext g){
		// The unit is placed behind the hero as soon as the vanish has played, and attacks at once
		// via 4. Category 25 does this placement in its exit instead.
		if(played(g)){
			reappear(g);
			goTo(g, 4);
		}
	}
	public void exitCategory44Index6(FrameContext g){
		// The flag is cleared again on exit, so the boss is reachable whichever way the state
		// ends.
		g.isUntargetable = false;
	}
	public boolean handleCategory44Index6(FrameContext g, Transition t){
		// During the blink, hits are swallowed so the body takes no damage.
		return isHit(t);
	}
	public void enterCategory44Index7(FrameContext g){
		startState(g, animHurt, 0);
	}
	public void updateCategory44Index7(FrameContext g){
		// A hurt boss may blink away via 6 when rollChance(40) comes up.
		hurtTick(g, 3, 6);
	}
	public void exitCategory44Index7(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public boolean handleCategory44Index7(FrameContext g, Transition t){
		return false;
	}
	public void enterCategory44Index8(FrameContext g){
		startDeath(g);
	}
	public void updateCategory44Index8(FrameContext g){
		deathTick(g);
	}
	public void exitCategory44Index8(FrameContext g){
	}
	public boolean handleCategory44Index8(FrameContext g, Transition t){
		return isHit(t);
	}
}
