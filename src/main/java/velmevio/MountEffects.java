/*
 * Drives five ground fighter types through per-category state machines. Each initUnit method
 * stores a category and a fresh AmountRecord on the unit, and each update hands control to
 * effectDispatcher, which is keyed by category, to reach the current state's enter, update, exit
 * and handle methods. Shared helpers do the work: watch and chase move the unit toward an enemy or
 * a scripted column and pick an attack from the attacks table; swing, shoot and the leap land the
 * blow and return to walk; onMessage turns damage and script messages into state changes through
 * the roles table. init must run before any unit is created, because it caches the game's
 * subsystems and fills both tables.
 */
package velmevio;

/**
 * Behaviour handlers for the ground fighters 27, 28, 29, 30 and 52 (categories 3, 5, 8, 22 and 29).
 * Each init stores its category before changeState, because the dispatcher is keyed by g.category.
 * The AmountRecord in g.data counts in counter the ticks since the last attack, and scriptMode
 * holds the script mode: 0 free, 1 walking to column targetColumn, 2 holding, 3 playing a scripted
 * action. Every state plays the animation group of its own index.
 */
public class MountEffects {
	private GameCanvas game;
	private EffectDispatcher effectDispatcher;
	private BattleField battleField;
	private SpriteLoader spriteLoader;
	private ActionHandler actionHandler;
	private BattleScreen battleScreen;
	private Physics physics;
	public MountEffects(){
		// The constructor only takes the GameCanvas instance, so every subsystem field stays null
		// until init copies it.
		this.game = GameCanvas.instance;
	}
	public void init(){
		this.effectDispatcher = this.game.effectDispatcher;
		this.battleField = this.game.battleField;
		this.spriteLoader = this.game.spriteLoader;
		this.actionHandler = this.game.actionHandler;
		this.battleScreen = this.game.battleScreen;
		this.physics = this.game.physics;
		// per category: idle, walk, hurt, death and scripted action state (-1 = none)
		roles[3] = new int[] {0, 0, 1, 2, -1};
		roles[5] = new int[] {0, 1, 3, 4, -1};
		roles[8] = new int[] {0, 1, 3, 4, -1};
		roles[22] = new int[] {0, 1, -1, 3, -1};
		roles[29] = new int[] {0, 1, 5, 6, 7};
		// attacks lists the states chase may pick once in range. Category 3 has no row because
		// chase reaches the attack code only in mode 0, and updateCategory3Index0 handles mode 0
		// itself. Category 29 draws among strike 2, shoot 3 and leap 4.
		attacks[5] = new int[] {2};
		attacks[8] = new int[] {2};
		attacks[22] = new int[] {2};
		attacks[29] = new int[] {2, 3, 4};
	}
	/**
	 * Both tables are indexed by category, so 30 rows cover categories 0 to 29; rows that init
	 * does not fill stay null. Each roles row is read with the idleRole to actRole constants as
	 * column indices.
	 */
	private final int[][] roles = new int[30][];
	private final int[][] attacks = new int[30][];
	private final int idleRole = 0;
	private final int walkRole = 1;
	private final int hurtRole = 2;
	private final int deathRole = 3;
	private final int actRole = 4;
	/**
	 * Passed as the power argument of tryAttack: contactPower for category 3's touch, meleePower
	 * for swings and leapPower for the landing hit.
	 */
	private final int contactPower = 10;
	private final int meleePower = 20;
	private final int leapPower = 30;
	// unit 29 shoots unit 59, unit 52 shoots unit 66
	private final int shot29 = 59;
	private final int shot52 = 66;

	private ItemRecord sprite(FrameContext g){
		return battleField.units.sprites[g.typeId];
	}
	private boolean animate(FrameContext g){
		return spriteLoader.advanceCursor(sprite(g), g.cursor);
	}
	private boolean animateOnce(FrameContext g){
		return spriteLoader.advanceCursorOnce(sprite(g), g.cursor);
	}
	private void play(FrameContext g, int state){
		effectDispatcher.changeState(g.category, g.stateSlot, state);
	}
	// starts the state's animation with the unit standing still
	private void stand(FrameContext g, int state){
		battleField.setAnimation(g, state);
		battleField.setSpeed(g, 0);
	}
	// one step at the given speed in the facing direction; false when the unit did not move
	private boolean step(FrameContext g, int speed){
		// Only pixel x is compared before and after moveActor, so a purely vertical move counts as
		// not moved.
		int x = g.pixelPos.first;
		battleField.setSpeed(g, speed);
		actionHandler.moveActor(g);
		return x != g.pixelPos.first;
	}
	// returns to the walk state once the one-shot animation has run out
	private void recover(FrameContext g){
		// For category 3 the walk role is state 0, its patrol state, so a staggered patroller goes
		// back to patrolling.
		if(animateOnce(g)){
			play(g, roles[g.category][walkRole]);
		}
	}
	// waits for an enemy within 9 tiles, then walks to it
	private void watch(FrameContext g){
		AmountRecord rec = (AmountRecord) g.data;
		// In mode 3 the state neither animates nor searches, which leaves the scripted animation
		// untouched.
		if(rec.scriptMode == 3){
			return;
		}
		animate(g);
		// Modes 1 and 2 keep the unit idling here. While frozen the search is skipped, but the
		// animation still advances.
		if(!game.frozen && rec.scriptMode == 0 && battleField.findNearbyEnemy(g)){
			play(g, roles[g.category][walkRole]);
		}
	}
	// walks to the script's column, or to the enemy and attacks it once in range and rested
	private void chase(FrameContext g){
		AmountRecord rec = (AmountRecord) g.data;
		if(rec.scriptMode == 3){
			return;
		}
		animate(g);
		if(rec.scriptMode == 1){
			// When the column equals targetColumn the unit faces left. Nothing here checks for
			// arrival, so the walk continues until message 4 switches to idle and mode 2.
			g.facingRight = g.tilePos.first < g.targetColumn;
			step(g, battleField.getSpeed(g));
			return;
		}
		// A unit in mode 2 that reaches this state only animates in place.
		if(game.frozen || rec.scriptMode != 0){
			return;
		}
		// Losing the enemy returns the unit to idle without resetting counter, so a unit that
		// meets an enemy again may strike sooner.
		if(!battleField.findNearbyEnemy(g)){
			play(g, roles[g.category][idleRole]);
			return;
		}
		battleField.faceTowards(g, g.targetUnit);
		// counter grows on every tick spent pursuing a found enemy in mode 0, including ticks
		// spent walking to it.
		rec.counter++;
		if(!battleField.findAdjacentEnemy(g)){
			step(g, battleField.getSpeed(g));
		} else if(rec.counter > battleField.getAttackDelay(g) * 8){
			rec.counter = 0;
			int[] list = attacks[g.category];
			// The index is the absolute value of the random draw. For category 29 the list length
			// is 3, so the index is 0 to 2 and selects state 2, 3 or 4. The other categories have
			// one entry and always pick state 2.
			play(g, list[game.absValue(game.nextRandomBelow(list.length))]);
		} else {
			// Adjacent but not yet rested, the unit stands still while keeping the walk animation.
			battleField.setSpeed(g, 0);
		}
	}
	// hits with the attack frame once the swing has run out
	private void swing(FrameContext g, int code, int power){
		if(animateOnce(g)){
			// The hit lands on the tick the swing animation finishes, not when it starts. The unit
			// then goes straight back to walking.
			battleField.tryAttack(g, code, power);
			play(g, roles[g.category][walkRole]);
		}
	}
	// fires a unit of the given type from the front of the unit once the animation has run out
	private void shoot(FrameContext g, int type){
		if(animateOnce(g)){
			// The projectile is spawned on the shooter's tile, then its pixel position is
			// overwritten to place it in front of the shooter.
			FrameContext p = battleField.spawnEntity(type, g.tilePos.first, g.tilePos.second);
			p.side = g.side;
			p.facingRight = g.facingRight;
			p.groundY = g.groundY;
			// A shooter at pixel x 100 facing left places the projectile at x 84; facing right
			// places it at x 116.
			p.pixelPos.first = g.pixelPos.first + (g.facingRight ? 16 : -16);
			p.pixelPos.second = g.pixelPos.second;
			battleField.clampPosition(p);
			play(g, roles[g.category][walkRole]);
		}
	}
	private void enterDeath(FrameContext g, int state){
		stand(g, state);
		// The unit stays untargetable for the whole death state, until the exit method clears the
		// flag.
		g.isUntargetable = true;
	}
	// removes the unit and scores its cost once the death animation has run out
	private void die(FrameContext g){
		if(animateOnce(g)){
			// Every death state's handler returns false, so no damage or script message can pull
			// the unit out of dying.
			g.isAlive = false;
			battleScreen.addBonusScore(battleField.getScore(g));
		}
	}
	/**
	 * Damage (0, 8, and 14 from status effects) lowers hp and flashes the unit; at 0 it
	 * dies, else it staggers when allowed. Script messages: 3 walk to column, 4 arrived, 6 engage,
	 * 12 play the given animation.
	 */
	private boolean onMessage(FrameContext g, Transition t, boolean stagger){
		AmountRecord rec = (AmountRecord) g.data;
		int[] states = roles[g.category];
		switch(t.code){
		case 0:
		case 8:
		case 14:
			// A damage message that carries no effect is reported as unhandled and changes
			// nothing.
			if(t.effect == null){
				return false;
			}
			g.hp -= ((Monster) t.effect).damage;
			g.isHurt = true;
			// With hp 30, a hit of 12 leaves 18 and staggers the unit if allowed; a hit of 35
			// leaves -5 and starts the death state. When stagger is false, the damage is still
			// applied and only the hurt state is skipped. Category 22 has no hurt state, so it
			// never staggers.
			if(g.hp <= 0){
				play(g, states[deathRole]);
			} else if(stagger && states[hurtRole] >= 0){
				play(g, states[hurtRole]);
			}
			return true;
		case 3:
			// The column index is cast to short before it is stored.
			g.targetColumn = (short) ((IndexHolder) t.effect).index;
			play(g, states[walkRole]);
			rec.scriptMode = 1;
			return true;
		case 4:
			play(g, states[idleRole]);
			rec.scriptMode = 2;
			return true;
		case 6:
			play(g, states[walkRole]);
			rec.scriptMode = 0;
			return true;
		case 12:
			// Only category 29 has an act state. The other categories play idle, and mode 3 keeps
			// watch and chase from moving or animating them.
			play(g, states[actRole] >= 0 ? states[actRole] : states[idleRole]);
			rec.scriptMode = 3;
			// The given animation index is applied after the state change is requested. For
			// category 29, enterCategory29Index7 sets no animation of its own.
			battleField.setAnimation(g, ((IndexHolder) t.effect).index);
			return true;
		default:
			return false;
		}
	}

	// unit 27, category 3: patrols, turning at walls, and hurts enemies it touches
	public void initUnit27(FrameContext g){
		g.category = 3;
		g.data = new AmountRecord();
		// State 0 is the idle role of every category, and it is the patrol state for category 3.
		effectDispatcher.changeState(g.category, g.stateSlot, 0);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnit27(FrameContext g){
		// Every handler casts g.data, so no handler may run for this unit after destroy.
		g.data = null;
	}
	public void drawUnit27(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit27(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory3Index0(FrameContext g){
		// Unlike stand, this sets only the animation, so any speed the unit already has is kept.
		battleField.setAnimation(g, 0);
	}
	public void updateCategory3Index0(FrameContext g){
		AmountRecord rec = (AmountRecord) g.data;
		// A patroller under a script uses chase: mode 1 walks to the column, mode 2 animates in
		// place and mode 3 does nothing.
		if(rec.scriptMode != 0){
			chase(g);
			return;
		}
		animate(g);
		if(game.frozen){
			return;
		}
		// A blocked step flips the facing, so on the next tick the patroller walks back the other
		// way.
		if(!step(g, battleField.getSpeed(g))){
			g.facingRight = !g.facingRight;
		}
		rec.counter++;
		// counter grows on every tick that is not frozen and is reset only when tryAttack returns
		// true. Once rested, the patroller therefore tries to attack on every tick until it
		// touches an enemy.
		if(rec.counter > battleField.getAttackDelay(g) * 8 && battleField.tryAttack(g, 0, contactPower)){
			rec.counter = 0;
		}
	}
	public void exitCategory3Index0(FrameContext g){
		// The exit clears motion.speedX directly, so the next state does not start with the
		// patrol's horizontal speed.
		g.motion.speedX = 0;
	}
	public boolean handleCategory3Index0(FrameContext g, Transition t){
		return onMessage(g, t, true);
	}
	public void enterCategory3Index1(FrameContext g){
		stand(g, 1);
	}
	public void updateCategory3Index1(FrameContext g){
		recover(g);
	}
	public void exitCategory3Index1(FrameContext g){
	}
	public boolean handleCategory3Index1(FrameContext g, Transition t){
		// The hurt state passes stagger as false, so a hit during the stagger does not restart it,
		// although a lethal hit still starts the death state.
		return onMessage(g, t, false);
	}
	public void enterCategory3Index2(FrameContext g){
		enterDeath(g, 2);
	}
	public void updateCategory3Index2(FrameContext g){
		die(g);
	}
	public void exitCategory3Index2(FrameContext g){
		g.isUntargetable = false;
	}
	public boolean handleCategory3Index2(FrameContext g, Transition t){
		return false;
	}

	// unit 28, category 5: walks to the nearest enemy and strikes it in melee
	public void initUnit28(FrameContext g){
		g.category = 5;
		g.data = new AmountRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 0);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnit28(FrameContext g){
		g.data = null;
	}
	public void drawUnit28(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit28(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory5Index0(FrameContext g){
		stand(g, 0);
	}
	public void updateCategory5Index0(FrameContext g){
		watch(g);
	}
	public void exitCategory5Index0(FrameContext g){
	}
	public boolean handleCategory5Index0(FrameContext g, Transition t){
		return onMessage(g, t, true);
	}
	public void enterCategory5Index1(FrameContext g){
		// Entering the walk state sets only the animation; chase then sets the speed through step
		// on each update.
		battleField.setAnimation(g, 1);
	}
	public void updateCategory5Index1(FrameContext g){
		chase(g);
	}
	public void exitCategory5Index1(FrameContext g){
		g.motion.speedX = 0;
	}
	public boolean handleCategory5Index1(FrameContext g, Transition t){
		return onMessage(g, t, true);
	}
	public void enterCategory5Index2(FrameContext g){
		stand(g, 2);
	}
	public void updateCategory5Index2(FrameContext g){
		swing(g, 0, meleePower);
	}
	public void exitCategory5Index2(FrameContext g){
	}
	public boolean handleCategory5Index2(FrameContext g, Transition t){
		return onMessage(g, t, true);
	}
	public void enterCategory5Index3(FrameContext g){
		stand(g, 3);
	}
	public void updateCategory5Index3(FrameContext g){
		recover(g);
	}
	public void exitCategory5Index3(FrameContext g){
	}
	public boolean handleCategory5Index3(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory5Index4(FrameContext g){
		enterDeath(g, 4);
	}
	public void updateCategory5Index4(FrameContext g){
		die(g);
	}
	public void exitCategory5Index4(FrameContext g){
		g.isUntargetable = false;
	}
	public boolean handleCategory5Index4(FrameContext g, Transition t){
		return false;
	}

	// unit 29, category 8: walks into range and shoots unit 59
	public void initUnit29(FrameContext g){
		g.category = 8;
		g.data = new AmountRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 0);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnit29(FrameContext g){
		g.data = null;
	}
	public void drawUnit29(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit29(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory8Index0(FrameContext g){
		stand(g, 0);
	}
	public void updateCategory8Index0(FrameContext g){
		watch(g);
	}
	public void exitCategory8Index0(FrameContext g){
	}
	public boolean handleCategory8Index0(FrameContext g, Transition t){
		return onMessage(g, t, true);
	}
	public void enterCategory8Index1(FrameContext g){
		battleField.setAnimation(g, 1);
	}
	public void updateCategory8Index1(FrameContext g){
		chase(g);
	}
	public void exitCategory8Index1(FrameContext g){
		g.motion.speedX = 0;
	}
	public boolean handleCategory8Index1(FrameContext g, Transition t){
		return onMessage(g, t, true);
	}
	public void enterCategory8Index2(FrameContext g){
		stand(g, 2);
	}
	public void updateCategory8Index2(FrameContext g){
		shoot(g, shot29);
	}
	public void exitCategory8Index2(FrameContext g){
	}
	public boolean handleCategory8Index2(FrameContext g, Transition t){
		return onMessage(g, t, true);
	}
	public void enterCategory8Index3(FrameContext g){
		stand(g, 3);
	}
	public void updateCategory8Index3(FrameContext g){
		recover(g);
	}
	public void exitCategory8Index3(FrameContext g){
	}
	public boolean handleCategory8Index3(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory8Index4(FrameContext g){
		enterDeath(g, 4);
	}
	public void updateCategory8Index4(FrameContext g){
		die(g);
	}
	public void exitCategory8Index4(FrameContext g){
		g.isUntargetable = false;
	}
	public boolean handleCategory8Index4(FrameContext g, Transition t){
		return false;
	}

	// unit 30, category 22: an armoured melee fighter that does not stagger
	public void initUnit30(FrameContext g){
		g.category = 22;
		g.data = new AmountRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 0);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnit30(FrameContext g){
		g.data = null;
	}
	public void drawUnit30(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit30(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory22Index0(FrameContext g){
		stand(g, 0);
	}
	public void updateCategory22Index0(FrameContext g){
		watch(g);
	}
	public void exitCategory22Index0(FrameContext g){
	}
	public boolean handleCategory22Index0(FrameContext g, Transition t){
		// Category 22 passes false in every handler, which together with its missing hurt state
		// means damage never interrupts it.
		return onMessage(g, t, false);
	}
	public void enterCategory22Index1(FrameContext g){
		battleField.setAnimation(g, 1);
	}
	public void updateCategory22Index1(FrameContext g){
		chase(g);
	}
	public void exitCategory22Index1(FrameContext g){
		g.motion.speedX = 0;
	}
	public boolean handleCategory22Index1(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory22Index2(FrameContext g){
		stand(g, 2);
	}
	public void updateCategory22Index2(FrameContext g){
		swing(g, 8, meleePower);
	}
	public void exitCategory22Index2(FrameContext g){
	}
	public boolean handleCategory22Index2(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory22Index3(FrameContext g){
		enterDeath(g, 3);
	}
	public void updateCategory22Index3(FrameContext g){
		die(g);
	}
	public void exitCategory22Index3(FrameContext g){
		g.isUntargetable = false;
	}
	public boolean handleCategory22Index3(FrameContext g, Transition t){
		return false;
	}

	// unit 52, category 29: strikes, shoots unit 66 or leaps at the enemy; takes scripted actions
	public void initUnit52(FrameContext g){
		g.category = 29;
		g.data = new AmountRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, 0);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnit52(FrameContext g){
		g.data = null;
	}
	public void drawUnit52(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit52(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory29Index0(FrameContext g){
		stand(g, 0);
	}
	public void updateCategory29Index0(FrameContext g){
		watch(g);
	}
	public void exitCategory29Index0(FrameContext g){
	}
	public boolean handleCategory29Index0(FrameContext g, Transition t){
		return onMessage(g, t, true);
	}
	public void enterCategory29Index1(FrameContext g){
		battleField.setAnimation(g, 1);
	}
	public void updateCategory29Index1(FrameContext g){
		chase(g);
	}
	public void exitCategory29Index1(FrameContext g){
		g.motion.speedX = 0;
	}
	public boolean handleCategory29Index1(FrameContext g, Transition t){
		return onMessage(g, t, true);
	}
	public void enterCategory29Index2(FrameContext g){
		stand(g, 2);
	}
	public void updateCategory29Index2(FrameContext g){
		swing(g, 0, meleePower);
	}
	public void exitCategory29Index2(FrameContext g){
	}
	public boolean handleCategory29Index2(FrameContext g, Transition t){
		return onMessage(g, t, true);
	}
	public void enterCategory29Index3(FrameContext g){
		stand(g, 3);
	}
	public void updateCategory29Index3(FrameContext g){
		shoot(g, shot52);
	}
	public void exitCategory29Index3(FrameContext g){
	}
	public boolean handleCategory29Index3(FrameContext g, Transition t){
		return onMessage(g, t, true);
	}
	// leap: launched like ActorBehavior2's turret jump, lands with a heavy hit
	public void enterCategory29Index4(FrameContext g){
		battleField.setAnimation(g, 4);
		// The leap starts from reset motion at twice the unit's speed, so a speed of 3 becomes 6.
		// One move is made on entry.
		physics.reset(g.motion);
		battleField.setSpeed(g, battleField.getSpeed(g) * 2);
		actionHandler.moveActor(g);
	}
	public void updateCategory29Index4(FrameContext g){
		animateOnce(g);
		actionHandler.moveActor(g);
		// The leap lasts until a move leaves motion not airborne. The landing hit and the switch
		// to state 1, the walk role of category 29, happen on that same tick.
		if(!g.motion.airborne){
			battleField.tryAttack(g, 8, leapPower);
			play(g, 1);
		}
	}
	public void exitCategory29Index4(FrameContext g){
		g.motion.speedX = 0;
	}
	public boolean handleCategory29Index4(FrameContext g, Transition t){
		// Stagger is false during the leap, so only a lethal hit can interrupt it.
		return onMessage(g, t, false);
	}
	public void enterCategory29Index5(FrameContext g){
		stand(g, 5);
	}
	public void updateCategory29Index5(FrameContext g){
		recover(g);
	}
	public void exitCategory29Index5(FrameContext g){
	}
	public boolean handleCategory29Index5(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory29Index6(FrameContext g){
		enterDeath(g, 6);
	}
	public void updateCategory29Index6(FrameContext g){
		die(g);
	}
	public void exitCategory29Index6(FrameContext g){
		g.isUntargetable = false;
	}
	public boolean handleCategory29Index6(FrameContext g, Transition t){
		return false;
	}
	// scripted action: the message 12 handler sets the animation and ScriptRunner advances it
	public void enterCategory29Index7(FrameContext g){
		// The scripted state only stops the unit; its update does nothing, so only a script
		// message such as 6 moves it on.
		battleField.setSpeed(g, 0);
	}
	public void updateCategory29Index7(FrameContext g){
	}
	public void exitCategory29Index7(FrameContext g){
	}
	public boolean handleCategory29Index7(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
}
