/*
 * Runs the hero and its shots as state handlers: an EffectDispatcher calls them by category and
 * state number, and the background state 0 is queued under the active one, so control runs the
 * timers, cell checks and camera on each tick. Key presses reach onKeyPressed, which picks a
 * flight, ground, air or attack branch from the current state and changes state through go. Attack
 * states read the skill rows that loadSkillTable builds from the hero's SaveData2. moveActor is
 * the shared physics step; it asks Physics for the arc and tests map cells and unit boxes, and it
 * is used by standing, airborne and pushed states alike. Combo, jump, invincibility and damage
 * counters live in this object rather than in the unit, so they serve one hero at a time.
 * bindGameObjects must run after construction, and loadSkillTable must run before any skill
 * attack.
 */
package velmevio;

/**
 * The hero (unit 0, category 11) and its shots (unit 26, category 15): key input, the physics step
 * every unit uses (moveActor) with its collision queries, and the weapon and skill data the
 * screens read. The hero's own record is currentActor.data, a SaveData2. States of category 11: 0
 * is the background state, queued under every other one; 1 to 26 move, jump, get hurt, die, change
 * weapon and follow script orders; 21 to 24 are the plain attacks; 27 to 56 are skills 0 to 29
 * (state 27 + skill); 57 to 69 are the flying form of stages 32 and 33. A state plays the hero
 * sprite's group of the same number, skills 27 + skill % 10, the flying form state - 57.
 */
public class ActionHandler {
	/**
	 * Set in the constructor from GameCanvas.instance; every other reference below stays null
	 * until bindGameObjects copies it from the canvas.
	 */
	private GameCanvas game;
	private EffectDispatcher effectDispatcher;
	private BattleField battleField;
	private SpriteLoader spriteLoader;
	private MapRenderer mapRenderer;
	private MapLoader mapLoader;
	private EffectHelper effectHelper;
	private EffectController effectController;
	private TextDrawer textDrawer;
	private BattleScreen battleScreen;
	private Physics physics;
	private CacheSlot cache;
	/**
	 * Only the canvas is taken here; bindGameObjects must run before any handler.
	 */
	public ActionHandler(){
		this.game = GameCanvas.instance;
	}
	/**
	 * Reads each subsystem once from the canvas and never refreshes it, so the canvas must have
	 * built all of them before this runs.
	 */
	public void bindGameObjects(){
		this.effectDispatcher = this.game.effectDispatcher;
		this.battleField = this.game.battleField;
		this.spriteLoader = this.game.spriteLoader;
		this.mapRenderer = this.game.mapRenderer;
		this.mapLoader = this.game.mapLoader;
		this.effectHelper = this.game.effectHelper;
		this.effectController = this.game.effectController;
		this.textDrawer = this.game.textDrawer;
		this.battleScreen = this.game.battleScreen;
		this.physics = this.game.physics;
		this.cache = this.game.cache;
	}
	/** The hero; set by BattleScreen.spawnHero. */
	public FrameContext currentActor;
	/** The three weapon sprites hero_0..2 (the current one is copied into units.sprites[0]). */
	public ItemRecord[] weaponSprites;
	/** The heroskill sprites, one per skill id. */
	public ItemRecord[] skillSprites;
	/** Five passive tables, values indexed by the passive's level (options.counters). */
	public ValueList[] passives;
	/** One per weapon: the chance (percent) that a hit of that weapon deals double damage. */
	public BonusTable[] bonusTables;
	static class BonusTable {
		int chance;
	}

	/**
	 * State numbers of category 11; the handler of state N is enterCategory11IndexN with its
	 * update, exit and handle siblings, as the numbering further down shows.
	 */
	public final int stateControl = 0;
	public final int stateIdle = 1;
	public final int stateWalk = 2;
	public final int stateDash = 3;
	public final int stateJump = 4;
	public final int stateJumpSide = 5;
	public final int stateDoubleJump = 6;
	public final int stateFall = 7;
	public final int stateLand = 8;
	public final int stateHurt = 9;
	public final int stateKnockdown = 10;
	public final int stateGetUp = 11;
	public final int stateDying = 12;
	public final int stateDead = 13;
	public final int stateRevive = 14;
	public final int stateWeapon = 15;
	public final int stateScriptWalk = 16;
	public final int stateScriptAction = 17;
	public final int stateExit = 18;
	public final int stateDoor = 19;
	public final int stateAirAttack = 20;
	public final int stateHandPull = 21;
	public final int stateSlash = 22;
	public final int stateShot = 23;
	public final int stateHandPush = 24;
	public final int stateStagger = 25;
	public final int stateSlide = 26;
	public final int stateSkill = 27;
	public final int stateFly = 57;
	public final int stateFlyUp = 58;
	public final int stateFlyDown = 59;
	public final int stateFlyBack = 60;
	public final int stateFlyForward = 61;
	public final int stateFlyShoot = 62;
	public final int stateFlyBurst = 63;
	public final int stateFlyHurt = 64;
	public final int stateFlyDying = 65;
	public final int stateFlyDead = 66;
	public final int stateFlyRevive = 67;
	public final int stateFlyWin = 68;
	public final int stateFlyDoor = 69;
	/**
	 * States of category 15, the shot: launch plays once, fly moves and tests for hits, burst
	 * plays once and then marks the shot dead.
	 */
	public final int shotLaunch = 0;
	public final int shotFly = 1;
	public final int shotBurst = 2;
	/**
	 * Pixels per tick: walk and dash go through battleField.setSpeed, airSpeed is multiplied by
	 * the key's direction into motion.speedX, and flySpeed is added on each tick by flyStep.
	 */
	public final int walkSpeed = 3;
	public final int dashSpeed = 7;
	public final int airSpeed = 3;
	public final int flySpeed = 3;
	public final int shotSpeed = 8;
	public final int shotRange = 40;
	/**
	 * Arguments to physics.launch: jumpSpeed times the jump direction is the horizontal speed,
	 * then the height and the step; the second jump uses the lower doubleJumpHeight.
	 */
	public final int jumpSpeed = 3;
	public final int jumpHeight = 40;
	public final int doubleJumpHeight = 28;
	public final int jumpStep = 32;
	/**
	 * Tick counts: dashTime before the slide, tapTime as the double-tap window, chainTime as the
	 * window after an attack in which fire continues the combo, deadTime before the revive
	 * decision, reviveTime of invincibility.
	 */
	public final int dashTime = 10;
	public final int tapTime = 8;
	public final int chainTime = 12;
	public final int deadTime = 30;
	public final int reviveTime = 90;
	/**
	 * Distance given to the push action when the hand reaches a box.
	 */
	public final int handShove = 16;
	/**
	 * addWeaponExperience stops levelling at maxWeaponLevel - 1, that is level 19; each passive
	 * table holds maxPassiveLevel entries, for levels 0 to 20.
	 */
	public final int maxWeaponLevel = 20;
	public final int maxPassiveLevel = 21;

	/** Base damage, energy cost and cooldown (ticks) of skills 0..29; 0..9 blade, 10..19 gun, 20..29 hand. */
	static final int[] skillDamageBase = {12, 14, 16, 18, 20, 22, 6, 6, 4, 4, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 10, 12, 8, 8, 8, 14, 16, 18, 20, 24};
	/**
	 * Energy that attack takes before entering a skill; skills 8 and 9 cost nothing.
	 */
	static final int[] skillCost = {5, 8, 10, 12, 15, 18, 20, 20, 0, 0, 5, 8, 10, 12, 15, 18, 20, 22, 25, 30, 5, 8, 12, 12, 12, 10, 15, 18, 20, 25};
	/**
	 * loadSkillTable takes a tenth of the base off for each level above 1.
	 */
	static final int[] skillCooldownBase = {20, 30, 40, 50, 60, 70, 200, 200, 20, 20, 20, 30, 40, 50, 60, 70, 80, 90, 100, 120, 20, 30, 150, 150, 150, 40, 60, 70, 80, 100};
	/** Buff entry (SaveData2.buffs, 0..10 have HUD icons) a skill switches on, -1 none. */
	static final byte[] skillBuff = {-1, -1, -1, -1, -1, -1, 0, 1, -1, -1, -1, -1, -1, -1, -1, -1, 2, 3, -1, -1, -1, -1, -1, -1, -1, -1, 4, 5, -1, -1};
	/** Status slot (EffectController) a skill starts on the unit it hits, -1 none. */
	static final byte[] skillStatus = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 6, 4, 5, -1, -1, -1, -1, -1};
	/** Step per level of the five passives: damage, -, experience percent, life steal percent, -. */
	static final int[] passiveStep = {3, 2, 5, 2, 1};
	/** Plain attack of each weapon at combo steps 0..2. */
	static final int[][] plainAttack = {{22, 22, 22}, {23, 23, 23}, {24, 21, 24}};

	/**
	 * Per-skill rows built by loadSkillTable; they are null before it runs and after unloading,
	 * and attack checks skillDamage for null before it picks a skill.
	 */
	private int[] skillDamage;
	private int[] skillCooldown;
	/**
	 * Counts control ticks; onKeyPressed compares it with lastKeyTick to find a double tap.
	 */
	private int tick;
	private int lastKey;
	private int lastKeyTick;
	private int heldKey;
	/**
	 * Jumps since the hero last stood; airKey allows another jump only while this is below 2, and
	 * stand sets it back to 0.
	 */
	private int jumps;
	/**
	 * Combo step of the next attack, 0 to 2; attack reads it only while chainTimer still runs.
	 */
	private int chainStep;
	private int chainTimer;
	private int dashTicks;
	private int deadTicks;
	/**
	 * Ticks left without damage; takeHit swallows hits while it is positive, drawUnit0 blinks, and
	 * control counts it down.
	 */
	private int invincible;
	/**
	 * Damage of the running attack, set on entering the attack; strike deals it, and a gun skill's
	 * shot carries it.
	 */
	private int damage;
	/**
	 * Per-tick step of the flying form, set by flyMove and applied by flyStep.
	 */
	private int flyX;
	private int flyY;
	/**
	 * Weapon key pressed during an attack, -1 for none; when the attack ends runAttack switches to
	 * that weapon and chains an attack with it.
	 */
	private int pendingWeapon = -1;
	/**
	 * Fire key pressed during an attack; runAttack acts on it when the animation ends.
	 */
	private boolean pendingAttack;
	/**
	 * Whether the running attack has already hit; strike is tried again on each tick until it
	 * lands once.
	 */
	private boolean attackHit;
	/**
	 * Cell type under the hero on the previous tick; checkCells uses it so a door cell triggers
	 * when the hero steps onto it and not again while the hero stays on it.
	 */
	private short lastTile;
	/**
	 * Skill sprite whose overlay is drawn over the hero; its cursor is SaveData2.anchor.
	 */
	private ItemRecord anchorSprite;
	/**
	 * Filled by mapRenderer.decodeCell in checkCells and read by leaveByDoor for the target region
	 * and hitX.
	 */
	private ActorState door = new ActorState();
	/**
	 * Scratch rectangles shared by hitsObstacle and boxAt, so a query allocates nothing; a query
	 * must not start another query while it runs.
	 */
	private Rect unitBox = new Rect();
	private Rect otherBox = new Rect();
	private Rect overlap = new Rect();

	// ---------------------------------------------------------------- game start and end

	/** Fresh sprite records and no hero; enterGame runs it before spawnHero. */
	public void resetActors(){
		// Three weapon sprites and thirty skill sprites, matching skill ids 0 to 29.
		weaponSprites = new ItemRecord[3];
		for(int i = 0; i < 3; i++){
			weaponSprites[i] = new ItemRecord();
		}
		skillSprites = new ItemRecord[30];
		for(int i = 0; i < 30; i++){
			skillSprites[i] = new ItemRecord();
		}
		currentActor = null;
		anchorSprite = null;
		clearInput();
		jumps = 0;
		chainTimer = 0;
		invincible = 0;
		lastTile = 0;
	}
	/** leaveGame: the sprites are unloaded by then; drop the hero and the tables. */
	public void finishActors(){
		currentActor = null;
		anchorSprite = null;
		passives = null;
		bonusTables = null;
		skillDamage = null;
		skillCooldown = null;
	}
	/** Builds the hero's skill rows from the skill levels (skillLevels) and the passive tables. */
	public void loadSkillTable(FrameContext hero){
		SaveData2 d = (SaveData2) hero.data;
		skillDamage = new int[30];
		skillCooldown = new int[30];
		for(int i = 0; i < 30; i++){
			// A skill not learned yet (level 0) is computed as level 1, so every row holds a
			// value; attack still refuses skills at level 0.
			int level = d.skillLevels[i] > 0 ? d.skillLevels[i] : 1;
			skillDamage[i] = skillDamageBase[i] * level;
			// The multiplication comes before the division: base 50 at level 3 gives 50 - 2 * 50 /
			// 10 = 40, and base 20 at level 10 gives 20 - 18 = 2.
			skillCooldown[i] = skillCooldownBase[i] - (level - 1) * skillCooldownBase[i] / 10;
		}
		bonusTables = new BonusTable[3];
		for(int w = 0; w < 3; w++){
			bonusTables[w] = new BonusTable();
			// Double-damage chance is 5 percent plus the weapon's level, so level 4 gives 9.
			bonusTables[w].chance = 5 + d.weaponProgress[w].level;
		}
		passives = new ValueList[5];
		for(int i = 0; i < 5; i++){
			passives[i] = new ValueList();
			passives[i].count = maxPassiveLevel;
			passives[i].values = new int[maxPassiveLevel];
			for(int level = 0; level < maxPassiveLevel; level++){
				// An entry is passiveStep times the level: passive 2 at level 3 gives 15, and
				// level 0 gives 0 for every passive.
				passives[i].values[level] = passiveStep[i] * level;
			}
		}
	}
	/**
	 * Drops the same tables as finishActors but keeps the hero; the argument is not read.
	 */
	public void unloadSkillTable(FrameContext hero){
		skillDamage = null;
		skillCooldown = null;
		passives = null;
		bonusTables = null;
	}
	/** Ends every buff and cooldown of the hero and the skill overlay. */
	public void clearEffects(FrameContext hero){
		SaveData2 d = (SaveData2) hero.data;
		// Clears all thirty buff entries and cooldowns, so buffs and cooldowns must hold at least
		// thirty entries.
		for(int i = 0; i < 30; i++){
			d.buffs[i].active = false;
			d.cooldowns[i] = 0;
		}
		// Group -1 means no overlay; control and drawUnit0 both test it.
		d.anchor.group = -1;
		hero.isHurt = false;
		invincible = 0;
	}
	/** A fresh hero starts with weapon `weapon`. */
	public void initWeapon(int weapon){
		// Needs currentActor to be set; stepC is zeroed before the weapon is chosen.
		SaveData2 d = (SaveData2) currentActor.data;
		d.anchor.group = -1;
		d.stepC = 0;
		setWeapon(weapon);
	}
	/** Makes `weapon` the current weapon: the hero sprite index and the HUD's skill row. */
	public void setWeapon(int weapon){
		SaveData2 d = (SaveData2) currentActor.data;
		d.weapon = (byte) weapon;
		d.hudWeapon = (short) weapon;
		// Switching weapons restarts the combo at step 0; the sprite itself is changed only by
		// selectWeapon.
		chainStep = 0;
	}
	/** Switches to weapon w: its data, and its sprite onto unit 0. */
	public void selectWeapon(int w){
		setWeapon(w);
		// Copies the weapon's sprite over the sprite slot of unit type 0, so the hero draws with
		// it from now on.
		spriteLoader.copySprite(weaponSprites[w], battleField.units.sprites[0]);
		// Sets the current group again so the cursor fits the newly copied sprite.
		battleField.setAnimation(currentActor, currentActor.cursor.group);
	}

	// ---------------------------------------------------------------- skill and hero data

	public boolean hasBuff(FrameContext actor, int buff){
		// buff indexes SaveData2.buffs, whose thirty entries clearEffects resets.
		return ((SaveData2) actor.data).buffs[buff].active;
	}
	/** A passive counts once its item was bought (options.bonusFlags). */
	public boolean hasPassive(int passive){
		// Indexed by passive number 0 to 4, the same order as passives.
		return textDrawer.options.bonusFlags[passive];
	}
	public int getSkillDamage(int skill){
		return skillDamage[skill];
	}
	public int getSkillCooldown(int skill){
		return skillCooldown[skill];
	}
	/**
	 * Percent: 5 at level 0 plus 5 for each level, so level 3 gives 20.
	 */
	public int getSkillChance(int skill){
		return 5 + 5 * level(skill);
	}
	/**
	 * Ticks: 60 plus 30 for each level, so level 2 gives 120; startAttack uses it as the buff
	 * countdown.
	 */
	public int getSkillDuration(int skill){
		return 60 + 30 * level(skill);
	}
	/**
	 * Ten for each level, so level 4 gives 40.
	 */
	public int getSkillBonus(int skill){
		return 10 * level(skill);
	}
	/**
	 * Reads the hero's stored level directly, so an unlearned skill gives the level-0 values of
	 * the three getters above; needs currentActor.
	 */
	private int level(int skill){
		return ((SaveData2) currentActor.data).skillLevels[skill];
	}
	/** Experience weapon w needs for its next level. */
	public short getExpForLevel(int w){
		int level = ((SaveData2) currentActor.data).weaponProgress[w].level;
		// Level 0 needs 100 and level 3 needs 100 + 50 * 9 = 550; level 19, the highest reached,
		// needs 18150, which fits in a short.
		return (short) (100 + 50 * level * level);
	}
	/** Adds experience to weapon w; a full bar raises its level. */
	public void addWeaponExperience(int amount, int w){
		IntQuad c = ((SaveData2) currentActor.data).weaponProgress[w];
		c.exp += amount;
		c.totalExp += amount;
		// Can raise several levels at once: at level 0, gaining 300 gives 200 left at level 1,
		// then 50 left at level 2, which needs 300.
		while(c.level < maxWeaponLevel - 1 && c.exp >= getExpForLevel(w)){
			c.exp -= getExpForLevel(w);
			c.level++;
		}
		// At level 19 the loop stops, so the bar is capped at that level's requirement while
		// totalExp keeps the full sum.
		if(c.exp > getExpForLevel(w)){
			c.exp = getExpForLevel(w);
		}
	}
	/** Shows an effect of the given kind with a value over the hero (gains of health, energy). */
	public void showEffectOverHero(int kind, int value){
		FrameContext a = currentActor;
		if(a == null){
			return;
		}
		// Thirty pixels above the hero's position.
		battleScreen.spawnEffect(kind, a.pixelPos.first, a.pixelPos.second - 30, value, false);
	}

	// ---------------------------------------------------------------- input

	public void clearInput(){
		heldKey = 0;
	}
	public void handleKey(IndexHolder key){
		// The key code travels in the holder's index.
		onKeyPressed(key.index);
	}
	/**
	 * One key press: 4/6 walk (twice quickly: dash), 1/2/3 jump left/up/right (again in the air:
	 * second jump), 5 or fire attacks with the current weapon, * 0 # change to weapon 0/1/2. In an
	 * attack a fire or weapon key is kept for the next combo step.
	 */
	public void onKeyPressed(int key){
		FrameContext a = currentActor;
		if(a == null || a.data == null || ((SaveData2) a.data).paused){
			return;
		}
		// A double tap is the same key again within tapTime control ticks: 6 at tick 100 and 6
		// again at tick 105 counts (5 < 8) and dashes.
		boolean twice = key == lastKey && tick - lastKeyTick < this.tapTime;
		lastKey = key;
		lastKeyTick = tick;
		heldKey = key;
		// The branch follows the current state: flight states first, since they are numbered above
		// all others, then ground, air and attack; any other state (hurt, dying, door and so on)
		// ignores keys, though lastKey is still recorded.
		int s = a.stateSlot.current;
		if(s >= this.stateFly){
			flyKey(a, key, s);
		} else if(onGround(s)){
			groundKey(a, key, twice);
		} else if(inAir(s)){
			airKey(a, key);
		} else if(isAttack(s)){
			// During an attack, keys are only stored; runAttack acts on them once the animation
			// ends.
			if(fire(key)){
				pendingAttack = true;
			} else if(weapon(key) >= 0){
				pendingWeapon = weapon(key);
			}
		}
	}
	private void groundKey(FrameContext a, int key, boolean twice){
		if(horizontal(key) != 0){
			a.facingRight = horizontal(key) > 0;
			// A double tap in one direction dashes, otherwise the hero walks; facing is set before
			// the state changes.
			go(a, twice ? this.stateDash : this.stateWalk);
		} else if(jumpDir(key) != -2){
			// Up jumps straight (state 4), and left or right jumps sideways (state 5), both to
			// jumpHeight.
			jump(a, jumpDir(key), jumpDir(key) == 0 ? this.stateJump : this.stateJumpSide, this.jumpHeight);
		} else if(fire(key)){
			attack(a);
		} else if(weapon(key) >= 0 && weapon(key) != ((SaveData2) a.data).weapon){
			selectWeapon(weapon(key));
			go(a, this.stateWeapon);
		}
	}
	private void airKey(FrameContext a, int key){
		if(horizontal(key) != 0){
			a.facingRight = horizontal(key) > 0;
			// In the air a direction key turns the hero and sets the horizontal step at once, with
			// no state change.
			a.motion.speedX = horizontal(key) * this.airSpeed;
		} else if(jumpDir(key) != -2 && jumps < 2){
			jump(a, jumpDir(key), this.stateDoubleJump, this.doubleJumpHeight);
		} else if(fire(key) && a.stateSlot.current != this.stateAirAttack){
			go(a, this.stateAirAttack);
		} else if(weapon(key) >= 0){
			// In the air a weapon key swaps the sprite and data without entering the weapon state.
			selectWeapon(weapon(key));
		}
	}
	private void flyKey(FrameContext a, int key, int s){
		// From the shoot state (62) upward, the flying form ignores keys until it returns to
		// hover.
		if(s > this.stateFlyForward){
			return;
		}
		// Key 2 or code -1 climbs, key 8 or code -2 sinks; these tests come before the horizontal
		// ones.
		if(key == 50 || key == -1){
			go(a, this.stateFlyUp);
		} else if(key == 56 || key == -2){
			go(a, this.stateFlyDown);
		} else if(horizontal(key) != 0){
			go(a, horizontal(key) > 0 ? this.stateFlyForward : this.stateFlyBack);
		} else if(fire(key)){
			go(a, this.stateFlyShoot);
		} else if(weapon(key) >= 0){
			// Any weapon key fires the three-shot burst.
			go(a, this.stateFlyBurst);
		}
	}
	private int horizontal(int key){
		// Key 4 or code -3 gives -1, key 6 or code -4 gives 1, anything else gives 0.
		if(key == 52 || key == -3){
			return -1;
		}
		return key == 54 || key == -4 ? 1 : 0;
	}
	/** -1 left, 0 up, 1 right, -2 no jump key. */
	private int jumpDir(int key){
		// Only up also takes a second code (-1); keys 1 and 3 have none.
		if(key == 49){
			return -1;
		}
		if(key == 50 || key == -1){
			return 0;
		}
		return key == 51 ? 1 : -2;
	}
	private boolean fire(int key){
		// Key 5 or code -5.
		return key == 53 || key == -5;
	}
	private int weapon(int key){
		// Keys *, 0 and # select weapons 0, 1 and 2; any other key gives -1.
		if(key == 42){
			return 0;
		}
		if(key == 48){
			return 1;
		}
		return key == 35 ? 2 : -1;
	}
	private boolean onGround(int s){
		// States in which ground keys act; get-up (11) and script action (17) are included, so a
		// key press can cut them short.
		return s == this.stateIdle || s == this.stateWalk || s == this.stateDash || s == this.stateLand
			|| s == this.stateSlide || s == this.stateScriptAction || s == this.stateGetUp;
	}
	private boolean inAir(int s){
		// States 4 to 7 and the air attack.
		return (s >= this.stateJump && s <= this.stateFall) || s == this.stateAirAttack;
	}
	private boolean isAttack(int s){
		// Plain attacks 21 to 24 and skills 27 to 56.
		return (s >= this.stateHandPull && s <= this.stateHandPush) || (s >= this.stateSkill && s < this.stateFly);
	}

	// ---------------------------------------------------------------- physics

	/**
	 * The one physics step of every unit. Airborne (motion.airborne) units follow their Physics
	 * arc: motion.speedX is the horizontal step, computeStep the vertical one; a solid cell
	 * overhead turns the arc over, a wall stops (motion.noBounce) or bounces the unit back, and the
	 * first walkable cell below ends the fall. Grounded units step by motion.speedX and start
	 * falling off a cell that is not walkable. groundY gets the ground line for the shadow.
	 */
	public void moveActor(FrameContext g){
		LevelData2 map = mapRenderer.layout;
		if(g.motion.airborne){
			// A negative dy is upward, since it is tested against the cell overhead.
			int dy = physics.computeStep(g.motion);
			// The sideways step comes first, so the vertical tests below use the new x.
			stepAcross(g, true);
			if(dy < 0){
				// Rising into a solid cell makes arcTime positive, which flight treats as the arc
				// turning, and the unit keeps its height on this tick.
				if(solid(cellAt(g.pixelPos.first, (g.pixelPos.second + dy) / map.cellHeight))){
					g.motion.arcTime = game.absValue(g.motion.arcTime);
				} else {
					g.pixelPos.second += dy;
				}
			} else {
				// Level or downward steps go through fall, which looks for a landing row.
				fall(g, dy);
			}
		} else {
			// A grounded unit with no speed skips the wall test.
			if(g.motion.speedX != 0){
				stepAcross(g, false);
			}
			// The cell at the feet must be walkable; otherwise Physics.reset starts a fall, which
			// the next call handles in the airborne branch.
			if(!mapRenderer.isWalkable(cellAt(g.pixelPos.first, g.pixelPos.second / map.cellHeight))){
				physics.reset(g.motion);
			}
		}
		battleField.clampPosition(g);
		// After clamping, the shadow line is the row findBlockedRow gives for the unit's cell,
		// times cellHeight.
		g.groundY = (short) (mapRenderer.findBlockedRow(g.tilePos.first, g.tilePos.second) * map.cellHeight);
	}
	private void stepAcross(FrameContext g, boolean air){
		int nx = g.pixelPos.first + g.motion.speedX;
		// The target cell is taken at the current row and x + speedX; a blocking cell or a box
		// there cancels the step.
		if(blocks(cellAt(nx, g.pixelPos.second / mapRenderer.layout.cellHeight)) || hitsObstacle(g, nx, g.pixelPos.second, null)){
			// In the air a wall bounces the arc back, or with noBounce only drops the horizontal
			// speed; on the ground the step is skipped and speedX is kept.
			if(air && !g.motion.noBounce){
				physics.bounce(g.motion, 1);
			} else if(air){
				g.motion.speedX = 0;
			}
			return;
		}
		g.pixelPos.first = nx;
	}
	private void fall(FrameContext g, int dy){
		int fh = mapRenderer.layout.cellHeight;
		int y = g.pixelPos.second;
		// rows whose top lies from y (a unit still on its cell lands at once) to y + dy
		for(int row = y <= 0 ? 0 : (y + fh - 1) / fh; row * fh <= y + dy; row++){
			// Rows tested, for cellHeight 16, y 20 and dy 14: the start is (20 + 15) / 16 = row 2,
			// whose top 32 is within 34, and row 3 (top 48) is not reached; y 32 starts at row 2
			// itself.
			short tile = cellAt(g.pixelPos.first, row);
			if(mapRenderer.isWalkable(tile) || solid(tile)){
				// Feet go to the top of a walkable row, or one row higher for a solid one: a solid
				// row 3 with cellHeight 16 gives y 32.
				g.pixelPos.second = (solid(tile) ? row - 1 : row) * fh;
				// A noBounce fall (Physics.reset, or a hero jump) stops; anything else bounces lower.
				if(g.motion.noBounce){
					g.motion.airborne = false;
					g.motion.noBounce = false;
					g.motion.arcTime = 0;
				} else {
					// The floor bounce leaves airborne set, so the unit carries on along the
					// bounced arc.
					physics.bounce(g.motion, 0);
				}
				return;
			}
		}
		// No landing row within reach, so the whole step is taken.
		g.pixelPos.second = y + dy;
	}
	private short cellAt(int x, int row){
		// x in pixels, row as a cell index.
		return mapLoader.getTileType(mapRenderer.layout, x / mapRenderer.layout.cellWidth, row);
	}
	/** 2..9999 stop a sideways step (3 and 4 too). */
	private boolean blocks(int tile){
		// Tiles 0 and 1, and codes from 10000 (the door and exit cells of checkCells), never
		// block.
		return tile > 1 && tile < 10000;
	}
	/** 2 and 5..9999 are solid from every side. */
	private boolean solid(int tile){
		return blocks(tile) && !mapRenderer.isWalkable(tile);
	}
	/** Whether the unit, moved to x, y, overlaps a box (kind 3 unit but a pickup, 70); hit gets that unit. */
	public boolean hitsObstacle(FrameContext g, int x, int y, ContextRef hit){
		ListNode list = battleField.units.list;
		// With no unit list, or no box for the mover's current frame, nothing blocks.
		if(list == null || !boxAt(g, x, y, unitBox)){
			return false;
		}
		for(int i = 0; i < list.count; i++){
			FrameContext other = (FrameContext) list.valueAt(i);
			// Only live kind-3 units other than the mover and type 70 count; the first overlap in
			// list order is reported.
			if(other != g && other.isAlive && battleField.getKind(other) == 3 && other.typeId != 70
					&& boxAt(other, other.pixelPos.first, other.pixelPos.second, otherBox) && game.intersect(overlap, unitBox, otherBox)){
				if(hit != null){
					hit.context = other;
				}
				return true;
			}
		}
		return false;
	}
	private boolean boxAt(FrameContext g, int x, int y, Rect out){
		ItemRecord sprite = battleField.units.sprites[g.typeId];
		// A sprite that is not loaded, or a cursor with no animation, has no box, so such a unit
		// is never found overlapping.
		if(!sprite.loaded || spriteLoader.getAnimationAtCursor(sprite, g.cursor) == null){
			return false;
		}
		// The mirror flag is the sprite's own when facing right and the inverse when facing left.
		Rect r = spriteLoader.getCursorBox(sprite, g.cursor, g.facingRight ? sprite.mirrored : !sprite.mirrored);
		// The frame box is offset by the position being tested, not by the unit's own position.
		game.setRect(out, r.x + x, r.y + y, r.width, r.height);
		return true;
	}
	/**
	 * Whether the unit can walk from x0 to x1 on row y1: no cell in between stops a sideways step
	 * and no box stands at the end. y gets the row's y.
	 */
	public boolean canWalk(FrameContext g, int x0, int y0, int x1, int y1, IndexHolder y){
		y.index = y1;
		int row = y1 / mapRenderer.layout.cellHeight;
		int step = x1 > x0 ? 1 : -1;
		// Tests each column after x0's up to and including x1's, and none when they are equal:
		// with cellWidth 16, x0 10 and x1 40, columns 1 and 2 are tested.
		for(int col = x0 / mapRenderer.layout.cellWidth; col != x1 / mapRenderer.layout.cellWidth; ){
			col += step;
			if(blocks(mapLoader.getTileType(mapRenderer.layout, col, row))){
				return false;
			}
		}
		return !hitsObstacle(g, x1, y1, null);
	}
	/** Whether a pushed unit would run into a wall or a box at x, y. */
	public boolean isBlocked(FrameContext g, int x, int y){
		// Unlike canWalk, only the target pixel's cell is tested.
		return blocks(mapLoader.getTileTypeAtPixel(mapRenderer.layout, x, y)) || hitsObstacle(g, x, y, null);
	}
	/** Whether a box (kind 3 unit but a pickup) stands on the cell. */
	public boolean isOccupied(int col, int row){
		ListNode list = battleField.units.list;
		if(list == null){
			return false;
		}
		for(int i = 0; i < list.count; i++){
			FrameContext other = (FrameContext) list.valueAt(i);
			// Matched by tilePos, so only the cell the box's position falls in counts, not every
			// cell it covers.
			if(other.isAlive && battleField.getKind(other) == 3 && other.typeId != 70 && other.tilePos.first == col && other.tilePos.second == row){
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- hero helpers

	private SaveData2 data(FrameContext a){
		return (SaveData2) a.data;
	}
	private void go(FrameContext a, int s){
		effectDispatcher.changeState(a.category, a.stateSlot, s);
	}
	private int groupOf(int s){
		if(s >= this.stateFly){
			return s - this.stateFly;
		}
		// Examples: state 49 (skill 22) plays group 29, and state 60 plays group 3.
		return s >= this.stateSkill ? this.stateSkill + (s - this.stateSkill) % 10 : s;
	}
	private void anim(FrameContext a, int s){
		battleField.setAnimation(a, groupOf(s));
	}
	private boolean playOnce(FrameContext a){
		// Advances one frame; callers treat true as the end of a one-shot animation.
		return spriteLoader.advanceCursorOnce(battleField.units.sprites[a.typeId], a.cursor);
	}
	private void loop(FrameContext a){
		spriteLoader.advanceCursor(battleField.units.sprites[a.typeId], a.cursor);
	}
	private void jump(FrameContext a, int dir, int s, int height){
		if(dir != 0){
			a.facingRight = dir > 0;
		}
		// The horizontal speed is -3, 0 or 3.
		physics.launch(a.motion, dir * this.jumpSpeed, height, this.jumpStep);
		// a hero jump lands without bouncing
		a.motion.noBounce = true;
		// Counts toward the limit of two in airKey.
		jumps++;
		go(a, s);
	}
	/** Enter of a standing state: animation, no step. */
	private void stand(FrameContext a, int s){
		anim(a, s);
		a.motion.speedX = 0;
		// Resets the jump count, which allows both jumps again.
		jumps = 0;
	}
	/** Update of a standing state: physics, and the fall when the ground is gone. */
	private boolean keepStanding(FrameContext a){
		// Returns false once it has switched to fall, so callers must stop their own update.
		moveActor(a);
		if(a.motion.airborne){
			go(a, this.stateFall);
			return false;
		}
		return true;
	}
	/** Update of an airborne state: physics, the landing, and the fall once the arc turns. */
	private void flight(FrameContext a, boolean turn){
		// turn is false only for the fall state, which has no turn to wait for.
		moveActor(a);
		loop(a);
		// Landing is tested before the turn.
		if(!a.motion.airborne){
			go(a, this.stateLand);
		} else if(turn && a.motion.arcTime > 0){
			go(a, this.stateFall);
		}
	}
	/** Next combo step: the equipped skill of the current weapon if ready, else the plain attack. */
	private void attack(FrameContext a){
		SaveData2 d = data(a);
		// The combo continues only while chainTimer runs; after it expires, attacks start again at
		// step 0.
		int step = chainTimer > 0 ? chainStep : 0;
		int skill = d.equippedSkills[d.weapon][step];
		// Steps go 0, 1, 2 and back to 0 while each attack follows within chainTime (12) ticks of
		// the previous one's end.
		chainStep = (step + 1) % 3;
		chainTimer = 0;
		pendingAttack = false;
		// A skill needs an equipped id, built tables, a learned level, no cooldown and enough
		// energy (skill 19 needs 30); if any check fails, this step plays the weapon's plain
		// attack instead.
		if(skill >= 0 && skillDamage != null && d.skillLevels[skill] > 0 && d.cooldowns[skill] == 0 && d.energy >= skillCost[skill]){
			// Energy and cooldown are paid before the state change.
			d.energy -= skillCost[skill];
			d.cooldowns[skill] = (short) getSkillCooldown(skill);
			go(a, this.stateSkill + skill);
		} else {
			go(a, plainAttack[d.weapon][step]);
		}
	}
	/** Enter of an attack state; skills also start their overlay, buff and shots. */
	private void startAttack(FrameContext a, int s){
		SaveData2 d = data(a);
		anim(a, s);
		a.motion.speedX = 0;
		attackHit = false;
		// Ten plus five for each weapon level: level 2 gives 20, and skill 3 learned at level 2
		// adds 18 * 2 = 36, for 56.
		damage = 10 + 5 * d.weaponProgress[d.weapon].level;
		if(s >= this.stateSkill && s < this.stateFly){
			int skill = s - this.stateSkill;
			damage += getSkillDamage(skill);
			// Restarts the overlay cursor at group 0; control ends the overlay when its animation
			// finishes.
			anchorSprite = skillSprites[skill];
			spriteLoader.resetCursor(d.anchor);
			d.anchor.group = 0;
			// A skill with a buff switches it on for getSkillDuration ticks, which control counts
			// down.
			if(skillBuff[skill] >= 0){
				d.buffs[skillBuff[skill]].active = true;
				d.buffs[skillBuff[skill]].countdown = (short) getSkillDuration(skill);
			}
			// Ids 10 to 19 are gun skills, and each fires a shot carrying this damage.
			if(skill / 10 == 1){
				shoot(a, skill);
			}
		}
	}
	/** Update of an attack state: one hit per attack, then the next combo step or idle. */
	private void runAttack(FrameContext a){
		if(!keepStanding(a)){
			return;
		}
		// strike runs on each tick until one hit lands, so an attack hits at most once.
		if(!attackHit){
			attackHit = strike(a);
		}
		// When the animation ends, the combo window opens; a stored weapon key switches weapon and
		// forces the next attack with it.
		if(playOnce(a)){
			chainTimer = this.chainTime;
			if(pendingWeapon >= 0){
				selectWeapon(pendingWeapon);
				pendingWeapon = -1;
				pendingAttack = true;
			}
			if(pendingAttack){
				attack(a);
			} else {
				go(a, this.stateIdle);
			}
		}
	}
	/**
	 * Hits with the current frame: blade and gun hit every enemy in reach, the hand the first
	 * one in front, and a box it reaches is pushed away (pulled in states 21 and 52).
	 */
	private boolean strike(FrameContext a){
		int s = a.stateSlot.current;
		// Blade and gun hit through tryAreaAttack, with no box handling.
		if(data(a).weapon != 2){
			return battleField.tryAreaAttack(a, 0, damage);
		}
		// The hand needs a melee hit that also set targetUnit.
		if(!battleField.tryMeleeAttack(a, 0, damage) || a.targetUnit == null){
			return false;
		}
		// Kind-3 targets are pushed by action 7; rightward is flipped for the pull state 21 and
		// skill 25 (state 52), so the box moves toward the hero.
		if(battleField.getKind(a.targetUnit) == 3){
			OverlayRecord push = new OverlayRecord();
			push.rightward = (s == this.stateHandPull || s == this.stateSkill + 25) ? !a.facingRight : a.facingRight;
			push.distance = (byte) this.handShove;
			effectHelper.resolveAction(a, a.targetUnit, 7, push);
		} else if(s >= this.stateSkill && skillStatus[s - this.stateSkill] >= 0){
			effectController.startEffect(a.targetUnit.self, skillStatus[s - this.stateSkill]);
		}
		return true;
	}
	/** A gun skill fires a shot (unit 26) drawn with the skill's sprite. */
	private void shoot(FrameContext a, int skill){
		// Without a loaded skill sprite no shot is spawned.
		if(!skillSprites[skill].loaded){
			return;
		}
		// Unit 26 has one sprite slot, so every live shot draws with the skill sprite copied last.
		spriteLoader.copySprite(skillSprites[skill], battleField.units.sprites[26]);
		FrameContext shot = battleField.spawnEntity(26, a.tilePos.first, a.tilePos.second);
		shot.pixelPos.first = a.pixelPos.first;
		shot.pixelPos.second = a.pixelPos.second;
		shot.facingRight = a.facingRight;
		// After the side, reserve holds the damage the flying shot deals and capacity holds the
		// skill id.
		shot.side = a.side;
		((AmmoRecord) shot.data).reserve = damage;
		((AmmoRecord) shot.data).capacity = skill;
	}
	/** The flying form's shot is unit 49, loaded for stages 32 and 33. */
	private void shootFlying(FrameContext a, int dy){
		FrameContext shot = battleField.spawnEntity(49, a.tilePos.first, a.tilePos.second);
		shot.pixelPos.first = a.pixelPos.first;
		shot.pixelPos.second = a.pixelPos.second + dy;
		// Flying shots head right whatever the hero's facing.
		shot.facingRight = true;
		battleField.clampPosition(shot);
	}
	/** Damage (0) and status damage (14); launches the hero on a knock-up hit. */
	private boolean takeHit(FrameContext a, Transition msg){
		int s = a.stateSlot.current;
		// Hits during invincibility, death, exit, door or the flying form's dying and later states
		// count as handled, with no damage.
		if(invincible > 0 || s == this.stateDying || s == this.stateDead || s == this.stateExit || s == this.stateDoor
				|| s >= this.stateFlyDying){
			return true;
		}
		Monster hit = (Monster) msg.effect;
		// A message with no Monster payload is also treated as handled.
		if(hit == null){
			return true;
		}
		a.hp -= hit.damage;
		boolean flying = s >= this.stateFly;
		if(a.hp <= 0){
			a.hp = 0;
			go(a, flying ? this.stateFlyDying : this.stateDying);
		} else if(flying){
			go(a, this.stateFlyHurt);
		} else if(msg.code == 14){
			if(onGround(s)){
				go(a, this.stateStagger);
			}
		} else if(hit.knockStep > 0 && (hit.kind == 12 || a.motion.airborne)){
			physics.launch(a.motion, hit.knockSpeed, hit.knockHeight, hit.knockStep);
			a.motion.noBounce = true;
			go(a, this.stateKnockdown);
		} else {
			go(a, this.stateHurt);
		}
		return true;
	}
	/** After death: a life left revives (notice stage 5), none ends in the game-over stage 1. */
	private void afterDeath(FrameContext a, int revive){
		// The dead states set deadTicks to deadTime on entry, so the decision comes on the
		// thirtieth tick.
		deadTicks--;
		if(deadTicks != 0){
			return;
		}
		if(textDrawer.options.lives > 0){
			// A life is spent and health refilled before the revive state starts.
			textDrawer.options.lives--;
			a.hp = a.maxHp;
			battleScreen.state.screenMode = 5;
			go(a, revive);
		} else {
			battleScreen.beginGameOver(a);
			battleScreen.state.screenMode = 1;
		}
	}
	/** Stepping onto a door cell leads to its region; the exit ends the stage once the game is frozen (no enemy left). */
	private void checkCells(FrameContext a){
		short tile = mapLoader.getTileType(mapRenderer.layout, a.tilePos.first, a.tilePos.second);
		// Cell types 10001 to 19999 are door cells; remembering whether the last cell was one
		// keeps a door from firing again while the hero stays on it.
		boolean wasTrigger = lastTile > 10000 && lastTile < 20000;
		// Updated before the state test, so a door crossed in the air is still recorded.
		lastTile = tile;
		int s = a.stateSlot.current;
		// Cells trigger only on the ground in a ground state, or in the flying moves 57 to 61.
		if(a.motion.airborne || (!onGround(s) && (s < this.stateFly || s > this.stateFlyForward))){
			return;
		}
		// Cell 20000 is the exit, and it works only while game.frozen is set.
		if(tile == 20000 && game.frozen){
			go(a, s >= this.stateFly ? this.stateFlyWin : this.stateExit);
		} else if(!wasTrigger && mapRenderer.decodeCell(tile, door) && door.targetRegion != mapRenderer.layout.areaId % 100){
			go(a, s >= this.stateFly ? this.stateFlyDoor : this.stateDoor);
		}
	}
	private void leaveByDoor(FrameContext a){
		// Waits for the door animation to end, then enters the region at door.hitX.
		if(playOnce(a)){
			battleScreen.enterMap(door.targetRegion, door.hitX);
		}
	}
	private void leaveByExit(FrameContext a){
		// Tests screenMode 0 so the result panel (mode 2) starts only once, with its end time from
		// cache.getLastTime().
		if(playOnce(a) && battleScreen.state.screenMode == 0){
			battleScreen.state.screenMode = 2;
			battleScreen.state.endTime = cache.getLastTime();
		}
	}
	/** Messages every state shares, offered to the background state last. */
	private boolean commonMessage(FrameContext a, Transition msg){
		// Codes 0, 8 and 14 all go to takeHit.
		switch(msg.code){
		case 0:
		case 8:
		case 14:
			return takeHit(a, msg);
		case 3:
			// script: walk to the column
			a.targetColumn = (short) ((IndexHolder) msg.effect).index;
			a.facingRight = a.targetColumn > a.tilePos.first;
			go(a, this.stateScriptWalk);
			return true;
		case 4:
			go(a, this.stateIdle);
			return true;
		case 5: {
			ModeSettings push = (ModeSettings) msg.effect;
			// Code 5 moves the hero by step only if canMoveBy allows it; speedX is set for one
			// physics step and cleared again, so the push leaves no drift.
			if(battleField.canMoveBy(a, push.direction, push.step)){
				a.motion.speedX = push.step;
				moveActor(a);
				a.motion.speedX = 0;
				return true;
			}
			return false;
		}
		case 12:
			// script: play an action of the hero sprite
			go(a, this.stateScriptAction);
			// State 17 sets no animation on entry, so the group given here stays.
			battleField.setAnimation(a, ((IndexHolder) msg.effect).index);
			return true;
		}
		return false;
	}
	/** Key release (9) ends walking, dashing and flying moves. */
	private boolean release(FrameContext a, Transition msg, int s){
		// Code 9 is the key release; the move returns to s: idle after walking, slide after
		// dashing, hover after flying.
		if(msg.code != 9){
			return false;
		}
		go(a, s);
		return true;
	}
	private void flyStep(FrameContext a){
		// Flight ignores cells and boxes; only clampPosition limits it.
		a.pixelPos.first += flyX;
		a.pixelPos.second += flyY;
		battleField.clampPosition(a);
	}
	private void flyMove(FrameContext a, int s, int dx, int dy){
		anim(a, s);
		// Each flying state sets its fixed step on entry; 0, 0 holds position.
		flyX = dx;
		flyY = dy;
	}
	private void flyOnce(FrameContext a, int next){
		flyStep(a);
		// The step still applies while the one-shot animation plays.
		if(playOnce(a)){
			go(a, next);
		}
	}

	// ---------------------------------------------------------------- unit 0: the hero

	public void initUnit0(FrameContext actor){
		// Category 11 selects the hero's handlers; idle is the first active state, and control is
		// queued beneath it.
		actor.category = 11;
		actor.data = new SaveData2();
		effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateIdle);
		effectDispatcher.setQueued(actor.stateSlot, this.stateControl);
	}
	public void destroyUnit0(FrameContext actor){
	}
	/** Blinks while invincible; the running skill's overlay is drawn over the hero. */
	public void drawUnit0(FrameContext actor){
		// Bit 2 of the countdown hides the hero on two ticks out of every four.
		if(invincible > 0 && (invincible & 2) != 0){
			return;
		}
		battleField.drawEntity(actor);
		SaveData2 d = data(actor);
		// The overlay needs a loaded skill sprite and a group within its range.
		if(anchorSprite != null && anchorSprite.loaded && d.anchor.group >= 0 && d.anchor.group < anchorSprite.groupCount){
			// World to screen: subtract the scrolled-in first column and the scroll offset, then
			// add the view origin; y also adds the unit's depth.
			int x = actor.pixelPos.first - mapRenderer.layout.firstColumn * mapRenderer.layout.cellWidth - mapRenderer.layout.scrollOffsetX + mapRenderer.layout.originX;
			int y = actor.pixelPos.second - mapRenderer.layout.firstRow * mapRenderer.layout.cellHeight - mapRenderer.layout.scrollOffsetY + mapRenderer.layout.originY + actor.depth;
			// The mirror flag is the inverse of facing.
			spriteLoader.drawCursorFrame(anchorSprite, d.anchor, x, y, !actor.facingRight);
		}
	}
	public void updateUnit0(FrameContext actor){
		effectDispatcher.updateState(actor.category, actor.stateSlot);
	}

	// ---------------------------------------------------------------- unit 26: the hero's shot

	public void initUnit26(FrameContext actor){
		actor.category = 15;
		actor.data = new AmmoRecord();
		effectDispatcher.changeState(actor.category, actor.stateSlot, this.shotLaunch);
		// A shot queues -1, where the hero queues its background state 0.
		effectDispatcher.setQueued(actor.stateSlot, -1);
	}
	public void destroyUnit26(FrameContext actor){
		actor.data = null;
	}
	public void drawUnit26(FrameContext actor){
		battleField.drawEntity(actor);
	}
	public void updateUnit26(FrameContext actor){
		effectDispatcher.updateState(actor.category, actor.stateSlot);
	}
	public void enterCategory15Index0(FrameContext actor){
		battleField.setAnimation(actor, this.shotLaunch);
	}
	public void updateCategory15Index0(FrameContext actor){
		// The launch animation plays once, then the shot flies.
		if(playOnce(actor)){
			effectDispatcher.changeState(actor.category, actor.stateSlot, this.shotFly);
		}
	}
	public void exitCategory15Index0(FrameContext actor){
	}
	public boolean handleCategory15Index0(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory15Index1(FrameContext actor){
		battleField.setAnimation(actor, this.shotFly);
		// Sets the per-tick step that the update reads back from motion.speedX.
		battleField.setSpeed(actor, this.shotSpeed);
	}
	/** Flies straight until it hits an enemy or a wall, leaves the map or runs out of range. */
	public void updateCategory15Index1(FrameContext actor){
		AmmoRecord record = (AmmoRecord) actor.data;
		loop(actor);
		// Moves without physics, so cells are tested only at tilePos after the move.
		actor.pixelPos.first += actor.motion.speedX;
		// More than shotRange ticks bursts the shot: at tick 41, about 41 * 8 = 328 pixels at
		// speed 8.
		record.ticks++;
		// The tests run in order, so tryAttack runs only while the shot is inside the map, in
		// range and in open air.
		if(battleField.clampPosition(actor) || record.ticks > this.shotRange
				|| solid(mapLoader.getTileType(mapRenderer.layout, actor.tilePos.first, actor.tilePos.second))
				|| battleField.tryAttack(actor, 0, record.reserve)){
			effectDispatcher.changeState(actor.category, actor.stateSlot, this.shotBurst);
		}
	}
	public void exitCategory15Index1(FrameContext actor){
		// Stops the shot so the burst stays in place.
		battleField.setSpeed(actor, 0);
	}
	public boolean handleCategory15Index1(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory15Index2(FrameContext actor){
		battleField.setAnimation(actor, this.shotBurst);
	}
	public void updateCategory15Index2(FrameContext actor){
		if(playOnce(actor)){
			// When the burst animation ends, the shot is marked dead.
			actor.isAlive = false;
		}
	}
	public void exitCategory15Index2(FrameContext actor){
	}
	public boolean handleCategory15Index2(FrameContext actor, Transition msg){
		return false;
	}

	// ---------------------------------------------------------------- category 11, hero states

	/** Background state, queued under every other: timers, cells under the hero, the camera. */
	private void control(FrameContext a){
		SaveData2 d = data(a);
		// Only this advances tick, so the double-tap window is counted in control ticks.
		tick++;
		if(chainTimer > 0){
			chainTimer--;
		}
		if(invincible > 0){
			invincible--;
		}
		// Cooldowns and buffs of all thirty skills count down here; a buff with countdown 90
		// switches off on its ninetieth tick.
		for(int i = 0; i < 30; i++){
			if(d.cooldowns[i] > 0){
				d.cooldowns[i]--;
			}
			if(d.buffs[i].active && --d.buffs[i].countdown <= 0){
				d.buffs[i].active = false;
			}
		}
		// The overlay ends when its sprite is gone, its group is out of range or its animation
		// finishes; the advance sits last in the test, so it runs only for a valid group.
		if(d.anchor.group >= 0 && (anchorSprite == null || !anchorSprite.loaded || d.anchor.group >= anchorSprite.groupCount
				|| spriteLoader.advanceCursorOnce(anchorSprite, d.anchor))){
			d.anchor.group = -1;
		}
		checkCells(a);
		// a pickup the hero touches flies to it and is taken
		battleField.findHealerTarget(a);
		// The camera follows only with commandType 0, an unfixed camera and outside stages 32 and
		// 33.
		if(game.commandType == 0 && !game.cameraFixed && textDrawer.options.stage != 32 && textDrawer.options.stage != 33){
			battleField.followUnit(a);
		}
	}
	public void enterCategory11Index0(FrameContext actor){
	}
	public void updateCategory11Index0(FrameContext actor){
		control(actor);
	}
	public void exitCategory11Index0(FrameContext actor){
	}
	public boolean handleCategory11Index0(FrameContext actor, Transition msg){
		return commonMessage(actor, msg);
	}
	// 1 idle
	public void enterCategory11Index1(FrameContext actor){
		// Standing clears the step and the jump count.
		stand(actor, this.stateIdle);
	}
	public void updateCategory11Index1(FrameContext actor){
		if(keepStanding(actor)){
			loop(actor);
		}
	}
	public void exitCategory11Index1(FrameContext actor){
	}
	public boolean handleCategory11Index1(FrameContext actor, Transition msg){
		return false;
	}
	// 2 walk while 4 or 6 is held
	public void enterCategory11Index2(FrameContext actor){
		anim(actor, this.stateWalk);
		// Walk speed comes from setSpeed; the exit clears speedX so the next state starts still.
		battleField.setSpeed(actor, this.walkSpeed);
	}
	public void updateCategory11Index2(FrameContext actor){
		if(keepStanding(actor)){
			loop(actor);
		}
	}
	public void exitCategory11Index2(FrameContext actor){
		actor.motion.speedX = 0;
	}
	public boolean handleCategory11Index2(FrameContext actor, Transition msg){
		// Releasing the key returns to idle.
		return release(actor, msg, this.stateIdle);
	}
	// 3 dash (44 / 66): runs down kind-5 units in the way, then slides
	public void enterCategory11Index3(FrameContext actor){
		anim(actor, this.stateDash);
		battleField.setSpeed(actor, this.dashSpeed);
		// dashTicks counts down to the slide; releasing the key early also slides.
		dashTicks = this.dashTime;
	}
	public void updateCategory11Index3(FrameContext actor){
		if(!keepStanding(actor)){
			return;
		}
		loop(actor);
		// tryCharge with damage 10 runs on each tick of the dash.
		battleField.tryCharge(actor, 0, 10);
		dashTicks--;
		if(dashTicks <= 0){
			go(actor, this.stateSlide);
		}
	}
	public void exitCategory11Index3(FrameContext actor){
	}
	public boolean handleCategory11Index3(FrameContext actor, Transition msg){
		return release(actor, msg, this.stateSlide);
	}
	// 4 jump up (2)
	public void enterCategory11Index4(FrameContext actor){
		anim(actor, this.stateJump);
	}
	public void updateCategory11Index4(FrameContext actor){
		// Up and side jumps fall when the arc turns and land on touching ground.
		flight(actor, true);
	}
	public void exitCategory11Index4(FrameContext actor){
	}
	public boolean handleCategory11Index4(FrameContext actor, Transition msg){
		return false;
	}
	// 5 jump left or right (1 / 3)
	public void enterCategory11Index5(FrameContext actor){
		anim(actor, this.stateJumpSide);
	}
	public void updateCategory11Index5(FrameContext actor){
		flight(actor, true);
	}
	public void exitCategory11Index5(FrameContext actor){
	}
	public boolean handleCategory11Index5(FrameContext actor, Transition msg){
		return false;
	}
	// 6 second jump in the air
	public void enterCategory11Index6(FrameContext actor){
		anim(actor, this.stateDoubleJump);
	}
	public void updateCategory11Index6(FrameContext actor){
		flight(actor, true);
	}
	public void exitCategory11Index6(FrameContext actor){
	}
	public boolean handleCategory11Index6(FrameContext actor, Transition msg){
		return false;
	}
	// 7 fall
	public void enterCategory11Index7(FrameContext actor){
		anim(actor, this.stateFall);
	}
	public void updateCategory11Index7(FrameContext actor){
		// A fall has no turn to wait for and ends only on landing.
		flight(actor, false);
	}
	public void exitCategory11Index7(FrameContext actor){
	}
	public boolean handleCategory11Index7(FrameContext actor, Transition msg){
		return false;
	}
	// 8 land
	public void enterCategory11Index8(FrameContext actor){
		stand(actor, this.stateLand);
	}
	public void updateCategory11Index8(FrameContext actor){
		// keepStanding comes first, so a floor that gives way still turns into a fall.
		if(keepStanding(actor) && playOnce(actor)){
			go(actor, this.stateIdle);
		}
	}
	public void exitCategory11Index8(FrameContext actor){
	}
	public boolean handleCategory11Index8(FrameContext actor, Transition msg){
		return false;
	}
	// 9 hurt: flashes red, pushed by the knock it got
	public void enterCategory11Index9(FrameContext actor){
		anim(actor, this.stateHurt);
		// isHurt stays set until the exit.
		actor.isHurt = true;
	}
	public void updateCategory11Index9(FrameContext actor){
		moveActor(actor);
		// Hurt ends only once its animation is over and the hero is on the ground.
		if(playOnce(actor) && !actor.motion.airborne){
			go(actor, this.stateIdle);
		}
	}
	public void exitCategory11Index9(FrameContext actor){
		actor.isHurt = false;
		actor.motion.speedX = 0;
	}
	public boolean handleCategory11Index9(FrameContext actor, Transition msg){
		return false;
	}
	// 10 knocked into the air
	public void enterCategory11Index10(FrameContext actor){
		anim(actor, this.stateKnockdown);
		actor.isHurt = true;
	}
	public void updateCategory11Index10(FrameContext actor){
		moveActor(actor);
		loop(actor);
		// The knockdown lasts exactly as long as the launch arc.
		if(!actor.motion.airborne){
			go(actor, this.stateGetUp);
		}
	}
	public void exitCategory11Index10(FrameContext actor){
		actor.isHurt = false;
		actor.motion.speedX = 0;
	}
	public boolean handleCategory11Index10(FrameContext actor, Transition msg){
		return false;
	}
	// 11 get up
	public void enterCategory11Index11(FrameContext actor){
		stand(actor, this.stateGetUp);
	}
	public void updateCategory11Index11(FrameContext actor){
		if(keepStanding(actor) && playOnce(actor)){
			go(actor, this.stateIdle);
		}
	}
	public void exitCategory11Index11(FrameContext actor){
	}
	public boolean handleCategory11Index11(FrameContext actor, Transition msg){
		return false;
	}
	// 12 dying
	public void enterCategory11Index12(FrameContext actor){
		anim(actor, this.stateDying);
		actor.motion.speedX = 0;
		actor.isHurt = false;
	}
	public void updateCategory11Index12(FrameContext actor){
		moveActor(actor);
		// Dying waits for both the animation and the landing.
		if(playOnce(actor) && !actor.motion.airborne){
			go(actor, this.stateDead);
		}
	}
	public void exitCategory11Index12(FrameContext actor){
	}
	public boolean handleCategory11Index12(FrameContext actor, Transition msg){
		return false;
	}
	// 13 dead: revive notice or game over
	public void enterCategory11Index13(FrameContext actor){
		// deadTicks times the pause before afterDeath decides.
		deadTicks = this.deadTime;
	}
	public void updateCategory11Index13(FrameContext actor){
		afterDeath(actor, this.stateRevive);
	}
	public void exitCategory11Index13(FrameContext actor){
	}
	public boolean handleCategory11Index13(FrameContext actor, Transition msg){
		return false;
	}
	// 14 revive: stands up invincible for a while
	public void enterCategory11Index14(FrameContext actor){
		stand(actor, this.stateRevive);
		// reviveTime (90) ticks of invincibility, counted down by control.
		invincible = this.reviveTime;
	}
	public void updateCategory11Index14(FrameContext actor){
		if(keepStanding(actor) && playOnce(actor)){
			go(actor, this.stateIdle);
		}
	}
	public void exitCategory11Index14(FrameContext actor){
	}
	public boolean handleCategory11Index14(FrameContext actor, Transition msg){
		return false;
	}
	// 15 weapon change (* 0 #)
	public void enterCategory11Index15(FrameContext actor){
		stand(actor, this.stateWeapon);
	}
	public void updateCategory11Index15(FrameContext actor){
		// The weapon was already swapped by selectWeapon; this state only plays the change
		// animation.
		if(keepStanding(actor) && playOnce(actor)){
			go(actor, this.stateIdle);
		}
	}
	public void exitCategory11Index15(FrameContext actor){
	}
	public boolean handleCategory11Index15(FrameContext actor, Transition msg){
		return false;
	}
	// 16 script walk to column targetColumn (the script sends 4 once it is reached)
	public void enterCategory11Index16(FrameContext actor){
		anim(actor, this.stateScriptWalk);
		battleField.setSpeed(actor, this.walkSpeed);
	}
	public void updateCategory11Index16(FrameContext actor){
		// Nothing here tests for arrival; the walk ends only on a state change from outside, such
		// as message 4 in commonMessage.
		if(keepStanding(actor)){
			loop(actor);
		}
	}
	public void exitCategory11Index16(FrameContext actor){
		actor.motion.speedX = 0;
	}
	public boolean handleCategory11Index16(FrameContext actor, Transition msg){
		return false;
	}
	// 17 script action: the script sets the group and runs the animation itself
	public void enterCategory11Index17(FrameContext actor){
		// No animation is set here; commonMessage code 12 sets the group right after entering.
		actor.motion.speedX = 0;
	}
	public void updateCategory11Index17(FrameContext actor){
		// Only physics runs; the animation is not advanced here.
		keepStanding(actor);
	}
	public void exitCategory11Index17(FrameContext actor){
	}
	public boolean handleCategory11Index17(FrameContext actor, Transition msg){
		return false;
	}
	// 18 on the open exit: pose, then the result panel
	public void enterCategory11Index18(FrameContext actor){
		stand(actor, this.stateExit);
	}
	public void updateCategory11Index18(FrameContext actor){
		// Waits on the pose animation, then starts the result panel once.
		leaveByExit(actor);
	}
	public void exitCategory11Index18(FrameContext actor){
	}
	public boolean handleCategory11Index18(FrameContext actor, Transition msg){
		return false;
	}
	// 19 through a door into its region
	public void enterCategory11Index19(FrameContext actor){
		stand(actor, this.stateDoor);
	}
	public void updateCategory11Index19(FrameContext actor){
		// Waits on the door animation, then enters the target region.
		leaveByDoor(actor);
	}
	public void exitCategory11Index19(FrameContext actor){
	}
	public boolean handleCategory11Index19(FrameContext actor, Transition msg){
		return false;
	}
	// 20 attack in the air
	public void enterCategory11Index20(FrameContext actor){
		SaveData2 d = data(actor);
		anim(actor, this.stateAirAttack);
		attackHit = false;
		// Same damage formula as startAttack, without any skill part.
		damage = 10 + 5 * d.weaponProgress[d.weapon].level;
	}
	public void updateCategory11Index20(FrameContext actor){
		moveActor(actor);
		if(!attackHit){
			attackHit = strike(actor);
		}
		// Landing cuts the air attack short; otherwise it falls once the animation ends.
		if(!actor.motion.airborne){
			go(actor, this.stateLand);
		} else if(playOnce(actor)){
			go(actor, this.stateFall);
		}
	}
	public void exitCategory11Index20(FrameContext actor){
	}
	public boolean handleCategory11Index20(FrameContext actor, Transition msg){
		return false;
	}
	// 21 hand: pull (the box comes to the hero), 22 blade slash, 23 gun shot, 24 hand: push
	public void enterCategory11Index21(FrameContext actor){
		// Plain attacks share startAttack and runAttack; the state number alone selects the
		// animation and the hand's pull.
		startAttack(actor, this.stateHandPull);
	}
	public void updateCategory11Index21(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index21(FrameContext actor){
	}
	public boolean handleCategory11Index21(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index22(FrameContext actor){
		startAttack(actor, this.stateSlash);
	}
	public void updateCategory11Index22(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index22(FrameContext actor){
	}
	public boolean handleCategory11Index22(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index23(FrameContext actor){
		startAttack(actor, this.stateShot);
	}
	public void updateCategory11Index23(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index23(FrameContext actor){
	}
	public boolean handleCategory11Index23(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index24(FrameContext actor){
		startAttack(actor, this.stateHandPush);
	}
	public void updateCategory11Index24(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index24(FrameContext actor){
	}
	public boolean handleCategory11Index24(FrameContext actor, Transition msg){
		return false;
	}
	// 25 stagger from status damage
	public void enterCategory11Index25(FrameContext actor){
		stand(actor, this.stateStagger);
		// Stagger comes from status damage on the ground; isHurt is cleared on exit.
		actor.isHurt = true;
	}
	public void updateCategory11Index25(FrameContext actor){
		if(keepStanding(actor) && playOnce(actor)){
			go(actor, this.stateIdle);
		}
	}
	public void exitCategory11Index25(FrameContext actor){
		actor.isHurt = false;
	}
	public boolean handleCategory11Index25(FrameContext actor, Transition msg){
		return false;
	}
	// 26 slide out of a dash
	public void enterCategory11Index26(FrameContext actor){
		anim(actor, this.stateSlide);
		// The slide moves at walk speed until its animation ends.
		battleField.setSpeed(actor, this.walkSpeed);
	}
	public void updateCategory11Index26(FrameContext actor){
		if(keepStanding(actor) && playOnce(actor)){
			go(actor, this.stateIdle);
		}
	}
	public void exitCategory11Index26(FrameContext actor){
		actor.motion.speedX = 0;
	}
	public boolean handleCategory11Index26(FrameContext actor, Transition msg){
		return false;
	}
	// 27..56 skills 0..29: 0..9 blade, 10..19 gun (fires a shot), 20..29 hand
	public void enterCategory11Index27(FrameContext actor){
		// Each skill state passes its own number; startAttack takes the skill id as the state
		// minus 27.
		startAttack(actor, this.stateSkill + 0);
	}
	public void updateCategory11Index27(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index27(FrameContext actor){
	}
	public boolean handleCategory11Index27(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index28(FrameContext actor){
		startAttack(actor, this.stateSkill + 1);
	}
	public void updateCategory11Index28(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index28(FrameContext actor){
	}
	public boolean handleCategory11Index28(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index29(FrameContext actor){
		startAttack(actor, this.stateSkill + 2);
	}
	public void updateCategory11Index29(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index29(FrameContext actor){
	}
	public boolean handleCategory11Index29(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index30(FrameContext actor){
		startAttack(actor, this.stateSkill + 3);
	}
	public void updateCategory11Index30(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index30(FrameContext actor){
	}
	public boolean handleCategory11Index30(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index31(FrameContext actor){
		startAttack(actor, this.stateSkill + 4);
	}
	public void updateCategory11Index31(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index31(FrameContext actor){
	}
	public boolean handleCategory11Index31(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index32(FrameContext actor){
		startAttack(actor, this.stateSkill + 5);
	}
	public void updateCategory11Index32(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index32(FrameContext actor){
	}
	public boolean handleCategory11Index32(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index33(FrameContext actor){
		// Skill 6 switches on buff entry 0.
		startAttack(actor, this.stateSkill + 6);
	}
	public void updateCategory11Index33(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index33(FrameContext actor){
	}
	public boolean handleCategory11Index33(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index34(FrameContext actor){
		// Skill 7 switches on buff entry 1.
		startAttack(actor, this.stateSkill + 7);
	}
	public void updateCategory11Index34(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index34(FrameContext actor){
	}
	public boolean handleCategory11Index34(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index35(FrameContext actor){
		// Skills 8 and 9 cost no energy.
		startAttack(actor, this.stateSkill + 8);
	}
	public void updateCategory11Index35(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index35(FrameContext actor){
	}
	public boolean handleCategory11Index35(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index36(FrameContext actor){
		startAttack(actor, this.stateSkill + 9);
	}
	public void updateCategory11Index36(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index36(FrameContext actor){
	}
	public boolean handleCategory11Index36(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index37(FrameContext actor){
		// Skill 10 is the first gun skill, so entering it also spawns a shot.
		startAttack(actor, this.stateSkill + 10);
	}
	public void updateCategory11Index37(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index37(FrameContext actor){
	}
	public boolean handleCategory11Index37(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index38(FrameContext actor){
		startAttack(actor, this.stateSkill + 11);
	}
	public void updateCategory11Index38(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index38(FrameContext actor){
	}
	public boolean handleCategory11Index38(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index39(FrameContext actor){
		startAttack(actor, this.stateSkill + 12);
	}
	public void updateCategory11Index39(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index39(FrameContext actor){
	}
	public boolean handleCategory11Index39(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index40(FrameContext actor){
		startAttack(actor, this.stateSkill + 13);
	}
	public void updateCategory11Index40(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index40(FrameContext actor){
	}
	public boolean handleCategory11Index40(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index41(FrameContext actor){
		startAttack(actor, this.stateSkill + 14);
	}
	public void updateCategory11Index41(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index41(FrameContext actor){
	}
	public boolean handleCategory11Index41(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index42(FrameContext actor){
		startAttack(actor, this.stateSkill + 15);
	}
	public void updateCategory11Index42(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index42(FrameContext actor){
	}
	public boolean handleCategory11Index42(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index43(FrameContext actor){
		// Skill 16 switches on buff entry 2.
		startAttack(actor, this.stateSkill + 16);
	}
	public void updateCategory11Index43(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index43(FrameContext actor){
	}
	public boolean handleCategory11Index43(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index44(FrameContext actor){
		// Skill 17 switches on buff entry 3.
		startAttack(actor, this.stateSkill + 17);
	}
	public void updateCategory11Index44(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index44(FrameContext actor){
	}
	public boolean handleCategory11Index44(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index45(FrameContext actor){
		startAttack(actor, this.stateSkill + 18);
	}
	public void updateCategory11Index45(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index45(FrameContext actor){
	}
	public boolean handleCategory11Index45(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index46(FrameContext actor){
		startAttack(actor, this.stateSkill + 19);
	}
	public void updateCategory11Index46(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index46(FrameContext actor){
	}
	public boolean handleCategory11Index46(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index47(FrameContext actor){
		// Skill 20 is the first hand skill; hand skills push boxes through strike.
		startAttack(actor, this.stateSkill + 20);
	}
	public void updateCategory11Index47(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index47(FrameContext actor){
	}
	public boolean handleCategory11Index47(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index48(FrameContext actor){
		startAttack(actor, this.stateSkill + 21);
	}
	public void updateCategory11Index48(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index48(FrameContext actor){
	}
	public boolean handleCategory11Index48(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index49(FrameContext actor){
		// Skills 22 to 24 start an EffectController status (slots 6, 4 and 5) on a target that is
		// not a box.
		startAttack(actor, this.stateSkill + 22);
	}
	public void updateCategory11Index49(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index49(FrameContext actor){
	}
	public boolean handleCategory11Index49(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index50(FrameContext actor){
		startAttack(actor, this.stateSkill + 23);
	}
	public void updateCategory11Index50(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index50(FrameContext actor){
	}
	public boolean handleCategory11Index50(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index51(FrameContext actor){
		startAttack(actor, this.stateSkill + 24);
	}
	public void updateCategory11Index51(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index51(FrameContext actor){
	}
	public boolean handleCategory11Index51(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index52(FrameContext actor){
		// Skill 25 pulls a box, the same as state 21.
		startAttack(actor, this.stateSkill + 25);
	}
	public void updateCategory11Index52(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index52(FrameContext actor){
	}
	public boolean handleCategory11Index52(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index53(FrameContext actor){
		// Skill 26 switches on buff entry 4.
		startAttack(actor, this.stateSkill + 26);
	}
	public void updateCategory11Index53(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index53(FrameContext actor){
	}
	public boolean handleCategory11Index53(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index54(FrameContext actor){
		// Skill 27 switches on buff entry 5.
		startAttack(actor, this.stateSkill + 27);
	}
	public void updateCategory11Index54(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index54(FrameContext actor){
	}
	public boolean handleCategory11Index54(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index55(FrameContext actor){
		startAttack(actor, this.stateSkill + 28);
	}
	public void updateCategory11Index55(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index55(FrameContext actor){
	}
	public boolean handleCategory11Index55(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index56(FrameContext actor){
		startAttack(actor, this.stateSkill + 29);
	}
	public void updateCategory11Index56(FrameContext actor){
		runAttack(actor);
	}
	public void exitCategory11Index56(FrameContext actor){
	}
	public boolean handleCategory11Index56(FrameContext actor, Transition msg){
		return false;
	}
	// 57..69 the flying form of stages 32 and 33 (hero_3): the screen scrolls the hero on, the
	// keys steer, fire shoots unit 49
	public void enterCategory11Index57(FrameContext actor){
		// Hover has no step, but flyStep still runs, so clampPosition keeps the hero in bounds.
		flyMove(actor, this.stateFly, 0, 0);
	}
	public void updateCategory11Index57(FrameContext actor){
		loop(actor);
		flyStep(actor);
	}
	public void exitCategory11Index57(FrameContext actor){
	}
	public boolean handleCategory11Index57(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index58(FrameContext actor){
		// A negative step moves the hero up the screen.
		flyMove(actor, this.stateFlyUp, 0, -this.flySpeed);
	}
	public void updateCategory11Index58(FrameContext actor){
		loop(actor);
		flyStep(actor);
	}
	public void exitCategory11Index58(FrameContext actor){
	}
	public boolean handleCategory11Index58(FrameContext actor, Transition msg){
		// Releasing the key returns to hover.
		return release(actor, msg, this.stateFly);
	}
	public void enterCategory11Index59(FrameContext actor){
		flyMove(actor, this.stateFlyDown, 0, this.flySpeed);
	}
	public void updateCategory11Index59(FrameContext actor){
		loop(actor);
		flyStep(actor);
	}
	public void exitCategory11Index59(FrameContext actor){
	}
	public boolean handleCategory11Index59(FrameContext actor, Transition msg){
		return release(actor, msg, this.stateFly);
	}
	public void enterCategory11Index60(FrameContext actor){
		flyMove(actor, this.stateFlyBack, -this.flySpeed, 0);
	}
	public void updateCategory11Index60(FrameContext actor){
		loop(actor);
		flyStep(actor);
	}
	public void exitCategory11Index60(FrameContext actor){
	}
	public boolean handleCategory11Index60(FrameContext actor, Transition msg){
		return release(actor, msg, this.stateFly);
	}
	public void enterCategory11Index61(FrameContext actor){
		flyMove(actor, this.stateFlyForward, this.flySpeed, 0);
	}
	public void updateCategory11Index61(FrameContext actor){
		loop(actor);
		flyStep(actor);
	}
	public void exitCategory11Index61(FrameContext actor){
	}
	public boolean handleCategory11Index61(FrameContext actor, Transition msg){
		return release(actor, msg, this.stateFly);
	}
	// 62 shoot
	public void enterCategory11Index62(FrameContext actor){
		anim(actor, this.stateFlyShoot);
		// One shot level with the hero; the state ends when its animation does.
		shootFlying(actor, 0);
	}
	public void updateCategory11Index62(FrameContext actor){
		flyOnce(actor, this.stateFly);
	}
	public void exitCategory11Index62(FrameContext actor){
	}
	public boolean handleCategory11Index62(FrameContext actor, Transition msg){
		return false;
	}
	// 63 spread of three shots for 10 energy (* 0 #)
	public void enterCategory11Index63(FrameContext actor){
		SaveData2 d = data(actor);
		anim(actor, this.stateFlyBurst);
		// Without 10 energy the burst animation still plays, but no shots are fired.
		if(d.energy >= 10){
			d.energy -= 10;
			// Shots at -12, 0 and +12 pixels from the hero's height.
			shootFlying(actor, -12);
			shootFlying(actor, 0);
			shootFlying(actor, 12);
		}
	}
	public void updateCategory11Index63(FrameContext actor){
		flyOnce(actor, this.stateFly);
	}
	public void exitCategory11Index63(FrameContext actor){
	}
	public boolean handleCategory11Index63(FrameContext actor, Transition msg){
		return false;
	}
	// 64 hurt
	public void enterCategory11Index64(FrameContext actor){
		flyMove(actor, this.stateFlyHurt, 0, 0);
		actor.isHurt = true;
		// Thirty ticks of invincibility; takeHit sends each flying hit here until health reaches
		// 0.
		invincible = 30;
	}
	public void updateCategory11Index64(FrameContext actor){
		flyOnce(actor, this.stateFly);
	}
	public void exitCategory11Index64(FrameContext actor){
		actor.isHurt = false;
	}
	public boolean handleCategory11Index64(FrameContext actor, Transition msg){
		return false;
	}
	// 65 dying, 66 dead, 67 revive
	public void enterCategory11Index65(FrameContext actor){
		flyMove(actor, this.stateFlyDying, 0, 0);
		actor.isHurt = false;
	}
	public void updateCategory11Index65(FrameContext actor){
		// Dying plays once, then waits in state 66.
		flyOnce(actor, this.stateFlyDead);
	}
	public void exitCategory11Index65(FrameContext actor){
	}
	public boolean handleCategory11Index65(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index66(FrameContext actor){
		// Same pause as the ground dead state.
		deadTicks = this.deadTime;
	}
	public void updateCategory11Index66(FrameContext actor){
		// A revive returns to state 67, then to hover.
		afterDeath(actor, this.stateFlyRevive);
	}
	public void exitCategory11Index66(FrameContext actor){
	}
	public boolean handleCategory11Index66(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index67(FrameContext actor){
		flyMove(actor, this.stateFlyRevive, 0, 0);
		// reviveTime ticks of invincibility, as on the ground.
		invincible = this.reviveTime;
	}
	public void updateCategory11Index67(FrameContext actor){
		flyOnce(actor, this.stateFly);
	}
	public void exitCategory11Index67(FrameContext actor){
	}
	public boolean handleCategory11Index67(FrameContext actor, Transition msg){
		return false;
	}
	// 68 reached the open exit, 69 a door
	public void enterCategory11Index68(FrameContext actor){
		flyMove(actor, this.stateFlyWin, 0, 0);
	}
	public void updateCategory11Index68(FrameContext actor){
		// Shares the exit handling of state 18.
		leaveByExit(actor);
	}
	public void exitCategory11Index68(FrameContext actor){
	}
	public boolean handleCategory11Index68(FrameContext actor, Transition msg){
		return false;
	}
	public void enterCategory11Index69(FrameContext actor){
		flyMove(actor, this.stateFlyDoor, 0, 0);
	}
	public void updateCategory11Index69(FrameContext actor){
		// Shares the door handling of state 19.
		leaveByDoor(actor);
	}
	public void exitCategory11Index69(FrameContext actor){
	}
	public boolean handleCategory11Index69(FrameContext actor, Transition msg){
		return false;
	}
}
