/*
 * Runs several kinds of shot and flying unit as small state machines driven by the effect
 * dispatcher. The dispatcher calls each unit's init, update, draw and destroy methods, and for
 * each state the matching enter, update, exit and handle methods; a handle method returns true
 * when it acted on the transition. The helpers switch states through play, so a state's update can
 * move the unit on. They share the unit's g.data record: a frame counter for flyers and casters, a
 * hit area for shells and the bomb. They also share the subsystem references that init fetches, so
 * init must run before any unit is updated.
 */
package velmevio;

/**
 * Behaviour handlers for the shots and flying units 49, 50, 51, 54 to 59, 62 to 67 and 75, one
 * category each. Each init stores its category before changeState, because the dispatcher is keyed
 * by g.category. Four kinds share the helpers below:
 * - bolts 50, 57, 59, 66 and 75 (one state) fly by their speed, hit the first unit in their way
 *   and vanish; out of view or against a wall they vanish too;
 * - shells 56, 58 and 67 fly like bolts, then burst (state 1) over the area around them;
 *   bomb 54 falls to its ground line, then bursts. Their g.data is the LocationRecord that
 *   triggerAreaEffect reads;
 * - flyers 51, 55, 63, 64 and 65 (the kind 5 units tryCharge knows) home in on the hero, hurt
 *   it on contact and die (state 1);
 * - casters 49 and 62 hover at a distance, cast bolts 50 and 57 (state 1), stagger (2), die (3).
 * A shot spawned by a unit takes its spawner's side, facing and position. Hero-side
 * units hit through tryAreaAttack and triggerAreaEffect (with the hero's skill bonuses), the
 * others through tryAttack. Every state plays the animation group of its own index.
 */
public class SpellEffects {
	private GameCanvas game;
	private EffectDispatcher effectDispatcher;
	private BattleField battleField;
	private SpriteLoader spriteLoader;
	private ActionHandler actionHandler;
	private BattleScreen battleScreen;
	/**
	 * The canvas singleton must already exist when this object is built; the other subsystems are
	 * read later in init, so they may be created after it.
	 */
	public SpellEffects(){
		this.game = GameCanvas.instance;
	}
	/**
	 * Until this runs, every helper below would use null subsystem fields.
	 */
	public void init(){
		this.effectDispatcher = this.game.effectDispatcher;
		this.battleField = this.game.battleField;
		this.spriteLoader = this.game.spriteLoader;
		this.actionHandler = this.game.actionHandler;
		this.battleScreen = this.game.battleScreen;
	}
	/**
	 * Every unit starts in state 0. Index 1 is the burst for shells and the bomb but the cast for
	 * casters, which is why two names share the value 1.
	 */
	private final int stateFly = 0;
	private final int stateBurst = 1;
	private final int stateCast = 1;
	private final int stateStagger = 2;
	/**
	 * Damage passed to the hit calls: a bolt's or shell's contact hit, the burst area, and a
	 * flyer's touch.
	 */
	private final int boltPower = 10;
	private final int shellPower = 15;
	private final int blastPower = 20;
	private final int contactPower = 8;
	// flyers keep this many pixels from the hero, casters more
	private final int flyerReach = 0;
	/**
	 * A caster stops closing in once the horizontal gap is within this many pixels; a flyer's
	 * reach of 0 means it keeps stepping unless it is exactly level with the hero.
	 */
	private final int casterReach = 80;

	/**
	 * Sprite data is indexed by the unit's type, so all units of one type share one record.
	 */
	private ItemRecord sprite(FrameContext g){
		return battleField.units.sprites[g.typeId];
	}
	private boolean animate(FrameContext g){
		return spriteLoader.advanceCursor(sprite(g), g.cursor);
	}
	/**
	 * Returns true once the current group has played through; burst, cast, die and the stagger
	 * states use that as the signal to end their state.
	 */
	private boolean animateOnce(FrameContext g){
		return spriteLoader.advanceCursorOnce(sprite(g), g.cursor);
	}
	/**
	 * The dispatcher is keyed by the category that the unit's init stored, so play must not be
	 * called before init has set it.
	 */
	private void play(FrameContext g, int state){
		effectDispatcher.changeState(g.category, g.stateSlot, state);
	}
	// starts the state's animation with the unit standing still
	private void stand(FrameContext g, int state){
		battleField.setAnimation(g, state);
		battleField.setSpeed(g, 0);
	}
	private boolean heroSide(FrameContext g){
		// The current actor is taken as the hero, so a unit counts as hero-side when it shares
		// that actor's side; shots inherit their side from the caster in cast.
		return g.side == actionHandler.currentActor.side;
	}
	// hits the first enemy the unit's frame touches (every one for the hero's side)
	private boolean strike(FrameContext g, int code, int power){
		// The code is passed through unchanged; bolts and shells always strike with code 0.
		if(heroSide(g)){
			return battleField.tryAreaAttack(g, code, power);
		}
		return battleField.tryAttack(g, code, power);
	}
	// one step by the type's speed in the facing direction; false when blocked or out of view
	private boolean fly(FrameContext g){
		// Remembers x so that a step which left it unchanged counts as blocked; when the speed
		// comes out as 0, no step ever counts as moving, so a bolt of that kind is removed on its
		// first update.
		int x = g.pixelPos.first;
		// Re-applies the type's speed on every step, so the motion is in place even after stand
		// has zeroed it in another state.
		battleField.setSpeed(g, battleField.getSpeed(g));
		actionHandler.moveActor(g);
		// Any change of x counts as movement, so the test works for both facings; the view check
		// is made in the facing direction.
		return x != g.pixelPos.first && !battleField.isOutOfBounds(g, g.facingRight);
	}
	// the hit is tried after the step even when blocked, since a unit in the way may block it
	private void bolt(FrameContext g){
		animate(g);
		boolean moved = fly(g);
		// strike runs before the block test, so a hit still counts on the frame the bolt is
		// blocked; both a hit and a block remove the bolt at once, with no burst and no effect.
		if(strike(g, 0, boltPower) || !moved){
			g.isAlive = false;
		}
	}
	private void shell(FrameContext g){
		animate(g);
		boolean moved = fly(g);
		// A hit or a block both switch to the burst state, whose enter handler deals the blast, so
		// a unit struck directly can also be caught in the blast.
		if(strike(g, 0, shellPower) || !moved){
			play(g, stateBurst);
		}
	}
	// falls by the type's speed until it reaches its ground line or hits someone on the way
	private void fall(FrameContext g){
		// Landing is decided before the move. With groundY 200, y 196 and speed 6, 196 + 6 = 202
		// reaches the line, so the bomb is placed at exactly 200 instead of 202.
		boolean landed = g.pixelPos.second + battleField.getSpeed(g) >= g.groundY;
		animate(g);
		g.pixelPos.second = landed ? g.groundY : g.pixelPos.second + battleField.getSpeed(g);
		battleField.clampPosition(g);
		// Because of the short-circuit, strike is tried only on frames before landing; the landing
		// frame goes straight to the burst.
		if(landed || strike(g, 0, shellPower)){
			play(g, stateBurst);
		}
	}
	// hits the area of the burst frame, grown by 16 pixels on each side, once
	private void enterBurst(FrameContext g){
		// g.data must be the LocationRecord created by the shell and bomb inits; any other record
		// makes this cast fail.
		LocationRecord rec = (LocationRecord) g.data;
		// When facing right, the sprite's mirrored flag is used as it is; when facing left, it is
		// inverted. Frame 0 of the burst group is then measured with that flip.
		boolean flip = g.facingRight ? sprite(g).mirrored : !sprite(g).mirrored;
		stand(g, stateBurst);
		Rect box = spriteLoader.getAnimationBox(sprite(g), stateBurst, 0, flip);
		// The box is relative to the unit's position. For example, a box at x -8, y -12, 16 by 24
		// on a unit at (100, 50) gives a hit area at (76, 22) sized 48 by 56.
		game.setRect(rec.hitArea, g.pixelPos.first + box.x - 16, g.pixelPos.second + box.y - 16, box.width + 32, box.height + 32);
		if(heroSide(g)){
			battleField.triggerAreaEffect(g, 0, blastPower);
		} else {
			// Enemy-side bursts pass code 8, which hurt also treats as damage.
			battleField.tryAttack(g, 8, blastPower);
		}
	}
	private void burst(FrameContext g){
		// The unit stays where it burst until the burst animation has played once, and is then
		// removed.
		if(animateOnce(g)){
			g.isAlive = false;
		}
	}
	// a shot hit by an enemy bursts into effect 4; the player scores enemy shots
	private boolean shotDown(FrameContext g, Transition t){
		// Only code 0 shoots a shot down; any other code is left unhandled.
		if(t.code != 0){
			return false;
		}
		g.isAlive = false;
		// The shot is removed here without entering its burst, so a shell or bomb that is shot
		// down never deals its blast damage.
		battleScreen.spawnEffect(4, g.pixelPos.first, g.pixelPos.second, 0, false);
		if(!heroSide(g)){
			// Only shots that are not on the hero's side add the score that getScore gives for
			// them.
			battleScreen.addBonusScore(battleField.getScore(g));
		}
		return true;
	}
	// flies towards the hero, keeping reach pixels away, drifting to 24 pixels above it
	private void home(FrameContext g, int reach){
		CounterRecord rec = (CounterRecord) g.data;
		FrameContext hero = actionHandler.currentActor;
		animate(g);
		// While the game is frozen, the animation still runs but the unit neither moves nor counts
		// frames, so its attack and cast timers pause.
		if(game.frozen){
			return;
		}
		battleField.faceTowards(g, hero);
		// With reach 80, a hero at x 200 and a caster at 100 leave a gap of 100, so the caster
		// steps towards the hero by its speed; at x 130 the gap is 70 and it holds its x. Facing
		// was set just before, so the step always points at the hero.
		if(game.absValue(hero.pixelPos.first - g.pixelPos.first) > reach){
			g.pixelPos.first += g.facingRight ? battleField.getSpeed(g) : -battleField.getSpeed(g);
		}
		// Vertical drift is 1 pixel a frame whatever the speed. A hero at y 120 and a unit at y 80
		// give dy = 120 - 24 - 80 = 16, so the unit moves to y 81.
		int dy = hero.pixelPos.second - 24 - g.pixelPos.second;
		g.pixelPos.second += dy > 0 ? 1 : (dy < 0 ? -1 : 0);
		battleField.clampPosition(g);
		// The counter counts unfrozen frames since the last touch or cast; swoop and hover compare
		// it with the type's attack delay.
		rec.counter++;
	}
	private void swoop(FrameContext g){
		CounterRecord rec = (CounterRecord) g.data;
		home(g, flyerReach);
		// With attack delay 3, the flyer tries its touch once the counter passes 24. The counter
		// resets only when tryAttack reports a hit, so after the wait the flyer tries every frame
		// until it touches the hero.
		if(rec.counter > battleField.getAttackDelay(g) * 8 && battleField.tryAttack(g, 0, contactPower)){
			rec.counter = 0;
		}
	}
	private void hover(FrameContext g){
		CounterRecord rec = (CounterRecord) g.data;
		home(g, casterReach);
		// With attack delay 3, the caster casts once the counter reaches 41. Unlike swoop, the
		// counter resets on every cast, whether or not the bolt later hits.
		if(rec.counter > battleField.getAttackDelay(g) * 8 + 16){
			rec.counter = 0;
			play(g, stateCast);
		}
	}
	// casts a bolt of the given type from its front once the animation has run out
	private void cast(FrameContext g, int type){
		if(animateOnce(g)){
			// The shot is spawned at the caster's tile. Its side, facing, ground line and pixel
			// position are then overwritten, so it starts 16 pixels in front of the caster at the
			// caster's height and is treated as being on the caster's side.
			FrameContext p = battleField.spawnEntity(type, g.tilePos.first, g.tilePos.second);
			p.side = g.side;
			p.facingRight = g.facingRight;
			p.groundY = g.groundY;
			p.pixelPos.first = g.pixelPos.first + (g.facingRight ? 16 : -16);
			p.pixelPos.second = g.pixelPos.second;
			// The 16-pixel offset can push the shot past an edge, so its position is clamped
			// again.
			battleField.clampPosition(p);
			// The caster returns to hovering with the counter already reset by hover.
			play(g, stateFly);
		}
	}
	private void enterDeath(FrameContext g, int state){
		stand(g, state);
		// A dying unit can no longer be targeted; the death state's exit handler clears the flag
		// again.
		g.isUntargetable = true;
	}
	// removes the unit and scores its cost once the death animation has run out
	private void die(FrameContext g){
		if(animateOnce(g)){
			g.isAlive = false;
			// Unlike shotDown, this scores whatever the unit's side.
			battleScreen.addBonusScore(battleField.getScore(g));
		}
	}
	/**
	 * Damage (0, 8, and 14 from status effects) lowers hp and flashes the unit; at 0 it
	 * goes to the death state, else to the stagger state if it has one (-1 = none).
	 */
	private boolean hurt(FrameContext g, Transition t, int stagger, int death){
		// t.effect is cast to Monster and its damage is subtracted from hp; a transition without
		// an effect is ignored even when it carries a damage code.
		if((t.code != 0 && t.code != 8 && t.code != 14) || t.effect == null){
			return false;
		}
		g.hp -= ((Monster) t.effect).damage;
		g.isHurt = true;
		// Example: hp 10 and damage 12 leave -2, which goes to death; hp 10 and damage 4 leave 6
		// and stagger where a stagger state is given. The unit flashes in both cases.
		if(g.hp <= 0){
			play(g, death);
		} else if(stagger >= 0){
			play(g, stagger);
		}
		// Returns true for every damage code that has an effect, even when no state change
		// follows.
		return true;
	}

	// unit 49, category 18: caster: hovers and casts bolt 50
	public void initUnit49(FrameContext g){
		g.category = 18;
		// The counter record drives hover's cast timing.
		g.data = new CounterRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, this.stateFly);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnit49(FrameContext g){
		g.data = null;
	}
	public void drawUnit49(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit49(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory18Index0(FrameContext g){
		battleField.setAnimation(g, 0);
	}
	public void updateCategory18Index0(FrameContext g){
		hover(g);
	}
	public void exitCategory18Index0(FrameContext g){
	}
	public boolean handleCategory18Index0(FrameContext g, Transition t){
		// Only the hovering state staggers; the cast and stagger states pass -1, so a hit there
		// can only flash or kill the caster.
		return hurt(g, t, this.stateStagger, 3);
	}
	public void enterCategory18Index1(FrameContext g){
		stand(g, 1);
	}
	public void updateCategory18Index1(FrameContext g){
		cast(g, 50);
	}
	public void exitCategory18Index1(FrameContext g){
	}
	public boolean handleCategory18Index1(FrameContext g, Transition t){
		return hurt(g, t, -1, 3);
	}
	public void enterCategory18Index2(FrameContext g){
		stand(g, 2);
	}
	public void updateCategory18Index2(FrameContext g){
		// The counter is not advanced while staggering, because home is not called here, so the
		// caster resumes its wait where it left off.
		if(animateOnce(g)){
			play(g, this.stateFly);
		}
	}
	public void exitCategory18Index2(FrameContext g){
	}
	public boolean handleCategory18Index2(FrameContext g, Transition t){
		return hurt(g, t, -1, 3);
	}
	public void enterCategory18Index3(FrameContext g){
		enterDeath(g, 3);
	}
	public void updateCategory18Index3(FrameContext g){
		die(g);
	}
	public void exitCategory18Index3(FrameContext g){
		// Clears the flag that enterDeath set, in case the unit leaves this state without being
		// removed.
		g.isUntargetable = false;
	}
	public boolean handleCategory18Index3(FrameContext g, Transition t){
		// All transitions are ignored while dying, so hurt cannot restart the death or score the
		// unit twice.
		return false;
	}

	// unit 50, category 1: bolt
	public void initUnit50(FrameContext g){
		g.category = 1;
		// Bolts keep no g.data; fly, strike and shotDown need only the unit's position, speed and
		// side.
		effectDispatcher.changeState(g.category, g.stateSlot, this.stateFly);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnit50(FrameContext g){
		g.data = null;
	}
	public void drawUnit50(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit50(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory1Index0(FrameContext g){
		battleField.setAnimation(g, 0);
	}
	public void updateCategory1Index0(FrameContext g){
		bolt(g);
	}
	public void exitCategory1Index0(FrameContext g){
		// Clears the horizontal speed that fly re-applies on each step.
		g.motion.speedX = 0;
	}
	public boolean handleCategory1Index0(FrameContext g, Transition t){
		return shotDown(g, t);
	}

	// unit 51, category 0: flyer
	public void initUnit51(FrameContext g){
		g.category = 0;
		// The counter record drives swoop's touch timing.
		g.data = new CounterRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, this.stateFly);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnit51(FrameContext g){
		g.data = null;
	}
	public void drawUnit51(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit51(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory0Index0(FrameContext g){
		battleField.setAnimation(g, 0);
	}
	public void updateCategory0Index0(FrameContext g){
		swoop(g);
	}
	public void exitCategory0Index0(FrameContext g){
	}
	public boolean handleCategory0Index0(FrameContext g, Transition t){
		// Flyers have no stagger state, so a hit either only flashes them or sends them to death
		// in state 1.
		return hurt(g, t, -1, 1);
	}
	public void enterCategory0Index1(FrameContext g){
		enterDeath(g, 1);
	}
	public void updateCategory0Index1(FrameContext g){
		die(g);
	}
	public void exitCategory0Index1(FrameContext g){
		g.isUntargetable = false;
	}
	public boolean handleCategory0Index1(FrameContext g, Transition t){
		return false;
	}

	// unit 54, category 6: falling bomb
	public void initUnit54(FrameContext g){
		g.category = 6;
		// This record holds the blast area that enterBurst fills in on entering state 1.
		g.data = new LocationRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, this.stateFly);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnit54(FrameContext g){
		g.data = null;
	}
	public void drawUnit54(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit54(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory6Index0(FrameContext g){
		battleField.setAnimation(g, 0);
	}
	public void updateCategory6Index0(FrameContext g){
		// fall stops at g.groundY, which this class never sets for the bomb, so whatever spawns it
		// has to set it.
		fall(g);
	}
	public void exitCategory6Index0(FrameContext g){
	}
	public boolean handleCategory6Index0(FrameContext g, Transition t){
		// A bomb shot down before it lands vanishes without bursting.
		return shotDown(g, t);
	}
	public void enterCategory6Index1(FrameContext g){
		enterBurst(g);
	}
	public void updateCategory6Index1(FrameContext g){
		burst(g);
	}
	public void exitCategory6Index1(FrameContext g){
	}
	public boolean handleCategory6Index1(FrameContext g, Transition t){
		// The burst can be neither shot down nor hurt.
		return false;
	}

	// unit 55, category 10: flyer
	public void initUnit55(FrameContext g){
		g.category = 10;
		g.data = new CounterRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, this.stateFly);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnit55(FrameContext g){
		g.data = null;
	}
	public void drawUnit55(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit55(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory10Index0(FrameContext g){
		battleField.setAnimation(g, 0);
	}
	public void updateCategory10Index0(FrameContext g){
		swoop(g);
	}
	public void exitCategory10Index0(FrameContext g){
	}
	public boolean handleCategory10Index0(FrameContext g, Transition t){
		return hurt(g, t, -1, 1);
	}
	public void enterCategory10Index1(FrameContext g){
		enterDeath(g, 1);
	}
	public void updateCategory10Index1(FrameContext g){
		die(g);
	}
	public void exitCategory10Index1(FrameContext g){
		g.isUntargetable = false;
	}
	public boolean handleCategory10Index1(FrameContext g, Transition t){
		return false;
	}

	// unit 56, category 12: shell
	public void initUnit56(FrameContext g){
		g.category = 12;
		// Like the bomb, the shell's record receives its blast area when the burst starts.
		g.data = new LocationRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, this.stateFly);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnit56(FrameContext g){
		g.data = null;
	}
	public void drawUnit56(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit56(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory12Index0(FrameContext g){
		battleField.setAnimation(g, 0);
	}
	public void updateCategory12Index0(FrameContext g){
		// The shell travels like a bolt, but a hit or block turns it into a burst instead of
		// removing it.
		shell(g);
	}
	public void exitCategory12Index0(FrameContext g){
		g.motion.speedX = 0;
	}
	public boolean handleCategory12Index0(FrameContext g, Transition t){
		return shotDown(g, t);
	}
	public void enterCategory12Index1(FrameContext g){
		// The burst is centred on wherever the shell stopped, grown 16 pixels on each side.
		enterBurst(g);
	}
	public void updateCategory12Index1(FrameContext g){
		burst(g);
	}
	public void exitCategory12Index1(FrameContext g){
	}
	public boolean handleCategory12Index1(FrameContext g, Transition t){
		return false;
	}

	// unit 57, category 27: bolt
	public void initUnit57(FrameContext g){
		g.category = 27;
		effectDispatcher.changeState(g.category, g.stateSlot, this.stateFly);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnit57(FrameContext g){
		g.data = null;
	}
	public void drawUnit57(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit57(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory27Index0(FrameContext g){
		battleField.setAnimation(g, 0);
	}
	public void updateCategory27Index0(FrameContext g){
		// Bolt 57 is the shot that caster 62 casts.
		bolt(g);
	}
	public void exitCategory27Index0(FrameContext g){
		g.motion.speedX = 0;
	}
	public boolean handleCategory27Index0(FrameContext g, Transition t){
		return shotDown(g, t);
	}

	// unit 58, category 13: shell
	public void initUnit58(FrameContext g){
		g.category = 13;
		g.data = new LocationRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, this.stateFly);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnit58(FrameContext g){
		g.data = null;
	}
	public void drawUnit58(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit58(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory13Index0(FrameContext g){
		battleField.setAnimation(g, 0);
	}
	public void updateCategory13Index0(FrameContext g){
		shell(g);
	}
	public void exitCategory13Index0(FrameContext g){
		g.motion.speedX = 0;
	}
	public boolean handleCategory13Index0(FrameContext g, Transition t){
		return shotDown(g, t);
	}
	public void enterCategory13Index1(FrameContext g){
		enterBurst(g);
	}
	public void updateCategory13Index1(FrameContext g){
		burst(g);
	}
	public void exitCategory13Index1(FrameContext g){
	}
	public boolean handleCategory13Index1(FrameContext g, Transition t){
		return false;
	}

	// unit 59, category 37: bolt
	public void initUnit59(FrameContext g){
		g.category = 37;
		effectDispatcher.changeState(g.category, g.stateSlot, this.stateFly);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnit59(FrameContext g){
		g.data = null;
	}
	public void drawUnit59(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit59(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory37Index0(FrameContext g){
		battleField.setAnimation(g, 0);
	}
	public void updateCategory37Index0(FrameContext g){
		bolt(g);
	}
	public void exitCategory37Index0(FrameContext g){
		g.motion.speedX = 0;
	}
	public boolean handleCategory37Index0(FrameContext g, Transition t){
		return shotDown(g, t);
	}

	// unit 62, category 34: caster: hovers and casts bolt 57
	public void initUnit62(FrameContext g){
		g.category = 34;
		g.data = new CounterRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, this.stateFly);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnit62(FrameContext g){
		g.data = null;
	}
	public void drawUnit62(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit62(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory34Index0(FrameContext g){
		battleField.setAnimation(g, 0);
	}
	public void updateCategory34Index0(FrameContext g){
		hover(g);
	}
	public void exitCategory34Index0(FrameContext g){
	}
	public boolean handleCategory34Index0(FrameContext g, Transition t){
		// As for caster 49, only hovering staggers, and a hit at 0 hp goes to death in state 3.
		return hurt(g, t, this.stateStagger, 3);
	}
	public void enterCategory34Index1(FrameContext g){
		stand(g, 1);
	}
	public void updateCategory34Index1(FrameContext g){
		// Casts the bolt type that unit 57's handlers run.
		cast(g, 57);
	}
	public void exitCategory34Index1(FrameContext g){
	}
	public boolean handleCategory34Index1(FrameContext g, Transition t){
		return hurt(g, t, -1, 3);
	}
	public void enterCategory34Index2(FrameContext g){
		stand(g, 2);
	}
	public void updateCategory34Index2(FrameContext g){
		// Returns to hovering when the stagger animation ends, with the cast counter kept.
		if(animateOnce(g)){
			play(g, this.stateFly);
		}
	}
	public void exitCategory34Index2(FrameContext g){
	}
	public boolean handleCategory34Index2(FrameContext g, Transition t){
		return hurt(g, t, -1, 3);
	}
	public void enterCategory34Index3(FrameContext g){
		enterDeath(g, 3);
	}
	public void updateCategory34Index3(FrameContext g){
		die(g);
	}
	public void exitCategory34Index3(FrameContext g){
		g.isUntargetable = false;
	}
	public boolean handleCategory34Index3(FrameContext g, Transition t){
		// Dying caster 62 ignores further hits.
		return false;
	}

	// unit 63, category 16: flyer
	public void initUnit63(FrameContext g){
		g.category = 16;
		g.data = new CounterRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, this.stateFly);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnit63(FrameContext g){
		g.data = null;
	}
	public void drawUnit63(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit63(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory16Index0(FrameContext g){
		battleField.setAnimation(g, 0);
	}
	public void updateCategory16Index0(FrameContext g){
		swoop(g);
	}
	public void exitCategory16Index0(FrameContext g){
	}
	public boolean handleCategory16Index0(FrameContext g, Transition t){
		return hurt(g, t, -1, 1);
	}
	public void enterCategory16Index1(FrameContext g){
		enterDeath(g, 1);
	}
	public void updateCategory16Index1(FrameContext g){
		die(g);
	}
	public void exitCategory16Index1(FrameContext g){
		g.isUntargetable = false;
	}
	public boolean handleCategory16Index1(FrameContext g, Transition t){
		return false;
	}

	// unit 64, category 17: flyer
	public void initUnit64(FrameContext g){
		g.category = 17;
		g.data = new CounterRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, this.stateFly);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnit64(FrameContext g){
		g.data = null;
	}
	public void drawUnit64(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit64(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory17Index0(FrameContext g){
		battleField.setAnimation(g, 0);
	}
	public void updateCategory17Index0(FrameContext g){
		// Flyer 64 shares swoop's homing and timed touch.
		swoop(g);
	}
	public void exitCategory17Index0(FrameContext g){
	}
	public boolean handleCategory17Index0(FrameContext g, Transition t){
		return hurt(g, t, -1, 1);
	}
	public void enterCategory17Index1(FrameContext g){
		enterDeath(g, 1);
	}
	public void updateCategory17Index1(FrameContext g){
		die(g);
	}
	public void exitCategory17Index1(FrameContext g){
		g.isUntargetable = false;
	}
	public boolean handleCategory17Index1(FrameContext g, Transition t){
		return false;
	}

	// unit 65, category 38: flyer
	public void initUnit65(FrameContext g){
		g.category = 38;
		g.data = new CounterRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, this.stateFly);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnit65(FrameContext g){
		g.data = null;
	}
	public void drawUnit65(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit65(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory38Index0(FrameContext g){
		battleField.setAnimation(g, 0);
	}
	public void updateCategory38Index0(FrameContext g){
		// Flyer 65 behaves the same way as flyers 51, 55, 63 and 64.
		swoop(g);
	}
	public void exitCategory38Index0(FrameContext g){
	}
	public boolean handleCategory38Index0(FrameContext g, Transition t){
		return hurt(g, t, -1, 1);
	}
	public void enterCategory38Index1(FrameContext g){
		enterDeath(g, 1);
	}
	public void updateCategory38Index1(FrameContext g){
		die(g);
	}
	public void exitCategory38Index1(FrameContext g){
		g.isUntargetable = false;
	}
	public boolean handleCategory38Index1(FrameContext g, Transition t){
		return false;
	}

	// unit 66, category 40: bolt
	public void initUnit66(FrameContext g){
		g.category = 40;
		effectDispatcher.changeState(g.category, g.stateSlot, this.stateFly);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnit66(FrameContext g){
		g.data = null;
	}
	public void drawUnit66(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit66(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory40Index0(FrameContext g){
		battleField.setAnimation(g, 0);
	}
	public void updateCategory40Index0(FrameContext g){
		// Bolt 66 is removed on its first hit, block or view exit.
		bolt(g);
	}
	public void exitCategory40Index0(FrameContext g){
		g.motion.speedX = 0;
	}
	public boolean handleCategory40Index0(FrameContext g, Transition t){
		return shotDown(g, t);
	}

	// unit 67, category 42: shell
	public void initUnit67(FrameContext g){
		g.category = 42;
		g.data = new LocationRecord();
		effectDispatcher.changeState(g.category, g.stateSlot, this.stateFly);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnit67(FrameContext g){
		g.data = null;
	}
	public void drawUnit67(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit67(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory42Index0(FrameContext g){
		battleField.setAnimation(g, 0);
	}
	public void updateCategory42Index0(FrameContext g){
		// Shell 67 bursts like shells 56 and 58.
		shell(g);
	}
	public void exitCategory42Index0(FrameContext g){
		g.motion.speedX = 0;
	}
	public boolean handleCategory42Index0(FrameContext g, Transition t){
		return shotDown(g, t);
	}
	public void enterCategory42Index1(FrameContext g){
		// Fills the hit area and deals the blast once, on entering the burst.
		enterBurst(g);
	}
	public void updateCategory42Index1(FrameContext g){
		burst(g);
	}
	public void exitCategory42Index1(FrameContext g){
	}
	public boolean handleCategory42Index1(FrameContext g, Transition t){
		return false;
	}

	// unit 75, category 41: bolt
	public void initUnit75(FrameContext g){
		// Like the other bolts, it has a single state, so it ends only through bolt or shotDown.
		g.category = 41;
		effectDispatcher.changeState(g.category, g.stateSlot, this.stateFly);
		effectDispatcher.setQueued(g.stateSlot, -1);
	}
	public void destroyUnit75(FrameContext g){
		g.data = null;
	}
	public void drawUnit75(FrameContext g){
		battleField.drawEntity(g);
	}
	public void updateUnit75(FrameContext g){
		effectDispatcher.updateState(g.category, g.stateSlot);
	}
	public void enterCategory41Index0(FrameContext g){
		battleField.setAnimation(g, 0);
	}
	public void updateCategory41Index0(FrameContext g){
		bolt(g);
	}
	public void exitCategory41Index0(FrameContext g){
		g.motion.speedX = 0;
	}
	public boolean handleCategory41Index0(FrameContext g, Transition t){
		// Code 0 removes the bolt and spawns effect 4; other codes leave it flying.
		return shotDown(g, t);
	}
}
