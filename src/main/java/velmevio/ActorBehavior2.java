package velmevio;

/**
 * Behaviour handlers for several unit kinds. Each enter method stores its own mark (45 to 57)
 * before calling setState, because setState and runState are keyed by actor.mark. Per-kind data
 * lives in actor.target, which each exit method sets back to null.
 */
public class ActorBehavior2 {
	private GameCanvas world;
	private EffectDispatcher stateMachine;
	private BattleField entityManager;
	private SpriteLoader spriteRenderer;
	private MapRenderer levelContext;
	private ActionHandler physics;
	private EffectHelper messenger;
	private TextDrawer terrainInfo;
	private BattleScreen spawner;
	private ResourceLoader dataReader;
	private Physics effects;
	private MapLoader tileQuery;
	private CacheSlot hud;
	/**
	 * Only the canvas is taken here. loadSubsystems must run before any handler, because every
	 * other field stays null until then.
	 */
	public ActorBehavior2(){
		this.world = GameCanvas.instance;
	}
	public void loadSubsystems(){
		this.stateMachine = this.world.dispatcher;
		this.entityManager = this.world.battle;
		this.spriteRenderer = this.world.sprites;
		this.levelContext = this.world.mapRenderer;
		this.physics = this.world.actions;
		this.messenger = this.world.helpers;
		this.terrainInfo = this.world.textDrawer;
		this.spawner = this.world.battleScreen;
		this.dataReader = this.world.dataLoader;
		this.effects = this.world.physics;
		this.tileQuery = this.world.mapLoader;
		this.hud = this.world.cache;
	}
	public final int layerCountA = 3;
	public final int layerCountB = 3;
	public final int noneIndex = -1;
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
	public void enterFall(FrameContext actor){
		actor.mark = 45;
		stateMachine.setState(actor.mark, actor.context, this.stateWalk);
		stateMachine.setNextState(actor.context, this.stateIdle);
	}
	public void onSpawn(FrameContext actor){
	}
	public void drawActor(FrameContext actor){
		// map position to screen position, relative to the scrolled layout
		int col = actor.leftChannel.x;
		int row = actor.leftChannel.y;
		col -= levelContext.layout.scrollCol * levelContext.layout.tileWidth;
		col -= levelContext.layout.clipX;
		col += levelContext.layout.offsetX;
		row -= levelContext.layout.scrollRow * levelContext.layout.tileHeight;
		row -= levelContext.layout.clipY;
		row += levelContext.layout.offsetY;
		row += actor.depth;
		// Groups 0 and 1 draw frame set 1; any higher group draws set 2.
		if(actor.coefficientsC.group <= 1){
			spriteRenderer.drawFrames(entityManager.units.sprites[actor.frameCount], 1, actor.coefficientsC.frame, col, row, !actor.isStereo);
		} else {
			spriteRenderer.drawFrames(entityManager.units.sprites[actor.frameCount], 2, actor.coefficientsC.frame, col, row, !actor.isStereo);
		}
	}
	public void exitFall(FrameContext actor){
		stateMachine.runState(actor.mark, actor.context);
		// depth is cleared after the state has run, so a depth offset does not leak into later
		// draws.
		actor.depth = 0;
	}
	public void onLand(FrameContext actor){
	}
	public void applyPhysics(FrameContext actor){
		physics.moveActor(actor);
	}
	public void onLandEnd(FrameContext actor){
	}
	boolean[] flags = new boolean[13];
	public boolean handleFallMessage(FrameContext actor, Transition msg){
		return false;
	}
	public void enterWalk(FrameContext actor){
		entityManager.setAnimation(actor, this.stateWalk);
	}
	public void stopMotion(FrameContext actor){
		actor.motion.y = 0;
	}
	public void onWalkTick(FrameContext actor){
	}
	public boolean handleHitMessage(FrameContext actor, Transition msg){
		// Duration 5 expects a ModeSettings effect and duration 0 a Monster; any other effect type
		// throws ClassCastException. The step by level is applied through moveActor, and motion.y
		// is then reset to 0 so it does not carry into later ticks.
		if (msg.duration == 5) {
			ModeSettings val = (ModeSettings) msg.effect;
			if(entityManager.setPosition(actor, val.enabled, val.level)){
				actor.motion.y = val.level;
				physics.moveActor(actor);
				actor.motion.y = 0;
				return true;
			}
			return false;
		} else {
			if (msg.duration == 0) {
				Monster val = (Monster) msg.effect;
				actor.startOffset -= val.hp;
				// startOffset acts as a counter reduced by each hit. Reaching 0 or below switches
				// to stateRun, but the message still counts as handled.
				if(actor.startOffset <= 0){
					stateMachine.setState(actor.mark, actor.context, this.stateRun);
				}
				return true;
			} else {
				return false;
			}
		}
	}
	public void drawHit(FrameContext actor){
		entityManager.setAnimation(actor, this.stateRun);
	}
	public void checkGround(FrameContext actor){
		// Once advanceAnimation returns true, the unit is deactivated.
		if(spriteRenderer.advanceAnimation(entityManager.units.sprites[actor.frameCount], actor.coefficientsC)){
			actor.isActive = false;
		}
	}
	public final int noneG = -1;
	public final int zeroG = 0;
	public final int oneG = 1;
	public void onRunTick(FrameContext actor){
	}
	public boolean handleRunMessage(FrameContext actor, Transition msg){
		return false;
	}
	public final int zeroH = 0;
	public final int oneH = 1;
	public final int threeH = 3;
	public void enterClimb(FrameContext actor){
		ValueList newVal;
		newVal = new ValueList();
		int j;
		actor.mark = 46;
		actor.target = newVal;
		actor.isStereo = true;
		int i;
		// collect the chain of units directly below this one
		for(i = actor.position - 1; i >= 0; i--){
			FrameContext val;
			val = entityManager.findUnitById(i);
			if(val == null){
				break;
			}
			if(!isSolidTile(val.frameCount)){
				break;
			}
			newVal.count++;
		}
		// The array is allocated even when count is 0, so later loops over values see an empty
		// array rather than null.
		newVal.values = new int[newVal.count];
		if(newVal.count > 0){
			int[] foo = newVal.values;
			int k = 0;
			// This relies on i being left one below the run by the scan above; j from i + 1 up to
			// position - 1 fills exactly count entries.
			for(j = i + 1; j < actor.position; j++){
				foo[k] = j;
				k++;
			}
		}
		stateMachine.setState(actor.mark, actor.context, this.stateIdle);
		stateMachine.setNextState(actor.context, -1);
	}
	public void exitClimb(FrameContext actor){
		actor.target = null;
	}
	public void moveClimb(FrameContext actor){
		entityManager.drawEntity(actor);
	}
	public void finishClimb(FrameContext actor){
		stateMachine.runState(actor.mark, actor.context);
	}
	public final int threeI = 3;
	public final int noneI = -1;
	public void enterJump(FrameContext actor){
		entityManager.setAnimation(actor, this.stateIdle);
	}
	public void updateJump(FrameContext actor){
		spriteRenderer.advanceAnimation(entityManager.units.sprites[actor.frameCount], actor.coefficientsC);
		// While blocked, each collected unit gets action 6 with index 1 and the state moves to
		// stateWalk. updateFloat is the counterpart: it sends index 0 once the overlap clears.
		if(isCrossingBlocked(actor)){
			ValueList newVal;
			newVal =(ValueList) actor.target;
			int[] foo;
			foo = newVal.values;
			int i = 0;
			while(i < newVal.count){
				FrameContext actor2;
				actor2 = entityManager.findUnitById(foo[i]);
				IndexHolder aaa = new IndexHolder(1);
				messenger.resolveAction(actor, actor2, 6, aaa);
				i++;
			}
			stateMachine.setState(actor.mark, actor.context, this.stateWalk);
		}
	}
	public void onJumpStart(FrameContext actor){
	}
	public boolean handleJumpMessage(FrameContext actor, Transition msg){
		return false;
	}
	public final int zeroJ = 0;
	public final int oneJ = 1;
	public void enterFloat(FrameContext actor){
		entityManager.setAnimation(actor, this.stateJump);
	}
	public void updateFloat(FrameContext actor){
		spriteRenderer.advanceAnimation(entityManager.units.sprites[actor.frameCount], actor.coefficientsC);
		if(!isCrossingBlocked(actor)){
			ValueList newVal;
			newVal =(ValueList) actor.target;
			int[] foo;
			foo = newVal.values;
			int i = 0;
			while(i < newVal.count){
				IndexHolder val = new IndexHolder(0);
				FrameContext actor2;
				actor2 = entityManager.findUnitById(foo[i]);
				messenger.resolveAction(actor, actor2, 6, val);
				i++;
			}
			stateMachine.setState(actor.mark, actor.context, this.stateRun);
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
		entityManager.setAnimation(actor, this.stateRun);
	}
	public void updateSwim(FrameContext actor){
		if(spriteRenderer.advanceFrame(entityManager.units.sprites[actor.frameCount], actor.coefficientsC)){
			stateMachine.setState(actor.mark, actor.context, this.stateIdle);
		}
	}
	public void onSwimStart(FrameContext actor){
	}
	public boolean handleSwimMessage(FrameContext actor, Transition msg){
		return false;
	}
	public final int zeroM = 0;
	public final int oneM = 1;
	public final int twoM = 2;
	public void enterDive(FrameContext actor){
		entityManager.setAnimation(actor, this.stateWalk);
	}
	public void updateDive(FrameContext actor){
		if(spriteRenderer.advanceFrame(entityManager.units.sprites[actor.frameCount], actor.coefficientsC)){
			stateMachine.setState(actor.mark, actor.context, this.stateJump);
		}
	}
	public void onDiveStart(FrameContext actor){
	}
	public boolean handleAlertMessage(FrameContext actor, Transition msg){
		return false;
	}
	public final int zeroN = 0;
	public final int oneN = 1;
	public final int noneN = -1;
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
		// With isStereo the sprite's own flipped flag is used, otherwise its inverse. The same
		// rule is used for every box in this class.
		boolean flip = actor.isStereo ? entityManager.units.sprites[actor.frameCount].flipped : !entityManager.units.sprites[actor.frameCount].flipped;
		Rect frameBox = spriteRenderer.getAnimationBox(entityManager.units.sprites[actor.frameCount], 0, 0, flip);
		world.setRect(ownBox, frameBox.x + actor.leftChannel.x, frameBox.y + actor.leftChannel.y, frameBox.width, frameBox.height);
		if(entityManager.units.actors == null){
			return false;
		}
		ObjectList list = entityManager.units.actors;
		for(int i = 0; i < list.count; i++){
			FrameContext other = (FrameContext) entityManager.units.actors.elementAt(i);
			if(actor.position != other.position && actor.leftChannel.y == other.leftChannel.y){
				boolean otherFlip = other.isStereo ? entityManager.units.sprites[other.frameCount].flipped : !entityManager.units.sprites[other.frameCount].flipped;
				Rect otherFrame = spriteRenderer.getAnimationBox(entityManager.units.sprites[other.frameCount], 0, 0, otherFlip);
				world.setRect(otherBox, otherFrame.x + other.leftChannel.x, otherFrame.y + other.leftChannel.y, otherFrame.width, otherFrame.height);
				if(world.intersects(overlap, ownBox, otherBox)){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Same chain collection as enterClimb, but it uses isSlideTile, mark 47 and starts in
	 * stateWalk.
	 */
	public void beginSlide(FrameContext actor){
		IndexGroup newVal;
		newVal = new IndexGroup();
		int j;
		actor.mark = 47;
		actor.target = newVal;
		actor.isStereo = true;
		int i;
		for(i = actor.position - 1; i >= 0; i--){
			FrameContext val;
			val = entityManager.findUnitById(i);
			if(val == null){
				break;
			}
			if(!isSlideTile(val.frameCount)){
				break;
			}
			newVal.count++;
		}
		newVal.values = new int[newVal.count];
		if(newVal.count > 0){
			int[] foo = newVal.values;
			int k = 0;
			for(j = i + 1; j < actor.position; j++){
				foo[k] = j;
				k++;
			}
		}
		stateMachine.setState(actor.mark, actor.context, this.stateWalk);
		stateMachine.setNextState(actor.context, -1);
	}
	public void exitSlide(FrameContext actor){
		actor.target = null;
	}
	public void moveSlide(FrameContext actor){
		entityManager.drawEntity(actor);
	}
	public void finishSlide(FrameContext actor){
		stateMachine.runState(actor.mark, actor.context);
	}
	public final int zeroO = 0;
	public final int oneO = 1;
	public final int twoO = 2;
	public final int threeO = 3;
	public final int fourO = 4;
	public final int fiveO = 5;
	public void enterSlide(FrameContext actor){
		entityManager.setAnimation(actor, this.stateIdle);
	}
	public void updateSlide(FrameContext actor){
		spriteRenderer.advanceFrame(entityManager.units.sprites[actor.frameCount], actor.coefficientsC);
	}
	public void onSlideStart(FrameContext actor){
	}
	public boolean handleSlideMessage(FrameContext actor, Transition msg){
		if (msg.duration == 6) {
			IndexGroup group = (IndexGroup) actor.target;
			int[] foo = group.values;
			for(int i = 0; i < group.count; i++){
				FrameContext actor2 = entityManager.findUnitById(foo[i]);
				IndexHolder val = new IndexHolder(0);
				messenger.resolveAction(actor, actor2, 6, val);
			}
			stateMachine.setState(actor.mark, actor.context, this.stateWalk);
			return false;
		}
		return false;
	}
	public void enterSlideBack(FrameContext actor){
		entityManager.setAnimation(actor, this.stateWalk);
	}
	public void updateSlideBack(FrameContext actor){
		spriteRenderer.advanceFrame(entityManager.units.sprites[actor.frameCount], actor.coefficientsC);
	}
	public void onSlideBackStart(FrameContext actor){
	}
	public boolean handleSlideBackMessage(FrameContext actor, Transition msg){
		// Like handleSlideMessage, but it sends index 1, returns to stateIdle and reports the
		// message as handled.
		if (msg.duration == 6) {
			IndexGroup group = (IndexGroup) actor.target;
			int[] foo = group.values;
			for(int i = 0; i < group.count; i++){
				FrameContext actor2 = entityManager.findUnitById(foo[i]);
				IndexHolder val = new IndexHolder(1);
				messenger.resolveAction(actor, actor2, 6, val);
			}
			stateMachine.setState(actor.mark, actor.context, this.stateIdle);
			return true;
		}
		return false;
	}
	/**
	 * Accepts only 42 and 43, which is a subset of isSolidTile, so a slide chain is never longer
	 * than a climb chain from the same unit.
	 */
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
	public void enterThrow(FrameContext actor){
		TrackCount val;
		val = new TrackCount();
		TileGroup foo;
		actor.mark = 48;
		actor.target = val;
		actor.isStereo = true;
		int i;
		// Tiles are stored row-major. Row 3, col 5 with 20 columns gives index 3 * 20 + 5 = 65.
		i = actor.cursor.row * levelContext.layout.columns + actor.cursor.col;
		foo = levelContext.layout.tiles[i];
		// remember the tile type so it can be restored later
		val.length = foo.type;
		foo.type = 1;
		stateMachine.setState(actor.mark, actor.context, this.stateIdle);
		stateMachine.setNextState(actor.context, -1);
	}
	public void exitThrow(FrameContext actor){
		actor.target = null;
	}
	public void moveThrow(FrameContext actor){
		entityManager.drawEntity(actor);
	}
	public void finishThrow(FrameContext actor){
		stateMachine.runState(actor.mark, actor.context);
	}
	public final int zeroQ = 0;
	public final int oneQ = 1;
	public final int twoQ = 2;
	public final int threeQ = 3;
	public final int fourQ = 4;
	public void enterShoot(FrameContext actor){
		entityManager.setAnimation(actor, this.stateWalk);
	}
	public void updateShoot(FrameContext actor){
		spriteRenderer.advanceAnimation(entityManager.units.sprites[actor.frameCount], actor.coefficientsC);
	}
	public void onShootStart(FrameContext actor){
	}
	public boolean handlePushMessage(FrameContext actor, Transition msg){
		// && short-circuits, so the IndexHolder cast is made only for duration 6. Index 0 leads
		// here to stateRun, and handlePullMessage takes every nonzero index.
		if (msg.duration == 6 && ((IndexHolder) msg.effect).index == 0) {
			stateMachine.setState(actor.mark, actor.context, this.stateRun);
			return true;
		}
		return false;
	}
	public final int zeroR = 0;
	public final int oneR = 1;
	public final int twoR = 2;
	public final int noneR = -1;
	public void enterHurt(FrameContext actor){
		entityManager.setAnimation(actor, this.stateIdle);
	}
	public void updateHurt(FrameContext actor){
		spriteRenderer.advanceAnimation(entityManager.units.sprites[actor.frameCount], actor.coefficientsC);
	}
	public void onHurtStart(FrameContext actor){
	}
	public boolean handlePullMessage(FrameContext actor, Transition msg){
		if (msg.duration == 6 && ((IndexHolder) msg.effect).index != 0) {
			stateMachine.setState(actor.mark, actor.context, this.stateJump);
			return true;
		}
		return false;
	}
	public final int zeroS = 0;
	public final int oneS = 1;
	public final int twoS = 2;
	public void enterDeath(FrameContext actor){
		entityManager.setAnimation(actor, this.stateJump);
	}
	public void updateDeath(FrameContext actor){
		if(spriteRenderer.advanceAnimation(entityManager.units.sprites[actor.frameCount], actor.coefficientsC)){
			TrackCount val = (TrackCount) actor.target;
			levelContext.layout.tiles[actor.cursor.row * levelContext.layout.columns + actor.cursor.col].type = val.length;
			stateMachine.setState(actor.mark, actor.context, this.stateWalk);
		}
	}
	public void onDeathStart(FrameContext actor){
	}
	public boolean handleDeathMessage(FrameContext actor, Transition msg){
		if (msg.duration == 6 && ((IndexHolder) msg.effect).index == 0) {
			stateMachine.setState(actor.mark, actor.context, this.stateRun);
			return true;
		}
		return false;
	}
	public void enterRevive(FrameContext actor){
		entityManager.setAnimation(actor, this.stateRun);
	}
	public void updateRevive(FrameContext actor){
		if(spriteRenderer.advanceAnimation(entityManager.units.sprites[actor.frameCount], actor.coefficientsC)){
			TileGroup foo = levelContext.layout.tiles[actor.cursor.row * levelContext.layout.columns + actor.cursor.col];
			foo.type = 1;
			stateMachine.setState(actor.mark, actor.context, this.stateIdle);
		}
	}
	public void onReviveStart(FrameContext actor){
	}
	public boolean handleReviveMessage(FrameContext actor, Transition msg){
		if (msg.duration == 6 && ((IndexHolder) msg.effect).index != 0) {
			stateMachine.setState(actor.mark, actor.context, this.stateJump);
			return true;
		}
		return false;
	}
	public void enterPush(FrameContext actor){
		actor.mark = 49;
		stateMachine.setState(actor.mark, actor.context, this.stateWalk);
		stateMachine.setNextState(actor.context, this.stateIdle);
	}
	public void exitPush(FrameContext actor){
		actor.target = null;
	}
	public void movePush(FrameContext actor){
		entityManager.drawEntity(actor);
	}
	public void finishPush(FrameContext actor){
		stateMachine.runState(actor.mark, actor.context);
	}
	public void onPushEnter(FrameContext actor){
	}
	public void updatePush(FrameContext actor){
		// On terrain ids 32 and 33 only the cell is refreshed and the unit is not moved.
		if(terrainInfo.current.id != 32 && terrainInfo.current.id != 33){
			physics.moveActor(actor);
			return;
		}
		entityManager.updateCell(actor);
	}
	public void onPushTick(FrameContext actor){
	}
	public boolean handlePushStepMessage(FrameContext actor, Transition msg){
		return false;
	}
	public void onPullEnter(FrameContext actor){
	}
	public void enterPull(FrameContext actor){
		spriteRenderer.advanceFrame(entityManager.units.sprites[actor.frameCount], actor.coefficientsC);
	}
	public void onPullStart(FrameContext actor){
	}
	public boolean handlePullStepMessage(FrameContext actor, Transition msg){
		return false;
	}
	public void beginCollect(FrameContext actor){
		FlyState val = (FlyState) actor.target;
		// Outside terrain ids 32 and 33 the fly-in starts with divisor 2; on those ids the pickup
		// is collected at once.
		if(terrainInfo.current.id != 32 && terrainInfo.current.id != 33){
			val.step = 2;
			return;
		}
		actor.isActive = false;
		spawner.collect(val.itemId);
	}
	// fly towards the player, getting slower each step, then get collected
	public void updateCollect(FrameContext actor){
		FlyState val = (FlyState) actor.target;
		spriteRenderer.advanceFrame(entityManager.units.sprites[actor.frameCount], actor.coefficientsC);
		// Each tick closes the remaining gap by 1/step with integer division, aiming 30 above the
		// player's y. With an x gap of 120 and step starting at 2, the moves are 60, then 15 of
		// the remaining 60, then 7 of the remaining 45. step then reaches 8 and the pickup is
		// collected on that third tick. step must be nonzero before the first call; beginCollect
		// sets it to 2.
		actor.leftChannel.x += (physics.player.leftChannel.x - actor.leftChannel.x) / val.step;
		actor.leftChannel.y += (physics.player.leftChannel.y - actor.leftChannel.y - 30) / val.step;
		val.step += 2;
		if(val.step > 7){
			actor.isActive = false;
			spawner.collect(val.itemId);
		}
	}
	public void onCollectStart(FrameContext actor){
	}
	public boolean handleCollectMessage(FrameContext actor, Transition msg){
		return false;
	}
	/**
	 * itemId is 1-based: it reads infos[itemId - 1], so it must be 1 to 58, and loadInfos must
	 * already have run. An itemId of 0 or above 58 throws ArrayIndexOutOfBoundsException, and so
	 * does a negative byte. spawnPickup narrows an int to byte, so 128 and up arrive negative and
	 * also throw.
	 */
	public FrameContext createPickup(int x, int y, byte itemId){
		FlyState state = new FlyState();
		FrameContext actor = new FrameContext();
		entityManager.initUnit(actor);
		actor.self = actor;
		actor.frameCount = 70;
		actor.isActive = true;
		actor.motion.grounded = false;
		actor.collidable = true;
		actor.targetable = false;
		actor.context.owner = actor;
		actor.startOffset = actor.maxOffset;
		entityManager.setPosition(actor, x, y);
		actor.target = state;
		spriteRenderer.resetAnim(actor.coefficientsB);
		spriteRenderer.resetAnim(actor.coefficientsA);
		actor.coefficientsA.group = -1;
		actor.coefficientsB.group = -1;
		((FlyState) actor.target).itemId = itemId;
		actor.typeId = 70;
		entityManager.register(actor.typeId, actor);
		entityManager.preload(70);
		actor.isStereo = true;
		spriteRenderer.resetAnim(actor.coefficientsC);
		spriteRenderer.startAnimation(entityManager.units.sprites[actor.frameCount], actor.coefficientsC, (int) infos[itemId - 1].frame);
		return actor;
	}
	/**
	 * These motion values are set after createPickup and override it; in particular grounded is
	 * switched from false to true.
	 */
	public FrameContext spawnPickup(int x, int y, int itemId){
		FrameContext actor = createPickup(x, y, (byte) itemId);
		actor.motion.gravity = 128;
		actor.motion.grounded = true;
		actor.motion.jumpSteps = 15;
		actor.motion.jumpPower = 64;
		actor.motion.applyGravity = true;
		return actor;
	}
	public void loadInfos(){
		byte[] data = dataReader.loadBlock(3);
		int offset = 2;
		// each record: 20-byte title, 2-byte value, 1-byte frame, length-prefixed text
		for(int i = 0; i < 58; i++){
			infos[i] = new ResourceInfo();
			infos[i].title = ResourceLoader.readString(data, offset, 20);
			offset += 20;
			infos[i].value = (short) ResourceLoader.readInt(data, offset, 2);
			offset += 2;
			infos[i].frame = (byte) ResourceLoader.readInt(data, offset, 1);
			offset++;
			int length = ResourceLoader.readInt(data, offset, 1);
			offset++;
			infos[i].text = ResourceLoader.readString(data, offset, length);
			offset += length;
		}
	}
	public void releaseInfos(){
		// Only the texts are dropped. Title, value and frame stay, so createPickup can still read
		// frame after this.
		for(int i = 0; i < 58; i++){
			infos[i].text = null;
		}
	}
	public void enterBounce(FrameContext actor){
		actor.mark = 50;
		stateMachine.setState(actor.mark, actor.context, -1);
		stateMachine.setNextState(actor.context, this.stateIdle);
	}
	public void exitBounce(FrameContext actor){
		actor.target = null;
	}
	public void moveBounce(FrameContext actor){
		entityManager.drawEntity(actor);
	}
	public void finishBounce(FrameContext actor){
		stateMachine.runState(actor.mark, actor.context);
	}
	public void resetBounce(FrameContext actor){
		spriteRenderer.resetAnim(actor.coefficientsA);
		actor.coefficientsA.group = 1;
	}
	public void updateBounce(FrameContext actor){
		spriteRenderer.advanceFrame(entityManager.units.sprites[actor.frameCount], actor.coefficientsC);
	}
	public void onBounceStart(FrameContext actor){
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
	public void enterHover(FrameContext actor){
		BlockRecord val;
		val = new BlockRecord();
		actor.mark = 51;
		actor.target = val;
		stateMachine.setState(actor.mark, actor.context, -1);
		stateMachine.setNextState(actor.context, this.stateIdle);
	}
	public void exitHover(FrameContext actor){
		actor.target = null;
	}
	public void moveHover(FrameContext actor){
		entityManager.drawEntity(actor);
	}
	public void finishHover(FrameContext actor){
		stateMachine.runState(actor.mark, actor.context);
	}
	public final int zeroV = 0;
	public final int oneV = 1;
	public final int noneV = -1;
	public void onHoverStart(FrameContext actor){
	}
	public void updateLadder(FrameContext actor){
		spriteRenderer.advanceFrame(entityManager.units.sprites[actor.frameCount], actor.coefficientsC);
		if (entityManager.findUnitByIdWithin(actor, 0, 10)) {
			actor.isActive = false;
			spawner.spawnEffect(4, actor.leftChannel.x, actor.leftChannel.y, 0, false);
		}
	}
	public void onLadderStart(FrameContext actor){
	}
	/**
	 * Duration 0 removes the unit, spawns effect 4 at its position and adds its cost to the bonus
	 * score.
	 */
	public boolean handleLadderMessage(FrameContext actor, Transition msg){
		switch(msg.duration){
		case 0:
			actor.isActive = false;
			spawner.spawnEffect(4, actor.leftChannel.x, actor.leftChannel.y, 0, false);
			spawner.addBonusScore(entityManager.getCost(actor));
			return true;
		default:
			return false;
		}
	}
	public final int zeroW = 0;
	public final int oneW = 1;
	public void enterBurst(FrameContext actor){
		AmmoRecord newVal;
		newVal = new AmmoRecord();
		actor.mark = 52;
		actor.target = newVal;
		newVal.startX = actor.leftChannel.x;
		newVal.startY = actor.leftChannel.y;
		actor.isStereo = false;
		stateMachine.setState(actor.mark, actor.context, this.stateWalk);
		stateMachine.setNextState(actor.context, -1);
	}
	/**
	 * Identical to enterBurst except that isStereo is set to true.
	 */
	public void enterBurstFacing(FrameContext actor){
		AmmoRecord newVal;
		newVal = new AmmoRecord();
		actor.mark = 52;
		actor.target = newVal;
		newVal.startX = actor.leftChannel.x;
		newVal.startY = actor.leftChannel.y;
		actor.isStereo = true;
		stateMachine.setState(actor.mark, actor.context, this.stateWalk);
		stateMachine.setNextState(actor.context, -1);
	}
	public void exitBurst(FrameContext actor){
		actor.target = null;
	}
	public void moveBurst(FrameContext actor){
		entityManager.drawEntity(actor);
	}
	public void finishBurst(FrameContext actor){
		stateMachine.runState(actor.mark, actor.context);
	}
	public void onBurstStart(FrameContext actor){
	}
	public void raiseShield(FrameContext actor){
		AmmoRecord val;
		ActiveConstraint foo;
		val =(AmmoRecord) actor.target;
		foo = new ActiveConstraint(null);
		val.ticks++;
		// ticks reaches 6 on the sixth call and is reset, so the unit steps once every six calls.
		if(val.ticks > 5){
			val.ticks = 0;
			entityManager.setMoveSpeed(actor, 3);
			actor.leftChannel.x += actor.motion.y;
			if(physics.checkCollision(actor, actor.leftChannel.x, actor.leftChannel.y, foo)){
				int blocked = 0;
				// The step is undone before the state change, so the unit stays at its last free
				// x. foo.hit is the unit the collision check reported.
				actor.leftChannel.x -= actor.motion.y;
				stateMachine.setState(actor.mark, actor.context, this.stateWalk);
				int value;
				if(blocked != 0){
					value = 1;
				} else {
					value = 0;
				}
				IndexHolder holder = new IndexHolder(value);
				messenger.resolveAction(actor, (FrameContext) foo.hit, 6, holder);
			} else {
				entityManager.rollEvent(actor, 0, 100);
			}
		}
	}
	public final int zeroX = 0;
	public final int oneX = 1;
	public void updateShield(FrameContext actor){
		entityManager.setMoveSpeed(actor, 0);
	}
	public boolean handleShieldMessage(FrameContext actor, Transition msg){
		if (msg.duration == 6) {
			stateMachine.setState(actor.mark, actor.context, this.stateWalk);
		}
		return false;
	}
	public void onShieldStart(FrameContext actor){
	}
	public void holdShield(FrameContext actor){
		physics.moveActor(actor);
	}
	public void onShieldEnd(FrameContext actor){
	}
	public boolean handleShieldEndMessage(FrameContext actor, Transition msg){
		if (msg.duration == 6) {
			stateMachine.setState(actor.mark, actor.context, this.stateIdle);
			return true;
		}
		return false;
	}
	public void enterTurret(FrameContext actor){
		TimedRecord val;
		val = new TimedRecord();
		actor.mark = 53;
		actor.target = val;
		actor.isStereo = true;
		stateMachine.setState(actor.mark, actor.context, this.stateWalk);
		stateMachine.setNextState(actor.context, -1);
	}
	public void exitTurret(FrameContext actor){
		actor.target = null;
	}
	public void moveTurret(FrameContext actor){
		TimedRecord val = (TimedRecord) actor.target;
		boolean flip = actor.isStereo ? entityManager.units.sprites[actor.frameCount].flipped : !entityManager.units.sprites[actor.frameCount].flipped;
		Rect beamBox = spriteRenderer.getAnimationBox(entityManager.units.sprites[actor.frameCount], 2, 0, flip);
		int offset = 0;
		Point probePoint = new Point();
		int col = actor.leftChannel.x - levelContext.layout.scrollCol * levelContext.layout.tileWidth - levelContext.layout.clipX + levelContext.layout.offsetX;
		int row = actor.leftChannel.y - levelContext.layout.scrollRow * levelContext.layout.tileHeight - levelContext.layout.clipY + levelContext.layout.offsetY + actor.depth;
		world.setPoint(probePoint, 0, 0);
		// Only states 1 and 4 extend the beam. State 2 sets action 3 instead, and any other state
		// just draws.
		if(actor.context.stateId != 1 && actor.context.stateId != 4){
			if(actor.context.stateId == 2){
				entityManager.setAction(actor, (short) 3);
			}
		} else {
			// extend the beam upwards until the probe reports no more room
			do {
				entityManager.probe(actor, 2, 0, offset, probePoint, 0, 0, 0);
				offset -= beamBox.height;
			} while(probePoint.y > 0);
			world.setRect(val.bounds, actor.leftChannel.x + beamBox.x, 0, beamBox.width, actor.leftChannel.y);
		}
		spriteRenderer.drawFrames(entityManager.units.sprites[actor.frameCount], 1, 0, col, row, !actor.isStereo);
	}
	public void finishTurret(FrameContext actor){
		stateMachine.runState(actor.mark, actor.context);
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
		entityManager.setAnimation(actor, this.stateIdle);
	}
	public void updateTurretFire(FrameContext actor){
	}
	public void onTurretFireStart(FrameContext actor){
	}
	public boolean handleTurretFireMessage(FrameContext actor, Transition msg){
		// Duration 0 zeroes the beam bounds before switching, so the old beam is not kept.
		// Duration 6 jumps straight to state 4.
		if (msg.duration == 0) {
			TimedRecord val = (TimedRecord) actor.target;
			world.setRect(val.bounds, 0, 0, 0, 0);
			stateMachine.setState(actor.mark, actor.context, this.stateRun);
			stateMachine.setNextState(actor.context, this.stateIdle);
		} else if (msg.duration == 6) {
			stateMachine.setState(actor.mark, actor.context, 4);
		}
		return false;
	}
	public void enterTurretJump(FrameContext actor){
		entityManager.setAnimation(actor, this.stateIdle);
		effects.launch(actor.motion);
		physics.moveActor(actor);
	}
	public void updateTurretJump(FrameContext actor){
		physics.moveActor(actor);
		entityManager.rollEvent(actor, 8, 50);
		// Leaving the ground clears world.shaking before the switch to stateJump.
		if(!actor.motion.grounded){
			if(world.shaking){
				world.shaking = false;
			}
			stateMachine.setState(actor.mark, actor.context, this.stateJump);
		}
	}
	public void onTurretJumpStart(FrameContext actor){
	}
	public boolean handleTurretJumpMessage(FrameContext actor, Transition msg){
		return false;
	}
	public void enterTurretFall(FrameContext actor){
		entityManager.setAnimation(actor, this.stateIdle);
	}
	public void updateTurretFall(FrameContext actor){
		physics.moveActor(actor);
		if(actor.motion.grounded){
			stateMachine.setState(actor.mark, actor.context, this.stateRun);
		}
	}
	public void onTurretFallStart(FrameContext actor){
	}
	public boolean handleTurretFallMessage(FrameContext actor, Transition msg){
		return false;
	}
	public void enterTurretWait(FrameContext actor){
		entityManager.setAnimation(actor, this.stateIdle);
	}
	public void updateTurretWait(FrameContext actor){
		// ticks passes 30 on the 31st call and is reset, so a launch is attempted once every 31
		// unfrozen calls. Leaving the ground sends action 6 with no source and no holder.
		TimedRecord val = (TimedRecord) actor.target;
		val.ticks++;
		if(val.ticks > 30){
			val.ticks = 0;
			effects.launch(actor.motion);
			physics.moveActor(actor);
			if(!actor.motion.grounded){
				if(world.shaking){
					world.shaking = false;
				}
				messenger.resolveAction(null, actor, 6, null);
				stateMachine.setState(actor.mark, actor.context, this.stateWalk);
			}
			entityManager.rollEvent(actor, 0, 50);
		}
	}
	public void onTurretWaitStart(FrameContext actor){
	}
	public boolean handleTurretWaitMessage(FrameContext actor, Transition msg){
		if (msg.duration == 0) {
			TimedRecord val = (TimedRecord) actor.target;
			world.setRect(val.bounds, 0, 0, 0, 0);
			stateMachine.setState(actor.mark, actor.context, this.stateRun);
			stateMachine.setNextState(actor.context, this.stateIdle);
		} else if (msg.duration == 6) {
			stateMachine.setState(actor.mark, actor.context, 4);
		}
		return false;
	}
	public void enterPatrol(FrameContext actor){
		PatrolState val = new PatrolState();
		actor.mark = 54;
		actor.target = val;
		actor.isStereo = true;
		stateMachine.setState(actor.mark, actor.context, this.stateWalk);
		stateMachine.setNextState(actor.context, this.stateIdle);
	}
	public void exitPatrol(FrameContext actor){
		actor.target = null;
	}
	public void drawPatrol(FrameContext actor){
		entityManager.drawFacing(actor, actor.isStereo);
	}
	public void finishPatrol(FrameContext actor){
		stateMachine.runState(actor.mark, actor.context);
	}
	public void onPatrolStart(FrameContext actor){
	}
	public void updatePatrol(FrameContext actor){
		physics.moveActor(actor);
	}
	public void onPatrolEnd(FrameContext actor){
	}
	public boolean handlePatrolMessage(FrameContext actor, Transition msg){
		return false;
	}
	public void onWatchStart(FrameContext actor){
	}
	public void updateWatch(FrameContext actor){
		if(world.frozen){
			return;
		}
		if(findNearbyPlayer(actor)){
			entityManager.faceToward(actor, actor.chaseTarget);
			stateMachine.setState(actor.mark, actor.context, this.stateRun);
		}
	}
	public void onWatchEnd(FrameContext actor){
	}
	public boolean handleWatchMessage(FrameContext actor, Transition msg){
		return false;
	}
	public void enterWalkPatrol(FrameContext actor){
		entityManager.setAnimation(actor, this.stateIdle);
		entityManager.setMoveSpeed(actor, 1);
	}
	public void updateWalkPatrol(FrameContext actor){
		if(world.frozen){
			return;
		}
		// The move speed is set again on every unfrozen tick, replacing the 1 set when the state
		// was entered.
		entityManager.setMoveSpeed(actor, 10);
		if(!canStep(actor)){
			PatrolState val = (PatrolState) actor.target;
			actor.motion.y = -actor.motion.y;
			actor.isStereo = !actor.isStereo;
			// turning repeatedly at the same height means the unit is stuck
			if(val.lastY == actor.leftChannel.y){
				val.turns++;
				if(val.turns > 3){
					stateMachine.setState(actor.mark, actor.context, this.stateJump);
				}
			} else {
				val.lastY = actor.leftChannel.y;
			}
		} else if(entityManager.rollEvent(actor, 0, 15)){
			actor.motion.y = -actor.motion.y;
			actor.isStereo = !actor.isStereo;
		}
		spriteRenderer.advanceFrame(entityManager.units.sprites[actor.frameCount], actor.coefficientsC);
	}
	public void exitWalkPatrol(FrameContext actor){
		entityManager.setMoveSpeed(actor, 0);
	}
	public boolean handleWalkPatrolMessage(FrameContext actor, Transition msg){
		return false;
	}
	public void enterVanish(FrameContext actor){
		entityManager.setAnimation(actor, this.stateRun);
	}
	public void updateVanish(FrameContext actor){
		if(world.frozen){
			return;
		}
		if(spriteRenderer.advanceFrame(entityManager.units.sprites[actor.frameCount], actor.coefficientsC)){
			actor.isActive = false;
		}
	}
	public void onVanishStart(FrameContext actor){
	}
	public boolean handleVanishMessage(FrameContext actor, Transition msg){
		return false;
	}
	public boolean findNearbyPlayer(FrameContext actor){
		if(entityManager.units.actors == null){
			return false;
		}
		ObjectList list = entityManager.units.actors;
		for(int i = 0; i < list.count; i++){
			FrameContext other = (FrameContext) list.elementAt(i);
			// Takes the first matching unit in list order, not the nearest. Rows must differ by
			// less than 14, so at most 13, while columns may differ by up to 9 inclusive.
			if(other.frameCount == 0 && actor != other && world.abs(actor.cursor.row - other.cursor.row) < 14 && world.abs(actor.cursor.col - other.cursor.col) <= 9){
				actor.chaseTarget = other;
				return true;
			}
		}
		return false;
	}
	/**
	 * motion.y is added to x here, so for walking units it is the horizontal step, not a vertical
	 * speed. nextX must lie strictly between 0 and (columns - 1) * tileWidth. With 20 columns of
	 * width 16 that allows 1 to 303. Anything else returns false.
	 */
	public boolean canStep(FrameContext actor){
		int nextX = actor.leftChannel.x + actor.motion.y;
		if(nextX > 0 && nextX < (levelContext.layout.columns - 1) * levelContext.layout.tileWidth){
			// On a collision, traceStep decides the result. The y it leaves in the holder is
			// written back even when the step fails.
			if(physics.checkCollision(actor, nextX, actor.leftChannel.y, null)){
				IndexHolder holder = new IndexHolder(actor.leftChannel.y);
				boolean passed = physics.traceStep(actor, actor.leftChannel.x, actor.leftChannel.y, nextX, actor.leftChannel.y, holder);
				actor.leftChannel.y = holder.index;
				return passed;
			}
			short tile = tileQuery.tileAt(levelContext.layout, nextX / levelContext.layout.tileWidth, actor.cursor.row);
			// Only tile values 2 to 9999 block the step. Values 0, 1 and 10000 and above pass.
			if(tile > 1){
				if(tile < 10000){
					return false;
				}
			}
			return true;
		}
		return false;
	}
	public void enterIdle(FrameContext actor){
		IdleState val = new IdleState();
		actor.mark = 55;
		actor.target = val;
		actor.isStereo = true;
		stateMachine.setState(actor.mark, actor.context, this.stateIdle);
		stateMachine.setNextState(actor.context, -1);
	}
	public void exitIdle(FrameContext actor){
		actor.target = null;
	}
	public void drawIdle(FrameContext actor){
		entityManager.drawEntity(actor);
	}
	public void finishIdle(FrameContext actor){
		stateMachine.runState(actor.mark, actor.context);
	}
	public void enterIdleLoop(FrameContext actor){
		entityManager.setAnimation(actor, this.stateIdle);
	}
	public void updateIdleLoop(FrameContext actor){
		spriteRenderer.advanceFrame(entityManager.units.sprites[actor.frameCount], actor.coefficientsC);
		entityManager.rollEvent(actor, 8, 300);
	}
	public void onIdleLoopStart(FrameContext actor){
	}
	public boolean handleIdleLoopMessage(FrameContext actor, Transition msg){
		if (msg.duration == 6) {
			stateMachine.setState(actor.mark, actor.context, this.stateWalk);
		}
		return false;
	}
	public void enterIdleReact(FrameContext actor){
		entityManager.setAnimation(actor, this.stateWalk);
	}
	public void updateIdleReact(FrameContext actor){
		spriteRenderer.advanceFrame(entityManager.units.sprites[actor.frameCount], actor.coefficientsC);
	}
	public void onIdleReactStart(FrameContext actor){
	}
	public boolean handleIdleReactMessage(FrameContext actor, Transition msg){
		if (msg.duration == 6) {
			stateMachine.setState(actor.mark, actor.context, this.stateIdle);
		}
		return false;
	}
	public void enterRest(FrameContext actor){
		RestState val = new RestState();
		actor.mark = 56;
		actor.target = val;
		actor.isStereo = true;
		stateMachine.setState(actor.mark, actor.context, this.stateWalk);
		stateMachine.setNextState(actor.context, this.stateIdle);
	}
	public void exitRest(FrameContext actor){
		actor.target = null;
	}
	public void drawRest(FrameContext actor){
		int col = actor.leftChannel.x - levelContext.layout.scrollCol * levelContext.layout.tileWidth - levelContext.layout.clipX + levelContext.layout.offsetX;
		int row = actor.leftChannel.y - levelContext.layout.scrollRow * levelContext.layout.tileHeight - levelContext.layout.clipY + levelContext.layout.offsetY + actor.depth;
		spriteRenderer.drawFrames(entityManager.units.sprites[actor.frameCount], 1, 0, col, row, !actor.isStereo);
	}
	public void finishRest(FrameContext actor){
		stateMachine.runState(actor.mark, actor.context);
		actor.depth = 0;
	}
	public void onRestStart(FrameContext actor){
	}
	public void updateRest(FrameContext actor){
		// motion.y is cleared after each move so the unit drifts only one step per push.
		physics.moveActor(actor);
		actor.motion.y = 0;
	}
	public void onRestEnd(FrameContext actor){
	}
	public boolean handleRestMessage(FrameContext actor, Transition msg){
		return false;
	}
	public void enterRestFall(FrameContext actor){
		entityManager.setAnimation(actor, this.stateWalk);
	}
	public void updateRestFall(FrameContext actor){
		// rollEvent is tried only while the unit is on the ground.
		if(actor.motion.grounded){
			entityManager.rollEvent(actor, 8, 28);
		}
	}
	public void onRestFallStart(FrameContext actor){
	}
	public boolean handleRestFallMessage(FrameContext actor, Transition msg){
		if (msg.duration == 5) {
			ModeSettings val = (ModeSettings) msg.effect;
			if(entityManager.setPosition(actor, val.enabled, val.level)){
				actor.motion.y = val.level;
				physics.moveActor(actor);
				actor.motion.y = 0;
				return true;
			}
		}
		return false;
	}
	public void enterConveyor(FrameContext actor){
		ConveyorState val = new ConveyorState();
		actor.mark = 57;
		actor.target = val;
		actor.isStereo = true;
		stateMachine.setState(actor.mark, actor.context, this.stateIdle);
		stateMachine.setNextState(actor.context, -1);
	}
	public void exitConveyor(FrameContext actor){
		actor.target = null;
	}
	public void drawConveyor(FrameContext actor){
		int col = actor.leftChannel.x - levelContext.layout.scrollCol * levelContext.layout.tileWidth - levelContext.layout.clipX + levelContext.layout.offsetX;
		int row = actor.leftChannel.y - levelContext.layout.scrollRow * levelContext.layout.tileHeight - levelContext.layout.clipY + levelContext.layout.offsetY + actor.depth;
		// Always drawn unflipped, whatever isStereo holds.
		spriteRenderer.drawFrames(entityManager.units.sprites[actor.frameCount], 1, actor.coefficientsC.frame, col, row, false);
	}
	public void finishConveyor(FrameContext actor){
		stateMachine.runState(actor.mark, actor.context);
	}
	public void enterConveyorMove(FrameContext actor){
		entityManager.setAnimation(actor, this.stateIdle);
		entityManager.setMoveSpeed(actor, 1);
	}
	public void updateConveyor(FrameContext actor){
		ConveyorState val = (ConveyorState) actor.target;
		if(world.frozen){
			return;
		}
		spriteRenderer.advanceFrame(entityManager.units.sprites[actor.frameCount], actor.coefficientsC);
		val.ticks++;
		if(val.ticks > 0){
			val.ticks = 0;
			actor.leftChannel.x += actor.motion.y;
			// x is clamped into 0 to (columns - 1) * tileWidth before updateCell, so the cursor
			// never leaves the map. With 20 columns of width 16, x stays within 0 to 304.
			if(actor.leftChannel.x < 0){
				actor.leftChannel.x = 0;
			} else if(actor.leftChannel.x >= (levelContext.layout.columns - 1) * levelContext.layout.tileWidth){
				actor.leftChannel.x = (levelContext.layout.columns - 1) * levelContext.layout.tileWidth;
			}
			entityManager.updateCell(actor);
			short tile = tileQuery.tileAt(levelContext.layout, actor.cursor.col, actor.cursor.row);
			if(tile == 20000 || tile >= 10000){
				actor.motion.y = 0;
			}
			// carrying is read here before pushRiders runs below, so the exit check uses the flag
			// left by the previous tick. Reaching the exit returns before pushRiders, so riders
			// are not moved on that tick.
			int playerState = physics.player.context.stateId;
			if(val.carrying && (playerState == 3 || playerState == 1 || playerState == 2)){
				if(tile == 20000 || tile >= 10000){
					actor.motion.y = 0;
					if(tile == 20000 && world.exitEnabled){
						spawner.outcome.state = 2;
						spawner.outcome.stamp = hud.capture();
						return;
					}
				}
			}
			pushRiders(actor);
		}
	}
	public void exitConveyorMove(FrameContext actor){
		entityManager.setMoveSpeed(actor, 0);
	}
	public boolean handleConveyorMessage(FrameContext actor, Transition msg){
		return false;
	}
	// move every unit touching this one along with it and note whether the player rides on it
	public void pushRiders(FrameContext actor){
		Rect ownBox = new Rect();
		boolean carrying = false;
		ConveyorState val = (ConveyorState) actor.target;
		boolean flip = actor.isStereo ? entityManager.units.sprites[actor.frameCount].flipped : !entityManager.units.sprites[actor.frameCount].flipped;
		Rect frameBox = spriteRenderer.getAnimationBox(entityManager.units.sprites[actor.frameCount], actor.coefficientsC.group, 0, flip);
		world.setRect(ownBox, frameBox.x + actor.leftChannel.x, frameBox.y + actor.leftChannel.y, frameBox.width, frameBox.height);
		if(entityManager.units.actors == null){
			return;
		}
		ObjectList list = entityManager.units.actors;
		for(int i = 0; i < list.count; i++){
			Rect otherBox = new Rect();
			Rect overlap = new Rect();
			FrameContext other = (FrameContext) entityManager.units.actors.elementAt(i);
			boolean otherFlip = other.isStereo ? entityManager.units.sprites[other.frameCount].flipped : !entityManager.units.sprites[other.frameCount].flipped;
			if(actor.position != other.position){
				Rect otherFrame = spriteRenderer.getAnimationBox(entityManager.units.sprites[other.frameCount], other.coefficientsC.group, 0, otherFlip);
				world.setRect(otherBox, otherFrame.x + other.leftChannel.x, otherFrame.y + other.leftChannel.y, otherFrame.width, otherFrame.height);
				// A unit counts as touching if its y equals the top of this unit's box, or if the
				// boxes intersect. Every such unit is shifted by motion.y, which is 0 once
				// updateConveyor has stopped the belt. carrying is set only for a frameCount 0
				// unit in the same column.
				if(other.leftChannel.y == ownBox.y || world.intersects(overlap, ownBox, otherBox)){
					other.leftChannel.x += actor.motion.y;
					if(other.frameCount == 0 && other.cursor.col == actor.cursor.col){
						carrying = true;
					}
				}
			}
		}
		val.carrying = carrying;
	}
	/**
	 * 58 entries, each null until loadInfos fills it.
	 */
	ResourceInfo[] infos = new ResourceInfo[58];
}
