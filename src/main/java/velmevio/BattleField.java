package velmevio;

public class BattleField {

	// --- Scroll sides ---
	public final int sideLeft = 0;
	public final int sideRight = 1;
	public final int sideUp = 2;
	public final int sideDown = 3;
	// -----------------------
	public TileInfo unitTypes[] = new TileInfo[76];
	
	private GameCanvas game;
	private ActionHandler rules;
	private ItemEffects effects;
	private MountEffects pathing;
	private BuffEffects projectile;
	private ActorBehavior2 attacks;
	private SpellEffects spells;
	private ActorBehavior traps;
	private SpriteLoader renderer;
	private TextDrawer config;
	private EffectHelper combat;
	private EffectController targeting;
	private EffectDispatcher tiles;
	private MapRenderer map;
	private Renderer hud;
	private MapLoader terrain;
	private ResourceLoader byteReader;
	private EmoticonView sound;

	private BattleScreen effectsLayer;
	private AchievementTracker events;

	public final int maxUnits = 8;
	public Inventory units;
	// Shared scratch rectangles
	Rect rectScratch = new Rect();
	Rect rectA = new Rect();
	Rect rectB = new Rect();
	Rect rectC = new Rect();
	Rect rectD = new Rect();
	

	public BattleField() {
		// GameCanvas.instance must already exist; the other references stay null until initRefs
		// runs.
		game = GameCanvas.instance;
		units = new Inventory();
	}

	public void initRefs() {
		this.rules = game.actionHandler;
		this.effects = game.itemEffects;
		this.pathing = game.mountEffects;
		this.attacks = game.actorBehavior2;
		this.spells = game.spellEffects;
		this.traps = game.actorBehavior;
		this.renderer = game.spriteLoader;
		this.config = game.textDrawer;
		this.combat = game.effectHelper;
		this.targeting = game.effectController;
		this.tiles = game.effectDispatcher;
		this.map = game.mapRenderer;
		this.hud = game.painter;
		this.terrain = game.mapLoader;
		this.byteReader = game.resourceLoader;
		this.sound = game.emoticonView;
		this.effectsLayer = game.battleScreen;
		this.events = game.achievementTracker;		
	}
	
	// Runs the init handler of the given unit type
	public void dispatchInit(int typeId, FrameContext g) {
		// Ids without a case do nothing; 14, 15 and 16 share one init handler.
		switch (typeId) {
		case 0: rules.initUnit0(g); break;
		case 8: effects.initUnit8(g); break;
		case 7: effects.initUnit7(g); break;
		case 10: effects.initUnit10(g); break;
		case 9: effects.initUnit9(g); break;
		case 12: effects.initUnit12(g); break;
		case 14: effects.initUnits14To16(g); break;
		case 18: effects.initUnit18(g); break;
		case 20: effects.initUnit20(g); break;
		case 22: effects.initUnit22(g); break;
		case 24: effects.initUnit24(g); break;
		case 26: rules.initUnit26(g); break;
		case 27: pathing.initUnit27(g); break;
		case 29: pathing.initUnit29(g); break;
		// projectile is refetched on every init of types 31 to 37; the draw, update and destroy
		// handlers of these types use the instance stored by the latest such init.
		case 31: projectile = game.getBuffEffects();projectile.initUnits31And32(g); break;
		case 33: projectile = game.getBuffEffects();projectile.initUnits33And34(g); break;
		case 35: projectile = game.getBuffEffects();projectile.initUnits35And36(g); break;
		case 37: projectile = game.getBuffEffects();projectile.initUnit37(g); break;
		case 38: attacks.enterFall(g); break;
		case 40: attacks.enterRest(g); break;
		case 42: attacks.enterThrow(g); break;
		case 44: attacks.enterBurst(g); break;
		case 43: attacks.enterIdle(g); break;
		case 48: attacks.enterBounce(g); break;
		case 49: spells.initUnit49(g); break;
		case 51: spells.initUnit51(g); break;
		case 52: pathing.initUnit52(g); break;
		case 57: spells.initUnit57(g); break;
		case 13: effects.initUnit13(g); break;
		case 5: effects.initUnit5(g); break;
		case 2: effects.initUnit2(g); break;
		case 23: effects.initUnit23(g); break;
		case 64: spells.initUnit64(g); break;
		case 25: effects.initUnit25(g); break;
		case 15: effects.initUnits14To16(g); break;
		case 11: effects.initUnit11(g); break;
		case 4: effects.initUnit4(g); break;
		case 6: effects.initUnit6(g); break;
		case 3: effects.initUnit3(g); break;
		case 21: effects.initUnit21(g); break;
		case 19: effects.initUnit19(g); break;
		case 17: effects.initUnit17(g); break;
		case 1: effects.initUnit1(g); break;
		case 36: projectile = game.getBuffEffects();projectile.initUnits35And36(g); break;
		case 34: projectile = game.getBuffEffects();projectile.initUnits33And34(g); break;
		case 30: pathing.initUnit30(g); break;
		case 28: pathing.initUnit28(g); break;
		case 41: attacks.enterTurret(g); break;
		case 45: attacks.enterBurstFacing(g); break;
		case 46: attacks.beginSlide(g); break;
		case 16: effects.initUnits14To16(g); break;
		case 68: attacks.enterPatrol(g); break;
		case 32:
			projectile = game.getBuffEffects();
			projectile.initUnits31And32(g);
			break;
		case 39: attacks.enterClimb(g); break;
		case 47: effects.initUnit47(g); break;
		case 50: spells.initUnit50(g); break;
		case 63: spells.initUnit63(g); break;
		case 65: spells.initUnit65(g); break;
		case 55: spells.initUnit55(g); break;
		case 54: spells.initUnit54(g); break;
		case 66: spells.initUnit66(g); break;
		case 70: attacks.enterPush(g); break;
		case 58: spells.initUnit58(g); break;
		case 53: effects.initUnit53(g); break;
		case 60: effects.initUnit60(g); break;
		case 62: spells.initUnit62(g); break;
		case 56: spells.initUnit56(g); break;
		case 59: spells.initUnit59(g); break;
		case 61: traps.onEnter(g); break;
		case 67: spells.initUnit67(g); break;
		case 71: attacks.enterConveyor(g);break;
		case 69: attacks.enterHover(g);break;
		case 73: effects.initUnit73(g); break;
		case 74: effects.initUnit74(g); break;
		case 75: spells.initUnit75(g); break;
		case 72: effects.initUnit72(g); break;
		}

	}

	// Runs the destroy handler of the given unit type
	public void dispatchDestroy(int typeId, FrameContext g) {
		// Several ids share a destroy handler, e.g. 1 to 3, 4 to 6 and 9 to 11; ids without a case
		// do nothing.
		switch (typeId) {
		case 0:
			rules.destroyUnit0(g);
			break;
		case 8:
			effects.destroyUnits7And8(g);
			break;
		case 7:
			effects.destroyUnits7And8(g);
			break;
		case 10:
			effects.destroyUnits9To11(g);
			break;
		case 9:
			effects.destroyUnits9To11(g);
			break;
		case 12:
			effects.destroyUnits12And13(g);
			break;
		case 14:
			effects.destroyUnits14To16(g);
			break;
		case 18:
			effects.destroyUnits18And19(g);
			break;
		case 20:
			effects.destroyUnits20And21(g);
			break;
		case 22:
			effects.destroyUnits22And23(g);
			break;
		case 24:
			effects.destroyUnits24And25(g);
			break;
		case 26:
			rules.destroyUnit26(g);
			break;
		case 27:
			pathing.destroyUnit27(g);
			break;
		case 29:
			pathing.destroyUnit29(g);
			break;
		case 31:
			// releaseBuffEffects runs before the destroy handler, which still works on the stored
			// projectile field.
			game.clearBuffEffects();
			projectile.destroyUnits31And32(g);
			break;
		case 33:
			game.clearBuffEffects();
			projectile.destroyUnits33And34(g);
			break;
		case 35:
			game.clearBuffEffects();
			projectile.destroyUnits35And36(g);
			break;
		case 37:
			game.clearBuffEffects();
			projectile.destroyUnit37(g);
			break;
		case 38:
			attacks.onSpawn(g);
			break;
		case 40:
			attacks.exitRest(g);
			break;
		case 42:
			attacks.exitThrow(g);
			break;
		case 44:
			attacks.exitBurst(g);
			break;
		case 43:
			attacks.exitIdle(g);
			break;
		case 48:
			attacks.exitBounce(g);
			break;
		case 49:
			spells.destroyUnit49(g);
			break;
		case 51:
			spells.destroyUnit51(g);
			break;
		case 52:
			pathing.destroyUnit52(g);
			break;
		case 13:
			effects.destroyUnits12And13(g);
			break;
		case 5:
			effects.destroyUnits4To6(g);
			break;
		case 2:
			effects.destroyUnits1To3(g);
			break;
		case 23:
			effects.destroyUnits22And23(g);
			break;
		case 25:
			effects.destroyUnits24And25(g);
			break;
		case 57:
			spells.destroyUnit57(g);
			break;
		case 64:
			spells.destroyUnit64(g);
			break;
		case 15:
			effects.destroyUnits14To16(g);
			break;
		case 11:
			effects.destroyUnits9To11(g);
			break;
		case 4:
			effects.destroyUnits4To6(g);
			break;
		case 6:
			effects.destroyUnits4To6(g);
			break;
		case 3:
			effects.destroyUnits1To3(g);
			break;
		case 21:
			effects.destroyUnits20And21(g);
			break;
		case 19:
			effects.destroyUnits18And19(g);
			break;
		case 17:
			effects.destroyUnit17(g);
			break;
		case 1:
			effects.destroyUnits1To3(g);
			break;
		case 36:
			game.clearBuffEffects();
			projectile.destroyUnits35And36(g);
			break;
		case 34:
			game.clearBuffEffects();
			projectile.destroyUnits33And34(g);
			break; 
		case 30:
			pathing.destroyUnit30(g);
			break;
		case 28:
			pathing.destroyUnit28(g);
			break;
		case 41:
			attacks.exitTurret(g);
			break;
		case 45:
			attacks.exitBurst(g);
			break;
		case 46:
			attacks.exitSlide(g);
			break;
		case 16:
			effects.destroyUnits14To16(g);
			break;

		case 68:
			attacks.exitPatrol(g);
			break;
		case 32:
			game.clearBuffEffects();
			projectile.destroyUnits31And32(g);
			break;
		case 39:
			attacks.exitClimb(g);
			break;
		case 47:
			effects.destroyUnit47(g);
			break;
		case 50:
			spells.destroyUnit50(g);
			break;
		case 63:
			spells.destroyUnit63(g);
			break;
		case 65:
			spells.destroyUnit65(g);
			break;
		case 55:
			spells.destroyUnit55(g);
			break;
		case 54:
			spells.destroyUnit54(g);
			break;
		case 66:
			spells.destroyUnit66(g);
			break;
		case 58:
			spells.destroyUnit58(g);
			break;
		case 70:
			attacks.exitPush(g);
			break;

		case 53:
			effects.destroyUnit53(g);
			break;
		case 60:
			effects.destroyUnit60(g);
			break;
		case 62:
			spells.destroyUnit62(g);
			break;
		case 56:
			spells.destroyUnit56(g);
			break;
		case 59:
			spells.destroyUnit59(g);
			break;
		case 61:
			traps.onExit(g);
			break;
		case 67:
			spells.destroyUnit67(g);
			break;
		
		case 73: effects.destroyUnit73(g); break;
		case 74: effects.destroyUnit74(g); break;
		case 75: spells.destroyUnit75(g); break;
		case 72: effects.destroyUnit72(g); break;

		case 71: attacks.exitConveyor(g);break;
		case 69: attacks.exitHover(g);break;
		}

	}

	// Runs the draw handler of the given unit type
	public void dispatchDraw(int typeId, FrameContext g) {
		switch (typeId) {
		case 0: rules.drawUnit0(g); break;
		case 8: effects.drawUnits7And8(g); break;
		case 7: effects.drawUnits7And8(g); break;
		case 10: effects.drawUnits9To11(g); break;
		case 9: effects.drawUnits9To11(g); break;
		case 12: effects.drawUnits12And13(g); break;
		case 14: effects.drawUnits14To16(g); break;
		case 18: effects.drawUnits18And19(g); break;
		case 20: effects.drawUnits20And21(g); break;
		case 22: effects.drawUnits22And23(g); break;
		case 24: effects.drawUnits24And25(g); break;
		case 26: rules.drawUnit26(g); break;
		case 27: pathing.drawUnit27(g); break;
		case 29: pathing.drawUnit29(g); break;
		case 31: projectile.drawUnits31And32(g); break;
		case 33: projectile.drawUnits33And34(g); break;
		case 35: projectile.drawUnits35And36(g); break;
		case 37: projectile.drawUnit37(g); break;
		case 38: attacks.drawActor(g); break;
		case 40: attacks.drawRest(g); break;
		case 42: attacks.drawThrow(g); break;
		case 44: attacks.drawBurst(g); break;
		case 43: attacks.drawIdle(g); break;
		case 48: attacks.drawBounce(g); break;
		case 49: spells.drawUnit49(g); break;
		case 51: spells.drawUnit51(g); break;
		case 52: pathing.drawUnit52(g); break;
		case 57: spells.drawUnit57(g); break;
		case 13: effects.drawUnits12And13(g); break;
		case 5: effects.drawUnits4To6(g); break;
		case 2: effects.drawUnits1To3(g); break;
		case 23: effects.drawUnits22And23(g); break;
		case 25: effects.drawUnits24And25(g); break;
		case 64: spells.drawUnit64(g); break;
		case 15: effects.drawUnits14To16(g); break;
		case 11: effects.drawUnits9To11(g); break;
		case 4: effects.drawUnits4To6(g); break;
		case 6: effects.drawUnits4To6(g); break;
		case 3: effects.drawUnits1To3(g); break;
		case 21: effects.drawUnits20And21(g); break;
		case 19: effects.drawUnits18And19(g); break;
		case 17: effects.drawUnit17(g); break;
		case 1: effects.drawUnits1To3(g); break;
		case 36: projectile.drawUnits35And36(g); break;
		case 34: projectile.drawUnits33And34(g); break;
		case 30: pathing.drawUnit30(g); break;
		case 28: pathing.drawUnit28(g); break;
		case 41: attacks.drawTurret(g); break;
		case 45: attacks.drawBurst(g); break;
		case 46: attacks.drawSlide(g); break;
		case 16: effects.drawUnits14To16(g); break;

		case 68: attacks.drawPatrol(g); break;
		case 32: projectile.drawUnits31And32(g); break;
		case 39: attacks.drawClimb(g); break;
		case 47: effects.drawUnit47(g); break;
		case 50: spells.drawUnit50(g); break;
		case 63: spells.drawUnit63(g); break;
		case 65: spells.drawUnit65(g); break;
		case 55: spells.drawUnit55(g); break;
		case 54: spells.drawUnit54(g); break;
		case 66: spells.drawUnit66(g); break;
		case 70: attacks.drawPush(g); break;
		case 53: effects.drawUnit53(g); break;
		case 60: effects.drawUnit60(g); break;
		case 58: spells.drawUnit58(g); break;
		case 62: spells.drawUnit62(g); break;
		case 56: spells.drawUnit56(g); break;
		case 59: spells.drawUnit59(g); break;
		case 61: traps.draw(g); break;
		case 67: spells.drawUnit67(g); break;
		
		case 71: attacks.drawConveyor(g);break;
		case 69: attacks.drawHover(g);break;
		case 73: effects.drawUnit73(g); break;
		case 74: effects.drawUnit74(g); break;
		case 75: spells.drawUnit75(g); break;
		case 72: effects.drawUnit72(g); break;
		}

	}

	// Runs the per-frame update handler of the given unit type
	public void dispatchUpdate(int typeId, FrameContext g) {
		switch (typeId) {
		case 0: rules.updateUnit0(g); break;
		case 8: effects.updateUnits7And8(g); break;
		case 7: effects.updateUnits7And8(g); break;
		case 10: effects.updateUnits9To11(g); break;
		case 9: effects.updateUnits9To11(g); break;
		case 12: effects.updateUnits12And13(g); break;
		case 14: effects.updateUnits14To16(g); break;
		case 18: effects.updateUnits18And19(g); break;
		case 20: effects.updateUnits20And21(g); break;
		case 22: effects.updateUnits22And23(g); break;
		case 24: effects.updateUnits24And25(g); break;
		case 26: rules.updateUnit26(g); break;
		case 27: pathing.updateUnit27(g); break;
		case 29: pathing.updateUnit29(g); break;
		case 31: projectile.updateUnits31And32(g); break;
		case 33: projectile.updateUnits33And34(g); break;
		case 35: projectile.updateUnits35And36(g); break;
		case 37: projectile.updateUnit37(g); break;
		case 38: attacks.tickFall(g); break;
		case 40: attacks.tickRest(g); break;
		case 42: attacks.tickThrow(g); break;
		case 44: attacks.tickBurst(g); break;
		case 43: attacks.tickIdle(g); break;
		case 48: attacks.tickBounce(g); break;
		case 49: spells.updateUnit49(g); break;
		case 51: spells.updateUnit51(g); break;
		case 52: pathing.updateUnit52(g); break;
		case 57: spells.updateUnit57(g); break;
		case 13: effects.updateUnits12And13(g); break;
		case 5: effects.updateUnits4To6(g); break;
		case 2: effects.updateUnits1To3(g); break;
		case 23: effects.updateUnits22And23(g); break;
		case 25: effects.updateUnits24And25(g); break;
		case 64: spells.updateUnit64(g); break;
		case 15: effects.updateUnits14To16(g); break;
		case 11: effects.updateUnits9To11(g); break;
		case 4: effects.updateUnits4To6(g); break;
		case 6: effects.updateUnits4To6(g); break;
		case 3: effects.updateUnits1To3(g); break;
		case 21: effects.updateUnits20And21(g); break;
		case 19: effects.updateUnits18And19(g); break;
		case 17: effects.updateUnit17(g); break;
		case 1: effects.updateUnits1To3(g); break;
		case 36: projectile.updateUnits35And36(g); break;
		case 34: projectile.updateUnits33And34(g); break;
		case 30: pathing.updateUnit30(g); break;
		case 28: pathing.updateUnit28(g); break;
		case 41: attacks.tickTurret(g); break;
		case 45: attacks.tickBurst(g); break;
		case 46: attacks.tickSlide(g); break;
		case 16: effects.updateUnits14To16(g); break;
		case 68: attacks.tickPatrol(g); break;
		case 32: projectile.updateUnits31And32(g); break;
		case 39: attacks.tickClimb(g); break;
		case 47: effects.updateUnit47(g); break;
		case 50: spells.updateUnit50(g); break;
		case 63: spells.updateUnit63(g); break;
		case 65: spells.updateUnit65(g); break;
		case 55: spells.updateUnit55(g); break;
		case 54: spells.updateUnit54(g); break;
		case 66: spells.updateUnit66(g); break;
		case 70: attacks.tickPush(g); break;
		case 58: spells.updateUnit58(g); break;
		case 53: effects.updateUnit53(g); break;
		case 60: effects.updateUnit60(g); break;
		case 62: spells.updateUnit62(g); break;
		case 56: spells.updateUnit56(g); break;
		case 59: spells.updateUnit59(g); break;
		case 61: traps.tick(g); break;
		case 67: spells.updateUnit67(g); break;
		
		case 73: effects.updateUnit73(g); break;
		case 74: effects.updateUnit74(g); break;
		case 75: spells.updateUnit75(g); break;
		case 71: attacks.tickConveyor(g);break;
		case 72: effects.updateUnit72(g); break;
		case 69: attacks.tickHover(g);break;
		}

	}

	// Creates a unit of the given type at the given tile
	public FrameContext spawnEntity(int typeId, int x, int y) {
		FrameContext g;
		if (typeId < 0) {
			return null;
		}
		g = new FrameContext();
		
		// Registering first gives the unit its id and list place before its init handler runs, so
		// the handler can already find it in units.menu.
		registerUnit(g);

		g.self = g;
		g.behaviorId = typeId;
		g.typeId = typeId;

		g.isAlive = true;
		g.motion.airborne = false;
		g.isReversed = true;
		g.isUntargetable = false;
		g.stateSlot.unit = g;
		// getHealth and the other type getters read unitTypes[g.frameCount], so frameCount must be
		// set first; a chaId above 75 throws here because the table holds 76 entries.
		g.maxHp = getHealth(g);
		g.kind = getKind(g);
		g.level = getMinRange(g);
		g.speed = getSpeed(g);
		g.side = getSide(g);
		// startOffset starts equal to phase, the type's health; life steal in applyHit caps
		// startOffset at phase.
		g.hp = g.maxHp;
		
		setPosition(g, x, y);

		renderer.resetCursor(g.backLayer);
		renderer.resetCursor(g.frontLayer);
		g.frontLayer.group = -1;
		g.backLayer.group = -1;
		// Kinds 3 and 7 always face true; every other kind gets a 50% roll for its facing.
		if (getKind(g) == 3 || getKind(g) == 7)
			setFacing(g, true);
		else
			setFacing(g, config.rollChance(50));
		
		renderer.resetCursor(g.cursor);
		// units 0 and 26 load their sprites elsewhere; the others load theirs before the init
		// handler, since setAnimation ignores a group the sprite has not loaded.
		if (typeId != 0 && typeId != 26)
			loadUnitSprite(typeId);
		// The init handler runs after position, facing and animation cursors are set, so it sees a
		// placed unit.
		dispatchInit(g.behaviorId, g);
		
		for (int i = 0; i < 8; i++) {
			g.statusEffects[i] = new BlockDecoder();
			g.statusEffects[i].reset();
		}

		if (typeId != 0 && typeId != 26) {
			rules.moveActor(g);
		}

		return g;
	}

	// Runs the unit's destroy handler
	public void destroyEntity(FrameContext g) {
		dispatchDestroy(g.behaviorId, g);
	}

	// Runs the unit's per-frame update handler
	public void updateEntity(FrameContext g) {
		dispatchUpdate(g.behaviorId, g);
	}
	public boolean handleEvent(FrameContext g, Transition msg) {
		if (g == null)
			return false;
		
		// Duration 0 clears decoders 3, 5 and 7 and still goes on to handleTransition; 10 and 7
		// return without it.
		int uk = msg.code;
		
		switch (uk) {
		case 0:
			if (g.statusEffects[3].active)
				g.statusEffects[3].active = false;
			if (g.statusEffects[5].active) 
				g.statusEffects[5].active = false;
			if (g.statusEffects[7].active)
				g.statusEffects[7].active = false;
			break;

		case 10: {
			g.motion.speedX = 0;
			g.motion.arcTime = 0;
			// Sets the pixel x from the event value, clears the vertical move, then clamps and
			// updates the tile.
			g.pixelPos.first = ((IndexHolder) msg.effect).index;
			clampPosition(g);
			return true;
		}
			
		case 7: {
			OverlayRecord knock = (OverlayRecord) msg.effect;
			boolean conflict;
			if (getKind(g) == 3) {
				// Don't move if obstacles are in the way.
				conflict = rules.isBlocked(g, 
						g.pixelPos.first + (knock.rightward ? 1 : -1) * knock.distance,
						g.pixelPos.second);
				if (!conflict) {
					ModeSettings u1 = new ModeSettings();
					u1.direction = knock.rightward;
					if (knock.rightward)
						u1.step = knock.distance;
					else
						u1.step = (byte) -knock.distance;
					if (combat.resolveAction(g, g, 5, u1)) {
						// Speed 2 applies only for this one moveActor step and is reset to 0.
						setSpeed(g, 2);
						rules.moveActor(g);
						setSpeed(g, 0);
					}
				}
			} else {
				if (canMoveBy(g, knock.rightward, (int) knock.distance)) {
					g.facingRight = knock.rightward;
					// stats.y holds the signed step for moveActor and is cleared afterwards, even
					// when the move was refused.
					if (knock.rightward)
						g.motion.speedX = knock.distance;
					else
						g.motion.speedX = -knock.distance;
					rules.moveActor(g);
				}
				g.motion.speedX = 0;
				targeting.startEffect(g, 3);
			}
			return true;
		}
			
		}
		return tiles.handleMessage(g.category, g.stateSlot, msg); 
	}
	
	/**
	 * Draws a unit with its shadow and overlay layers, the body mirrored.
	 * */
	public void drawEntity(FrameContext g) {
		int startY;
		
		boolean facing = g.facingRight ? 
				units.sprites[g.typeId].mirrored : !units.sprites[g.typeId].mirrored; 
		Rect u = renderer.getCursorBox(units.sprites[g.typeId], g.cursor, facing);
		// World pixels to screen: x 100, scrollCol 2, cellWidth 16, scrollOffsetX 4 and originX 0
		// give 64.
		int bx = g.pixelPos.first - map.layout.firstColumn * map.layout.cellWidth - map.layout.scrollOffsetX
				+ map.layout.originX;
		int y = g.pixelPos.second - map.layout.firstRow * map.layout.cellHeight - map.layout.scrollOffsetY
				+ map.layout.originY + g.depth;
		
		startY = g.groundY - map.layout.firstRow*map.layout.cellHeight - map.layout.scrollOffsetY + map.layout.originY;

		// No shadow for kinds 3, 5 and 7, units with depth, units with endOffset 0 or less, or in
		// stages 32 and 33.
		if (getKind(g) != 5  && getKind(g) != 3 && getKind(g) != 7 && g.groundY > 0 
				&& g.depth == 0 && (config.options.stage != 32 && config.options.stage != 33)) {
			hud.drawTintedRegion(bx + u.x + (u.width >> 1), startY, u.width >> 1, 1,
					hud.packRgb565Direct(128, 128, 128), 0, 16);
		}
		
		// The layers are drawn only while their action is set and the animation has no end status.
		if (g.backLayer.group >= 0 && g.cursor.nextGroup < 0)
			renderer.drawFramesStatic(units.sprites[g.typeId], g.backLayer.group, g.cursor.animation, bx, y, (g.facingRight),
					0, 32, 64);
		// red flash while hit
		if (g.isHurt && config.progress.height < 2){
			renderer.drawFramesColored(units.sprites[g.typeId], g.cursor.group, g.cursor.animation, bx, y, 
					(!g.facingRight), hud.packRgb565Direct(255,0,0),0,0x10000010);
		} else {
			// The body gets the opposite flip of the layers here.
			renderer.drawCursorFrame(units.sprites[g.typeId], g.cursor, bx, y, (!g.facingRight));
		}
		
		if (g.frontLayer.group >= 0 && g.cursor.nextGroup < 0)  {
			renderer.drawFramesStatic(units.sprites[g.typeId], g.frontLayer.group, g.cursor.animation, bx, y, g.facingRight, 0, 32, 64);
		} 
		
 
	}
	
	/**
	 * Draws a unit with its shadow and overlay layers, the body not mirrored.
	 * */
	public void drawEntityDirected(FrameContext g, boolean shade) {
		int startY;
		
		boolean facing = g.facingRight ? 
				units.sprites[g.typeId].mirrored : !units.sprites[g.typeId].mirrored; 
		Rect u = renderer.getCursorBox(units.sprites[g.typeId], g.cursor, facing);
		int bx = g.pixelPos.first - map.layout.firstColumn * map.layout.cellWidth - map.layout.scrollOffsetX
				+ map.layout.originX;
		int y = g.pixelPos.second - map.layout.firstRow * map.layout.cellHeight - map.layout.scrollOffsetY
				+ map.layout.originY + g.depth;
		
		startY = g.groundY - map.layout.firstRow*map.layout.cellHeight - map.layout.scrollOffsetY + map.layout.originY;

		if (getKind(g) != 5  && getKind(g) != 3 && getKind(g) != 7 && g.groundY > 0 
				&& g.depth == 0 && (config.options.stage != 32 && config.options.stage != 33)) {
			hud.drawTintedRegion(bx + u.x + (u.width >> 1), startY, u.width >> 1, 1,
					hud.packRgb565Direct(112, 112, 112), 0, 16);
		}
		
		if (g.backLayer.group >= 0 && g.cursor.nextGroup < 0)
			renderer.drawFramesStatic(units.sprites[g.typeId], g.backLayer.group, g.cursor.animation, bx, y, (g.facingRight),
					0, 32, 64);
		if (g.isHurt && config.progress.height < 2){
			renderer.drawFramesColored(units.sprites[g.typeId], g.cursor.group, g.cursor.animation, bx, y, 
					(g.facingRight), hud.packRgb565Direct(255,0,0),0,0x10000010);
		} else {
			// Body and layers use the same flip here.
			renderer.drawCursorFrame(units.sprites[g.typeId], g.cursor, bx, y, (g.facingRight));
		}
		
			
		if (g.frontLayer.group >= 0 && g.cursor.nextGroup < 0)  {
			renderer.drawFramesStatic(units.sprites[g.typeId], g.frontLayer.group, g.cursor.animation, bx, y, g.facingRight, 0, 32, 64);
		} 
		
 
	}

	
	/**
	 * Draws the given action of a unit at its position
	 */
	public void drawFrame(FrameContext g, short action) {
		int bx = g.pixelPos.first - map.layout.firstColumn * map.layout.cellWidth - map.layout.scrollOffsetX
				+ map.layout.originX;
		int y = g.pixelPos.second - map.layout.firstRow * map.layout.cellHeight - map.layout.scrollOffsetY
				+ map.layout.originY + g.depth;

		// Like drawEntity, the action is drawn with the flip opposite to isStereo.
		renderer.drawFrameAt(units.sprites[g.typeId], action, g.cursor.animation,
				bx, y, !(g.facingRight));
	}
	
	/**
	 * Draws a unit frame shifted from its position and stores the
	 * screen point it was drawn at
	 */
	public void drawSprite(FrameContext g, int action, int dx, int dy,
			Pair out, int XScale, int YScale, int flag) {
		int bx = g.pixelPos.first - map.layout.firstColumn * map.layout.cellWidth - map.layout.scrollOffsetX
				+ map.layout.originX;
		int y = g.pixelPos.second - map.layout.firstRow * map.layout.cellHeight - map.layout.scrollOffsetY
				+ map.layout.originY;

		// movex is drawn as the action, movey shifts x and alpha shifts y; out receives the
		// shifted screen point.
		renderer.drawFramesColored(units.sprites[g.typeId], action, g.cursor.animation,
				bx + dx, y + g.depth + dy, !(g.facingRight),
				XScale,YScale,flag);

		(out).first = bx + dx;
		(out).second = y + g.depth + dy;

	}

	// Places the unit on the given tile
	public void setPosition(FrameContext g, int x, int y) {
		g.tilePos.first = x;
		g.tilePos.second = y;
		// Tile to pixel: x is the tile's centre and y its top; tile 3 with cellWidth 16 gives x
		// 56.
		g.pixelPos.first = x * map.layout.cellWidth + (map.layout.cellWidth >> 1);
		g.pixelPos.second = y * map.layout.cellHeight;
	}

	public void setFacing(FrameContext g, boolean dir) {
		g.facingRight = dir;
	}

	// Keeps the unit inside the map and updates its tile
	// Returns whether the position was clamped
	public boolean clampPosition(FrameContext g) {
		boolean moved = false;
		if (g.pixelPos.first < 0) {
			g.pixelPos.first = 0;
			moved = true;
		}
		// x is held to 0 through (mapColumns - 1) * cellWidth, e.g. 304 for 20 columns of 16; y
		// likewise with rows.
		if (g.pixelPos.first >= (map.layout.mapColumns - 1) * map.layout.cellWidth) {
			g.pixelPos.first = (map.layout.mapColumns - 1) * map.layout.cellWidth;
			moved = true;
		}

		if (g.pixelPos.second < 0) {
			g.pixelPos.second = 0;
			moved = true;
		}
		if (g.pixelPos.second > (map.layout.mapRows - 1) * map.layout.cellHeight) {
			g.pixelPos.second = (map.layout.mapRows - 1) * map.layout.cellHeight;
			moved = true;
		}
		// The tile is recomputed from the clamped pixel position by integer division.
		g.tilePos.first = g.pixelPos.first / map.layout.cellWidth;
		g.tilePos.second = g.pixelPos.second / map.layout.cellHeight;

		return moved;
	}

	public void setSpeed(FrameContext g, int speed) {

		// Decoder 4 halves any nonzero speed: 3 becomes 1.
		if (speed != 0 && g.statusEffects[4].active)
			speed >>= 1;

		// The sign follows facing: positive when isStereo, negative otherwise.
		if (g.facingRight) {
			g.motion.speedX = speed;
		} else {
			g.motion.speedX = -speed;
		}
	}

	// whether the tile column lies behind the unit
	public boolean isBehind(FrameContext g, int x) {

		// The unit's own column counts as behind in both facings.
		if (g.facingRight && x <= g.tilePos.first) {
			return true;
		} else if (!g.facingRight && x >= g.tilePos.first) {
			return true;
		}
		return false;
	}


	// whether the tiles between both units on the first unit's row are free
	public boolean hasLineOfSight(FrameContext g, FrameContext other) {
		HistoryBuffer[] desc = map.layout.tileDefs;
		int end;
		int d;
		int index;
		if (game.frozen) {
			return false;
		}
		// The scan runs from the smaller column to the larger, both included, along the leftmost
		// unit's row, while occupancy is checked on g's row.
		if (g.tilePos.first > other.tilePos.first) {
			d = other.tilePos.first;
			end = g.tilePos.first;
			index = other.tilePos.second * map.layout.mapColumns + other.tilePos.first;
		} else {
			d = g.tilePos.first;
			end = other.tilePos.first;
			index = g.tilePos.second * map.layout.mapColumns + g.tilePos.first;
		}
		for (; d <= end; d++) {
			// Tile types 0, 2 and 3 block.
			if (desc[index].tileType == 0)
				return false;
			if (desc[index].tileType == 2)
				return false;
			if (desc[index].tileType == 3)
				return false;

			if (rules.isOccupied(d, g.tilePos.second))
				return false;
			index++;
		}

		return true;
	}

	// whether no obstacle lies between both units
	public boolean hasClearPath(FrameContext g, FrameContext other) {
		HistoryBuffer[] desc = map.layout.tileDefs;
		int end;
		int d;
		int index;
		if (game.frozen) {
			return false;
		}
		if (g.tilePos.first > other.tilePos.first) {
			d = other.tilePos.first;
			end = g.tilePos.first;
			index = other.tilePos.second * map.layout.mapColumns + other.tilePos.first;
		} else {
			d = g.tilePos.first;
			end = other.tilePos.first;
			index = g.tilePos.second * map.layout.mapColumns + g.tilePos.first;
		}
		for (; d <= end; d++) {
			// Only tile type 2 blocks; obstacles are checked at d * 16 pixels on g's pixel row.
			if (desc[index].tileType == 2)
				return false;

			if (rules.hitsObstacle(g, d * 16, g.pixelPos.second, null))
				return false;
			index++;
		}

		return true;
	}

	// Point towards the target
	public void faceTowards(FrameContext g, FrameContext target) {
		if (g == null || target == null)
			return;
		// Units in the same column keep their facing.
		if (g.tilePos.first > target.tilePos.first)
			g.facingRight = false;
		else if (g.tilePos.first < target.tilePos.first)
			g.facingRight = true;
	}

	// start the given animation group of the unit
	public void setAnimation(FrameContext g, int animation) {
		renderer.setCursorAnimation(units.sprites[g.typeId], g.cursor, animation);
	}

	// set the end status of the unit's animation
	public void setStatus(FrameContext g, int c) {
		g.cursor.nextGroup = (byte) c;
	}

	// Return whether the unit can move by some amount
	public boolean canMoveBy(FrameContext g, boolean direction, int amount) {
		int c;
		short e;
		if (direction) {
			c = g.pixelPos.first + amount;
		} else {
			c = g.pixelPos.first - amount;
		}
		// The target x must lie strictly inside 0 and (mapColumns - 1) * cellWidth.
		if (c > 0 && c < (map.layout.mapColumns - 1) * map.layout.cellWidth) {
			// Obstacles in the way.
			if (rules.hitsObstacle(g, c, g.pixelPos.second, null))
				return false;

			e = terrain.getTileType(map.layout,
					c / map.layout.cellWidth, g.tilePos.second);
			// Tile type 1 or 10000 and above passes without the walk check.
			if (e == 1 || e >= 10000)
				return true;
			IndexHolder u = new IndexHolder(g.pixelPos.second);
			boolean walked = rules.canWalk(g, g.pixelPos.first, g.pixelPos.second,
					c, g.pixelPos.second, u);
			// The y that canWalk leaves in the event is written back even when the walk fails.
			g.pixelPos.second = u.index;
			if (walked) {
				return true;
			}
			return false;
		}
		return false;
	}

	public boolean isAirborne(FrameContext g) {
		// Types 38, 40, 41, 44, 45, 54 and 68.
		if (g.typeId == 38 || g.typeId == 45 ||g.typeId == 44 
				|| g.typeId == 41 ||g.typeId == 40 ||g.typeId == 54
				|| g.typeId == 68)
			return true;
		
		return false;
	}

	public boolean isRangedSpecial(FrameContext g) {
		return (g.typeId == 38 || g.typeId == 40);
	}

	public boolean isMountable(FrameContext g) {
		// Types 38 and 40, or any unit of kind 1.
		return (g.typeId == 38 || g.typeId == 40 || getKind(g) == 1);
	}

	public boolean isCaster(FrameContext g) {
		// Type 62, or any unit of kind 1 or 4.
		return (g.typeId == 62 || getKind(g) == 1 || getKind(g) == 4 );
	}

	// steps the camera towards the unit, or one tile ahead of it in its facing
	public boolean stepCameraToUnit(FrameContext g) {
		if (g == null)
			return false;
		// Type 0 in state 52 or 21 aims at its own position in both facings; all others aim one
		// tile ahead.
		if (g.typeId == 0 && (g.stateSlot.current == 52 || g.stateSlot.current == 21)) {
			if (g.facingRight)
				return map.stepCamera(g.pixelPos.first, g.pixelPos.second, 16);
			else
				return map.stepCamera(g.pixelPos.first, g.pixelPos.second, 16);
		} else {
			if (g.facingRight)
				return map.stepCamera(g.pixelPos.first + 1 * map.layout.cellWidth,
						g.pixelPos.second, 16);
			else
				return map.stepCamera(g.pixelPos.first - 1 * map.layout.cellWidth,
						g.pixelPos.second, 16);
		}
	}

	// name of a character
	public String getName(FrameContext g) {
		return unitTypes[g.typeId].name;
	}

	public byte getKind(FrameContext g) {
		return unitTypes[g.typeId].kind;
		
	}

	public short getScore(FrameContext g) {
		return unitTypes[g.typeId].score;
	}

	public byte getMinRange(FrameContext g) {
		return unitTypes[g.typeId].terrain;
	}

	public short getHealth(FrameContext g) {
		return unitTypes[g.typeId].health;
	}

	public byte getSpeed(FrameContext g) {
		return unitTypes[g.typeId].speed;
		
	}

	public boolean getSide(FrameContext g) {
		if (unitTypes[g.typeId].side == 0) return false;
		return true;
	}

	public byte getMaxRange(FrameContext g) {
		return unitTypes[g.typeId].maxRange;
	}
	public byte getAttackDelay(FrameContext g) {
		return unitTypes[g.typeId].attackDelay;
	}
	public boolean isOutOfBounds(FrameContext g, boolean facingRight) {
		if (facingRight) {
			// felon true checks only the right view edge and false only the left; rows are always
			// checked on both sides.
			if (g.tilePos.first > ((map.layout.firstColumn + map.layout.viewColumns) - 1))
				return true;
		} else {
			if (g.tilePos.first < (map.layout.firstColumn))
				return true;
		}
		
		if (g.tilePos.second < (map.layout.firstRow) || 
				g.tilePos.second > ((map.layout.firstRow + map.layout.viewRows) -1))
			return true;
		
		
		return false;
	}
	
	public void loadUnitTable() {
		byte [] data;
		
		data = this.byteReader.loadDatEntry(1);
		// Records start at byte 2 and take 32 bytes each: 20 name, kind, minRange, 2 health, 2
		// cost, speed, ability, maxRange, attackDelay, flip flag, variant; 76 records need 2434
		// bytes.
		int offset = 2;
		for (int l = 0; l < 76; l++) {
			unitTypes[l] = new TileInfo();
			unitTypes[l].name = ResourceLoader.readString(data, offset, 20);
			offset+=20;
			// The byte casts turn stored values 128 to 255 into negatives, and the short casts do
			// so above 32767.
			unitTypes[l].kind = (byte) ResourceLoader.readUnsigned(data, offset, 1);
			offset++;
			unitTypes[l].terrain = (byte) ResourceLoader.readUnsigned(data, offset, 1);
			offset++;
			unitTypes[l].health = (short) ResourceLoader.readUnsigned(data, offset, 2);
			offset+=2;
			unitTypes[l].score = (short) ResourceLoader.readUnsigned(data, offset, 2);
			offset+=2;
			unitTypes[l].speed = (byte) ResourceLoader.readUnsigned(data, offset, 1);
			offset++;
			unitTypes[l].side = (byte) ResourceLoader.readUnsigned(data, offset, 1);
			offset++;
			unitTypes[l].maxRange = (byte) ResourceLoader.readUnsigned(data, offset, 1);
			offset++;
			unitTypes[l].attackDelay = (byte) ResourceLoader.readUnsigned(data, offset, 1);
			offset++;
			int i = ResourceLoader.readUnsigned(data, offset, 1);
			offset++;
			if (i == 0)
				unitTypes[l].flipped = false;
			else
				unitTypes[l].flipped = true;
			unitTypes[l].cover = (byte) ResourceLoader.readUnsigned(data, offset, 1);
			offset++;
		
		}
	
		data = null;	
	}
	// Return whether the unit can step by the given length
	public boolean canStep(FrameContext g, boolean direction, byte length) {
		int c;
		short e;
		if (direction) {
			c = g.pixelPos.first + length;
		} else {
			c = g.pixelPos.first - length;
		}

		// Obstacles are checked before bounds; tile types 2 to 9999 block, while 0, 1 and 10000
		// and above pass.
		if (rules.hitsObstacle(g, c, g.pixelPos.second, null))
			return false;

		if (c > 0 && c < (map.layout.mapColumns - 1) * map.layout.cellWidth) {
			e = terrain.getTileType(map.layout,
					c / map.layout.cellWidth, g.tilePos.second);
			if (e > 1 && e < 10000)
				return false;
			return true;
		}
		return false;
	}
	
	public void registerUnit(FrameContext g) {
		// Ids come from units.cursor, which this class only ever increments.
		g.id = units.nextId;
		units.list = ListNode.append(units.list, g);
		units.nextId++;
	}
	
	public void loadUnitSprite(int i)
	{
		renderer.loadSprite("entity",i, this.units.sprites[i]);
		units.sprites[i].mirrored = this.unitTypes[i].flipped;
	}
	
	public void unloadAllSprites()
	{
		// Unloads all 76 sprite slots, loaded or not.
		for (int k=0;k < 76;k++)
			renderer.unloadSprite( units.sprites[k]);
	}
	
	public void unloadOtherSprites(int i)
	{
		for (int k=0;k < 76;k++) {
			if (k != i)
				renderer.unloadSprite( units.sprites[k]);
		}		
	}
	
	public void unloadUnitSprite(int i)
	{
		renderer.unloadSprite( units.sprites[i]);
	}
	
	public FrameContext findUnitById(int i)
	{
		// A linear scan by id; null for an empty list or no match.
		if (units.list != null) {
			ListNode l=units.list;
			FrameContext g;
			for (int j=0;j<(l.count);j++) {
				g = (FrameContext) units.list.valueAt(j); 
				if (g.id == i) {
					return g;
				}		
			}	
			return null;
		}
		return null;
	}
	
	public void removeUnit(int i)
	{
		// Takes the index used with units.menu.get and passes it plus one to removeAt; the
		// returned head may be null after the last unit goes.
		units.list = units.list.removeAt(i+1);
	}
	
	// Draws every unit that is on screen, except traps in state 8
	public void drawUnits() {
		if (units.list != null) {
					
			int d = (int) (units.list.count);
			
			Rect rect02 = rectScratch;
			Rect rect0 = rectA;
			Rect rect01 = rectB;
			
			game.setRect(rect02, map.layout.firstColumn * map.layout.cellWidth, map.layout.firstRow
					* map.layout.cellHeight, hud.getScreenWidth(), hud.getScreenHeight());

			FrameContext g;
			for (int i = 0; i < d; i++) {
				g = (FrameContext) units.list.valueAt(i);
				// Type 70 is drawn by updateHealing, and types 10 and 11 in state 8 by
				// updateTrapTriggers.
				if (g.typeId == 70)
					continue;
				if (g.stateSlot.current == 8 && (g.typeId == 11 || g.typeId == 10))
					continue;
				
				boolean fa = g.facingRight ? 
						units.sprites[g.typeId].mirrored : !units.sprites[g.typeId].mirrored; 
				
				Rect rect = renderer.getCursorBox(units.sprites[g.typeId], g.cursor, fa);
				
				game.setRect(rect0, g.pixelPos.first
						+ rect.x, g.pixelPos.second + rect.y,
						rect.width, rect.height);

				// && binds tighter than ||, so types 31 and 32 are drawn even off screen; kind 3
				// and type 71 are skipped here and drawn by updateBuffers and updateHealers.
				if (game.intersect(rect01, rect0, rect02)
						&& (g.typeId != 71 && getKind(g) != 3) || g.typeId == 31 || g.typeId == 32) {
					dispatchDraw(g.behaviorId, g);
					targeting.drawEffects(g);
					sound.drawEmoticon(g);
				}
				// isEnabled is cleared after each visited unit is drawn, so the red hit flash
				// lasts one frame unless set again.
				g.isHurt = false;
				
			}
		}
		
	}
	
	// Draws the on-screen units 10 and 11 that are in state 8
	public void drawType10And11Units() {
		if (units.list != null) {
			int d = (int) (units.list.count);
			
			Rect rect02 = rectScratch;
			Rect rect0 = rectA;
			Rect rect01 = rectB;
			
			game.setRect(rect02, map.layout.firstColumn * map.layout.cellWidth, map.layout.firstRow
					* map.layout.cellHeight, hud.getScreenWidth(), hud.getScreenHeight());

			FrameContext g;
			for (int i = 0; i < d; i++) {
				g = (FrameContext) units.list.valueAt(i);
				
				boolean fa = g.facingRight ? 
						units.sprites[g.typeId].mirrored : !units.sprites[g.typeId].mirrored; 
				
				Rect rect = renderer.getCursorBox(units.sprites[g.typeId], g.cursor, fa);
				
				// The visibility test matches updateCollisions, so these units are drawn only when
				// on screen.
				if (g.typeId == 11 || g.typeId == 10) {
					if (g.stateSlot.current == 8) {
						game.setRect(rect0, g.pixelPos.first
								+ rect.x, g.pixelPos.second + rect.y,
								rect.width, rect.height);

						if (game.intersect(rect01, rect0, rect02)
								&& (g.typeId != 71 && getKind(g) != 3) || g.typeId == 31 || g.typeId == 32) {
							dispatchDraw(g.behaviorId, g);
						}
						g.isHurt = false;
					}
				}
				
			}
		}
	}
	
	// Updates the units near the view and destroys the dead ones
	public void updateUnits() {
		if (units.list == null) {
			return;
		}
		ListNode list = units.list;
		// Size and list are reread each pass because update handlers and moveActor may add or
		// remove units.
		for (int i = 0; i < list.count; i++) {
			FrameContext g = (FrameContext) units.list.valueAt(i);
			targeting.updateEffects(g);
			sound.updateEmoticon(g);
			// While decoder 3, 5 or 7 is active the update handler is skipped and the unit only
			// gets moveActor; handleEvent duration 0 clears these three.
			if (!g.statusEffects[3].active && !g.statusEffects[5].active && !g.statusEffects[7].active) {
				if (game.commandType != 30 || g != game.scriptActor) {
					if (config.options.stage != 32 && config.options.stage != 33) {
						// && binds tighter than ||: type 26 always updates, others only within 29
						// tiles of the view centre on both axes.
						if (g.typeId == 26
								|| game.absValue(g.tilePos.first - (map.layout.firstColumn + map.layout.viewColumns / 2)) < 30
								&& game.absValue(g.tilePos.second - (map.layout.firstRow + map.layout.viewRows / 2)) < 30) {
							updateEntity(g);
						}
					} else if (g.tilePos.first < map.layout.firstColumn + map.layout.viewColumns) {
						updateEntity(g);
					}
				}
			} else {
				rules.moveActor(g);
			}
			if (units.list == null) {
				return;
			}
			list = units.list;
		}
		list = units.list;
		int i = 0;
		// A unit whose isLooping is false gets its destroy handler and is removed; i is not
		// advanced then, since the next unit moves into slot i.
		while (i < list.count) {
			FrameContext g = (FrameContext) units.list.valueAt(i);
			if (!g.isAlive) {
				destroyEntity(g);
				removeUnit(i);
			} else {
				i++;
			}
			if (units.list == null) {
				return;
			}
			list = units.list;
		}
	}
	
	// Destroys and removes every unit
	public void removeAllUnits() {
		if (units.list == null) {
			return;
		}
		ListNode list = units.list;
		// the first unit is removed each time
		for (int i=0;i < list.count;list = units.list) {
			destroyEntity((FrameContext) units.list.valueAt(i));
			removeUnit(i);
			if (units.list == null)
				break;
		}	
		if (units.list != null) {
			units.list = units.list.clear();
		}
		
	}
	
	// Removes every unit except the given one
	public void clearUnits(FrameContext keep)
	{
		ListNode list = null;
		if (units.list != null)
			list = units.list;
		if (list == null)
			return;
		FrameContext gg;
		// Removed units get their type's sprite slot unloaded, not their destroy handler; i
		// advances only past the kept unit.
		for (int i=0;i < list.count;list = units.list) {
			gg = (FrameContext) units.list.valueAt(i);
			if (keep != gg) {
				unloadUnitSprite(gg.typeId);
				removeUnit(i);
			} else
				i++;
			if (units.list == null)
				break;
		}	
	}

	public void resetTaunt() {
		ListNode list = null;
		if (units.list != null)
			list = units.list;
		if (list == null)
			return;
		
		FrameContext g;
		for (int i=0;i < list.count;i++) {
			g = (FrameContext) units.list.valueAt(i);
			// Clearing isLooping makes the next updateUnits destroy and remove these units.
			if (getKind(g) == 6)
				g.isAlive = false;
		}	
	}
	
	/**
	 * Searches an enemy on the same ground whose tile distance lies between
	 * the attacker's attack delay and max range and stores it as parent.
	 * Returns true if one is found.
	 */
	public boolean findAdjacentEnemy(FrameContext attacker) {
		ListNode list = units.list;
		Object q = null;
		byte u;
		FrameContext k;

		if (list == null)
			return false;
		else {
			if (game.frozen)
				return false;
			for (int i = 0; i < list.count; i++) {
				k = (FrameContext) units.list.valueAt(i);
				if (getKind(k) != 3 && getKind(k) != 5) {
					// isMuted, taken from the type's ability byte at spawn, tells the sides apart;
					// endOffset must match exactly.
					if (attacker.side != k.side
							&& attacker.groundY == k.groundY
							&& attacker != k) {
						// The first match in list order wins, not the nearest: delay 1, max range
						// 3 and a distance of 2 columns selects the unit; the byte cast wraps
						// distances over 127 to negatives.
						u = (byte) game.absValue(attacker.tilePos.first
								- k.tilePos.first);
						if (u >= getAttackDelay(attacker) && u <= getMaxRange(attacker)) {
							attacker.targetUnit = k;
							return true;
						}
					}
				}
			}
			return false;
		}
	}
	
	/**
	 * Like findAdjacentEnemy, with a fixed max distance of 9 tiles
	 */
	public boolean findNearbyEnemy(FrameContext attacker) {
		ListNode list = units.list;
		Object q = null;
		byte u;
		FrameContext k;
		
		if (list == null)
			return false;
		else {
			if (game.frozen)
				return false;
			for (int i = 0; i < list.count; i++) {
				k = (FrameContext) units.list.valueAt(i);
								
				if (getKind(k) != 3 && getKind(k) != 5) {
					if (attacker.side != k.side
							&& attacker.groundY == k.groundY
							&& attacker != k) {
						u = (byte) game.absValue(attacker.tilePos.first
								- k.tilePos.first);
						// The lower bound is still the attack delay; only the upper bound is
						// fixed.
						if (u >= getAttackDelay(attacker) && u <= 9) {
							attacker.targetUnit = k;
							return true;
						}
					}
				}
			}
			return false;
		}
	}
	
	public boolean findEnemyInRange(FrameContext attacker) {
		ListNode list = units.list;
		Object q = null;
		FrameContext k;

		if (list == null)
			return false;
		else {
			if (game.frozen)
				return false;
			for (int i = 0; i < list.count; i++) {
				k = (FrameContext) units.list.valueAt(i);
				if (getKind(k) != 3 && getKind(k) != 5) {
					if (attacker.side != k.side
							&& attacker.groundY == k.groundY
							&& attacker != k) {
						// No lower bound here: a unit in the same column, distance 0, qualifies.
						if ((byte) game.absValue(attacker.tilePos.first
								- k.tilePos.first) <= 9) {
							attacker.targetUnit = k;
							return true;
						}
						list = units.list;
					}
				}
			}
			return false;
		}
	}
	
	
	/**
	 * Stores as parent the first unit of kind 3 whose box overlaps the
	 * attacker's first frame box.
	 */
	public boolean findFlyerTarget(FrameContext attacker) {
		FrameContext other;
		ListNode list;
		boolean facing;
		Rect quad = rectScratch;
		Rect e = rectA;
		Rect j = rectB;
		
		boolean facing0 = attacker.facingRight ? 
				units.sprites[attacker.typeId].mirrored : !units.sprites[attacker.typeId].mirrored;
			
		// The attacker's box comes from action 0, frame 0, not its current animation.
		Rect rect0 = renderer.getAnimationBox(units.sprites[attacker.typeId], 
				0, 0, facing0);
		game.setRect(e, rect0.x + attacker.pixelPos.first,
					rect0.y + attacker.pixelPos.second, rect0.width,
					rect0.height);
			
		
		if (units.list == null) return false;
		list = units.list;
		for (int b = 0; b < list.count; b++) {
			other = (FrameContext) units.list.valueAt(b);
			if (attacker.id == other.id) continue;
			if (getKind(other) != 3) continue;
				
			facing = other.facingRight ? 
					units.sprites[other.typeId].mirrored : !units.sprites[other.typeId].mirrored;
			
			Rect rect = renderer.getCursorBox(units.sprites[other.typeId], 
					other.cursor, facing);
			game.setRect(j, rect.x + other.pixelPos.first,
					rect.y + other.pixelPos.second, rect.width,
					rect.height);
				
			if (game.intersect(quad, e, j)) {
				attacker.targetUnit = other;
				return true;
			}
		}
		return false;
		
	}
	
	/**
	 * Moves the first unit 70 not above the attacker, not in state 2 and
	 * overlapping the attacker's first frame box to state 2.
	 */
	public boolean findHealerTarget(FrameContext attacker) {
		FrameContext other;
		ListNode list;
		boolean facing;
		Rect quad = rectScratch;
		Rect e = rectA;
		Rect j = rectB;
		
		boolean facing0 = attacker.facingRight ? 
				units.sprites[attacker.typeId].mirrored : !units.sprites[attacker.typeId].mirrored;
			
		Rect rect0 = renderer.getAnimationBox(units.sprites[attacker.typeId], 
				0, 0, facing0);
		game.setRect(e, rect0.x + attacker.pixelPos.first,
					rect0.y + attacker.pixelPos.second, rect0.width,
					rect0.height);
			
		
		if (units.list == null) return false;
		list = units.list;
		for (int b = 0; b < list.count; b++) {
			other = (FrameContext) units.list.valueAt(b);
			// Only type 70 units whose row index is not less than the attacker's are checked;
			// parent is not set, only the target's state.
			if (other.typeId != 70 || other.tilePos.second < attacker.tilePos.second) continue;
			if (other.stateSlot.current == 2) continue;
				
			facing = other.facingRight ? 
					units.sprites[other.typeId].mirrored : !units.sprites[other.typeId].mirrored;
			
			Rect rect = renderer.getCursorBox(units.sprites[other.typeId], 
					other.cursor, facing);
			game.setRect(j, rect.x + other.pixelPos.first,
					rect.y + other.pixelPos.second, rect.width,
					rect.height);
				
			if (game.intersect(quad, e, j)) {
				tiles.changeState(other.category, other.stateSlot, 2);
				return true;
			}
		}
		return false;
		
	}
	
	
	
	
	// Looks for a unit 38 or 40 ahead on the same row touching a widened box of the unit
	public boolean findTargetAhead(FrameContext g, boolean forward) {
		FrameContext other;
		Object q = null;
		Rect quad = rectScratch;
		Rect e = rectA;
		Rect j = rectB;
		
		boolean facing = g.facingRight ? 
				units.sprites[g.typeId].mirrored : !units.sprites[g.typeId].mirrored;
		
		Rect rect = renderer.getAnimationBox(units.sprites[g.typeId], g.cursor.group, 0, facing);
		// The unit's box is widened by 3 pixels to the left and 4 to the right; the target's box
		// grows by 1 in each size.
		game.setRect(e, rect.x + g.pixelPos.first - 3, 
				rect.y + g.pixelPos.second, 
				rect.width + 7, rect.height);
	
		// An empty unit list returns true.
		if (units.list == null) return true;
		ListNode list = units.list;
		for (int u = 0; u < list.count; u++) {
			other = (FrameContext) units.list.valueAt(u);
			if (g.id != other.id
					&& (forward && g.pixelPos.first < other.pixelPos.first
							|| !forward && g.pixelPos.first > other.pixelPos.first)
					&& isRangedSpecial(other) && g.pixelPos.second == other.pixelPos.second) {
				boolean otherFacing;
				if (other.facingRight)
					otherFacing = units.sprites[other.typeId].mirrored;
				else
					otherFacing = !units.sprites[other.typeId].mirrored;
				Rect rect2 = renderer.getAnimationBox(units.sprites[other.typeId], other.cursor.group, 0, otherFacing);
				game.setRect(j, rect2.x + other.pixelPos.first,
						rect2.y + other.pixelPos.second, 
						rect2.width + 1, rect2.height + 1);
				if (game.intersect(quad, e, j)) {
					g.targetUnit = other;
					return true;
				}
			}		
		}
						
		return false;
	}
	
	/**
	 * Hits every enemy whose box overlaps the unit's blast area
	 */
	public void triggerAreaEffect(FrameContext g, int code, int damage) {
		FrameContext gg;
		Object q = null;
		// g.target must hold a LocationRecord; every overlapping enemy is hit with collision type 11 as
		// an area hit.
		LocationRecord blast = (LocationRecord) g.data;
		if (units.list == null) return;
		ListNode list = units.list;
		for (int i = 0; i < list.count; i++) {
			gg = (FrameContext) units.list.valueAt(i);
			Rect quad = rectScratch;
			Rect e = rectA;
			boolean facing = gg.facingRight ? 
					units.sprites[gg.typeId].mirrored : !units.sprites[gg.typeId].mirrored;
		
			if (!gg.isUntargetable && g.id != gg.id && g.side != gg.side) {
				if (gg.typeId == 11 || gg.typeId == 10) 
					if (gg.stateSlot.current == 8) continue;
				
				Rect u = renderer.getCursorBox(units.sprites[gg.typeId], gg.cursor, facing);			
				game.setRect(quad, u.x + gg.pixelPos.first,
						u.y + gg.pixelPos.second, u.width,
						u.height);
				if (game.intersect(e, quad, blast.hitArea)) {
					applyHit(g, gg, (short) 11, code, damage, true);
				}
			}
		}
	}
	
	
	/**
	 * Hits the first enemy colliding with the unit's frame
	 */
	public boolean tryAttack(FrameContext g, int code, int damage) {
		FrameContext other;
		Object q = null;
		int k;
		
		short hitType = 0;
		boolean facing = g.facingRight ? 
				units.sprites[g.typeId].mirrored : !units.sprites[g.typeId].mirrored;
		Rect quad = rectScratch;
		Rect e;
		
		// An empty unit list returns true.
		if (units.list == null) return true;
		k = (int) units.list.count;
		for (int i = 0; i < k; i++) {
			quad = rectScratch;
			other = (FrameContext) units.list.valueAt(i);
			boolean targetFacing = other.facingRight ? 
					units.sprites[other.typeId].mirrored : !units.sprites[other.typeId].mirrored;
			
			// Same-side units and kind 5 are skipped; a collision that resolveAction rejects lets
			// the scan go on.
			if (g.id == other.id || g.side == other.side 
					|| getKind(other) == 5)
			continue;
			
			hitType = renderer.checkCollision(units.sprites[other.typeId], 
					other.pixelPos.first, other.pixelPos.second,
					other.cursor.group, other.cursor.animation, targetFacing, 
					units.sprites[g.typeId], g.pixelPos.first, g.pixelPos.second, 
					g.cursor.group, g.cursor.animation, facing, quad);			
			if (hitType > 0) {
					Monster u1 = new Monster();
					e = renderer.getCursorBox(units.sprites[other.typeId], 
							other.cursor, targetFacing);
					combat.setupEffect(u1, hitType, damage, g.facingRight);
					
					g.targetUnit = other; 
					
					if (combat.resolveAction(g, other, code, u1)) {
						// Type 0 targets get no effect 0.
						if (other.typeId != 0)
							effectsLayer.spawnEffect(0, 
									other.pixelPos.first + e.x + (e.width>>1),
											other.pixelPos.second + e.y, damage, false);
						
						effectsLayer.spawnEffect(2, game.nextRandomInRange(other.pixelPos.first + e.x,
								other.pixelPos.first + e.x+e.width), 
								game.nextRandomInRange(other.pixelPos.second + e.y,
								other.pixelPos.second + e.y+e.height), damage, false); 
						
						return true;
					}
				}
		
		}
		
		return false;
	}
	
	public boolean tryRangedAttack(FrameContext g, int code, int damage) {
		FrameContext other;
		Object q = null;
		boolean hitAny = false;
		short hitType = 0;
		Rect quad = rectScratch;
		Rect e;
		boolean facing = g.facingRight ? 
				units.sprites[g.typeId].mirrored : !units.sprites[g.typeId].mirrored;
			
		// An empty unit list returns true.
		if (units.list == null) return true;
		ListNode list = units.list;
		for (int i = 0; i < list.count; i++) {
			quad = rectScratch;
			other = (FrameContext) units.list.valueAt(i);
			boolean fa = other.facingRight ? 
					units.sprites[other.typeId].mirrored : !units.sprites[other.typeId].mirrored;
			
			// There is no side check here: every colliding unit other than g that is not isActive
			// is hit, and the scan goes on after each hit.
			if (other.isUntargetable || g.id == other.id) continue;
			
			hitType = renderer.checkCollision(units.sprites[other.typeId], 
					other.pixelPos.first, other.pixelPos.second,
					other.cursor.group, other.cursor.animation, fa, 
					units.sprites[g.typeId], g.pixelPos.first, g.pixelPos.second, 
					g.cursor.group, g.cursor.animation, facing, quad);
					
			if (hitType > 0) {
					Monster u1 = new Monster();
					e = renderer.getCursorBox(units.sprites[other.typeId], 
							other.cursor, fa);
					combat.setupEffect(u1, hitType, damage, g.facingRight);
					
					g.targetUnit = other; 
					
					if (combat.resolveAction(g, other, code, u1)) {
						if (g.typeId == 69) {
							effectsLayer.spawnEffect(0, 
									other.pixelPos.first + e.x + (e.width>>1),
											other.pixelPos.second + e.y, damage, false);
						}
						
						effectsLayer.spawnEffect(2, other.pixelPos.first +game.nextRandomInRange(e.x,e.width), 
								other.pixelPos.second +game.nextRandomInRange(e.y,e.height), damage, false); 
						
						hitAny = true;
					}
				}
		
		}
		return hitAny;
	}
	
	
	/**
	 * Checks the units in front of the attacker: kind 3 units are reached
	 * by box overlap, others by frame collision.
	 */
	public boolean tryMeleeAttack(FrameContext g, int code, int damage) {
		FrameContext other;
		Object q = null;
		int k;
		short hitType = 0;
		boolean facing;
		boolean ownFacing = g.facingRight ? 
				units.sprites[g.typeId].mirrored : !units.sprites[g.typeId].mirrored;
					
		Rect quad = rectScratch;
		Rect rect1;
		Monster u1;
		
		if (units.list == null) return false;
		k = (int) units.list.count;
		for (int i = 0; i < k; i++) {
			quad = rectScratch;
			other = (FrameContext) units.list.valueAt(i);
			facing = other.facingRight ? 
					units.sprites[other.typeId].mirrored : !units.sprites[other.typeId].mirrored;
			
			if (other.isUntargetable || g.id == other.id 
					|| (other.typeId == 11 || other.typeId == 10)
					&& (other.stateSlot.current == 8))
					continue;
			
			// Only targets at or ahead of g in its facing direction count; the same x counts.
			if (g.facingRight && g.pixelPos.first > other.pixelPos.first)
				continue;
			if (!g.facingRight && g.pixelPos.first < other.pixelPos.first)
				continue;
			if (getKind(other) != 3) {
				hitType = renderer.checkCollision(units.sprites[other.typeId], 
						other.pixelPos.first, other.pixelPos.second,
						other.cursor.group, other.cursor.animation, facing, 
						units.sprites[g.typeId], g.pixelPos.first, g.pixelPos.second, 
						g.cursor.group, g.cursor.animation, ownFacing, quad);			
				
				if (hitType <= 0) continue;
				// The hit counts only when the target's next passes isMountable; the resolveAction
				// result is ignored and true is returned.
				if (!isMountable(other.self)) continue;	
					
				u1 = new Monster();
				Rect e = renderer.getCursorBox(units.sprites[other.typeId], 
						other.cursor, facing);
				combat.setupEffect(u1, hitType, damage, g.facingRight);
				
				g.targetUnit = other; 
				
				combat.resolveAction(g, other, code, u1);
				
				effectsLayer.spawnEffect(2, game.nextRandomInRange(e.x,e.x+e.width), 
						game.nextRandomInRange(e.y, e.y+e.height), 0, false); 
				
				
				effectsLayer.spawnEffect(1, other.pixelPos.first + e.x + (e.width>>1),
								other.pixelPos.second + e.y, damage, false);

				return true;
			} else {
				Rect gRectSum = rectA;
				Rect quad2 = rectB;
				Rect gg = rectC;

				rect1 = renderer.getCursorBox(units.sprites[g.typeId], 
						g.cursor, ownFacing);
				game.setRect(gRectSum, rect1.x + g.pixelPos.first,
						rect1.y + g.pixelPos.second, rect1.width,
						rect1.height);
				
				Rect e = renderer.getCursorBox(units.sprites[other.typeId], 
						other.cursor, facing);
				game.setRect(quad2, e.x + other.pixelPos.first,
						e.y + other.pixelPos.second, e.width,
						e.height);
					
				if (game.intersect(gg, gRectSum, quad2)) {
						// A type 70 target not in state 2 is moved to state 2 and the call returns
						// false without setting parent.
						if (other.typeId == 70 && other.stateSlot.current != 2) {
							tiles.changeState(other.category, other.stateSlot, 2);
							return false;
						}
						g.targetUnit = other;
						return true;						
					}					
			}	
		}
		return false;
		
	}

	/**
	 * Stores as parent the first enemy colliding with the unit's frame
	 * that is a caster.
	 */
	public boolean canAttackAdjacent(FrameContext g, int code, int damage) {
		
		FrameContext other;
		Object q = null;
		Rect u1;
		boolean facing;
		boolean ownFacing = g.facingRight ? 
				units.sprites[g.typeId].mirrored : !units.sprites[g.typeId].mirrored;
			
		if (units.list == null) return false;
		else {
			ListNode list = units.list;
			for (int i = 0; i < list.count; i++) {
				u1 = rectScratch;
				other = (FrameContext) units.list.valueAt(i);
				facing = other.facingRight ? 
						units.sprites[other.typeId].mirrored : !units.sprites[other.typeId].mirrored;
				if (!other.isUntargetable && g.id != other.id 
						&& g.side != other.side
						&& renderer.checkCollision(units.sprites[other.typeId], 
							other.pixelPos.first, other.pixelPos.second,
							other.cursor.group, other.cursor.animation, facing, 
							units.sprites[g.typeId], g.pixelPos.first, g.pixelPos.second, 
							g.cursor.group, g.cursor.animation, ownFacing, u1) > 0
						&& isCaster(other.self)) {
					g.targetUnit = other;
					return true;
				}		
			}
		}		
		return false;
	}
	
	/**
	 * Hits every enemy colliding with the unit's frame; unit 41 is hit
	 * through its stream area instead.
	 */
	public boolean tryAreaAttack(FrameContext g, int code, int damage) {
		FrameContext other;
		Object q = null;
		int k;
		boolean hitAny = false;
		boolean facing;
		Rect quad = rectScratch;
		Rect gFighter;
		boolean ownFacing = g.facingRight ? 
				units.sprites[g.typeId].mirrored : !units.sprites[g.typeId].mirrored;
		
		// An empty unit list returns true.
		if (units.list == null) return true;
		k = (int) units.list.count;
		for (int i = 0; i < k; i++) {
			quad = rectScratch;
			other = (FrameContext) units.list.valueAt(i);
			
			facing = other.facingRight ? 
					units.sprites[other.typeId].mirrored : !units.sprites[other.typeId].mirrored;
			
			if (other.isUntargetable || g.id == other.id) continue;
			
			// Type 41 is hit through the rectangle in its StreamState history, with a null effect,
			// and ends the scan.
			if (other.typeId == 41) {
				StreamState stream = (StreamState) other.data;
				Rect rect = this.renderer.getCursorBox(units.sprites[g.typeId], g.cursor, ownFacing);
				gFighter = rectA;
				game.setRect(gFighter, rect.x + g.pixelPos.first,
						rect.y + g.pixelPos.second, rect.width,
						rect.height);
				if (game.intersect(quad, gFighter, stream.hitArea)) {
					g.targetUnit = other;
					combat.resolveAction(g, other, code, null);
					effectsLayer.spawnEffect(2, game.nextRandomInRange(quad.x,quad.x+quad.width), 
							game.nextRandomInRange(quad.y, quad.y+quad.height), damage, false); 
					
					return true;
				}
			}					
			else if (!(g.side == other.side && other.typeId != 41 && other.typeId != 38)) {
				short hitType = this.renderer.checkCollision(units.sprites[other.typeId], 
						other.pixelPos.first, other.pixelPos.second,
						other.cursor.group, other.cursor.animation, facing, 
						units.sprites[g.typeId], g.pixelPos.first, g.pixelPos.second, 
						g.cursor.group, g.cursor.animation, ownFacing, quad);			
				if (hitType > 0) {
					// Collision types 12 and 11 also report achievements 44 and 43.
					if (hitType == 12)
						events.checkAchievement(44, 0);
					else if (hitType == 11) 
						events.checkAchievement(43, 0);
					
					applyHit(g, other, hitType, code, damage, false);
					
					hitAny = true;
				}		
			}	
		}
		
		return hitAny;
		
	}
	
	
	/**
	 * Applies a hit of the given collision type from g to mark, with skill
	 * and passive bonuses, and spawns the damage effects.
	 */
	public void applyHit(FrameContext g, FrameContext target, short hitType, int code, int damage, boolean area) {
		Monster u = new Monster();
		boolean targetFacing = target.facingRight ? 
				units.sprites[target.typeId].mirrored : !units.sprites[target.typeId].mirrored;	
		
		Rect e = renderer.getCursorBox(units.sprites[target.typeId], target.cursor, targetFacing);
		
		SaveData2 options;
		boolean critical = (boolean) false;
		
		// Bonuses and skill codes come from rules.currentActor, not from the attacking unit g.
		options = (SaveData2) rules.currentActor.data;
		combat.setupEffect(u, hitType, damage, g.facingRight);
		g.targetUnit = target;
		
		// The skill damage replaces the collision damage and does not add to it, and only while
		// the current actor has the matching buff.
		if (target.level == 0 && rules.hasBuff(rules.currentActor, 0)) {
			u.damage = rules.getSkillDamage(6);
		}
		else if (target.level == 1 && rules.hasBuff(rules.currentActor, 1)) {
			u.damage = rules.getSkillDamage(7);
		}
		
		// The status effect (skill 9) and the critical hit (skill 8) exclude each other; the
		// effect applies only to targets of rate 1 or 4, mix not 1, and without decoder 0 already
		// active.
		if (options.hudWeapon == 0 && target.level != 1
				&& (target.kind == 1 ||
						target.kind == 4) 
						&& !target.statusEffects[0].active 
						&& options.skillLevels[9] > 0 
				&& this.config.rollChance(rules.getSkillChance((short)9))) {
			targeting.startEffect(target.self, 0);
			target.statusEffects[0].countdown = 
				(short) rules.getSkillDuration(9);
			
		} else if (options.hudWeapon == 0 && options.skillLevels[11] != 0
				&& this.config.rollChance(rules.getSkillChance((short)8))) {
			// critical hit
			critical = true;
			u.damage += rules.getSkillBonus(8);
		}
		options = (SaveData2) rules.currentActor.data;
		// Additions come before the doublings, so they are doubled too: base 10, passive +5 = 15,
		// buff 3 gives 30, bonus roll gives 60.
		if (rules.hasPassive(0)) {
			u.damage += rules.passives[0].values[this.config.options.counters[0]];
		}
		
		if (rules.hasBuff(rules.currentActor, 3))  {
			u.damage *= 2;
		}
				
		// This roll is indexed by options.timerB and can double the damage a second time after
		// buff 3.
		if (this.config.rollChance(rules.bonusTables[options.hudWeapon].chance) 
						 && options.stepC >= 0) {
			critical = true;
			u.damage *= 2;
		}
		
		// Damage numbers are spawned before resolveAction, so they show even when the hit is not
		// resolved.
		if (area)
			effectsLayer.spawnEffect(4, game.nextRandomInRange(target.pixelPos.first + e.x,target.pixelPos.first + e.x + e.width), 
					game.nextRandomInRange(target.pixelPos.second + e.y,target.pixelPos.second + e.y + e.height), damage, critical);
		else  {
			if (critical) 
				effectsLayer.spawnEffect(3, game.nextRandomInRange(target.pixelPos.first + e.x,
					target.pixelPos.first + e.x + e.width), 
						game.nextRandomInRange(target.pixelPos.second + e.y,
					target.pixelPos.second + e.y + e.height), u.damage, false); 
			else effectsLayer.spawnEffect(2, game.nextRandomInRange(target.pixelPos.first + e.x,
						target.pixelPos.first + e.x + e.width), 
								game.nextRandomInRange(target.pixelPos.second + e.y,
									target.pixelPos.second + e.y + e.height), u.damage, false);
		}
		
		
		if (combat.resolveAction(g, target, code, u)) {
			if (target.typeId != 38) {
				effectsLayer.spawnEffect(1, target.pixelPos.first + e.x + (e.width>>1),
						target.pixelPos.second + e.y, u.damage, critical);
			}
			if (critical) {
				hud.trySetClip(1, 4);
				
			}
		
			effectsLayer.addComboHit(critical);
			
			// life steal for the attacker
			if ((rules.hasPassive(3))) {
				// Life steal uses integer division and is capped at phase: hp 60 with value 10
				// adds 6.
				g.hp += u.damage * rules.passives[3].values[this.config.options.counters[3]] / 100;
				if (g.hp > g.maxHp)
					g.hp  = g.maxHp; 
						
			}
		}
	}
	
	/**
	 * Charge attack against units 49, 51, 55, 62, 63, 64 and 65 of rate 5,
	 * using the front half of the unit's box.
	 */
	public boolean tryCharge(FrameContext g, int code, int damage) {
		FrameContext other;
		Object q = null;
		int k;
		boolean ownFacing = g.facingRight ? 
				units.sprites[g.typeId].mirrored : !units.sprites[g.typeId].mirrored;
		
		if (units.list == null) return false;
		k = (int) (units.list.count);
		for (int l = 0; l < k; l++) {
			other = (FrameContext) units.list.valueAt(l);
			boolean facingEnemy = other.facingRight ? 
					units.sprites[other.typeId].mirrored : !units.sprites[other.typeId].mirrored;
			
			// Only rate 5 units of types 49, 51, 55, 62, 63, 64 and 65 can be charged.
			if (other.isUntargetable || g.id == other.id 
					|| other.kind != 5)
				continue;
			
			if (other.typeId == 11 || other.typeId == 10) {
				if (other.stateSlot.current == 8) continue;
			}
			
			if (other.typeId != 55 && other.typeId != 62 && 
					other.typeId != 63 && other.typeId != 51 &&
					other.typeId != 64 && other.typeId != 49 && 
					other.typeId != 65) 
				continue;
			
			Rect quad = rectScratch;
			Rect gFighter = rectA;
			Rect u = rectB;
			
			Rect rect = renderer.getCursorBox(units.sprites[g.typeId], g.cursor, false);
			if (ownFacing) {
				// mirror the box around the unit's position
				int gLeftShift = -rect.x;
				if (gLeftShift > 0)
					gLeftShift = gLeftShift + g.pixelPos.first - rect.width;
				else
					gLeftShift = gLeftShift + g.pixelPos.first - rect.width;
				
				game.setRect(quad,
									 gLeftShift,
									   rect.y + g.pixelPos.second,
									   rect.width, rect.height);
				quad.width -= quad.width / 2;
			} else {						
				game.setRect(quad, rect.x + g.pixelPos.first,
									   rect.y + g.pixelPos.second,
									   rect.width, rect.height);
				// Keeps the front half: width 15 moves x by 7 and leaves width 8; the mirrored box
				// keeps its left part.
				quad.x += quad.width / 2;
				quad.width -= quad.width / 2;
			}
			
			Rect aRect = renderer.getCursorBox(units.sprites[other.typeId], 
					other.cursor, false);
			
			if (facingEnemy) {
				int aLeftShift = -aRect.x;
				if (aLeftShift > 0)
					aLeftShift = aLeftShift + other.pixelPos.first - aRect.width;
				else
					aLeftShift = aLeftShift + other.pixelPos.first - aRect.width;
				game.setRect(gFighter, aLeftShift, aRect.y + other.pixelPos.second,
						   aRect.width, aRect.height);
			} else {
				game.setRect(gFighter, aRect.x + other.pixelPos.first,
						   aRect.y + other.pixelPos.second,
						   aRect.width, aRect.height);
			}
			
			if (game.intersect(u, quad, gFighter)) {
				Monster u1 = new Monster();
				// Charge damage is a fixed 10.
				combat.setupEffect(u1, 10, damage, g.facingRight);
				
				if (combat.resolveAction(g, other, code, u1)) {
					effectsLayer.spawnEffect(2, game.nextRandomInRange(u.x,u.x + u.width), 
							game.nextRandomInRange(u.y, u.y + u.height), damage, false);
			
					effectsLayer.addComboHit(false);
				}
				// The first overlapping target ends the scan, and false is returned in every case.
				return false;
			}
		}
		return false;
	}
	
	

	
	/**
	 * Draws the on-screen units of type 71
	 */
	public void drawType71Units() {
		if (units.list == null) return;
		int k = (int) units.list.count;
		
		FrameContext g;
		Rect u = rectScratch;
		Rect u1 = rectA;
		Rect u2 = rectB;
		
		game.setRect(u, map.layout.firstColumn * map.layout.cellWidth,
				map.layout.firstRow * map.layout.cellHeight, hud.getScreenWidth(), hud.getScreenHeight());
		for (int i = 0; i < k; i++) {
			g = (FrameContext) units.list.valueAt(i);
			Rect rect = renderer.getCursorBox(units.sprites[g.typeId], 
					g.cursor, false);
		
			game.setRect(u1, g.pixelPos.first
					+ rect.x, g.pixelPos.second + rect.y,
					rect.width, rect.height);
			// Every on-screen unit's box is built, but only type 71 is drawn.
			if (game.intersect(u2, u1, u)
					&& g.typeId == 71) {
				dispatchDraw(g.behaviorId, g);
			}
		}
				
		
	}
	
	
	/**
	 * Draws the on-screen units of kind 3, except type 70
	 */
	public void drawKind3Units() {
		if (units.list == null) return;
		int k = (int) units.list.count;
		
		FrameContext g;
		Rect u = rectScratch;
		Rect u1 = rectA;
		Rect u2 = rectB;
		
		game.setRect(u, map.layout.firstColumn * map.layout.cellWidth,
				map.layout.firstRow * map.layout.cellHeight, hud.getScreenWidth(), hud.getScreenHeight());
		for (int i = 0; i < k; i++) {
			g = (FrameContext) units.list.valueAt(i);
			// Type 70 is left to updateHealing.
			if (getKind(g) != 3 || 
				g.typeId == 70) continue;
			Rect rect = renderer.getCursorBox(units.sprites[g.typeId], 
					g.cursor, false);
		
			game.setRect(u1, g.pixelPos.first
					+ rect.x, g.pixelPos.second + rect.y,
					rect.width, rect.height);
			if (game.intersect(u2, u1, u)) {
				dispatchDraw(g.behaviorId, g);
			}
		}				
	}
	
	/**
	 * Draws the on-screen units of type 70
	 */
	public void drawPickups() {
		if (units.list == null) return;
		int k = (int) units.list.count;
		
		FrameContext g;
		Rect u = rectScratch;
		Rect u1 = rectA;
		Rect u2 = rectB;
		
		game.setRect(u, map.layout.firstColumn * map.layout.cellWidth,
				map.layout.firstRow * map.layout.cellHeight, hud.getScreenWidth(), hud.getScreenHeight());
		for (int i = 0; i < k; i++) {
			g = (FrameContext) units.list.valueAt(i);
			Rect rect = renderer.getCursorBox(units.sprites[g.typeId], 
					g.cursor, false);
		
			game.setRect(u1, g.pixelPos.first
					+ rect.x, g.pixelPos.second + rect.y,
					rect.width, rect.height);
			if (game.intersect(u2, u1, u)
					&& g.typeId == 70) {
				dispatchDraw(g.behaviorId, g);
			}
		}				
	}

	// Points the camera at the unit
	public void followUnit(FrameContext g) {
		map.setCameraTarget(g.pixelPos.first, g.pixelPos.second);
	}

	// Returns the unit with the given name
	public FrameContext findUnitByName(String s) {
		Object q = null;
		if (units.list == null) {
			return null;
		}
		String name;
		// One name is mapped to another before the search; the first unit whose type name matches
		// is returned.
		if (s.compareTo("\u5c11\u5e74\u9b54\u738b") == 0) {
			name = "\u5361\u8fea";
		} else {
			name = s;
		}
		int d = units.list.count;
		for (int i = 0; i < d; i++) {
			FrameContext g = (FrameContext) units.list.valueAt(i);
			if (name.compareTo(getName(g)) == 0) {
				return g;
			}
		}
		return null;
	}

	// Returns the unit type index with the given name, or -1
	public int findUnitType(String s) {
		String name;
		// The same mapping as findUnitByName applies; -1 when no type matches.
		if (s.compareTo("\u5c11\u5e74\u9b54\u738b") == 0) {
			name = "\u5361\u8fea";
		} else {
			name = s;
		}
		for (int i = 0; i < 76; i++) {
			if (name.compareTo(unitTypes[i].name) == 0) {
				return i;
			}
		}
		return -1;
	}

	// Counts the units of kind 1, 2, 4 or 5
	public int countCombatants() {
		Object q = null;
		int count = 0;
		if (units.list == null) {
			return 0;
		}
		int d = units.list.count;
		for (int i = 0; i < d; i++) {
			FrameContext g = (FrameContext) units.list.valueAt(i);
			// Kinds 3, 6 and 7 are not counted.
			if (getKind(g) == 1 || getKind(g) == 2 || getKind(g) == 5 || getKind(g) == 4) {
				count++;
			}
		}
		return count;
	}
	
}
