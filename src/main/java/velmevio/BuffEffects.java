/*
 * Runs four kinds of boss unit as per-category state machines: the dispatcher calls an enter,
 * update, optional exit and message handler for each state, and those handlers share helpers for
 * waiting, chasing, leaping, charging, spawning and damage. init must run after construction and
 * before any unit is set up, because it copies the collaborators from GameCanvas and fills the
 * per-category attack, shot and summon tables. Each unit's AmountRecord counter is shared by chase
 * and charge, so charge zeroes it when it starts and when it ends. Script messages set scriptMode,
 * which watch and chase read on every tick to decide whether the boss acts on its own.
 */
package velmevio;

/**
 * Behaviour handlers for the boss units 31/32, 33/34, 35/36 and 37 (categories 19, 21, 23 and 36).
 * GameCanvas builds this object on the first boss and drops it when one is destroyed. Each init
 * stores its category before changeState, because the dispatcher is keyed by g.category. g.data is
 * an AmountRecord, as ScriptRunner command 55 expects of a unit sent to state 9: counter counts the
 * ticks since the last attack, scriptMode holds the script mode (0 free, 1 walking to column
 * targetColumn, 2 holding, 3 playing a scripted action) and done is set once state 9 has played.
 * States 0 to 10 are the same in every category: 0 idle, 1 walk, 2 strike, 3 shoot, 4 summon,
 * 5 leap, 6 charge, 7 hurt, 8 death, 9 leave, 10 scripted action; categories 21 and 23 add
 * 11 burst, 12 teleport, 13 rage, and category 23 also 14 rain. Every state plays the animation
 * group of its own index. Category 19 has no exit hooks, so every enter sets the speed itself.
 */
public class BuffEffects {
	/**
	 * Taken from the GameCanvas singleton at construction; the other collaborator fields stay null
	 * until init copies them from it.
	 */
	private GameCanvas game;
	private EffectDispatcher effectDispatcher;
	private BattleField battleField;
	private SpriteLoader spriteLoader;
	private ActionHandler actionHandler;
	private BattleScreen battleScreen;
	private Physics physics;
	public BuffEffects(){
		this.game = GameCanvas.instance;
	}
	public void init(){
		this.effectDispatcher = this.game.effectDispatcher;
		this.battleField = this.game.battleField;
		this.spriteLoader = this.game.spriteLoader;
		this.actionHandler = this.game.actionHandler;
		this.battleScreen = this.game.battleScreen;
		this.physics = this.game.physics;
		// Each list holds state indices that chase picks from uniformly, so every listed state
		// gets an equal share of attacks; 19 and 36 use the five basic attacks, 21 adds 11 to 13
		// and 23 also adds 14.
		attacks[19] = new int[] {2, 3, 4, 5, 6};
		attacks[21] = new int[] {2, 3, 4, 5, 6, 11, 12, 13};
		attacks[23] = new int[] {2, 3, 4, 5, 6, 11, 12, 13, 14};
		attacks[36] = new int[] {2, 3, 4, 5, 6};
		// Unit types spawned by state 3 of each category, read as shots[g.category].
		shots[19] = 75;
		shots[21] = 56;
		shots[23] = 58;
		shots[36] = 67;
		// Unit types spawned by state 4, read as summons[g.category].
		summons[19] = 51;
		summons[21] = 55;
		summons[23] = 63;
		summons[36] = 65;
	}
	// attack states each category picks from, and the unit types it shoots and summons
	private final int[][] attacks = new int[37][];
	/**
	 * Like attacks, sized 37 so that category 36 is a valid index; init fills only categories 19,
	 * 21, 23 and 36, and the other entries stay 0.
	 */
	private final int[] shots = new int[37];
	private final int[] summons = new int[37];
	/**
	 * State indices passed to play; the enter methods use literal indices for the other states.
	 */
	private final int stateIdle = 0;
	private final int stateWalk = 1;
	private final int stateStrike = 2;
	private final int stateHurt = 7;
	private final int stateDeath = 8;
	private final int stateAct = 10;
	/**
	 * Unit type spawned three at a time by rain.
	 */
	private final int rainType = 54;
	/**
	 * Third argument to tryAttack: the strike passes 0 as the second argument, while leap, charge
	 * and burst pass 8.
	 */
	private final int strikePower = 30;
	private final int leapPower = 40;
	private final int chargePower = 25;
	private final int burstPower = 50;

	/**
	 * Sprite record for the unit's type, which both cursor helpers advance.
	 */
	private ItemRecord sprite(FrameContext g){
		return battleField.units.sprites[g.typeId];
	}
	/**
	 * Looping advance; every caller ignores the result.
	 */
	private boolean animate(FrameContext g){
		return spriteLoader.advanceCursor(sprite(g), g.cursor);
	}
	/**
	 * One-shot advance; callers treat a true result as the end of the animation and only then act
	 * and change state.
	 */
	private boolean animateOnce(FrameContext g){
		return spriteLoader.advanceCursorOnce(sprite(g), g.cursor);
	}
	/**
	 * Goes through the dispatcher with the unit's own category and slot, so g.category must
	 * already be set when this runs.
	 */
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
		// Compares only the horizontal pixel, so a step that leaves x unchanged returns false even
		// at a non-zero speed; the new speed stays set either way.
		int x = g.pixelPos.first;
		battleField.setSpeed(g, speed);
		actionHandler.moveActor(g);
		return x != g.pixelPos.first;
	}
	// the enemy last found, else the hero
	private FrameContext foe(FrameContext g){
		// Used by teleport and rain, which therefore have a position to aim at even when no enemy
		// has been found.
		return g.targetUnit != null ? g.targetUnit : actionHandler.currentActor;
	}
	// spawns a unit of the given type on the boss's side, dx ahead of it and dy below it
	private FrameContext release(FrameContext g, int type, int dx, int dy){
		// Spawns at the boss's tile and then moves to exact pixels; dx is mirrored by facing, so a
		// boss facing left with dx 16 puts the unit 16 pixels to its left, and the summon's dx of
		// -16 lands behind the boss.
		FrameContext p = battleField.spawnEntity(type, g.tilePos.first, g.tilePos.second);
		p.side = g.side;
		p.facingRight = g.facingRight;
		p.groundY = g.groundY;
		p.pixelPos.first = g.pixelPos.first + (g.facingRight ? dx : -dx);
		p.pixelPos.second = g.pixelPos.second + dy;
		battleField.clampPosition(p);
		return p;
	}
	// waits for an enemy within 9 tiles, then walks to it
	private void watch(FrameContext g){
		AmountRecord rec = (AmountRecord) g.data;
		// A scripted action owns the animation, so even the idle animation is not advanced.
		if(rec.scriptMode == 3){
			return;
		}
		animate(g);
		// Only free mode reacts to enemies; in modes 1 and 2 the boss only animates, and nothing
		// starts while the game is frozen.
		if(!game.frozen && rec.scriptMode == 0 && battleField.findNearbyEnemy(g)){
			play(g, stateWalk);
		}
	}
	// walks to the script's column, or to the enemy and picks an attack once in range and rested
	private void chase(FrameContext g){
		AmountRecord rec = (AmountRecord) g.data;
		if(rec.scriptMode == 3){
			return;
		}
		animate(g);
		if(rec.scriptMode == 1){
			// Re-aims every tick: with tilePos.first 4 and targetColumn 9 it faces right, and once
			// the column is reached it faces left and keeps stepping, because arrival comes as
			// message 4 and is not checked here.
			g.facingRight = g.tilePos.first < g.targetColumn;
			step(g, battleField.getSpeed(g));
			return;
		}
		// Holding (mode 2) and frozen play stop here, after the walk animation has advanced.
		if(game.frozen || rec.scriptMode != 0){
			return;
		}
		if(!battleField.findNearbyEnemy(g)){
			play(g, stateIdle);
			return;
		}
		battleField.faceTowards(g, g.targetUnit);
		// counter rises on every tick with an enemy in sight, walking ticks included, so time
		// spent approaching counts towards the next attack.
		rec.counter++;
		if(!battleField.findAdjacentEnemy(g)){
			step(g, battleField.getSpeed(g));
		} else if(rec.counter > battleField.getAttackDelay(g) * 8){
			// With an attack delay of 3 the limit is 24, so the attack comes on the 25th counted
			// tick; counter is reset before play so the rest starts over.
			rec.counter = 0;
			int[] list = attacks[g.category];
			// absValue keeps the index non-negative; in category 19 an index of 0 to 4 picks
			// states 2 to 6.
			play(g, list[game.absValue(game.nextRandomBelow(list.length))]);
		} else {
			// Adjacent but still resting: the boss stands still without leaving the walk state.
			battleField.setSpeed(g, 0);
		}
	}
	private void enterLeap(FrameContext g){
		battleField.setAnimation(g, 5);
		// Motion is reset before the speed is doubled and the first move is made, so the launch
		// does not carry motion left over from the walk.
		physics.reset(g.motion);
		// Doubles the current speed, for example 3 becomes 6, and moves once so the leap starts on
		// this tick.
		battleField.setSpeed(g, battleField.getSpeed(g) * 2);
		actionHandler.moveActor(g);
	}
	// flies with the launch of enterLeap and lands with a heavy hit
	private void leap(FrameContext g){
		animateOnce(g);
		actionHandler.moveActor(g);
		// The landing hit and the return to walking happen on the first tick the unit is not
		// airborne, whether or not the one-shot animation has finished.
		if(!g.motion.airborne){
			battleField.tryAttack(g, 8, leapPower);
			play(g, stateWalk);
		}
	}
	private void enterCharge(FrameContext g){
		// Besides setting the animation, counter is reset here to count the charge's ticks, which
		// drops any rest gathered in chase.
		battleField.setAnimation(g, 6);
		((AmountRecord) g.data).counter = 0;
	}
	// runs at triple speed until it hits, is blocked or has run 24 ticks
	private void charge(FrameContext g){
		AmountRecord rec = (AmountRecord) g.data;
		animate(g);
		rec.counter++;
		// Short-circuit order: tryAttack is only tried after a step that moved, and the tick limit
		// only after both fail; with a speed of 2 each step covers 6 pixels.
		if(!step(g, battleField.getSpeed(g) * 3) || battleField.tryAttack(g, 8, chargePower) || rec.counter > 24){
			// Zeroed so chase starts its attack rest from nothing after a charge.
			rec.counter = 0;
			play(g, stateWalk);
		}
	}
	private void enterHidden(FrameContext g, int state){
		stand(g, state);
		// Stays set until an exit hook clears it; in categories 21, 23 and 36 the exits of states
		// 8, 9 and 12 do that.
		g.isUntargetable = true;
	}
	// removes the boss and scores its cost once the death animation has run out
	private void die(FrameContext g){
		// The unit is flagged dead and scored only once the death animation reports its end.
		if(animateOnce(g)){
			g.isAlive = false;
			battleScreen.addBonusScore(battleField.getScore(g));
		}
	}
	// reappears beside the enemy, facing it, and strikes
	private void teleport(FrameContext g){
		if(animateOnce(g)){
			FrameContext foe = foe(g);
			// Lands 32 pixels behind the foe: if the foe faces right, the boss goes to its x minus
			// 32, and if it faces left, to its x plus 32.
			g.pixelPos.first = foe.pixelPos.first + (foe.facingRight ? -32 : 32);
			g.pixelPos.second = foe.pixelPos.second;
			// Clamped before turning, so faceTowards uses the final position.
			battleField.clampPosition(g);
			battleField.faceTowards(g, foe);
			// Leaving state 12 runs its exit, which makes the boss targetable again in categories
			// 21 and 23.
			play(g, stateStrike);
		}
	}
	// drops three falling bombs (unit 54) around the enemy
	private void rain(FrameContext g){
		FrameContext foe = foe(g);
		for(int i = -1; i <= 1; i++){
			// release copies side and facing from the boss; the position and ground it sets are
			// then replaced with values taken from the foe.
			FrameContext p = release(g, rainType, 0, 0);
			// i runs -1, 0, 1, giving x offsets of -32, 0 and 32 around the foe, each 96 pixels
			// above it.
			p.pixelPos.first = foe.pixelPos.first + i * 32;
			p.pixelPos.second = foe.pixelPos.second - 96;
			// Uses the foe's ground level, not the boss's, for each bomb.
			p.groundY = foe.groundY;
		}
	}
	// rage: heals a fifth of the full health
	private void heal(FrameContext g){
		// Integer division: a maxHp of 103 heals 20, and the cap below means a boss at 95 of 103
		// ends at 103.
		g.hp += g.maxHp / 5;
		if(g.hp > g.maxHp){
			g.hp = g.maxHp;
		}
	}
	/**
	 * Damage (0, 8, and 14 from status effects) lowers hp and flashes the boss; at 0 it
	 * dies, else it staggers when allowed. Script messages: 3 walk to column, 4 arrived, 6 engage,
	 * 12 play the given animation.
	 */
	private boolean onMessage(FrameContext g, Transition t, boolean stagger){
		AmountRecord rec = (AmountRecord) g.data;
		switch(t.code){
		case 0:
		case 8:
		case 14:
			// Damage codes need a Monster effect; without one the message is reported as not
			// handled and hp is left unchanged.
			if(t.effect == null){
				return false;
			}
			g.hp -= ((Monster) t.effect).damage;
			g.isHurt = true;
			// Death takes precedence over stagger, so attack states, which pass stagger false,
			// still switch to death at 0 hp; only idle and walk pass true and can be knocked into
			// hurt.
			if(g.hp <= 0){
				play(g, stateDeath);
			} else if(stagger){
				play(g, stateHurt);
			}
			return true;
		case 3:
			// Narrowed to short; chase then compares tilePos.first against this stored column on
			// every tick.
			g.targetColumn = (short) ((IndexHolder) t.effect).index;
			play(g, stateWalk);
			// Set after play, so the walk enter runs under the previous mode; chase reads the new
			// mode from its next update.
			rec.scriptMode = 1;
			return true;
		case 4:
			play(g, stateIdle);
			// Holding: watch and chase only animate until message 6 or 12 arrives.
			rec.scriptMode = 2;
			return true;
		case 6:
			play(g, stateWalk);
			rec.scriptMode = 0;
			return true;
		case 12:
			play(g, stateAct);
			rec.scriptMode = 3;
			// Set after play, so the scripted group replaces whatever animation was running; the
			// state 10 enter only stops the unit.
			battleField.setAnimation(g, ((IndexHolder) t.effect).index);
			return true;
		default:
			return false;
		}
	}

	// unit 31 and unit 32, category 19: strikes, shoots unit 75, summons unit 51, leaps and charges
	public void initUnits31And32(FrameContext g){
		// The category must be set before changeState, which looks up handlers by it, and the
		// record must exist before the first update, because watch casts it.
		g.category = 19;
		g.data = new AmountRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, this.stateIdle);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnits31And32(FrameContext g){
		g.data = null;
	}
	public void drawUnits31And32(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnits31And32(FrameContext g){
		// Runs the update of the state the dispatcher currently holds for this slot.
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory19Index0(FrameContext g){
		stand(g, 0);
	}
	public void updateCategory19Index0(FrameContext g){
		watch(g);
	}
	public boolean handleCategory19Index0(FrameContext g, Transition t){
		// Idle passes true, so damage taken while waiting knocks the boss into hurt.
		return onMessage(g, t, true);
	}
	public void enterCategory19Index1(FrameContext g){
		// Sets the animation only: chase sets the walking speed through step on every tick.
		battleField.setAnimation(g, 1);
	}
	public void updateCategory19Index1(FrameContext g){
		chase(g);
	}
	public boolean handleCategory19Index1(FrameContext g, Transition t){
		return onMessage(g, t, true);
	}
	public void enterCategory19Index2(FrameContext g){
		stand(g, 2);
	}
	public void updateCategory19Index2(FrameContext g){
		if(animateOnce(g)){
			// The hit is tried once, on the frame the strike animation ends, with 0 as the second
			// argument and power 30.
			battleField.tryAttack(g, 0, strikePower);
			play(g, this.stateWalk);
		}
	}
	public boolean handleCategory19Index2(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory19Index3(FrameContext g){
		stand(g, 3);
	}
	public void updateCategory19Index3(FrameContext g){
		if(animateOnce(g)){
			// The shot spawns 16 pixels ahead of the boss at its height.
			release(g, shots[g.category], 16, 0);
			play(g, this.stateWalk);
		}
	}
	public boolean handleCategory19Index3(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory19Index4(FrameContext g){
		stand(g, 4);
	}
	public void updateCategory19Index4(FrameContext g){
		if(animateOnce(g)){
			// The summon appears 16 pixels behind the boss and 32 pixels above it.
			release(g, summons[g.category], -16, -32);
			play(g, this.stateWalk);
		}
	}
	public boolean handleCategory19Index4(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory19Index5(FrameContext g){
		enterLeap(g);
	}
	public void updateCategory19Index5(FrameContext g){
		leap(g);
	}
	public boolean handleCategory19Index5(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory19Index6(FrameContext g){
		enterCharge(g);
	}
	public void updateCategory19Index6(FrameContext g){
		charge(g);
	}
	public boolean handleCategory19Index6(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory19Index7(FrameContext g){
		stand(g, 7);
	}
	public void updateCategory19Index7(FrameContext g){
		if(animateOnce(g)){
			play(g, this.stateWalk);
		}
	}
	public boolean handleCategory19Index7(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory19Index8(FrameContext g){
		// enterHidden zeroes the speed, so a death during a charge or a leap leaves the boss
		// standing.
		enterHidden(g, 8);
	}
	public void updateCategory19Index8(FrameContext g){
		die(g);
	}
	public boolean handleCategory19Index8(FrameContext g, Transition t){
		// A dying boss reports every message as not handled, so it takes no further damage and
		// ignores script commands.
		return false;
	}
	// 9: leave (script command 55 waits for done)
	public void enterCategory19Index9(FrameContext g){
		enterHidden(g, 9);
	}
	public void updateCategory19Index9(FrameContext g){
		// done is set only once the leave animation has ended; in this category nothing clears
		// isUntargetable afterwards.
		if(animateOnce(g)){
			((AmountRecord) g.data).done = true;
		}
	}
	public boolean handleCategory19Index9(FrameContext g, Transition t){
		return false;
	}
	// 10: scripted action: the message 12 handler set the animation and ScriptRunner advances it
	public void enterCategory19Index10(FrameContext g){
		// Stops any movement left from walking; no animation is set here.
		battleField.setSpeed(g, 0);
	}
	public void updateCategory19Index10(FrameContext g){
	}
	public boolean handleCategory19Index10(FrameContext g, Transition t){
		// Damage and script messages still arrive here, and messages 3, 4 and 6 end the action by
		// moving to another state.
		return onMessage(g, t, false);
	}

	// unit 33 and unit 34, category 21: as category 19 with unit 56 and 55, plus burst, teleport
	// and rage
	public void initUnits33And34(FrameContext g){
		// Same setup as category 19; the category value routes to the category 21 handlers below,
		// which include exit hooks.
		g.category = 21;
		g.data = new AmountRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, this.stateIdle);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnits33And34(FrameContext g){
		g.data = null;
	}
	public void drawUnits33And34(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnits33And34(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory21Index0(FrameContext g){
		stand(g, 0);
	}
	public void updateCategory21Index0(FrameContext g){
		watch(g);
	}
	public void exitCategory21Index0(FrameContext g){
	}
	public boolean handleCategory21Index0(FrameContext g, Transition t){
		return onMessage(g, t, true);
	}
	public void enterCategory21Index1(FrameContext g){
		battleField.setAnimation(g, 1);
	}
	public void updateCategory21Index1(FrameContext g){
		chase(g);
	}
	public void exitCategory21Index1(FrameContext g){
		// Clears horizontal motion on leaving the walk, so the next state does not start with the
		// walking speed.
		g.motion.speedX = 0;
	}
	public boolean handleCategory21Index1(FrameContext g, Transition t){
		return onMessage(g, t, true);
	}
	public void enterCategory21Index2(FrameContext g){
		stand(g, 2);
	}
	public void updateCategory21Index2(FrameContext g){
		if(animateOnce(g)){
			battleField.tryAttack(g, 0, strikePower);
			play(g, this.stateWalk);
		}
	}
	public void exitCategory21Index2(FrameContext g){
	}
	public boolean handleCategory21Index2(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory21Index3(FrameContext g){
		stand(g, 3);
	}
	public void updateCategory21Index3(FrameContext g){
		if(animateOnce(g)){
			release(g, shots[g.category], 16, 0);
			play(g, this.stateWalk);
		}
	}
	public void exitCategory21Index3(FrameContext g){
	}
	public boolean handleCategory21Index3(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory21Index4(FrameContext g){
		stand(g, 4);
	}
	public void updateCategory21Index4(FrameContext g){
		if(animateOnce(g)){
			release(g, summons[g.category], -16, -32);
			play(g, this.stateWalk);
		}
	}
	public void exitCategory21Index4(FrameContext g){
	}
	public boolean handleCategory21Index4(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory21Index5(FrameContext g){
		enterLeap(g);
	}
	public void updateCategory21Index5(FrameContext g){
		leap(g);
	}
	public void exitCategory21Index5(FrameContext g){
		g.motion.speedX = 0;
	}
	public boolean handleCategory21Index5(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory21Index6(FrameContext g){
		enterCharge(g);
	}
	public void updateCategory21Index6(FrameContext g){
		charge(g);
	}
	public void exitCategory21Index6(FrameContext g){
		g.motion.speedX = 0;
	}
	public boolean handleCategory21Index6(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory21Index7(FrameContext g){
		stand(g, 7);
	}
	public void updateCategory21Index7(FrameContext g){
		if(animateOnce(g)){
			play(g, this.stateWalk);
		}
	}
	public void exitCategory21Index7(FrameContext g){
	}
	public boolean handleCategory21Index7(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory21Index8(FrameContext g){
		enterHidden(g, 8);
	}
	public void updateCategory21Index8(FrameContext g){
		die(g);
	}
	public void exitCategory21Index8(FrameContext g){
		g.isUntargetable = false;
	}
	public boolean handleCategory21Index8(FrameContext g, Transition t){
		return false;
	}
	// 9: leave (script command 55 waits for done)
	public void enterCategory21Index9(FrameContext g){
		enterHidden(g, 9);
	}
	public void updateCategory21Index9(FrameContext g){
		if(animateOnce(g)){
			((AmountRecord) g.data).done = true;
		}
	}
	public void exitCategory21Index9(FrameContext g){
		g.isUntargetable = false;
	}
	public boolean handleCategory21Index9(FrameContext g, Transition t){
		return false;
	}
	// 10: scripted action: the message 12 handler set the animation and ScriptRunner advances it
	public void enterCategory21Index10(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public void updateCategory21Index10(FrameContext g){
	}
	public void exitCategory21Index10(FrameContext g){
	}
	public boolean handleCategory21Index10(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory21Index11(FrameContext g){
		stand(g, 11);
	}
	public void updateCategory21Index11(FrameContext g){
		if(animateOnce(g)){
			// Burst hits once at the end of its animation with the highest power, 50, passing 8 as
			// the second argument like leap and charge.
			battleField.tryAttack(g, 8, burstPower);
			play(g, this.stateWalk);
		}
	}
	public void exitCategory21Index11(FrameContext g){
	}
	public boolean handleCategory21Index11(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory21Index12(FrameContext g){
		// Hidden while teleporting; the boss stays untargetable until this state's exit on the
		// move to strike.
		enterHidden(g, 12);
	}
	public void updateCategory21Index12(FrameContext g){
		teleport(g);
	}
	public void exitCategory21Index12(FrameContext g){
		g.isUntargetable = false;
	}
	public boolean handleCategory21Index12(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory21Index13(FrameContext g){
		stand(g, 13);
	}
	public void updateCategory21Index13(FrameContext g){
		// Heals only at the end of the rage animation, then resumes walking.
		if(animateOnce(g)){
			heal(g);
			play(g, this.stateWalk);
		}
	}
	public void exitCategory21Index13(FrameContext g){
	}
	public boolean handleCategory21Index13(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}

	// unit 35 and unit 36, category 23: as category 21 with unit 58 and 63, plus a rain of unit 54
	public void initUnits35And36(FrameContext g){
		// Same setup again; category 23 is the only one whose attack list reaches state 14.
		g.category = 23;
		g.data = new AmountRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, this.stateIdle);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnits35And36(FrameContext g){
		g.data = null;
	}
	public void drawUnits35And36(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnits35And36(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory23Index0(FrameContext g){
		stand(g, 0);
	}
	public void updateCategory23Index0(FrameContext g){
		watch(g);
	}
	public void exitCategory23Index0(FrameContext g){
	}
	public boolean handleCategory23Index0(FrameContext g, Transition t){
		return onMessage(g, t, true);
	}
	public void enterCategory23Index1(FrameContext g){
		battleField.setAnimation(g, 1);
	}
	public void updateCategory23Index1(FrameContext g){
		chase(g);
	}
	public void exitCategory23Index1(FrameContext g){
		g.motion.speedX = 0;
	}
	public boolean handleCategory23Index1(FrameContext g, Transition t){
		return onMessage(g, t, true);
	}
	public void enterCategory23Index2(FrameContext g){
		stand(g, 2);
	}
	public void updateCategory23Index2(FrameContext g){
		if(animateOnce(g)){
			battleField.tryAttack(g, 0, strikePower);
			play(g, this.stateWalk);
		}
	}
	public void exitCategory23Index2(FrameContext g){
	}
	public boolean handleCategory23Index2(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory23Index3(FrameContext g){
		stand(g, 3);
	}
	public void updateCategory23Index3(FrameContext g){
		if(animateOnce(g)){
			release(g, shots[g.category], 16, 0);
			play(g, this.stateWalk);
		}
	}
	public void exitCategory23Index3(FrameContext g){
	}
	public boolean handleCategory23Index3(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory23Index4(FrameContext g){
		stand(g, 4);
	}
	public void updateCategory23Index4(FrameContext g){
		if(animateOnce(g)){
			release(g, summons[g.category], -16, -32);
			play(g, this.stateWalk);
		}
	}
	public void exitCategory23Index4(FrameContext g){
	}
	public boolean handleCategory23Index4(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory23Index5(FrameContext g){
		enterLeap(g);
	}
	public void updateCategory23Index5(FrameContext g){
		leap(g);
	}
	public void exitCategory23Index5(FrameContext g){
		g.motion.speedX = 0;
	}
	public boolean handleCategory23Index5(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory23Index6(FrameContext g){
		enterCharge(g);
	}
	public void updateCategory23Index6(FrameContext g){
		charge(g);
	}
	public void exitCategory23Index6(FrameContext g){
		g.motion.speedX = 0;
	}
	public boolean handleCategory23Index6(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory23Index7(FrameContext g){
		stand(g, 7);
	}
	public void updateCategory23Index7(FrameContext g){
		if(animateOnce(g)){
			play(g, this.stateWalk);
		}
	}
	public void exitCategory23Index7(FrameContext g){
	}
	public boolean handleCategory23Index7(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory23Index8(FrameContext g){
		enterHidden(g, 8);
	}
	public void updateCategory23Index8(FrameContext g){
		die(g);
	}
	public void exitCategory23Index8(FrameContext g){
		g.isUntargetable = false;
	}
	public boolean handleCategory23Index8(FrameContext g, Transition t){
		return false;
	}
	// 9: leave (script command 55 waits for done)
	public void enterCategory23Index9(FrameContext g){
		enterHidden(g, 9);
	}
	public void updateCategory23Index9(FrameContext g){
		if(animateOnce(g)){
			((AmountRecord) g.data).done = true;
		}
	}
	public void exitCategory23Index9(FrameContext g){
		g.isUntargetable = false;
	}
	public boolean handleCategory23Index9(FrameContext g, Transition t){
		return false;
	}
	// 10: scripted action: the message 12 handler set the animation and ScriptRunner advances it
	public void enterCategory23Index10(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public void updateCategory23Index10(FrameContext g){
	}
	public void exitCategory23Index10(FrameContext g){
	}
	public boolean handleCategory23Index10(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory23Index11(FrameContext g){
		stand(g, 11);
	}
	public void updateCategory23Index11(FrameContext g){
		if(animateOnce(g)){
			battleField.tryAttack(g, 8, burstPower);
			play(g, this.stateWalk);
		}
	}
	public void exitCategory23Index11(FrameContext g){
	}
	public boolean handleCategory23Index11(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory23Index12(FrameContext g){
		// Same hidden teleport as category 21; teleport reads the foe's position only after the
		// animation ends.
		enterHidden(g, 12);
	}
	public void updateCategory23Index12(FrameContext g){
		teleport(g);
	}
	public void exitCategory23Index12(FrameContext g){
		g.isUntargetable = false;
	}
	public boolean handleCategory23Index12(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory23Index13(FrameContext g){
		stand(g, 13);
	}
	public void updateCategory23Index13(FrameContext g){
		if(animateOnce(g)){
			heal(g);
			play(g, this.stateWalk);
		}
	}
	public void exitCategory23Index13(FrameContext g){
	}
	public boolean handleCategory23Index13(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory23Index14(FrameContext g){
		// stand holds the boss still while the rain animation plays.
		stand(g, 14);
	}
	public void updateCategory23Index14(FrameContext g){
		if(animateOnce(g)){
			// All three bombs spawn together on the animation's last frame, aimed at where the foe
			// is at that moment.
			rain(g);
			play(g, this.stateWalk);
		}
	}
	public void exitCategory23Index14(FrameContext g){
	}
	public boolean handleCategory23Index14(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}

	// unit 37, category 36: as category 19 with unit 67 and 65
	public void initUnit37(FrameContext g){
		// Category 36 draws from the same five basic attacks as category 19, but it has exit hooks
		// like 21 and 23.
		g.category = 36;
		g.data = new AmountRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, this.stateIdle);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnit37(FrameContext g){
		g.data = null;
	}
	public void drawUnit37(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit37(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory36Index0(FrameContext g){
		stand(g, 0);
	}
	public void updateCategory36Index0(FrameContext g){
		watch(g);
	}
	public void exitCategory36Index0(FrameContext g){
	}
	public boolean handleCategory36Index0(FrameContext g, Transition t){
		return onMessage(g, t, true);
	}
	public void enterCategory36Index1(FrameContext g){
		battleField.setAnimation(g, 1);
	}
	public void updateCategory36Index1(FrameContext g){
		chase(g);
	}
	public void exitCategory36Index1(FrameContext g){
		g.motion.speedX = 0;
	}
	public boolean handleCategory36Index1(FrameContext g, Transition t){
		return onMessage(g, t, true);
	}
	public void enterCategory36Index2(FrameContext g){
		stand(g, 2);
	}
	public void updateCategory36Index2(FrameContext g){
		if(animateOnce(g)){
			battleField.tryAttack(g, 0, strikePower);
			play(g, this.stateWalk);
		}
	}
	public void exitCategory36Index2(FrameContext g){
	}
	public boolean handleCategory36Index2(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory36Index3(FrameContext g){
		stand(g, 3);
	}
	public void updateCategory36Index3(FrameContext g){
		if(animateOnce(g)){
			release(g, shots[g.category], 16, 0);
			play(g, this.stateWalk);
		}
	}
	public void exitCategory36Index3(FrameContext g){
	}
	public boolean handleCategory36Index3(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory36Index4(FrameContext g){
		stand(g, 4);
	}
	public void updateCategory36Index4(FrameContext g){
		if(animateOnce(g)){
			release(g, summons[g.category], -16, -32);
			play(g, this.stateWalk);
		}
	}
	public void exitCategory36Index4(FrameContext g){
	}
	public boolean handleCategory36Index4(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory36Index5(FrameContext g){
		enterLeap(g);
	}
	public void updateCategory36Index5(FrameContext g){
		leap(g);
	}
	public void exitCategory36Index5(FrameContext g){
		g.motion.speedX = 0;
	}
	public boolean handleCategory36Index5(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory36Index6(FrameContext g){
		enterCharge(g);
	}
	public void updateCategory36Index6(FrameContext g){
		charge(g);
	}
	public void exitCategory36Index6(FrameContext g){
		g.motion.speedX = 0;
	}
	public boolean handleCategory36Index6(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory36Index7(FrameContext g){
		stand(g, 7);
	}
	public void updateCategory36Index7(FrameContext g){
		if(animateOnce(g)){
			play(g, this.stateWalk);
		}
	}
	public void exitCategory36Index7(FrameContext g){
	}
	public boolean handleCategory36Index7(FrameContext g, Transition t){
		return onMessage(g, t, false);
	}
	public void enterCategory36Index8(FrameContext g){
		enterHidden(g, 8);
	}
	public void updateCategory36Index8(FrameContext g){
		die(g);
	}
	public void exitCategory36Index8(FrameContext g){
		// Clears the flag that enterHidden set on entering death.
		g.isUntargetable = false;
	}
	public boolean handleCategory36Index8(FrameContext g, Transition t){
		return false;
	}
	// 9: leave (script command 55 waits for done)
	public void enterCategory36Index9(FrameContext g){
		enterHidden(g, 9);
	}
	public void updateCategory36Index9(FrameContext g){
		// Once this is set, the exit hook only runs if a later changeState moves the boss out of
		// state 9.
		if(animateOnce(g)){
			((AmountRecord) g.data).done = true;
		}
	}
	public void exitCategory36Index9(FrameContext g){
		g.isUntargetable = false;
	}
	public boolean handleCategory36Index9(FrameContext g, Transition t){
		return false;
	}
	// 10: scripted action: the message 12 handler set the animation and ScriptRunner advances it
	public void enterCategory36Index10(FrameContext g){
		battleField.setSpeed(g, 0);
	}
	public void updateCategory36Index10(FrameContext g){
	}
	public void exitCategory36Index10(FrameContext g){
	}
	public boolean handleCategory36Index10(FrameContext g, Transition t){
		// Script messages 3, 4 and 6 end a scripted action here as they do in the other
		// categories.
		return onMessage(g, t, false);
	}
}
