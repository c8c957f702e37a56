/*
 * Runs the per-tick behaviour of several unit kinds as small state machines, and also creates item
 * pickups and loads the table that describes them. Each kind has an entry method that stores its
 * category, may attach a per-kind record to actor.data, and starts a state through
 * effectDispatcher. Its tick method hands control back to effectDispatcher.updateState, and the
 * per-state enter, update and message handlers advance the sprite cursor, move the unit through
 * actionHandler, or call changeState. Some kinds share state across ticks through their data
 * record: a chain of unit ids, a saved tile type, tick counters, or the conveyor's carrying flag.
 * The subsystem fields stay null until loadSubsystems has run, so it has to be called before any
 * handler.
 */
package velmevio;

/**
 * Behaviour handlers for several unit kinds. Each enter method stores its own category
 * (45 to 57) before calling changeState, because changeState and updateState are keyed by
 * actor.category. Per-kind data lives in actor.data, which each exit method sets back to null.
 */
public class ActorBehavior2 {
	private GameCanvas game;
	private EffectDispatcher effectDispatcher;
	private BattleField battleField;
	private SpriteLoader spriteLoader;
	private MapRenderer mapRenderer;
	private ActionHandler actionHandler;
	private EffectHelper effectHelper;
	private TextDrawer textDrawer;
	private BattleScreen battleScreen;
	private ResourceLoader resourceLoader;
	private Physics physics;
	private MapLoader mapLoader;
	private CacheSlot cache;
	/**
	 * Only the canvas reference is taken here, so GameCanvas.instance must already exist when this
	 * object is built.
	 */
	public ActorBehavior2(){
		this.game = GameCanvas.instance;
	}
	/**
	 * Copies each subsystem reference from the canvas once. A subsystem the canvas has not yet
	 * created stays null here and is not looked up again.
	 */
	public void loadSubsystems(){
		this.effectDispatcher = this.game.effectDispatcher;
		this.battleField = this.game.battleField;
		this.spriteLoader = this.game.spriteLoader;
		this.mapRenderer = this.game.mapRenderer;
		this.actionHandler = this.game.actionHandler;
		this.effectHelper = this.game.effectHelper;
		this.textDrawer = this.game.textDrawer;
		this.battleScreen = this.game.battleScreen;
		this.resourceLoader = this.game.resourceLoader;
		this.physics = this.game.physics;
		this.mapLoader = this.game.mapLoader;
		this.cache = this.game.cache;
	}
	public final int layerCountA = 3;
	public final int layerCountB = 3;
	public final int noneIndex = -1;
	/**
	 * stateIdle to stateJump (0 to 3) are the state numbers this class passes to changeState,
	 * setQueued and setAnimation. Some handlers also pass 4 or -1 directly.
	 */
	public final int stateIdle = 0;
	public final int stateWalk = 1;
	public final int stateRun = 2;
	public final int stateJump = 3;
	public final int dirLeft = 0;
	public final int dirRight = 1;
	public final int dirUp = 2;
	public final int noneTarget = -1;
	public final int zeroLevel = 0;
	public final int oneLevel = 1;
	public final int twoLevel = 2;
	public final int threeLevel = 3;
	public final int fourLevel = 4;
	public final int zeroA = 0;
	public final int oneA = 1;
	public final int twoA = 2;
	public final int threeA = 3;
	public final int noneA = -1;
	public final int zeroB = 0;
	public final int oneB = 1;
	public final int twoB = 2;
	public final int zeroC = 0;
	public final int oneC = 1;
	public final int noneC = -1;
	public final int zeroD = 0;
	public final int oneD = 1;
	public final int twoD = 2;
	public final int threeD = 3;
	public final int fourD = 4;
	public final int zeroE = 0;
	public final int oneE = 1;
	public final int twoE = 2;
	public final int threeE = 3;
	public final int zeroF = 0;
	/**
	 * Category 45 has no data record. It starts in state 1 and queues state 0.
	 */
	public void enterFall(FrameContext actor){
		actor.category = 45;
		effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateWalk);
		effectDispatcher.setQueued(actor.stateSlot, this.stateIdle);
	}
	public void onSpawn(FrameContext actor){
	}
	/**
	 * Screen x is pixel x minus the scrolled-away columns and scroll offset, plus the origin. For
	 * example, pixel x 100 with firstColumn 2, cellWidth 16, scrollOffsetX 4 and originX 8 gives
	 * 100 - 32 - 4 + 8 = 72.
	 */
	public void drawActor(FrameContext actor){
		// map position to screen position, relative to the scrolled layout
		int screenX = actor.pixelPos.first;
		int screenY = actor.pixelPos.second;
		screenX -= mapRenderer.layout.firstColumn * mapRenderer.layout.cellWidth;
		screenX -= mapRenderer.layout.scrollOffsetX;
		screenX += mapRenderer.layout.originX;
		screenY -= mapRenderer.layout.firstRow * mapRenderer.layout.cellHeight;
		screenY -= mapRenderer.layout.scrollOffsetY;
		screenY += mapRenderer.layout.originY;
		screenY += actor.depth;
		// Cursor groups up to 1 draw from layer 1 and higher groups from layer 2. The sprite is
		// flipped whenever facingRight is false.
		if(actor.cursor.group <= 1){
			spriteLoader.drawFrames(battleField.units.sprites[actor.typeId], 1, actor.cursor.animation, screenX, screenY, !actor.facingRight);
		} else {
			spriteLoader.drawFrames(battleField.units.sprites[actor.typeId], 2, actor.cursor.animation, screenX, screenY, !actor.facingRight);
		}
	}
	/**
	 * depth is zeroed after each state update, so any depth offset set during the update is
	 * cleared again in the same tick.
	 */
	public void tickFall(FrameContext actor){
		effectDispatcher.updateState(actor.category, actor.stateSlot);
		actor.depth = 0;
	}
	public void onLand(FrameContext actor){
	}
	public void applyPhysics(FrameContext actor){
		actionHandler.moveActor(actor);
	}
	public void onLandEnd(FrameContext actor){
	}
	boolean[] flags = new boolean[13];
	public boolean handleFallMessage(FrameContext actor, Transition msg){
		return false;
	}
	public void enterWalk(FrameContext actor){
		battleField.setAnimation(actor, this.stateWalk);
	}
	public void stopMotion(FrameContext actor){
		actor.motion.speedX = 0;
	}
	public void onWalkEnd(FrameContext actor){
	}
	public boolean handleHitMessage(FrameContext actor, Transition msg){
		// Code 5 expects a ModeSettings effect and code 0 a Monster; any other effect type
		// throws ClassCastException. The step is applied through moveActor, and motion.speedX
		// is then reset to 0 so it does not carry into later ticks.
		if (msg.code == 5) {
			ModeSettings val = (ModeSettings) msg.effect;
			// canMoveBy decides whether the step is allowed. If it is refused, nothing moves and
			// the message is reported as not handled.
			if(battleField.canMoveBy(actor, val.direction, val.step)){
				actor.motion.speedX = val.step;
				actionHandler.moveActor(actor);
				actor.motion.speedX = 0;
				return true;
			}
			return false;
		} else {
			if (msg.code == 0) {
				Monster val = (Monster) msg.effect;
				// hp has no lower clamp. For example, hp 3 hit for 5 becomes -2 and switches to
				// stateRun.
				actor.hp -= val.damage;
				// hp is reduced by each hit. Reaching 0 or below switches
				// to stateRun, but the message still counts as handled.
				if(actor.hp <= 0){
					effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateRun);
				}
				return true;
			} else {
				return false;
			}
		}
	}
	public void enterRun(FrameContext actor){
		battleField.setAnimation(actor, this.stateRun);
	}
	public void updateRun(FrameContext actor){
		// Once advanceCursorOnce returns true, the unit is deactivated.
		if(spriteLoader.advanceCursorOnce(battleField.units.sprites[actor.typeId], actor.cursor)){
			actor.isAlive = false;
		}
	}
	public final int noneG = -1;
	public final int zeroG = 0;
	public final int oneG = 1;
	public void onRunEnd(FrameContext actor){
	}
	public boolean handleRunMessage(FrameContext actor, Transition msg){
		return false;
	}
	public final int zeroH = 0;
	public final int oneH = 1;
	public final int threeH = 3;
	/**
	 * Category 46 collects the ids just below actor.id whose units have a solid tile type. For
	 * example, with id 7, units 6 and 5 solid and unit 4 not, the scan stops at i = 4 with count
	 * 2, and values becomes [5, 6].
	 */
	public void enterClimb(FrameContext actor){
		ValueList group;
		group = new ValueList();
		int j;
		actor.category = 46;
		actor.data = group;
		actor.facingRight = true;
		int i;
		// collect the chain of units directly below this one
		for(i = actor.id - 1; i >= 0; i--){
			FrameContext unit;
			unit = battleField.findUnitById(i);
			// A missing unit id also ends the chain. With id 0 the loop never runs, and values
			// becomes an empty array.
			if(unit == null){
				break;
			}
			if(!isSolidTile(unit.typeId)){
				break;
			}
			group.count++;
		}
		group.values = new int[group.count];
		if(group.count > 0){
			int[] unitIds = group.values;
			int k = 0;
			// This relies on i being left one below the run by the scan above; j from i + 1 up to
			// id - 1 fills exactly count entries.
			for(j = i + 1; j < actor.id; j++){
				unitIds[k] = j;
				k++;
			}
		}
		// Starts in stateIdle with -1 queued.
		effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateIdle);
		effectDispatcher.setQueued(actor.stateSlot, -1);
	}
	public void exitClimb(FrameContext actor){
		actor.data = null;
	}
	public void drawClimb(FrameContext actor){
		battleField.drawEntity(actor);
	}
	public void tickClimb(FrameContext actor){
		effectDispatcher.updateState(actor.category, actor.stateSlot);
	}
	public final int threeI = 3;
	public final int noneI = -1;
	public void enterJump(FrameContext actor){
		battleField.setAnimation(actor, this.stateIdle);
	}
	/**
	 * The cursor advances every tick. Once this unit's box overlaps another on its row, every
	 * chained unit gets action 6 with holder index 1, and the state switches to 1.
	 */
	public void updateJump(FrameContext actor){
		spriteLoader.advanceCursorOnce(battleField.units.sprites[actor.typeId], actor.cursor);
		if(isCrossingBlocked(actor)){
			ValueList group;
			group =(ValueList) actor.data;
			int[] unitIds;
			unitIds = group.values;
			int i = 0;
			while(i < group.count){
				FrameContext unit;
				// Ids are looked up again at this point, so the chain holds ids, not unit
				// references. Whatever findUnitById returns is passed on unchanged.
				unit = battleField.findUnitById(unitIds[i]);
				// In this class, code 6 handlers branch on index 0 (handlePushMessage,
				// handleDeathMessage) versus nonzero (handlePullMessage, handleReviveMessage).
				IndexHolder holder = new IndexHolder(1);
				effectHelper.resolveAction(actor, unit, 6, holder);
				i++;
			}
			effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateWalk);
		}
	}
	public void onJumpEnd(FrameContext actor){
	}
	public boolean handleJumpMessage(FrameContext actor, Transition msg){
		return false;
	}
	public final int zeroJ = 0;
	public final int oneJ = 1;
	public void enterFloat(FrameContext actor){
		battleField.setAnimation(actor, this.stateJump);
	}
	/**
	 * This is the inverse of updateJump. Once no overlap remains, the chain gets action 6 with
	 * holder index 0, and the state switches to 2.
	 */
	public void updateFloat(FrameContext actor){
		spriteLoader.advanceCursorOnce(battleField.units.sprites[actor.typeId], actor.cursor);
		if(!isCrossingBlocked(actor)){
			ValueList group;
			group =(ValueList) actor.data;
			int[] unitIds;
			unitIds = group.values;
			int i = 0;
			while(i < group.count){
				IndexHolder holder = new IndexHolder(0);
				FrameContext unit;
				unit = battleField.findUnitById(unitIds[i]);
				effectHelper.resolveAction(actor, unit, 6, holder);
				i++;
			}
			effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateRun);
		}
	}
	public void onFloatEnd(FrameContext actor){
	}
	public boolean handleStunMessage(FrameContext actor, Transition msg){
		return false;
	}
	public final int zeroK = 0;
	public final int oneK = 1;
	public final int noneL = -1;
	public void enterSwim(FrameContext actor){
		battleField.setAnimation(actor, this.stateRun);
	}
	/**
	 * When advanceCursor returns true, the state goes back to 0.
	 */
	public void updateSwim(FrameContext actor){
		if(spriteLoader.advanceCursor(battleField.units.sprites[actor.typeId], actor.cursor)){
			effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateIdle);
		}
	}
	public void onSwimEnd(FrameContext actor){
	}
	public boolean handleSwimMessage(FrameContext actor, Transition msg){
		return false;
	}
	public final int zeroM = 0;
	public final int oneM = 1;
	public final int twoM = 2;
	public void enterDive(FrameContext actor){
		battleField.setAnimation(actor, this.stateWalk);
	}
	/**
	 * When advanceCursor returns true, the state moves to 3.
	 */
	public void updateDive(FrameContext actor){
		if(spriteLoader.advanceCursor(battleField.units.sprites[actor.typeId], actor.cursor)){
			effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateJump);
		}
	}
	public void onDiveEnd(FrameContext actor){
	}
	public boolean handleAlertMessage(FrameContext actor, Transition msg){
		return false;
	}
	public final int zeroN = 0;
	public final int oneN = 1;
	public final int noneN = -1;
	/**
	 * Accepts exactly types 42 to 45. isSlideTile accepts only 42 and 43.
	 */
	public boolean isSolidTile(int type){
		if(type != 42 && type != 43 && type != 44 && type != 45){
			return false;
		}
		return true;
	}
	// true when this unit's frame box overlaps another unit standing on the same row
	public boolean isCrossingBlocked(FrameContext actor){
		Rect overlap = new Rect();
		Rect ownBox = new Rect();
		Rect otherBox = new Rect();
		// With facingRight the sprite's own flipped flag is used, otherwise its inverse. The same
		// rule is used for every box in this class.
		boolean flip = actor.facingRight ? battleField.units.sprites[actor.typeId].mirrored : !battleField.units.sprites[actor.typeId].mirrored;
		// Always measures animation 0, frame 0, whatever the cursor currently shows. The box is
		// then shifted by the pixel position.
		Rect frameBox = spriteLoader.getAnimationBox(battleField.units.sprites[actor.typeId], 0, 0, flip);
		game.setRect(ownBox, frameBox.x + actor.pixelPos.first, frameBox.y + actor.pixelPos.second, frameBox.width, frameBox.height);
		// With no unit list there is nothing to overlap, so the result is false.
		if(battleField.units.list == null){
			return false;
		}
		ListNode list = battleField.units.list;
		for(int i = 0; i < list.count; i++){
			FrameContext other = (FrameContext) battleField.units.list.valueAt(i);
			// The unit itself is skipped by id. Only units whose pixel y is exactly equal are
			// tested, so a unit one pixel higher never counts.
			if(actor.id != other.id && actor.pixelPos.second == other.pixelPos.second){
				boolean otherFlip = other.facingRight ? battleField.units.sprites[other.typeId].mirrored : !battleField.units.sprites[other.typeId].mirrored;
				Rect otherFrame = spriteLoader.getAnimationBox(battleField.units.sprites[other.typeId], 0, 0, otherFlip);
				game.setRect(otherBox, otherFrame.x + other.pixelPos.first, otherFrame.y + other.pixelPos.second, otherFrame.width, otherFrame.height);
				// The first overlap found ends the scan. For example, an own box spanning x 10 to
				// 26 meets another box that starts at x 20.
				if(game.intersect(overlap, ownBox, otherBox)){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Same chain collection as enterClimb, but it uses isSlideTile, category 47 and starts in
	 * stateWalk.
	 */
	public void beginSlide(FrameContext actor){
		ValueList group;
		group = new ValueList();
		int j;
		actor.category = 47;
		actor.data = group;
		actor.facingRight = true;
		int i;
		for(i = actor.id - 1; i >= 0; i--){
			FrameContext unit;
			unit = battleField.findUnitById(i);
			if(unit == null){
				break;
			}
			// Types 44 and 45 extend a climb chain but end a slide chain.
			if(!isSlideTile(unit.typeId)){
				break;
			}
			group.count++;
		}
		group.values = new int[group.count];
		if(group.count > 0){
			int[] unitIds = group.values;
			int k = 0;
			for(j = i + 1; j < actor.id; j++){
				unitIds[k] = j;
				k++;
			}
		}
		// Starts in stateWalk with -1 queued.
		effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateWalk);
		effectDispatcher.setQueued(actor.stateSlot, -1);
	}
	public void exitSlide(FrameContext actor){
		actor.data = null;
	}
	public void drawSlide(FrameContext actor){
		battleField.drawEntity(actor);
	}
	public void tickSlide(FrameContext actor){
		effectDispatcher.updateState(actor.category, actor.stateSlot);
	}
	public final int zeroO = 0;
	public final int oneO = 1;
	public final int twoO = 2;
	public final int threeO = 3;
	public final int fourO = 4;
	public final int fiveO = 5;
	public void enterSlide(FrameContext actor){
		battleField.setAnimation(actor, this.stateIdle);
	}
	/**
	 * advanceCursor is called and its result is not used, so this state never leaves on its own.
	 */
	public void updateSlide(FrameContext actor){
		spriteLoader.advanceCursor(battleField.units.sprites[actor.typeId], actor.cursor);
	}
	public void onSlideEnd(FrameContext actor){
	}
	public boolean handleSlideMessage(FrameContext actor, Transition msg){
		// Code 6 releases each chained unit with holder index 0 and switches to state 1. The
		// method still returns false in this branch.
		if (msg.code == 6) {
			ValueList group = (ValueList) actor.data;
			int[] unitIds = group.values;
			for(int i = 0; i < group.count; i++){
				FrameContext unit = battleField.findUnitById(unitIds[i]);
				IndexHolder holder = new IndexHolder(0);
				effectHelper.resolveAction(actor, unit, 6, holder);
			}
			effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateWalk);
			return false;
		}
		return false;
	}
	public void enterSlideBack(FrameContext actor){
		battleField.setAnimation(actor, this.stateWalk);
	}
	public void updateSlideBack(FrameContext actor){
		spriteLoader.advanceCursor(battleField.units.sprites[actor.typeId], actor.cursor);
	}
	public void onSlideBackEnd(FrameContext actor){
	}
	public boolean handleSlideBackMessage(FrameContext actor, Transition msg){
		// Mirrors handleSlideMessage with holder index 1 and a switch to stateIdle, and it returns
		// true.
		if (msg.code == 6) {
			ValueList group = (ValueList) actor.data;
			int[] unitIds = group.values;
			for(int i = 0; i < group.count; i++){
				FrameContext unit = battleField.findUnitById(unitIds[i]);
				IndexHolder holder = new IndexHolder(1);
				effectHelper.resolveAction(actor, unit, 6, holder);
			}
			effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateIdle);
			return true;
		}
		return false;
	}
	public boolean isSlideTile(int type){
		if(type != 42 && type != 43){
			return false;
		}
		return true;
	}
	public final int zeroP = 0;
	public final int oneP = 1;
	public final int twoP = 2;
	public final int threeP = 3;
	public final int noneP = -1;
	/**
	 * Category 48 takes over the map cell under the unit. The cell index is row * mapColumns +
	 * column, so row 3, column 5 on a 20-column map gives 65.
	 */
	public void enterThrow(FrameContext actor){
		TrackCount val;
		val = new TrackCount();
		HistoryBuffer tileDef;
		actor.category = 48;
		actor.data = val;
		actor.facingRight = true;
		int tileIndex;
		tileIndex = actor.tilePos.second * mapRenderer.layout.mapColumns + actor.tilePos.first;
		tileDef = mapRenderer.layout.tileDefs[tileIndex];
		// remember the tile type so it can be restored later
		val.tileType = tileDef.tileType;
		// The cell stays as type 1 until updateDeath writes the saved type back.
		tileDef.tileType = 1;
		effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateIdle);
		effectDispatcher.setQueued(actor.stateSlot, -1);
	}
	public void exitThrow(FrameContext actor){
		actor.data = null;
	}
	public void drawThrow(FrameContext actor){
		battleField.drawEntity(actor);
	}
	public void tickThrow(FrameContext actor){
		effectDispatcher.updateState(actor.category, actor.stateSlot);
	}
	public final int zeroQ = 0;
	public final int oneQ = 1;
	public final int twoQ = 2;
	public final int threeQ = 3;
	public final int fourQ = 4;
	public void enterShoot(FrameContext actor){
		battleField.setAnimation(actor, this.stateWalk);
	}
	public void updateShoot(FrameContext actor){
		// The result of advanceCursorOnce is ignored here, so leaving this state depends on
		// messages.
		spriteLoader.advanceCursorOnce(battleField.units.sprites[actor.typeId], actor.cursor);
	}
	public void onShootEnd(FrameContext actor){
	}
	public boolean handlePushMessage(FrameContext actor, Transition msg){
		// && short-circuits, so the IndexHolder cast is made only for code 6. Index 0 leads
		// here to stateRun, and handlePullMessage takes every nonzero index.
		if (msg.code == 6 && ((IndexHolder) msg.effect).index == 0) {
			effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateRun);
			return true;
		}
		return false;
	}
	public final int zeroR = 0;
	public final int oneR = 1;
	public final int twoR = 2;
	public final int noneR = -1;
	public void enterHurt(FrameContext actor){
		battleField.setAnimation(actor, this.stateIdle);
	}
	/**
	 * The result of advanceCursorOnce is ignored here too.
	 */
	public void updateHurt(FrameContext actor){
		spriteLoader.advanceCursorOnce(battleField.units.sprites[actor.typeId], actor.cursor);
	}
	public void onHurtEnd(FrameContext actor){
	}
	public boolean handlePullMessage(FrameContext actor, Transition msg){
		// Uses the same short-circuit cast as handlePushMessage, but switches to stateJump.
		if (msg.code == 6 && ((IndexHolder) msg.effect).index != 0) {
			effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateJump);
			return true;
		}
		return false;
	}
	public final int zeroS = 0;
	public final int oneS = 1;
	public final int twoS = 2;
	public void enterDeath(FrameContext actor){
		battleField.setAnimation(actor, this.stateJump);
	}
	/**
	 * When the one-shot animation finishes, this restores the tile type that enterThrow saved. The
	 * cell index is recomputed from tilePos, so the same cell is restored only if tilePos has not
	 * changed since enterThrow.
	 */
	public void updateDeath(FrameContext actor){
		if(spriteLoader.advanceCursorOnce(battleField.units.sprites[actor.typeId], actor.cursor)){
			TrackCount val = (TrackCount) actor.data;
			mapRenderer.layout.tileDefs[actor.tilePos.second * mapRenderer.layout.mapColumns + actor.tilePos.first].tileType = val.tileType;
			effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateWalk);
		}
	}
	public void onDeathEnd(FrameContext actor){
	}
	public boolean handleDeathMessage(FrameContext actor, Transition msg){
		if (msg.code == 6 && ((IndexHolder) msg.effect).index == 0) {
			effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateRun);
			return true;
		}
		return false;
	}
	public void enterRevive(FrameContext actor){
		battleField.setAnimation(actor, this.stateRun);
	}
	public void updateRevive(FrameContext actor){
		// When the animation finishes, the cell is set back to type 1, as in enterThrow, and the
		// state returns to 0. The cell then keeps type 1 until updateDeath runs again.
		if(spriteLoader.advanceCursorOnce(battleField.units.sprites[actor.typeId], actor.cursor)){
			HistoryBuffer tileDef = mapRenderer.layout.tileDefs[actor.tilePos.second * mapRenderer.layout.mapColumns + actor.tilePos.first];
			tileDef.tileType = 1;
			effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateIdle);
		}
	}
	public void onReviveEnd(FrameContext actor){
	}
	public boolean handleReviveMessage(FrameContext actor, Transition msg){
		if (msg.code == 6 && ((IndexHolder) msg.effect).index != 0) {
			effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateJump);
			return true;
		}
		return false;
	}
	/**
	 * Category 49 attaches no data record. exitPush still clears actor.data.
	 */
	public void enterPush(FrameContext actor){
		actor.category = 49;
		effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateWalk);
		effectDispatcher.setQueued(actor.stateSlot, this.stateIdle);
	}
	public void exitPush(FrameContext actor){
		actor.data = null;
	}
	public void drawPush(FrameContext actor){
		battleField.drawEntity(actor);
	}
	public void tickPush(FrameContext actor){
		effectDispatcher.updateState(actor.category, actor.stateSlot);
	}
	public void onPushEnter(FrameContext actor){
	}
	public void updatePush(FrameContext actor){
		// On stages 32 and 33 only the cell is refreshed and the unit is not moved.
		if(textDrawer.options.stage != 32 && textDrawer.options.stage != 33){
			actionHandler.moveActor(actor);
			return;
		}
		battleField.clampPosition(actor);
	}
	public void onPushEnd(FrameContext actor){
	}
	public boolean handlePushStepMessage(FrameContext actor, Transition msg){
		return false;
	}
	public void onPullEnter(FrameContext actor){
	}
	/**
	 * The result of advanceCursor is ignored, so this state does not change by itself.
	 */
	public void updatePull(FrameContext actor){
		spriteLoader.advanceCursor(battleField.units.sprites[actor.typeId], actor.cursor);
	}
	public void onPullEnd(FrameContext actor){
	}
	public boolean handlePullStepMessage(FrameContext actor, Transition msg){
		return false;
	}
	public void beginCollect(FrameContext actor){
		// actor.data must already be a FlyState, as createPickup sets it.
		FlyState val = (FlyState) actor.data;
		// Outside stages 32 and 33 the fly-in starts with divisor 2; on those stages the pickup
		// is collected at once.
		if(textDrawer.options.stage != 32 && textDrawer.options.stage != 33){
			val.step = 2;
			return;
		}
		actor.isAlive = false;
		battleScreen.applyItem(val.itemId);
	}
	// fly towards the player, getting slower each step, then get collected
	public void updateCollect(FrameContext actor){
		FlyState val = (FlyState) actor.data;
		spriteLoader.advanceCursor(battleField.units.sprites[actor.typeId], actor.cursor);
		// val.step is the divisor. It starts at 2 and grows by 2, so the pickup moves by 1/2, 1/4
		// and 1/6 of the remaining gap, then step reaches 8 and the pickup is collected on the
		// third update. With a gap of 60 the moves are 30, 7 and 3, because integer division
		// truncates.
		actor.pixelPos.first += (actionHandler.currentActor.pixelPos.first - actor.pixelPos.first) / val.step;
		// The target point is 30 pixels above the current actor's y.
		actor.pixelPos.second += (actionHandler.currentActor.pixelPos.second - actor.pixelPos.second - 30) / val.step;
		val.step += 2;
		if(val.step > 7){
			actor.isAlive = false;
			battleScreen.applyItem(val.itemId);
		}
	}
	public void onCollectEnd(FrameContext actor){
	}
	public boolean handleCollectMessage(FrameContext actor, Transition msg){
		return false;
	}
	/**
	 * Builds a pickup unit of type and behaviour 70. The unit is registered before its fields are
	 * set, and both layer cursors get group -1. infos must already be loaded, because the
	 * animation comes from infos[itemId - 1].kind. itemId must therefore be 1 to 58, and 0 indexes
	 * outside the array.
	 */
	public FrameContext createPickup(int x, int y, byte itemId){
		FlyState state = new FlyState();
		FrameContext actor = new FrameContext();
		battleField.registerUnit(actor);
		actor.self = actor;
		actor.typeId = 70;
		actor.isAlive = true;
		actor.motion.airborne = false;
		actor.isReversed = true;
		actor.isUntargetable = false;
		actor.stateSlot.unit = actor;
		actor.hp = actor.maxHp;
		battleField.setPosition(actor, x, y);
		actor.data = state;
		spriteLoader.resetCursor(actor.backLayer);
		spriteLoader.resetCursor(actor.frontLayer);
		actor.frontLayer.group = -1;
		actor.backLayer.group = -1;
		((FlyState) actor.data).itemId = itemId;
		actor.behaviorId = 70;
		// dispatchInit runs after data holds the FlyState with its itemId, so init code can read
		// it.
		battleField.dispatchInit(actor.behaviorId, actor);
		battleField.loadUnitSprite(70);
		actor.facingRight = true;
		spriteLoader.resetCursor(actor.cursor);
		spriteLoader.setCursorAnimation(battleField.units.sprites[actor.typeId], actor.cursor, infos[itemId - 1].kind);
		return actor;
	}
	/**
	 * These motion values are set after createPickup and override it; in particular airborne is
	 * switched from false to true.
	 */
	public FrameContext spawnPickup(int x, int y, int itemId){
		// The byte cast keeps the low 8 bits, which leaves ids 1 to 58 unchanged.
		FrameContext actor = createPickup(x, y, (byte) itemId);
		actor.motion.arcHeight = 128;
		actor.motion.airborne = true;
		actor.motion.arcStep = 15;
		actor.motion.startArcTime = 64;
		actor.motion.noBounce = true;
		return actor;
	}
	/**
	 * Parses the 58 item records of data entry 3 into infos, starting at offset 2 so the first two
	 * bytes are skipped. Each record takes 24 bytes plus its text length. For example, a text of
	 * length 5 puts the next record 29 bytes further on.
	 */
	public void loadInfos(){
		byte[] data = resourceLoader.loadDatEntry(3);
		int offset = 2;
		// each record: 20-byte title, 2-byte value, 1-byte frame, length-prefixed text
		for(int i = 0; i < 58; i++){
			infos[i] = new ResourceInfo();
			infos[i].name = ResourceLoader.readString(data, offset, 20);
			offset += 20;
			// The 2-byte value is read unsigned and then cast to short, so values above 32767 turn
			// negative.
			infos[i].size = (short) ResourceLoader.readUnsigned(data, offset, 2);
			offset += 2;
			infos[i].kind = (byte) ResourceLoader.readUnsigned(data, offset, 1);
			offset++;
			int length = ResourceLoader.readUnsigned(data, offset, 1);
			offset++;
			infos[i].path = ResourceLoader.readString(data, offset, length);
			offset += length;
		}
	}
	/**
	 * Only path is cleared. name, size and kind stay, so createPickup can still read kind
	 * afterwards.
	 */
	public void releaseInfos(){
		for(int i = 0; i < 58; i++){
			infos[i].path = null;
		}
	}
	/**
	 * Category 50 starts with state -1 and queues state 0. It attaches no data record.
	 */
	public void enterBounce(FrameContext actor){
		actor.category = 50;
		effectDispatcher.changeState(actor.category, actor.stateSlot, -1);
		effectDispatcher.setQueued(actor.stateSlot, this.stateIdle);
	}
	public void exitBounce(FrameContext actor){
		actor.data = null;
	}
	public void drawBounce(FrameContext actor){
		battleField.drawEntity(actor);
	}
	public void tickBounce(FrameContext actor){
		effectDispatcher.updateState(actor.category, actor.stateSlot);
	}
	/**
	 * Resets the front-layer cursor and sets its group to 1. createPickup leaves that group at -1.
	 */
	public void resetBounce(FrameContext actor){
		spriteLoader.resetCursor(actor.frontLayer);
		actor.frontLayer.group = 1;
	}
	public void updateBounce(FrameContext actor){
		spriteLoader.advanceCursor(battleField.units.sprites[actor.typeId], actor.cursor);
	}
	public void onBounceEnd(FrameContext actor){
	}
	public boolean handleBounceMessage(FrameContext actor, Transition msg){
		return false;
	}
	public final int zeroT = 0;
	public final int oneT = 1;
	public final int noneT = -1;
	public final int zeroU = 0;
	public final int oneU = 1;
	public final int twoU = 2;
	/**
	 * Category 51 attaches a BlockRecord, starts with state -1 and queues state 0.
	 */
	public void enterHover(FrameContext actor){
		BlockRecord val;
		val = new BlockRecord();
		actor.category = 51;
		actor.data = val;
		effectDispatcher.changeState(actor.category, actor.stateSlot, -1);
		effectDispatcher.setQueued(actor.stateSlot, this.stateIdle);
	}
	public void exitHover(FrameContext actor){
		actor.data = null;
	}
	public void drawHover(FrameContext actor){
		battleField.drawEntity(actor);
	}
	public void tickHover(FrameContext actor){
		effectDispatcher.updateState(actor.category, actor.stateSlot);
	}
	public final int zeroV = 0;
	public final int oneV = 1;
	public final int noneV = -1;
	public void onHoverStart(FrameContext actor){
	}
	public void updateLadder(FrameContext actor){
		spriteLoader.advanceCursor(battleField.units.sprites[actor.typeId], actor.cursor);
		// A successful ranged attack removes the unit and spawns effect 4 at its position. Unlike
		// handleLadderMessage, it adds no score.
		if (battleField.tryRangedAttack(actor, 0, 10)) {
			actor.isAlive = false;
			battleScreen.spawnEffect(4, actor.pixelPos.first, actor.pixelPos.second, 0, false);
		}
	}
	public void onLadderEnd(FrameContext actor){
	}
	/**
	 * Code 0 removes the unit, spawns effect 4 at its position and adds its score to the bonus
	 * score.
	 */
	public boolean handleLadderMessage(FrameContext actor, Transition msg){
		switch(msg.code){
		case 0:
			actor.isAlive = false;
			battleScreen.spawnEffect(4, actor.pixelPos.first, actor.pixelPos.second, 0, false);
			battleScreen.addBonusScore(battleField.getScore(actor));
			return true;
		default:
			return false;
		}
	}
	public final int zeroW = 0;
	public final int oneW = 1;
	/**
	 * Category 52 stores the spawn x in reserve and the spawn y in capacity, and faces left.
	 */
	public void enterBurst(FrameContext actor){
		AmmoRecord newVal;
		newVal = new AmmoRecord();
		actor.category = 52;
		actor.data = newVal;
		newVal.reserve = actor.pixelPos.first;
		newVal.capacity = actor.pixelPos.second;
		actor.facingRight = false;
		effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateWalk);
		effectDispatcher.setQueued(actor.stateSlot, -1);
	}
	/**
	 * Identical to enterBurst except that facingRight is set to true.
	 */
	public void enterBurstFacing(FrameContext actor){
		AmmoRecord newVal;
		newVal = new AmmoRecord();
		actor.category = 52;
		actor.data = newVal;
		newVal.reserve = actor.pixelPos.first;
		newVal.capacity = actor.pixelPos.second;
		actor.facingRight = true;
		effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateWalk);
		effectDispatcher.setQueued(actor.stateSlot, -1);
	}
	public void exitBurst(FrameContext actor){
		actor.data = null;
	}
	public void drawBurst(FrameContext actor){
		battleField.drawEntity(actor);
	}
	public void tickBurst(FrameContext actor){
		effectDispatcher.updateState(actor.category, actor.stateSlot);
	}
	public void onBurstStart(FrameContext actor){
	}
	/**
	 * ticks grows on every call, and the step runs only once it exceeds 5, so the unit moves once
	 * every 6 calls and ticks starts over at 0.
	 */
	public void raiseShield(FrameContext actor){
		AmmoRecord val;
		ContextRef hit;
		val =(AmmoRecord) actor.data;
		// hit starts empty. hitsObstacle fills hit.context when it reports a collision.
		hit = new ContextRef(null);
		val.ticks++;
		if(val.ticks > 5){
			val.ticks = 0;
			battleField.setSpeed(actor, 3);
			actor.pixelPos.first += actor.motion.speedX;
			if(actionHandler.hitsObstacle(actor, actor.pixelPos.first, actor.pixelPos.second, hit)){
				// The step is undone before the state change, so the unit stays at its last free
				// x. hit.context is the unit the collision check reported.
				actor.pixelPos.first -= actor.motion.speedX;
				effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateWalk);
				IndexHolder holder = new IndexHolder(0);
				effectHelper.resolveAction(actor, (FrameContext) hit.context, 6, holder);
			} else {
				// The attack is tried only on a step that met no obstacle.
				battleField.tryAttack(actor, 0, 100);
			}
		}
	}
	public final int zeroX = 0;
	public final int oneX = 1;
	public void onBurstEnd(FrameContext actor){
		// Stops horizontal motion when the state is left.
		battleField.setSpeed(actor, 0);
	}
	public boolean handleShieldMessage(FrameContext actor, Transition msg){
		// Code 6 switches to state 1, but the method still returns false.
		if (msg.code == 6) {
			effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateWalk);
		}
		return false;
	}
	public void onShieldStart(FrameContext actor){
	}
	public void holdShield(FrameContext actor){
		actionHandler.moveActor(actor);
	}
	public void onShieldEnd(FrameContext actor){
	}
	public boolean handleShieldEndMessage(FrameContext actor, Transition msg){
		if (msg.code == 6) {
			effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateIdle);
			return true;
		}
		return false;
	}
	/**
	 * Category 53 attaches a StreamState, whose hitArea is written by drawTurret and cleared by
	 * the fire and wait handlers.
	 */
	public void enterTurret(FrameContext actor){
		StreamState val;
		val = new StreamState();
		actor.category = 53;
		actor.data = val;
		actor.facingRight = true;
		effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateWalk);
		effectDispatcher.setQueued(actor.stateSlot, -1);
	}
	public void exitTurret(FrameContext actor){
		actor.data = null;
	}
	/**
	 * The beam uses animation group 2, frame 0. In states 1 and 4, segments are drawn one
	 * beam-height further up each time. The loop runs at least once and stops once drawSprite
	 * leaves probePoint.second at 0 or below. In state 2, frame 3 is drawn instead of a beam.
	 */
	public void drawTurret(FrameContext actor){
		StreamState val = (StreamState) actor.data;
		boolean flip = actor.facingRight ? battleField.units.sprites[actor.typeId].mirrored : !battleField.units.sprites[actor.typeId].mirrored;
		Rect beamBox = spriteLoader.getAnimationBox(battleField.units.sprites[actor.typeId], 2, 0, flip);
		int offset = 0;
		Pair probePoint = new Pair();
		int screenX = actor.pixelPos.first - mapRenderer.layout.firstColumn * mapRenderer.layout.cellWidth - mapRenderer.layout.scrollOffsetX + mapRenderer.layout.originX;
		int screenY = actor.pixelPos.second - mapRenderer.layout.firstRow * mapRenderer.layout.cellHeight - mapRenderer.layout.scrollOffsetY + mapRenderer.layout.originY + actor.depth;
		// The probe is reset to (0, 0) before drawing, so a value from an earlier frame cannot
		// affect this frame's loop.
		game.setPair(probePoint, 0, 0);
		if(actor.stateSlot.current != 1 && actor.stateSlot.current != 4){
			if(actor.stateSlot.current == 2){
				battleField.drawFrame(actor, (short) 3);
			}
		} else {
			// extend the beam upwards until the probe reports no more room
			do {
				battleField.drawSprite(actor, 2, 0, offset, probePoint, 0, 0, 0);
				offset -= beamBox.height;
			} while(probePoint.second > 0);
			// The hit area spans from y 0 down to the unit's y. For example, a unit at y 120 gets
			// a hit area 120 high at x pixel x + beam x.
			game.setRect(val.hitArea, actor.pixelPos.first + beamBox.x, 0, beamBox.width, actor.pixelPos.second);
		}
		// The body is drawn last, on layer 1 with animation 0, so it sits over the beam.
		spriteLoader.drawFrames(battleField.units.sprites[actor.typeId], 1, 0, screenX, screenY, !actor.facingRight);
	}
	public void tickTurret(FrameContext actor){
		effectDispatcher.updateState(actor.category, actor.stateSlot);
	}
	public void onTurretStart(FrameContext actor){
	}
	public void updateTurret(FrameContext actor){
	}
	public void onTurretEnd(FrameContext actor){
	}
	public boolean handleTurretMessage(FrameContext actor, Transition msg){
		return false;
	}
	public void enterTurretFire(FrameContext actor){
		battleField.setAnimation(actor, this.stateIdle);
	}
	public void updateTurretFire(FrameContext actor){
	}
	public void onTurretFireEnd(FrameContext actor){
	}
	public boolean handleTurretFireMessage(FrameContext actor, Transition msg){
		// Code 0 zeroes the beam bounds before switching, so the old beam is not kept.
		// Code 6 jumps straight to state 4.
		if (msg.code == 0) {
			StreamState val = (StreamState) actor.data;
			game.setRect(val.hitArea, 0, 0, 0, 0);
			effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateRun);
			effectDispatcher.setQueued(actor.stateSlot, this.stateIdle);
		} else if (msg.code == 6) {
			// Switches to state 4 with nothing queued. Both branches return false.
			effectDispatcher.changeState(actor.category, actor.stateSlot, 4);
		}
		return false;
	}
	/**
	 * Resets the motion and moves the unit once on entry, so the jump starts in the same tick.
	 */
	public void enterTurretJump(FrameContext actor){
		battleField.setAnimation(actor, this.stateIdle);
		physics.reset(actor.motion);
		actionHandler.moveActor(actor);
	}
	public void updateTurretJump(FrameContext actor){
		actionHandler.moveActor(actor);
		// An attack is tried on every tick of the jump, before the landing check.
		battleField.tryAttack(actor, 8, 50);
		// Landing clears game.shaking before the switch to stateJump.
		if(!actor.motion.airborne){
			if(game.shaking){
				game.shaking = false;
			}
			effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateJump);
		}
	}
	public void onTurretJumpEnd(FrameContext actor){
	}
	public boolean handleTurretJumpMessage(FrameContext actor, Transition msg){
		return false;
	}
	public void enterTurretFall(FrameContext actor){
		battleField.setAnimation(actor, this.stateIdle);
	}
	public void updateTurretFall(FrameContext actor){
		// The unit moves first, and the state switches to 2 as soon as motion reports it airborne.
		actionHandler.moveActor(actor);
		if(actor.motion.airborne){
			effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateRun);
		}
	}
	public void onTurretFallEnd(FrameContext actor){
	}
	public boolean handleTurretFallMessage(FrameContext actor, Transition msg){
		return false;
	}
	public void enterTurretWait(FrameContext actor){
		battleField.setAnimation(actor, this.stateIdle);
	}
	public void updateTurretWait(FrameContext actor){
		// ticks passes 30 on the 31st call and is reset, so a launch is attempted once every 31
		// unfrozen calls. Landing sends action 6 with no source and no holder.
		if(game.frozen){
			return;
		}
		StreamState val = (StreamState) actor.data;
		val.ticks++;
		if(val.ticks > 30){
			val.ticks = 0;
			physics.reset(actor.motion);
			actionHandler.moveActor(actor);
			if(!actor.motion.airborne){
				if(game.shaking){
					game.shaking = false;
				}
				effectHelper.resolveAction(null, actor, 6, null);
				effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateWalk);
			}
			// The attack is tried on every launch tick, whether or not the unit landed.
			battleField.tryAttack(actor, 0, 50);
		}
	}
	public void onTurretWaitEnd(FrameContext actor){
	}
	public boolean handleTurretWaitMessage(FrameContext actor, Transition msg){
		// Uses the same code 0 and code 6 handling as handleTurretFireMessage.
		if (msg.code == 0) {
			StreamState val = (StreamState) actor.data;
			game.setRect(val.hitArea, 0, 0, 0, 0);
			effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateRun);
			effectDispatcher.setQueued(actor.stateSlot, this.stateIdle);
		} else if (msg.code == 6) {
			effectDispatcher.changeState(actor.category, actor.stateSlot, 4);
		}
		return false;
	}
	/**
	 * Category 54 attaches a PatrolState for stuck detection, starts in state 1 and queues state
	 * 0.
	 */
	public void enterPatrol(FrameContext actor){
		PatrolState val = new PatrolState();
		actor.category = 54;
		actor.data = val;
		actor.facingRight = true;
		effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateWalk);
		effectDispatcher.setQueued(actor.stateSlot, this.stateIdle);
	}
	public void exitPatrol(FrameContext actor){
		actor.data = null;
	}
	public void drawPatrol(FrameContext actor){
		// The facing direction is passed on explicitly here, while drawEntity in the other kinds
		// receives only the unit.
		battleField.drawEntityDirected(actor, actor.facingRight);
	}
	public void tickPatrol(FrameContext actor){
		effectDispatcher.updateState(actor.category, actor.stateSlot);
	}
	public void onPatrolStart(FrameContext actor){
	}
	public void updatePatrol(FrameContext actor){
		actionHandler.moveActor(actor);
	}
	public void onPatrolEnd(FrameContext actor){
	}
	public boolean handlePatrolMessage(FrameContext actor, Transition msg){
		return false;
	}
	public void onWatchStart(FrameContext actor){
	}
	public void updateWatch(FrameContext actor){
		if(game.frozen){
			return;
		}
		// findNearbyPlayer stores the match in targetUnit. The unit then turns towards it and
		// switches to state 2.
		if(findNearbyPlayer(actor)){
			battleField.faceTowards(actor, actor.targetUnit);
			effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateRun);
		}
	}
	public void onWatchEnd(FrameContext actor){
	}
	public boolean handleWatchMessage(FrameContext actor, Transition msg){
		return false;
	}
	public void enterWalkPatrol(FrameContext actor){
		battleField.setAnimation(actor, this.stateIdle);
		// Speed 1 is set on entry. Each unfrozen update sets it to 10 again before checking the
		// step.
		battleField.setSpeed(actor, 1);
	}
	public void updateWalkPatrol(FrameContext actor){
		if(game.frozen){
			return;
		}
		battleField.setSpeed(actor, 10);
		if(!canStep(actor)){
			PatrolState val = (PatrolState) actor.data;
			// A blocked step reverses speedX and facing together, so they always change as a pair.
			actor.motion.speedX = -actor.motion.speedX;
			actor.facingRight = !actor.facingRight;
			// turning repeatedly at the same height means the unit is stuck
			if(val.lastY == actor.pixelPos.second){
				// A change of height only updates lastY, and turns keeps its count. The state
				// switches to 3 once turns exceeds 3.
				val.turns++;
				if(val.turns > 3){
					effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateJump);
				}
			} else {
				val.lastY = actor.pixelPos.second;
			}
		} else if(battleField.tryAttack(actor, 0, 15)){
			actor.motion.speedX = -actor.motion.speedX;
			actor.facingRight = !actor.facingRight;
		}
		spriteLoader.advanceCursor(battleField.units.sprites[actor.typeId], actor.cursor);
	}
	public void exitWalkPatrol(FrameContext actor){
		// Stops horizontal motion when the walk state is left.
		battleField.setSpeed(actor, 0);
	}
	public boolean handleWalkPatrolMessage(FrameContext actor, Transition msg){
		return false;
	}
	public void enterVanish(FrameContext actor){
		battleField.setAnimation(actor, this.stateRun);
	}
	public void updateVanish(FrameContext actor){
		if(game.frozen){
			return;
		}
		// While frozen the cursor does not advance, so removal waits until the freeze ends.
		if(spriteLoader.advanceCursor(battleField.units.sprites[actor.typeId], actor.cursor)){
			actor.isAlive = false;
		}
	}
	public void onVanishEnd(FrameContext actor){
	}
	public boolean handleVanishMessage(FrameContext actor, Transition msg){
		return false;
	}
	public boolean findNearbyPlayer(FrameContext actor){
		if(battleField.units.list == null){
			return false;
		}
		ListNode list = battleField.units.list;
		for(int i = 0; i < list.count; i++){
			FrameContext other = (FrameContext) list.valueAt(i);
			// The first unit of type 0 in list order wins. It must be fewer than 14 rows away (0
			// to 13) and at most 9 columns away. For example, rows 10 and 23 match, but rows 10
			// and 24 do not.
			if(other.typeId == 0 && actor != other && game.absValue(actor.tilePos.second - other.tilePos.second) < 14 && game.absValue(actor.tilePos.first - other.tilePos.first) <= 9){
				actor.targetUnit = other;
				return true;
			}
		}
		return false;
	}
	/**
	 * motion.speedX is added to x here, so for walking units it is the horizontal step.
	 * nextX must lie strictly between 0 and (mapColumns - 1) * cellWidth. With 20 columns of
	 * width 16 that allows 1 to 303. Anything else returns false.
	 */
	public boolean canStep(FrameContext actor){
		int nextX = actor.pixelPos.first + actor.motion.speedX;
		if(nextX > 0 && nextX < (mapRenderer.layout.mapColumns - 1) * mapRenderer.layout.cellWidth){
			// On a collision, canWalk decides the result. The y it leaves in the holder is
			// written back even when the step fails.
			if(actionHandler.hitsObstacle(actor, nextX, actor.pixelPos.second, null)){
				IndexHolder holder = new IndexHolder(actor.pixelPos.second);
				boolean passed = actionHandler.canWalk(actor, actor.pixelPos.first, actor.pixelPos.second, nextX, actor.pixelPos.second, holder);
				// The holder is seeded with the current y, so canWalk starts from the unit's own
				// height.
				actor.pixelPos.second = holder.index;
				return passed;
			}
			// The tile is read in the current row, at column nextX / cellWidth. For example, nextX
			// 50 with width 16 gives column 3. Types 2 to 9999 block the step, while 0, 1 and
			// 10000 or more let it pass.
			short tile = mapLoader.getTileType(mapRenderer.layout, nextX / mapRenderer.layout.cellWidth, actor.tilePos.second);
			if(tile > 1){
				if(tile < 10000){
					return false;
				}
			}
			return true;
		}
		return false;
	}
	/**
	 * Category 55 attaches a PaddingRecord, starts in state 0 and queues -1.
	 */
	public void enterIdle(FrameContext actor){
		PaddingRecord val = new PaddingRecord();
		actor.category = 55;
		actor.data = val;
		actor.facingRight = true;
		effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateIdle);
		effectDispatcher.setQueued(actor.stateSlot, -1);
	}
	public void exitIdle(FrameContext actor){
		actor.data = null;
	}
	public void drawIdle(FrameContext actor){
		battleField.drawEntity(actor);
	}
	public void tickIdle(FrameContext actor){
		effectDispatcher.updateState(actor.category, actor.stateSlot);
	}
	public void enterIdleLoop(FrameContext actor){
		battleField.setAnimation(actor, this.stateIdle);
	}
	public void updateIdleLoop(FrameContext actor){
		spriteLoader.advanceCursor(battleField.units.sprites[actor.typeId], actor.cursor);
		// Tries an attack every tick with arguments 8 and 300.
		battleField.tryAttack(actor, 8, 300);
	}
	public void onIdleLoopEnd(FrameContext actor){
	}
	public boolean handleIdleLoopMessage(FrameContext actor, Transition msg){
		// Code 6 switches to state 1, but the method still returns false.
		if (msg.code == 6) {
			effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateWalk);
		}
		return false;
	}
	public void enterIdleReact(FrameContext actor){
		battleField.setAnimation(actor, this.stateWalk);
	}
	public void updateIdleReact(FrameContext actor){
		spriteLoader.advanceCursor(battleField.units.sprites[actor.typeId], actor.cursor);
	}
	public void onIdleReactEnd(FrameContext actor){
	}
	public boolean handleIdleReactMessage(FrameContext actor, Transition msg){
		// Code 6 switches back to state 0 and returns false.
		if (msg.code == 6) {
			effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateIdle);
		}
		return false;
	}
	/**
	 * Category 56 attaches a TrackRecord, starts in state 1 and queues state 0.
	 */
	public void enterRest(FrameContext actor){
		TrackRecord val = new TrackRecord();
		actor.category = 56;
		actor.data = val;
		actor.facingRight = true;
		effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateWalk);
		effectDispatcher.setQueued(actor.stateSlot, this.stateIdle);
	}
	public void exitRest(FrameContext actor){
		actor.data = null;
	}
	/**
	 * Always draws animation 0 on layer 1, flipped when the unit faces left, whatever state it is
	 * in.
	 */
	public void drawRest(FrameContext actor){
		int screenX = actor.pixelPos.first - mapRenderer.layout.firstColumn * mapRenderer.layout.cellWidth - mapRenderer.layout.scrollOffsetX + mapRenderer.layout.originX;
		int screenY = actor.pixelPos.second - mapRenderer.layout.firstRow * mapRenderer.layout.cellHeight - mapRenderer.layout.scrollOffsetY + mapRenderer.layout.originY + actor.depth;
		spriteLoader.drawFrames(battleField.units.sprites[actor.typeId], 1, 0, screenX, screenY, !actor.facingRight);
	}
	public void tickRest(FrameContext actor){
		effectDispatcher.updateState(actor.category, actor.stateSlot);
		actor.depth = 0;
	}
	public void onRestStart(FrameContext actor){
	}
	public void updateRest(FrameContext actor){
		// motion.speedX is cleared after each move so the unit drifts only one step per push.
		actionHandler.moveActor(actor);
		actor.motion.speedX = 0;
	}
	public void onRestEnd(FrameContext actor){
	}
	public boolean handleRestMessage(FrameContext actor, Transition msg){
		return false;
	}
	public void enterRestFall(FrameContext actor){
		battleField.setAnimation(actor, this.stateWalk);
	}
	public void updateRestFall(FrameContext actor){
		// tryAttack is tried only while the unit is in the air.
		if(actor.motion.airborne){
			battleField.tryAttack(actor, 8, 28);
		}
	}
	public void onRestFallEnd(FrameContext actor){
	}
	public boolean handleRestFallMessage(FrameContext actor, Transition msg){
		// Applies the same push as code 5 in handleHitMessage. Damage messages with code 0 are not
		// handled here.
		if (msg.code == 5) {
			ModeSettings push = (ModeSettings) msg.effect;
			if(battleField.canMoveBy(actor, push.direction, push.step)){
				actor.motion.speedX = push.step;
				actionHandler.moveActor(actor);
				actor.motion.speedX = 0;
				return true;
			}
		}
		return false;
	}
	/**
	 * Category 57 attaches a ConveyorState, starts in state 0 and queues -1.
	 */
	public void enterConveyor(FrameContext actor){
		ConveyorState val = new ConveyorState();
		actor.category = 57;
		actor.data = val;
		actor.facingRight = true;
		effectDispatcher.changeState(actor.category, actor.stateSlot, this.stateIdle);
		effectDispatcher.setQueued(actor.stateSlot, -1);
	}
	public void exitConveyor(FrameContext actor){
		actor.data = null;
	}
	public void drawConveyor(FrameContext actor){
		int screenX = actor.pixelPos.first - mapRenderer.layout.firstColumn * mapRenderer.layout.cellWidth - mapRenderer.layout.scrollOffsetX + mapRenderer.layout.originX;
		int screenY = actor.pixelPos.second - mapRenderer.layout.firstRow * mapRenderer.layout.cellHeight - mapRenderer.layout.scrollOffsetY + mapRenderer.layout.originY + actor.depth;
		// Always drawn unflipped, whatever facingRight holds.
		spriteLoader.drawFrames(battleField.units.sprites[actor.typeId], 1, actor.cursor.animation, screenX, screenY, false);
	}
	public void tickConveyor(FrameContext actor){
		effectDispatcher.updateState(actor.category, actor.stateSlot);
	}
	public void enterConveyorMove(FrameContext actor){
		// Gives the belt speed 1 on entry. updateConveyor later zeroes it on stop tiles.
		battleField.setAnimation(actor, this.stateIdle);
		battleField.setSpeed(actor, 1);
	}
	public void updateConveyor(FrameContext actor){
		// The cast happens before the freeze check, so actor.data must already be a ConveyorState
		// even while frozen.
		ConveyorState val = (ConveyorState) actor.data;
		if(game.frozen){
			return;
		}
		spriteLoader.advanceCursor(battleField.units.sprites[actor.typeId], actor.cursor);
		val.ticks++;
		// ticks is 1 right after the increment, so the test always passes, and the belt moves on
		// every unfrozen call.
		if(val.ticks > 0){
			val.ticks = 0;
			actor.pixelPos.first += actor.motion.speedX;
			// x is clamped into 0 to (mapColumns - 1) * cellWidth before clampPosition, so the
			// cursor never leaves the map. With 20 columns of width 16, x stays within 0 to 304.
			if(actor.pixelPos.first < 0){
				actor.pixelPos.first = 0;
			} else if(actor.pixelPos.first >= (mapRenderer.layout.mapColumns - 1) * mapRenderer.layout.cellWidth){
				actor.pixelPos.first = (mapRenderer.layout.mapColumns - 1) * mapRenderer.layout.cellWidth;
			}
			battleField.clampPosition(actor);
			// The tile is read at actor.tilePos after clampPosition.
			short tile = mapLoader.getTileType(mapRenderer.layout, actor.tilePos.first, actor.tilePos.second);
			// Tile types of 10000 or more stop the belt for the rest of this tick.
			if(tile == 20000 || tile >= 10000){
				actor.motion.speedX = 0;
			}
			// val.carrying here still holds the value from the previous pushRiders call, because
			// this tick's call comes later.
			int playerState = actionHandler.currentActor.stateSlot.current;
			if(val.carrying && (playerState == 3 || playerState == 1 || playerState == 2)){
				if(tile == 20000 || tile >= 10000){
					actor.motion.speedX = 0;
					// This branch sets screenMode 2, stamps endTime from the cache, and returns
					// before riders are pushed.
					if(tile == 20000 && game.frozen){
						battleScreen.state.screenMode = 2;
						battleScreen.state.endTime = cache.getLastTime();
						return;
					}
				}
			}
			pushRiders(actor);
		}
	}
	public void exitConveyorMove(FrameContext actor){
		battleField.setSpeed(actor, 0);
	}
	public boolean handleConveyorMessage(FrameContext actor, Transition msg){
		return false;
	}
	// move every unit touching this one along with it and note whether the player rides on it
	public void pushRiders(FrameContext actor){
		Rect ownBox = new Rect();
		boolean carrying = false;
		ConveyorState val = (ConveyorState) actor.data;
		boolean flip = actor.facingRight ? battleField.units.sprites[actor.typeId].mirrored : !battleField.units.sprites[actor.typeId].mirrored;
		// Boxes here use each unit's current cursor group. isCrossingBlocked always uses group 0.
		Rect frameBox = spriteLoader.getAnimationBox(battleField.units.sprites[actor.typeId], actor.cursor.group, 0, flip);
		game.setRect(ownBox, frameBox.x + actor.pixelPos.first, frameBox.y + actor.pixelPos.second, frameBox.width, frameBox.height);
		if(battleField.units.list == null){
			return;
		}
		ListNode list = battleField.units.list;
		for(int i = 0; i < list.count; i++){
			Rect otherBox = new Rect();
			Rect overlap = new Rect();
			FrameContext other = (FrameContext) battleField.units.list.valueAt(i);
			boolean otherFlip = other.facingRight ? battleField.units.sprites[other.typeId].mirrored : !battleField.units.sprites[other.typeId].mirrored;
			if(actor.id != other.id){
				Rect otherFrame = spriteLoader.getAnimationBox(battleField.units.sprites[other.typeId], other.cursor.group, 0, otherFlip);
				game.setRect(otherBox, otherFrame.x + other.pixelPos.first, otherFrame.y + other.pixelPos.second, otherFrame.width, otherFrame.height);
				// A unit counts as touching if its y equals the top of this unit's box, or if the
				// boxes intersect. Every such unit is shifted by motion.speedX, which is 0 once
				// updateConveyor has stopped the belt. carrying is set only for a typeId 0
				// unit in the same column.
				if(other.pixelPos.second == ownBox.y || game.intersect(overlap, ownBox, otherBox)){
					other.pixelPos.first += actor.motion.speedX;
					if(other.typeId == 0 && other.tilePos.first == actor.tilePos.first){
						carrying = true;
					}
				}
			}
		}
		// Written once after the scan. updateConveyor reads it on the next tick.
		val.carrying = carrying;
	}
	/**
	 * Holds 58 item descriptions that loadInfos fills. createPickup reads entry itemId - 1.
	 */
	ResourceInfo[] infos = new ResourceInfo[58];
}
