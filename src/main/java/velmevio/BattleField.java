/*
 * Keeps the table of 76 unit types, read once from a data entry, and the live list of units in
 * units.list, and sends each unit's init, update, draw and destroy calls to per-type handlers in
 * other subsystems through switches on its behaviorId. spawnEntity registers a new unit, fills its
 * stats from the type table, loads its sprite and runs its init handler. updateUnits runs the
 * update handlers of units near the view, then destroys and removes every unit whose isAlive was
 * cleared. Drawing is split over several passes, each testing a unit's box against the screen
 * rectangle. Targeting and attack methods scan the same list, compare sprite boxes or frame
 * collisions, set targetUnit and pass hits to effectHelper.resolveAction. initRefs must run before
 * any of this, since every handler field starts out null.
 */
package velmevio;

public class BattleField {

	// --- Scroll sides ---
	public final int sideLeft = 0;
	public final int sideRight = 1;
	public final int sideUp = 2;
	public final int sideDown = 3;
	// -----------------------
	public TileInfo unitTypes[] = new TileInfo[76];
	
	/**
	 * Taken from GameCanvas.instance in the constructor, so that instance must exist before a
	 * BattleField is built; the handler fields below stay null until initRefs copies them from it.
	 */
	private GameCanvas game;
	private ActionHandler actionHandler;
	private ItemEffects itemEffects;
	private MountEffects mountEffects;
	/**
	 * Not set by initRefs; it stays null until dispatchInit handles a type from 31 to 37, and the
	 * draw, update and destroy cases of those types call through it.
	 */
	private BuffEffects buffEffects;
	private ActorBehavior2 actorBehavior2;
	private SpellEffects spellEffects;
	private ActorBehavior actorBehavior;
	private SpriteLoader spriteLoader;
	private TextDrawer textDrawer;
	private EffectHelper effectHelper;
	private EffectController effectController;
	private EffectDispatcher effectDispatcher;
	private MapRenderer mapRenderer;
	private Renderer painter;
	private MapLoader mapLoader;
	private ResourceLoader resourceLoader;
	private EmoticonView emoticonView;

	private BattleScreen battleScreen;
	private AchievementTracker achievementTracker;

	public final int maxUnits = 8;
	/**
	 * Holds units.list, which is null while no unit exists, the nextId counter used by
	 * registerUnit, and one sprite slot per type index, which sprites[typeId] reads.
	 */
	public Inventory units;
	// Shared scratch rectangles
	Rect rectScratch = new Rect();
	/**
	 * rectScratch, rectA, rectB and rectC are shared by the drawing, targeting and attack methods,
	 * so no method can keep a result in one of them across a call to another method that uses
	 * them.
	 */
	Rect rectA = new Rect();
	Rect rectB = new Rect();
	Rect rectC = new Rect();
	Rect rectD = new Rect();
	

	/**
	 * Builds only the empty unit container; every subsystem reference except game is filled later
	 * by initRefs.
	 */
	public BattleField() {
		game = GameCanvas.instance;
		units = new Inventory();
	}

	/**
	 * Copies the subsystem references from the game object. It must run after GameCanvas has
	 * created those subsystems and before any dispatch, spawn, draw, move or attack call, since
	 * all of them go through these fields.
	 */
	public void initRefs() {
		this.actionHandler = game.actionHandler;
		this.itemEffects = game.itemEffects;
		this.mountEffects = game.mountEffects;
		this.actorBehavior2 = game.actorBehavior2;
		this.spellEffects = game.spellEffects;
		this.actorBehavior = game.actorBehavior;
		this.spriteLoader = game.spriteLoader;
		this.textDrawer = game.textDrawer;
		this.effectHelper = game.effectHelper;
		this.effectController = game.effectController;
		this.effectDispatcher = game.effectDispatcher;
		this.mapRenderer = game.mapRenderer;
		this.painter = game.painter;
		this.mapLoader = game.mapLoader;
		this.resourceLoader = game.resourceLoader;
		this.emoticonView = game.emoticonView;
		this.battleScreen = game.battleScreen;
		this.achievementTracker = game.achievementTracker;		
	}
	
	// Runs the init handler of the given unit type
	public void dispatchInit(int typeId, FrameContext g) {
		// A type id with no case does nothing. Several ids share one handler, such as 14, 15 and
		// 16, which all run initUnits14To16. Types 44 and 45 have separate init handlers,
		// enterBurst and enterBurstFacing, but share one handler in the destroy, draw and update
		// switches.
		switch (typeId) {
		case 0: actionHandler.initUnit0(g); break;
		case 8: itemEffects.initUnit8(g); break;
		case 7: itemEffects.initUnit7(g); break;
		case 10: itemEffects.initUnit10(g); break;
		case 9: itemEffects.initUnit9(g); break;
		case 12: itemEffects.initUnit12(g); break;
		case 14: itemEffects.initUnits14To16(g); break;
		case 18: itemEffects.initUnit18(g); break;
		case 20: itemEffects.initUnit20(g); break;
		case 22: itemEffects.initUnit22(g); break;
		case 24: itemEffects.initUnit24(g); break;
		case 26: actionHandler.initUnit26(g); break;
		case 27: mountEffects.initUnit27(g); break;
		case 29: mountEffects.initUnit29(g); break;
		// buffEffects is refetched on every init of types 31 to 37; the draw, update and destroy
		// handlers of these types use the instance stored by the latest such init.
		case 31: buffEffects = game.getBuffEffects();buffEffects.initUnits31And32(g); break;
		case 33: buffEffects = game.getBuffEffects();buffEffects.initUnits33And34(g); break;
		case 35: buffEffects = game.getBuffEffects();buffEffects.initUnits35And36(g); break;
		case 37: buffEffects = game.getBuffEffects();buffEffects.initUnit37(g); break;
		case 38: actorBehavior2.enterFall(g); break;
		case 40: actorBehavior2.enterRest(g); break;
		case 42: actorBehavior2.enterThrow(g); break;
		case 44: actorBehavior2.enterBurst(g); break;
		case 43: actorBehavior2.enterIdle(g); break;
		case 48: actorBehavior2.enterBounce(g); break;
		case 49: spellEffects.initUnit49(g); break;
		case 51: spellEffects.initUnit51(g); break;
		case 52: mountEffects.initUnit52(g); break;
		case 57: spellEffects.initUnit57(g); break;
		case 13: itemEffects.initUnit13(g); break;
		case 5: itemEffects.initUnit5(g); break;
		case 2: itemEffects.initUnit2(g); break;
		case 23: itemEffects.initUnit23(g); break;
		case 64: spellEffects.initUnit64(g); break;
		case 25: itemEffects.initUnit25(g); break;
		case 15: itemEffects.initUnits14To16(g); break;
		case 11: itemEffects.initUnit11(g); break;
		case 4: itemEffects.initUnit4(g); break;
		case 6: itemEffects.initUnit6(g); break;
		case 3: itemEffects.initUnit3(g); break;
		case 21: itemEffects.initUnit21(g); break;
		case 19: itemEffects.initUnit19(g); break;
		case 17: itemEffects.initUnit17(g); break;
		case 1: itemEffects.initUnit1(g); break;
		case 36: buffEffects = game.getBuffEffects();buffEffects.initUnits35And36(g); break;
		case 34: buffEffects = game.getBuffEffects();buffEffects.initUnits33And34(g); break;
		case 30: mountEffects.initUnit30(g); break;
		case 28: mountEffects.initUnit28(g); break;
		case 41: actorBehavior2.enterTurret(g); break;
		case 45: actorBehavior2.enterBurstFacing(g); break;
		case 46: actorBehavior2.beginSlide(g); break;
		case 16: itemEffects.initUnits14To16(g); break;
		case 68: actorBehavior2.enterPatrol(g); break;
		case 32:
			buffEffects = game.getBuffEffects();
			buffEffects.initUnits31And32(g);
			break;
		case 39: actorBehavior2.enterClimb(g); break;
		case 47: itemEffects.initUnit47(g); break;
		case 50: spellEffects.initUnit50(g); break;
		case 63: spellEffects.initUnit63(g); break;
		case 65: spellEffects.initUnit65(g); break;
		case 55: spellEffects.initUnit55(g); break;
		case 54: spellEffects.initUnit54(g); break;
		case 66: spellEffects.initUnit66(g); break;
		case 70: actorBehavior2.enterPush(g); break;
		case 58: spellEffects.initUnit58(g); break;
		case 53: itemEffects.initUnit53(g); break;
		case 60: itemEffects.initUnit60(g); break;
		case 62: spellEffects.initUnit62(g); break;
		case 56: spellEffects.initUnit56(g); break;
		case 59: spellEffects.initUnit59(g); break;
		case 61: actorBehavior.onEnter(g); break;
		case 67: spellEffects.initUnit67(g); break;
		case 71: actorBehavior2.enterConveyor(g);break;
		case 69: actorBehavior2.enterHover(g);break;
		case 73: itemEffects.initUnit73(g); break;
		case 74: itemEffects.initUnit74(g); break;
		case 75: spellEffects.initUnit75(g); break;
		case 72: itemEffects.initUnit72(g); break;
		}

	}

	// Runs the destroy handler of the given unit type
	public void dispatchDestroy(int typeId, FrameContext g) {
		// Most destroy handlers are shared by a group of ids (1 to 3, 4 to 6, 7 and 8, 9 to 11, 12
		// and 13, 14 to 16, 18 and 19, 20 and 21, 22 and 23, 24 and 25), while init has one
		// handler per id for most of them. Type 38 runs actorBehavior2.onSpawn here, and 45 shares
		// exitBurst with 44.
		switch (typeId) {
		case 0:
			actionHandler.destroyUnit0(g);
			break;
		case 8:
			itemEffects.destroyUnits7And8(g);
			break;
		case 7:
			itemEffects.destroyUnits7And8(g);
			break;
		case 10:
			itemEffects.destroyUnits9To11(g);
			break;
		case 9:
			itemEffects.destroyUnits9To11(g);
			break;
		case 12:
			itemEffects.destroyUnits12And13(g);
			break;
		case 14:
			itemEffects.destroyUnits14To16(g);
			break;
		case 18:
			itemEffects.destroyUnits18And19(g);
			break;
		case 20:
			itemEffects.destroyUnits20And21(g);
			break;
		case 22:
			itemEffects.destroyUnits22And23(g);
			break;
		case 24:
			itemEffects.destroyUnits24And25(g);
			break;
		case 26:
			actionHandler.destroyUnit26(g);
			break;
		case 27:
			mountEffects.destroyUnit27(g);
			break;
		case 29:
			mountEffects.destroyUnit29(g);
			break;
		case 31:
			// clearBuffEffects runs before the destroy handler, which still works on the stored
			// buffEffects field.
			game.clearBuffEffects();
			buffEffects.destroyUnits31And32(g);
			break;
		case 33:
			game.clearBuffEffects();
			buffEffects.destroyUnits33And34(g);
			break;
		case 35:
			game.clearBuffEffects();
			buffEffects.destroyUnits35And36(g);
			break;
		case 37:
			game.clearBuffEffects();
			buffEffects.destroyUnit37(g);
			break;
		case 38:
			actorBehavior2.onSpawn(g);
			break;
		case 40:
			actorBehavior2.exitRest(g);
			break;
		case 42:
			actorBehavior2.exitThrow(g);
			break;
		case 44:
			actorBehavior2.exitBurst(g);
			break;
		case 43:
			actorBehavior2.exitIdle(g);
			break;
		case 48:
			actorBehavior2.exitBounce(g);
			break;
		case 49:
			spellEffects.destroyUnit49(g);
			break;
		case 51:
			spellEffects.destroyUnit51(g);
			break;
		case 52:
			mountEffects.destroyUnit52(g);
			break;
		case 13:
			itemEffects.destroyUnits12And13(g);
			break;
		case 5:
			itemEffects.destroyUnits4To6(g);
			break;
		case 2:
			itemEffects.destroyUnits1To3(g);
			break;
		case 23:
			itemEffects.destroyUnits22And23(g);
			break;
		case 25:
			itemEffects.destroyUnits24And25(g);
			break;
		case 57:
			spellEffects.destroyUnit57(g);
			break;
		case 64:
			spellEffects.destroyUnit64(g);
			break;
		case 15:
			itemEffects.destroyUnits14To16(g);
			break;
		case 11:
			itemEffects.destroyUnits9To11(g);
			break;
		case 4:
			itemEffects.destroyUnits4To6(g);
			break;
		case 6:
			itemEffects.destroyUnits4To6(g);
			break;
		case 3:
			itemEffects.destroyUnits1To3(g);
			break;
		case 21:
			itemEffects.destroyUnits20And21(g);
			break;
		case 19:
			itemEffects.destroyUnits18And19(g);
			break;
		case 17:
			itemEffects.destroyUnit17(g);
			break;
		case 1:
			itemEffects.destroyUnits1To3(g);
			break;
		case 36:
			game.clearBuffEffects();
			buffEffects.destroyUnits35And36(g);
			break;
		case 34:
			game.clearBuffEffects();
			buffEffects.destroyUnits33And34(g);
			break; 
		case 30:
			mountEffects.destroyUnit30(g);
			break;
		case 28:
			mountEffects.destroyUnit28(g);
			break;
		case 41:
			actorBehavior2.exitTurret(g);
			break;
		case 45:
			actorBehavior2.exitBurst(g);
			break;
		case 46:
			actorBehavior2.exitSlide(g);
			break;
		case 16:
			itemEffects.destroyUnits14To16(g);
			break;

		case 68:
			actorBehavior2.exitPatrol(g);
			break;
		case 32:
			game.clearBuffEffects();
			buffEffects.destroyUnits31And32(g);
			break;
		case 39:
			actorBehavior2.exitClimb(g);
			break;
		case 47:
			itemEffects.destroyUnit47(g);
			break;
		case 50:
			spellEffects.destroyUnit50(g);
			break;
		case 63:
			spellEffects.destroyUnit63(g);
			break;
		case 65:
			spellEffects.destroyUnit65(g);
			break;
		case 55:
			spellEffects.destroyUnit55(g);
			break;
		case 54:
			spellEffects.destroyUnit54(g);
			break;
		case 66:
			spellEffects.destroyUnit66(g);
			break;
		case 58:
			spellEffects.destroyUnit58(g);
			break;
		case 70:
			actorBehavior2.exitPush(g);
			break;

		case 53:
			itemEffects.destroyUnit53(g);
			break;
		case 60:
			itemEffects.destroyUnit60(g);
			break;
		case 62:
			spellEffects.destroyUnit62(g);
			break;
		case 56:
			spellEffects.destroyUnit56(g);
			break;
		case 59:
			spellEffects.destroyUnit59(g);
			break;
		case 61:
			actorBehavior.onExit(g);
			break;
		case 67:
			spellEffects.destroyUnit67(g);
			break;
		
		case 73: itemEffects.destroyUnit73(g); break;
		case 74: itemEffects.destroyUnit74(g); break;
		case 75: spellEffects.destroyUnit75(g); break;
		case 72: itemEffects.destroyUnit72(g); break;

		case 71: actorBehavior2.exitConveyor(g);break;
		case 69: actorBehavior2.exitHover(g);break;
		}

	}

	// Runs the draw handler of the given unit type
	public void dispatchDraw(int typeId, FrameContext g) {
		// Reached from the drawing passes with the unit's behaviorId, which spawnEntity sets equal
		// to typeId. The id groups match the destroy switch; type 38 draws with drawActor and type
		// 61 with actorBehavior.draw.
		switch (typeId) {
		case 0: actionHandler.drawUnit0(g); break;
		case 8: itemEffects.drawUnits7And8(g); break;
		case 7: itemEffects.drawUnits7And8(g); break;
		case 10: itemEffects.drawUnits9To11(g); break;
		case 9: itemEffects.drawUnits9To11(g); break;
		case 12: itemEffects.drawUnits12And13(g); break;
		case 14: itemEffects.drawUnits14To16(g); break;
		case 18: itemEffects.drawUnits18And19(g); break;
		case 20: itemEffects.drawUnits20And21(g); break;
		case 22: itemEffects.drawUnits22And23(g); break;
		case 24: itemEffects.drawUnits24And25(g); break;
		case 26: actionHandler.drawUnit26(g); break;
		case 27: mountEffects.drawUnit27(g); break;
		case 29: mountEffects.drawUnit29(g); break;
		case 31: buffEffects.drawUnits31And32(g); break;
		case 33: buffEffects.drawUnits33And34(g); break;
		case 35: buffEffects.drawUnits35And36(g); break;
		case 37: buffEffects.drawUnit37(g); break;
		case 38: actorBehavior2.drawActor(g); break;
		case 40: actorBehavior2.drawRest(g); break;
		case 42: actorBehavior2.drawThrow(g); break;
		case 44: actorBehavior2.drawBurst(g); break;
		case 43: actorBehavior2.drawIdle(g); break;
		case 48: actorBehavior2.drawBounce(g); break;
		case 49: spellEffects.drawUnit49(g); break;
		case 51: spellEffects.drawUnit51(g); break;
		case 52: mountEffects.drawUnit52(g); break;
		case 57: spellEffects.drawUnit57(g); break;
		case 13: itemEffects.drawUnits12And13(g); break;
		case 5: itemEffects.drawUnits4To6(g); break;
		case 2: itemEffects.drawUnits1To3(g); break;
		case 23: itemEffects.drawUnits22And23(g); break;
		case 25: itemEffects.drawUnits24And25(g); break;
		case 64: spellEffects.drawUnit64(g); break;
		case 15: itemEffects.drawUnits14To16(g); break;
		case 11: itemEffects.drawUnits9To11(g); break;
		case 4: itemEffects.drawUnits4To6(g); break;
		case 6: itemEffects.drawUnits4To6(g); break;
		case 3: itemEffects.drawUnits1To3(g); break;
		case 21: itemEffects.drawUnits20And21(g); break;
		case 19: itemEffects.drawUnits18And19(g); break;
		case 17: itemEffects.drawUnit17(g); break;
		case 1: itemEffects.drawUnits1To3(g); break;
		case 36: buffEffects.drawUnits35And36(g); break;
		case 34: buffEffects.drawUnits33And34(g); break;
		case 30: mountEffects.drawUnit30(g); break;
		case 28: mountEffects.drawUnit28(g); break;
		case 41: actorBehavior2.drawTurret(g); break;
		case 45: actorBehavior2.drawBurst(g); break;
		case 46: actorBehavior2.drawSlide(g); break;
		case 16: itemEffects.drawUnits14To16(g); break;

		case 68: actorBehavior2.drawPatrol(g); break;
		case 32: buffEffects.drawUnits31And32(g); break;
		case 39: actorBehavior2.drawClimb(g); break;
		case 47: itemEffects.drawUnit47(g); break;
		case 50: spellEffects.drawUnit50(g); break;
		case 63: spellEffects.drawUnit63(g); break;
		case 65: spellEffects.drawUnit65(g); break;
		case 55: spellEffects.drawUnit55(g); break;
		case 54: spellEffects.drawUnit54(g); break;
		case 66: spellEffects.drawUnit66(g); break;
		case 70: actorBehavior2.drawPush(g); break;
		case 53: itemEffects.drawUnit53(g); break;
		case 60: itemEffects.drawUnit60(g); break;
		case 58: spellEffects.drawUnit58(g); break;
		case 62: spellEffects.drawUnit62(g); break;
		case 56: spellEffects.drawUnit56(g); break;
		case 59: spellEffects.drawUnit59(g); break;
		case 61: actorBehavior.draw(g); break;
		case 67: spellEffects.drawUnit67(g); break;
		
		case 71: actorBehavior2.drawConveyor(g);break;
		case 69: actorBehavior2.drawHover(g);break;
		case 73: itemEffects.drawUnit73(g); break;
		case 74: itemEffects.drawUnit74(g); break;
		case 75: spellEffects.drawUnit75(g); break;
		case 72: itemEffects.drawUnit72(g); break;
		}

	}

	// Runs the per-frame update handler of the given unit type
	public void dispatchUpdate(int typeId, FrameContext g) {
		// Called once per frame through updateEntity for each unit that updateUnits selects. Type
		// 45 shares tickBurst with 44, and the groups of item ids match the draw and destroy
		// switches.
		switch (typeId) {
		case 0: actionHandler.updateUnit0(g); break;
		case 8: itemEffects.updateUnits7And8(g); break;
		case 7: itemEffects.updateUnits7And8(g); break;
		case 10: itemEffects.updateUnits9To11(g); break;
		case 9: itemEffects.updateUnits9To11(g); break;
		case 12: itemEffects.updateUnits12And13(g); break;
		case 14: itemEffects.updateUnits14To16(g); break;
		case 18: itemEffects.updateUnits18And19(g); break;
		case 20: itemEffects.updateUnits20And21(g); break;
		case 22: itemEffects.updateUnits22And23(g); break;
		case 24: itemEffects.updateUnits24And25(g); break;
		case 26: actionHandler.updateUnit26(g); break;
		case 27: mountEffects.updateUnit27(g); break;
		case 29: mountEffects.updateUnit29(g); break;
		case 31: buffEffects.updateUnits31And32(g); break;
		case 33: buffEffects.updateUnits33And34(g); break;
		case 35: buffEffects.updateUnits35And36(g); break;
		case 37: buffEffects.updateUnit37(g); break;
		case 38: actorBehavior2.tickFall(g); break;
		case 40: actorBehavior2.tickRest(g); break;
		case 42: actorBehavior2.tickThrow(g); break;
		case 44: actorBehavior2.tickBurst(g); break;
		case 43: actorBehavior2.tickIdle(g); break;
		case 48: actorBehavior2.tickBounce(g); break;
		case 49: spellEffects.updateUnit49(g); break;
		case 51: spellEffects.updateUnit51(g); break;
		case 52: mountEffects.updateUnit52(g); break;
		case 57: spellEffects.updateUnit57(g); break;
		case 13: itemEffects.updateUnits12And13(g); break;
		case 5: itemEffects.updateUnits4To6(g); break;
		case 2: itemEffects.updateUnits1To3(g); break;
		case 23: itemEffects.updateUnits22And23(g); break;
		case 25: itemEffects.updateUnits24And25(g); break;
		case 64: spellEffects.updateUnit64(g); break;
		case 15: itemEffects.updateUnits14To16(g); break;
		case 11: itemEffects.updateUnits9To11(g); break;
		case 4: itemEffects.updateUnits4To6(g); break;
		case 6: itemEffects.updateUnits4To6(g); break;
		case 3: itemEffects.updateUnits1To3(g); break;
		case 21: itemEffects.updateUnits20And21(g); break;
		case 19: itemEffects.updateUnits18And19(g); break;
		case 17: itemEffects.updateUnit17(g); break;
		case 1: itemEffects.updateUnits1To3(g); break;
		case 36: buffEffects.updateUnits35And36(g); break;
		case 34: buffEffects.updateUnits33And34(g); break;
		case 30: mountEffects.updateUnit30(g); break;
		case 28: mountEffects.updateUnit28(g); break;
		case 41: actorBehavior2.tickTurret(g); break;
		case 45: actorBehavior2.tickBurst(g); break;
		case 46: actorBehavior2.tickSlide(g); break;
		case 16: itemEffects.updateUnits14To16(g); break;
		case 68: actorBehavior2.tickPatrol(g); break;
		case 32: buffEffects.updateUnits31And32(g); break;
		case 39: actorBehavior2.tickClimb(g); break;
		case 47: itemEffects.updateUnit47(g); break;
		case 50: spellEffects.updateUnit50(g); break;
		case 63: spellEffects.updateUnit63(g); break;
		case 65: spellEffects.updateUnit65(g); break;
		case 55: spellEffects.updateUnit55(g); break;
		case 54: spellEffects.updateUnit54(g); break;
		case 66: spellEffects.updateUnit66(g); break;
		case 70: actorBehavior2.tickPush(g); break;
		case 58: spellEffects.updateUnit58(g); break;
		case 53: itemEffects.updateUnit53(g); break;
		case 60: itemEffects.updateUnit60(g); break;
		case 62: spellEffects.updateUnit62(g); break;
		case 56: spellEffects.updateUnit56(g); break;
		case 59: spellEffects.updateUnit59(g); break;
		case 61: actorBehavior.tick(g); break;
		case 67: spellEffects.updateUnit67(g); break;
		
		case 73: itemEffects.updateUnit73(g); break;
		case 74: itemEffects.updateUnit74(g); break;
		case 75: spellEffects.updateUnit75(g); break;
		case 71: actorBehavior2.tickConveyor(g);break;
		case 72: itemEffects.updateUnit72(g); break;
		case 69: actorBehavior2.tickHover(g);break;
		}

	}

	// Creates a unit of the given type at the given tile
	public FrameContext spawnEntity(int typeId, int x, int y) {
		FrameContext g;
		// A negative type returns null before anything is registered or allocated, so callers must
		// test the result for null.
		if (typeId < 0) {
			return null;
		}
		g = new FrameContext();
		
		// Registering first gives the unit its id and list place before its init handler runs, so
		// the handler can already find it in units.list.
		registerUnit(g);

		// self points back at the unit itself; tryMeleeAttack and canAttackAdjacent pass
		// other.self to isMountable and isCaster.
		g.self = g;
		// behaviorId picks the handlers in the four dispatch methods, and typeId picks the type
		// table row and the sprite slot; both start equal here.
		g.behaviorId = typeId;
		g.typeId = typeId;

		g.isAlive = true;
		g.motion.airborne = false;
		g.isReversed = true;
		g.isUntargetable = false;
		g.stateSlot.unit = g;
		// getHealth and the other type getters read unitTypes[g.typeId], so typeId must be
		// set first; a typeId above 75 throws here because the table holds 76 entries.
		g.maxHp = getHealth(g);
		g.kind = getKind(g);
		// level is filled from the type's terrain byte, which getMinRange returns; applyHit
		// compares it with 0 and 1 to choose skill damage, and with 1 to rule out the status
		// effect.
		g.level = getMinRange(g);
		g.speed = getSpeed(g);
		// side is true for any nonzero side byte; the targeting methods and attacks compare it
		// between units to tell enemies apart.
		g.side = getSide(g);
		// hp starts equal to maxHp, the type's health; life steal in applyHit caps
		// hp at maxHp.
		g.hp = g.maxHp;
		
		// Position is set before the init handler runs, so the handler sees both tilePos and
		// pixelPos; the tile's centre column and top row set the pixel point.
		setPosition(g, x, y);

		spriteLoader.resetCursor(g.backLayer);
		spriteLoader.resetCursor(g.frontLayer);
		// Group -1 switches both overlay layers off; drawEntity draws a layer only while its group
		// is 0 or more.
		g.frontLayer.group = -1;
		g.backLayer.group = -1;
		// Kinds 3 and 7 always start facing right; every other kind takes the result of
		// rollChance(50).
		if (getKind(g) == 3 || getKind(g) == 7)
			setFacing(g, true);
		else
			setFacing(g, textDrawer.rollChance(50));
		
		spriteLoader.resetCursor(g.cursor);
		// units 0 and 26 load their sprites elsewhere; the others load theirs before the init
		// handler, since setAnimation ignores a group the sprite has not loaded.
		if (typeId != 0 && typeId != 26)
			loadUnitSprite(typeId);
		dispatchInit(g.behaviorId, g);
		
		// The eight status effect slots are rebuilt and reset only after the init handler has run.
		// updateUnits, handleEvent and setSpeed read slots 3, 4, 5 and 7 of them, and applyHit
		// reads slot 0.
		for (int i = 0; i < 8; i++) {
			g.statusEffects[i] = new BlockDecoder();
			g.statusEffects[i].reset();
		}

		// moveActor runs once at spawn for every type except 0 and 26, the same two types that
		// skip loadUnitSprite above.
		if (typeId != 0 && typeId != 26) {
			actionHandler.moveActor(g);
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
	/**
	 * Returns false for a null unit. Codes 10 and 7 are handled here and return true; code 0 and
	 * every other code go on to effectDispatcher.handleMessage with the unit's category and state
	 * slot, and that call's result is returned.
	 */
	public boolean handleEvent(FrameContext g, Transition msg) {
		if (g == null)
			return false;
		
		// Code 0 clears status effects 3, 5 and 7 and still goes on to handleMessage; 10 and 7
		// return without it.
		switch (msg.code) {
		case 0:
			if (g.statusEffects[3].active)
				g.statusEffects[3].active = false;
			if (g.statusEffects[5].active) 
				g.statusEffects[5].active = false;
			if (g.statusEffects[7].active)
				g.statusEffects[7].active = false;
			break;

		// msg.effect must be an IndexHolder carrying a new pixel x; horizontal speed and arcTime
		// are zeroed, then clampPosition keeps x inside the map and recomputes tilePos.
		case 10: {
			g.motion.speedX = 0;
			g.motion.arcTime = 0;
			g.pixelPos.first = ((IndexHolder) msg.effect).index;
			clampPosition(g);
			return true;
		}
			
		// msg.effect must be an OverlayRecord giving the knockback direction and distance in
		// pixels.
		case 7: {
			OverlayRecord knock = (OverlayRecord) msg.effect;
			boolean conflict;
			// Kind 3 units check the target point with isBlocked first; the move then runs only if
			// resolveAction accepts action 5 with the signed step, e.g. distance 6 leftward gives
			// step -6. The unit is moved by one moveActor call at speed 2 and speed is set back to
			// 0.
			if (getKind(g) == 3) {
				// Don't move if obstacles are in the way.
				conflict = actionHandler.isBlocked(g, 
						g.pixelPos.first + (knock.rightward ? 1 : -1) * knock.distance,
						g.pixelPos.second);
				if (!conflict) {
					ModeSettings u1 = new ModeSettings();
					u1.direction = knock.rightward;
					if (knock.rightward)
						u1.step = knock.distance;
					else
						u1.step = (byte) -knock.distance;
					if (effectHelper.resolveAction(g, g, 5, u1)) {
						setSpeed(g, 2);
						actionHandler.moveActor(g);
						setSpeed(g, 0);
					}
				}
			} else {
				// Other kinds test the move with canMoveBy, which can also shift pixelPos.second
				// to the height canWalk reports; facing is turned toward the knockback direction
				// only when the move is allowed.
				if (canMoveBy(g, knock.rightward, knock.distance)) {
					g.facingRight = knock.rightward;
					// motion.speedX holds the signed step for moveActor and is cleared afterwards,
					// even when the move was refused.
					if (knock.rightward)
						g.motion.speedX = knock.distance;
					else
						g.motion.speedX = -knock.distance;
					actionHandler.moveActor(g);
				}
				g.motion.speedX = 0;
				// Effect 3 starts on every knockback of a non-kind-3 unit, whether the move
				// happened or not.
				effectController.startEffect(g, 3);
			}
			return true;
		}
			
		}
		// Code 0 reaches this line too, after clearing its status effects.
		return effectDispatcher.handleMessage(g.category, g.stateSlot, msg); 
	}
	
	/**
	 * Draws a unit with its shadow and overlay layers, the body mirrored.
	 * */
	public void drawEntity(FrameContext g) {
		int startY;
		
		// The cursor box is measured with the sprite's mirrored flag kept while facing right and
		// inverted while facing left; the body itself is drawn with the flip opposite to
		// facingRight.
		boolean facing = g.facingRight ? 
				units.sprites[g.typeId].mirrored : !units.sprites[g.typeId].mirrored; 
		// u is the current frame's box relative to the unit's position; the shadow uses its x and
		// width.
		Rect u = spriteLoader.getCursorBox(units.sprites[g.typeId], g.cursor, facing);
		// World pixels to screen: x 100, scrollCol 2, cellWidth 16, scrollOffsetX 4 and originX 0
		// give 64.
		int bx = g.pixelPos.first - mapRenderer.layout.firstColumn * mapRenderer.layout.cellWidth - mapRenderer.layout.scrollOffsetX
				+ mapRenderer.layout.originX;
		int y = g.pixelPos.second - mapRenderer.layout.firstRow * mapRenderer.layout.cellHeight - mapRenderer.layout.scrollOffsetY
				+ mapRenderer.layout.originY + g.depth;
		
		// startY is groundY turned into screen y the same way as the body y but without depth, so
		// the shadow stays on the ground line.
		startY = g.groundY - mapRenderer.layout.firstRow*mapRenderer.layout.cellHeight - mapRenderer.layout.scrollOffsetY + mapRenderer.layout.originY;

		// No shadow for kinds 3, 5 and 7, units with depth, units with groundY 0 or less, or in
		// stages 32 and 33.
		if (getKind(g) != 5  && getKind(g) != 3 && getKind(g) != 7 && g.groundY > 0 
				&& g.depth == 0 && (textDrawer.options.stage != 32 && textDrawer.options.stage != 33)) {
			// The shadow is a strip one pixel high and half the box width, starting at the box's
			// horizontal middle: box x -10 and width 20 at bx 64 cover x 64 to 73.
			painter.drawTintedRegion(bx + u.x + (u.width >> 1), startY, u.width >> 1, 1,
					painter.packRgb565Direct(128, 128, 128), 0, 16);
		}
		
		// Overlay layers are drawn only while cursor.nextGroup is negative, each with its own
		// layer group and the body's animation frame; the back layer goes before the body and the
		// front layer after it.
		if (g.backLayer.group >= 0 && g.cursor.nextGroup < 0)
			spriteLoader.drawFramesStatic(units.sprites[g.typeId], g.backLayer.group, g.cursor.animation, bx, y, (g.facingRight),
					0, 32, 64);
		// red flash while hit
		if (g.isHurt && textDrawer.progress.height < 2){
			// The red tint path draws from cursor.group and cursor.animation directly instead of
			// through drawCursorFrame.
			spriteLoader.drawFramesColored(units.sprites[g.typeId], g.cursor.group, g.cursor.animation, bx, y, 
					(!g.facingRight), painter.packRgb565Direct(255,0,0),0,0x10000010);
		} else {
			spriteLoader.drawCursorFrame(units.sprites[g.typeId], g.cursor, bx, y, (!g.facingRight));
		}
		
		if (g.frontLayer.group >= 0 && g.cursor.nextGroup < 0)  {
			spriteLoader.drawFramesStatic(units.sprites[g.typeId], g.frontLayer.group, g.cursor.animation, bx, y, g.facingRight, 0, 32, 64);
		} 
		
 
	}
	
	/**
	 * Draws a unit with its shadow and overlay layers, the body not mirrored.
	 * */
	public void drawEntityDirected(FrameContext g, boolean shade) {
		int startY;
		
		boolean facing = g.facingRight ? 
				units.sprites[g.typeId].mirrored : !units.sprites[g.typeId].mirrored; 
		Rect u = spriteLoader.getCursorBox(units.sprites[g.typeId], g.cursor, facing);
		int bx = g.pixelPos.first - mapRenderer.layout.firstColumn * mapRenderer.layout.cellWidth - mapRenderer.layout.scrollOffsetX
				+ mapRenderer.layout.originX;
		int y = g.pixelPos.second - mapRenderer.layout.firstRow * mapRenderer.layout.cellHeight - mapRenderer.layout.scrollOffsetY
				+ mapRenderer.layout.originY + g.depth;
		
		startY = g.groundY - mapRenderer.layout.firstRow*mapRenderer.layout.cellHeight - mapRenderer.layout.scrollOffsetY + mapRenderer.layout.originY;

		// Differs from drawEntity only in the grey of the shadow, 112 instead of 128, and in
		// passing facingRight unchanged as the body's flip, in the tinted draw and the plain one
		// alike.
		if (getKind(g) != 5  && getKind(g) != 3 && getKind(g) != 7 && g.groundY > 0 
				&& g.depth == 0 && (textDrawer.options.stage != 32 && textDrawer.options.stage != 33)) {
			painter.drawTintedRegion(bx + u.x + (u.width >> 1), startY, u.width >> 1, 1,
					painter.packRgb565Direct(112, 112, 112), 0, 16);
		}
		
		if (g.backLayer.group >= 0 && g.cursor.nextGroup < 0)
			spriteLoader.drawFramesStatic(units.sprites[g.typeId], g.backLayer.group, g.cursor.animation, bx, y, (g.facingRight),
					0, 32, 64);
		if (g.isHurt && textDrawer.progress.height < 2){
			spriteLoader.drawFramesColored(units.sprites[g.typeId], g.cursor.group, g.cursor.animation, bx, y, 
					(g.facingRight), painter.packRgb565Direct(255,0,0),0,0x10000010);
		} else {
			spriteLoader.drawCursorFrame(units.sprites[g.typeId], g.cursor, bx, y, (g.facingRight));
		}
		
			
		if (g.frontLayer.group >= 0 && g.cursor.nextGroup < 0)  {
			spriteLoader.drawFramesStatic(units.sprites[g.typeId], g.frontLayer.group, g.cursor.animation, bx, y, g.facingRight, 0, 32, 64);
		} 
		
 
	}

	
	/**
	 * Draws the given action of a unit at its position
	 */
	public void drawFrame(FrameContext g, short action) {
		// Same world-to-screen conversion as drawEntity, depth included, but no shadow or overlay
		// layers are drawn.
		int bx = g.pixelPos.first - mapRenderer.layout.firstColumn * mapRenderer.layout.cellWidth - mapRenderer.layout.scrollOffsetX
				+ mapRenderer.layout.originX;
		int y = g.pixelPos.second - mapRenderer.layout.firstRow * mapRenderer.layout.cellHeight - mapRenderer.layout.scrollOffsetY
				+ mapRenderer.layout.originY + g.depth;

		// Like drawEntity, the action is drawn with the flip opposite to facingRight.
		spriteLoader.drawFrameAt(units.sprites[g.typeId], action, g.cursor.animation,
				bx, y, !(g.facingRight));
	}
	
	/**
	 * Draws a unit frame shifted from its position and stores the
	 * screen point it was drawn at
	 */
	public void drawSprite(FrameContext g, int action, int dx, int dy,
			Pair out, int XScale, int YScale, int flag) {
		// This y leaves out depth; the draw call and out add depth and dy back, so both get the
		// same point.
		int bx = g.pixelPos.first - mapRenderer.layout.firstColumn * mapRenderer.layout.cellWidth - mapRenderer.layout.scrollOffsetX
				+ mapRenderer.layout.originX;
		int y = g.pixelPos.second - mapRenderer.layout.firstRow * mapRenderer.layout.cellHeight - mapRenderer.layout.scrollOffsetY
				+ mapRenderer.layout.originY;

		// dx shifts x and dy shifts y; out receives the
		// shifted screen point.
		spriteLoader.drawFramesColored(units.sprites[g.typeId], action, g.cursor.animation,
				bx + dx, y + g.depth + dy, !(g.facingRight),
				XScale,YScale,flag);

		// out receives the shifted screen point the frame was drawn at, in screen pixels, not
		// world pixels.
		out.first = bx + dx;
		out.second = y + g.depth + dy;

	}

	// Places the unit on the given tile
	public void setPosition(FrameContext g, int x, int y) {
		g.tilePos.first = x;
		g.tilePos.second = y;
		// Tile to pixel: x is the tile's centre and y its top; tile 3 with cellWidth 16 gives x
		// 56.
		g.pixelPos.first = x * mapRenderer.layout.cellWidth + (mapRenderer.layout.cellWidth >> 1);
		// Row 2 with cellHeight 16 gives pixel y 32, the top of the row, while x lands on the
		// column's centre.
		g.pixelPos.second = y * mapRenderer.layout.cellHeight;
	}

	public void setFacing(FrameContext g, boolean dir) {
		g.facingRight = dir;
	}

	// Keeps the unit inside the map and updates its tile
	// Returns whether the position was clamped
	public boolean clampPosition(FrameContext g) {
		boolean moved = false;
		// Clamping runs on x and y separately; a unit past two edges is clamped on both and still
		// returns true once.
		if (g.pixelPos.first < 0) {
			g.pixelPos.first = 0;
			moved = true;
		}
		// x is held to 0 through (mapColumns - 1) * cellWidth, e.g. 304 for 20 columns of 16; y
		// likewise with rows.
		if (g.pixelPos.first >= (mapRenderer.layout.mapColumns - 1) * mapRenderer.layout.cellWidth) {
			g.pixelPos.first = (mapRenderer.layout.mapColumns - 1) * mapRenderer.layout.cellWidth;
			moved = true;
		}

		if (g.pixelPos.second < 0) {
			g.pixelPos.second = 0;
			moved = true;
		}
		// The x test uses >= and the y test uses >, so an x exactly at the limit reports true
		// while a y exactly at the limit reports false.
		if (g.pixelPos.second > (mapRenderer.layout.mapRows - 1) * mapRenderer.layout.cellHeight) {
			g.pixelPos.second = (mapRenderer.layout.mapRows - 1) * mapRenderer.layout.cellHeight;
			moved = true;
		}
		// tilePos is recomputed even when nothing was clamped: pixel x 305 with cellWidth 16 gives
		// column 19.
		g.tilePos.first = g.pixelPos.first / mapRenderer.layout.cellWidth;
		g.tilePos.second = g.pixelPos.second / mapRenderer.layout.cellHeight;

		return moved;
	}

	/**
	 * Turns a speed magnitude into a signed motion.speedX. Facing must be set before the call,
	 * since the sign is read from facingRight now; a later turn does not flip speedX.
	 */
	public void setSpeed(FrameContext g, int speed) {

		// Status effect 4 halves any nonzero speed: 3 becomes 1.
		if (speed != 0 && g.statusEffects[4].active)
			speed >>= 1;

		// The sign follows facing: positive when facingRight, negative otherwise.
		if (g.facingRight) {
			g.motion.speedX = speed;
		} else {
			g.motion.speedX = -speed;
		}
	}

	// whether the tile column lies behind the unit
	public boolean isBehind(FrameContext g, int x) {

		// The unit's own column counts as behind in both facings: facing right, columns up to the
		// unit's own; facing left, the unit's own and all to its right.
		if (g.facingRight && x <= g.tilePos.first) {
			return true;
		} else if (!g.facingRight && x >= g.tilePos.first) {
			return true;
		}
		return false;
	}


	// whether the tiles between both units on the first unit's row are free
	public boolean hasLineOfSight(FrameContext g, FrameContext other) {
		// tileDefs is row-major, so a tile is found at row * mapColumns + column; index then steps
		// one column at a time.
		HistoryBuffer[] desc = mapRenderer.layout.tileDefs;
		int end;
		int d;
		int index;
		// While the game is frozen no unit has line of sight.
		if (game.frozen) {
			return false;
		}
		// The scan runs from the left unit's column to the right unit's column, both ends
		// included, starting at the left unit's row.
		if (g.tilePos.first > other.tilePos.first) {
			d = other.tilePos.first;
			end = g.tilePos.first;
			index = other.tilePos.second * mapRenderer.layout.mapColumns + other.tilePos.first;
		} else {
			d = g.tilePos.first;
			end = other.tilePos.first;
			index = g.tilePos.second * mapRenderer.layout.mapColumns + g.tilePos.first;
		}
		// Tile types 0, 2 and 3 block the line, as does any column that isOccupied reports on g's
		// row; the first blocking column returns false.
		for (; d <= end; d++) {
			if (desc[index].tileType == 0)
				return false;
			if (desc[index].tileType == 2)
				return false;
			if (desc[index].tileType == 3)
				return false;

			if (actionHandler.isOccupied(d, g.tilePos.second))
				return false;
			index++;
		}

		return true;
	}

	// whether no obstacle lies between both units
	public boolean hasClearPath(FrameContext g, FrameContext other) {
		HistoryBuffer[] desc = mapRenderer.layout.tileDefs;
		int end;
		int d;
		int index;
		if (game.frozen) {
			return false;
		}
		if (g.tilePos.first > other.tilePos.first) {
			d = other.tilePos.first;
			end = g.tilePos.first;
			index = other.tilePos.second * mapRenderer.layout.mapColumns + other.tilePos.first;
		} else {
			d = g.tilePos.first;
			end = other.tilePos.first;
			index = g.tilePos.second * mapRenderer.layout.mapColumns + g.tilePos.first;
		}
		// Only tile type 2 blocks here; each column d is also tested with hitsObstacle at pixel x
		// d * 16 on g's pixel row.
		for (; d <= end; d++) {
			if (desc[index].tileType == 2)
				return false;

			if (actionHandler.hitsObstacle(g, d * 16, g.pixelPos.second, null))
				return false;
			index++;
		}

		return true;
	}

	// Point towards the target
	public void faceTowards(FrameContext g, FrameContext target) {
		if (g == null || target == null)
			return;
		// Units in the same column leave facing unchanged; a null unit or target returns at once.
		if (g.tilePos.first > target.tilePos.first)
			g.facingRight = false;
		else if (g.tilePos.first < target.tilePos.first)
			g.facingRight = true;
	}

	// start the given animation group of the unit
	public void setAnimation(FrameContext g, int animation) {
		spriteLoader.setCursorAnimation(units.sprites[g.typeId], g.cursor, animation);
	}

	// set the end status of the unit's animation
	public void setStatus(FrameContext g, int c) {
		// Stored as a byte, so c must lie from -128 to 127; drawEntity draws overlay layers only
		// while this value is negative.
		g.cursor.nextGroup = (byte) c;
	}

	// Return whether the unit can move by some amount
	public boolean canMoveBy(FrameContext g, boolean direction, int amount) {
		// The move is refused when the target x is on or past either map edge, hits an obstacle,
		// or canWalk refuses; a target tile of type 1 or of 10000 and above passes at once.
		int c;
		short e;
		if (direction) {
			c = g.pixelPos.first + amount;
		} else {
			c = g.pixelPos.first - amount;
		}
		// The target x must lie strictly inside 0 and (mapColumns - 1) * cellWidth.
		if (c > 0 && c < (mapRenderer.layout.mapColumns - 1) * mapRenderer.layout.cellWidth) {
			// Obstacles in the way.
			if (actionHandler.hitsObstacle(g, c, g.pixelPos.second, null))
				return false;

			// With 20 columns of 16 the limit is 304, so x 300 moving right by 8 reaches 308 and
			// is refused before any tile is read.
			e = mapLoader.getTileType(mapRenderer.layout,
					c / mapRenderer.layout.cellWidth, g.tilePos.second);
			if (e == 1 || e >= 10000)
				return true;
			// canWalk can write a new y into the holder, and it is copied to pixelPos.second
			// whether the walk succeeds or not, so a refused move can still change the unit's
			// height.
			IndexHolder u = new IndexHolder(g.pixelPos.second);
			boolean walked = actionHandler.canWalk(g, g.pixelPos.first, g.pixelPos.second,
					c, g.pixelPos.second, u);
			g.pixelPos.second = u.index;
			if (walked) {
				return true;
			}
			return false;
		}
		return false;
	}

	public boolean isAirborne(FrameContext g) {
		// Decided only by typeId: 38, 40, 41, 44, 45, 54 and 68 return true, whatever the unit's
		// kind.
		if (g.typeId == 38 || g.typeId == 45 ||g.typeId == 44 
				|| g.typeId == 41 ||g.typeId == 40 ||g.typeId == 54
				|| g.typeId == 68)
			return true;
		
		return false;
	}

	public boolean isRangedSpecial(FrameContext g) {
		// findTargetAhead accepts only units for which this holds.
		return (g.typeId == 38 || g.typeId == 40);
	}

	public boolean isMountable(FrameContext g) {
		// tryMeleeAttack hits targets that are not kind 3 only when this holds for them.
		return (g.typeId == 38 || g.typeId == 40 || getKind(g) == 1);
	}

	public boolean isCaster(FrameContext g) {
		// canAttackAdjacent accepts a colliding enemy only when this holds for it.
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
				return mapRenderer.stepCamera(g.pixelPos.first, g.pixelPos.second, 16);
			else
				return mapRenderer.stepCamera(g.pixelPos.first, g.pixelPos.second, 16);
		} else {
			// Facing right with x 100 and cellWidth 16 aims at x 116, facing left at 84; y is the
			// unit's own and the third argument is 16 in every branch, and stepCamera's result is
			// returned.
			if (g.facingRight)
				return mapRenderer.stepCamera(g.pixelPos.first + 1 * mapRenderer.layout.cellWidth,
						g.pixelPos.second, 16);
			else
				return mapRenderer.stepCamera(g.pixelPos.first - 1 * mapRenderer.layout.cellWidth,
						g.pixelPos.second, 16);
		}
	}

	// name of a character
	public String getName(FrameContext g) {
		// Every type getter indexes unitTypes by typeId, so loadUnitTable must have run and typeId
		// must lie from 0 to 75, or the lookup throws.
		return unitTypes[g.typeId].name;
	}

	public byte getKind(FrameContext g) {
		return unitTypes[g.typeId].kind;
		
	}

	public short getScore(FrameContext g) {
		return unitTypes[g.typeId].score;
	}

	public byte getMinRange(FrameContext g) {
		// Returns the terrain byte, which spawnEntity stores as the unit's level.
		return unitTypes[g.typeId].terrain;
	}

	public short getHealth(FrameContext g) {
		return unitTypes[g.typeId].health;
	}

	public byte getSpeed(FrameContext g) {
		return unitTypes[g.typeId].speed;
		
	}

	/**
	 * Any nonzero side byte gives true; units are enemies when these booleans differ.
	 */
	public boolean getSide(FrameContext g) {
		if (unitTypes[g.typeId].side == 0) return false;
		return true;
	}

	public byte getMaxRange(FrameContext g) {
		return unitTypes[g.typeId].maxRange;
	}
	/**
	 * findAdjacentEnemy and findNearbyEnemy use this as the lower bound of the tile distance to a
	 * target.
	 */
	public byte getAttackDelay(FrameContext g) {
		return unitTypes[g.typeId].attackDelay;
	}
	/**
	 * Tests tilePos against the visible window: firstColumn 10 and viewColumns 15 put the right
	 * edge at column 24, so column 25 is out when facingRight is true.
	 */
	public boolean isOutOfBounds(FrameContext g, boolean facingRight) {
		if (facingRight) {
			// facingRight true checks only the right view edge and false only the left; rows are
			// always checked on both sides.
			if (g.tilePos.first > ((mapRenderer.layout.firstColumn + mapRenderer.layout.viewColumns) - 1))
				return true;
		} else {
			if (g.tilePos.first < (mapRenderer.layout.firstColumn))
				return true;
		}
		
		if (g.tilePos.second < (mapRenderer.layout.firstRow) || 
				g.tilePos.second > ((mapRenderer.layout.firstRow + mapRenderer.layout.viewRows) -1))
			return true;
		
		
		return false;
	}
	
	public void loadUnitTable() {
		byte [] data;
		
		// Loads data entry 1; the loop below reads a fixed 76 records from it whatever the entry's
		// length.
		data = this.resourceLoader.loadDatEntry(1);
		// Records start at byte 2 and take 32 bytes each: 20 name, kind, minRange, 2 health, 2
		// score, speed, side, maxRange, attackDelay, flip flag, variant; 76 records need 2434
		// bytes.
		int offset = 2;
		for (int l = 0; l < 76; l++) {
			unitTypes[l] = new TileInfo();
			unitTypes[l].name = ResourceLoader.readString(data, offset, 20);
			offset+=20;
			// Single bytes are read unsigned and cast to byte, so stored values above 127 turn
			// negative in the table; health and score likewise turn negative above 32767.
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
			// Any nonzero flip byte sets flipped, which loadUnitSprite copies to the sprite slot's
			// mirrored flag.
			int i = ResourceLoader.readUnsigned(data, offset, 1);
			offset++;
			if (i == 0)
				unitTypes[l].flipped = false;
			else
				unitTypes[l].flipped = true;
			// The last byte of each record goes to cover; with it the offset has moved 32 bytes
			// per record.
			unitTypes[l].cover = (byte) ResourceLoader.readUnsigned(data, offset, 1);
			offset++;
		
		}
	
		// Only drops the local reference to the loaded bytes.
		data = null;	
	}
	// Return whether the unit can step by the given length
	public boolean canStep(FrameContext g, boolean direction, byte length) {
		// Unlike canMoveBy, the obstacle test runs before the edge test and no walk is tried. Tile
		// types 2 to 9999 block, while 1, 10000 and above, and 0 or less pass; length is a byte,
		// so a step is at most 127 pixels.
		int c;
		short e;
		if (direction) {
			c = g.pixelPos.first + length;
		} else {
			c = g.pixelPos.first - length;
		}

		if (actionHandler.hitsObstacle(g, c, g.pixelPos.second, null))
			return false;

		if (c > 0 && c < (mapRenderer.layout.mapColumns - 1) * mapRenderer.layout.cellWidth) {
			e = mapLoader.getTileType(mapRenderer.layout,
					c / mapRenderer.layout.cellWidth, g.tilePos.second);
			if (e > 1 && e < 10000)
				return false;
			return true;
		}
		return false;
	}
	
	public void registerUnit(FrameContext g) {
		// Ids come from units.nextId, which this class only ever increments.
		g.id = units.nextId;
		// The list returned by append replaces units.list, which is null until the first unit is
		// registered.
		units.list = ListNode.append(units.list, g);
		units.nextId++;
	}
	
	public void loadUnitSprite(int i)
	{
		// Loads sprite index i of the "entity" set into slot i, then copies the type's flip flag
		// onto it; every draw reads that mirrored flag to choose facing.
		spriteLoader.loadSprite("entity",i, this.units.sprites[i]);
		units.sprites[i].mirrored = this.unitTypes[i].flipped;
	}
	
	public void unloadAllSprites()
	{
		// Unloads all 76 slots, whether they were loaded or not.
		for (int k=0;k < 76;k++)
			spriteLoader.unloadSprite( units.sprites[k]);
	}
	
	public void unloadOtherSprites(int i)
	{
		// Keeps only slot i loaded; every other type's sprite is unloaded, including types still
		// in use by live units.
		for (int k=0;k < 76;k++) {
			if (k != i)
				spriteLoader.unloadSprite( units.sprites[k]);
		}		
	}
	
	public void unloadUnitSprite(int i)
	{
		spriteLoader.unloadSprite( units.sprites[i]);
	}
	
	public FrameContext findUnitById(int i)
	{
		// Linear scan by id in list order; null when the list is empty or no unit carries that id.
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
		// Takes the index used with units.list.valueAt and passes it plus one to removeAt; the
		// returned head may be null after the last unit goes.
		units.list = units.list.removeAt(i+1);
	}
	
	// Draws every unit that is on screen, except traps in state 8
	public void drawUnits() {
		if (units.list != null) {
					
			// The count is read once before the loop, so draw handlers called from here must not
			// add or remove units.
			int d = units.list.count;
			
			Rect rect02 = rectScratch;
			Rect rect0 = rectA;
			Rect rect01 = rectB;
			
			// The screen rectangle is in world pixels: it starts at the first visible column and
			// row and spans the screen size.
			game.setRect(rect02, mapRenderer.layout.firstColumn * mapRenderer.layout.cellWidth, mapRenderer.layout.firstRow
					* mapRenderer.layout.cellHeight, painter.getScreenWidth(), painter.getScreenHeight());

			FrameContext g;
			for (int i = 0; i < d; i++) {
				g = (FrameContext) units.list.valueAt(i);
				// Type 70 is drawn by drawPickups, and types 10 and 11 in state 8 by
				// drawType10And11Units.
				if (g.typeId == 70)
					continue;
				if (g.stateSlot.current == 8 && (g.typeId == 11 || g.typeId == 10))
					continue;
				
				boolean fa = g.facingRight ? 
						units.sprites[g.typeId].mirrored : !units.sprites[g.typeId].mirrored; 
				
				Rect rect = spriteLoader.getCursorBox(units.sprites[g.typeId], g.cursor, fa);
				
				// The unit's box in world pixels is its position plus the cursor box offset, so it
				// can be tested against the screen rectangle.
				game.setRect(rect0, g.pixelPos.first
						+ rect.x, g.pixelPos.second + rect.y,
						rect.width, rect.height);

				// && binds tighter than ||, so types 31 and 32 are drawn even off screen; kind 3
				// and type 71 are skipped here and drawn by drawKind3Units and drawType71Units.
				if (game.intersect(rect01, rect0, rect02)
						&& (g.typeId != 71 && getKind(g) != 3) || g.typeId == 31 || g.typeId == 32) {
					dispatchDraw(g.behaviorId, g);
					effectController.drawEffects(g);
					emoticonView.drawEmoticon(g);
				}
				// isHurt is cleared after each visited unit is drawn, so the red hit flash
				// lasts one frame unless set again.
				g.isHurt = false;
				
			}
		}
		
	}
	
	// Draws the on-screen units 10 and 11 that are in state 8
	public void drawType10And11Units() {
		if (units.list != null) {
			int d = units.list.count;
			
			// Same screen test as drawUnits, but run only for types 10 and 11 in state 8, and
			// without effects or emoticons.
			Rect rect02 = rectScratch;
			Rect rect0 = rectA;
			Rect rect01 = rectB;
			
			game.setRect(rect02, mapRenderer.layout.firstColumn * mapRenderer.layout.cellWidth, mapRenderer.layout.firstRow
					* mapRenderer.layout.cellHeight, painter.getScreenWidth(), painter.getScreenHeight());

			FrameContext g;
			for (int i = 0; i < d; i++) {
				g = (FrameContext) units.list.valueAt(i);
				
				boolean fa = g.facingRight ? 
						units.sprites[g.typeId].mirrored : !units.sprites[g.typeId].mirrored; 
				
				Rect rect = spriteLoader.getCursorBox(units.sprites[g.typeId], g.cursor, fa);
				
				// The visibility test matches drawUnits, so these units are drawn only when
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
						// isHurt is cleared only for the units this pass draws-checks, the ones
						// drawUnits skipped.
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
		// list is reloaded from units.list after each unit, so the loop test sees any list a
		// handler has changed.
		for (int i = 0; i < list.count; i++) {
			FrameContext g = (FrameContext) units.list.valueAt(i);
			// Effects and emoticons are updated for every unit, before the checks that can skip
			// its update handler.
			effectController.updateEffects(g);
			emoticonView.updateEmoticon(g);
			// While status effect 3, 5 or 7 is active the update handler is skipped and the unit only
			// gets moveActor; handleEvent code 0 clears these three.
			if (!g.statusEffects[3].active && !g.statusEffects[5].active && !g.statusEffects[7].active) {
				// While commandType is 30 the unit held in game.scriptActor is not updated here.
				if (game.commandType != 30 || g != game.scriptActor) {
					// Outside stages 32 and 33, type 26 is always updated and others only within
					// 29 tiles of the view centre on both axes: firstColumn 10 and viewColumns 15
					// give centre 17, so columns -12 to 46 qualify.
					if (textDrawer.options.stage != 32 && textDrawer.options.stage != 33) {
						if (g.typeId == 26
								|| game.absValue(g.tilePos.first - (mapRenderer.layout.firstColumn + mapRenderer.layout.viewColumns / 2)) < 30
								&& game.absValue(g.tilePos.second - (mapRenderer.layout.firstRow + mapRenderer.layout.viewRows / 2)) < 30) {
							updateEntity(g);
						}
					} else if (g.tilePos.first < mapRenderer.layout.firstColumn + mapRenderer.layout.viewColumns) {
						updateEntity(g);
					}
				}
			} else {
				actionHandler.moveActor(g);
			}
			// A handler can leave the list empty; the pass stops then, and the removal pass does
			// not run this frame.
			if (units.list == null) {
				return;
			}
			list = units.list;
		}
		list = units.list;
		int i = 0;
		// A unit whose isAlive is false gets its destroy handler and is removed; i is not
		// advanced then, since the next unit moves into slot i.
		while (i < list.count) {
			FrameContext g = (FrameContext) units.list.valueAt(i);
			if (!g.isAlive) {
				destroyEntity(g);
				removeUnit(i);
			} else {
				i++;
			}
			// Removing the last unit leaves units.list null, which ends the method.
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
			// Each unit's destroy handler runs before the unit is taken out of the list.
			destroyEntity((FrameContext) units.list.valueAt(i));
			removeUnit(i);
			if (units.list == null)
				break;
		}	
		if (units.list != null) {
			// Any list still left after the loop is replaced by the result of clear.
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
		// Removed units do not get their destroy handlers; the sprite slot of each removed unit's
		// typeId is unloaded, and i advances only past the kept unit.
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
		// Units of other kinds are left untouched.
		for (int i=0;i < list.count;i++) {
			g = (FrameContext) units.list.valueAt(i);
			// Clearing isAlive makes the next updateUnits destroy and remove these units.
			if (getKind(g) == 6)
				g.isAlive = false;
		}	
	}
	
	/**
	 * Searches an enemy on the same ground whose tile distance lies between
	 * the attacker's attack delay and max range and stores it as targetUnit.
	 * Returns true if one is found.
	 */
	public boolean findAdjacentEnemy(FrameContext attacker) {
		ListNode list = units.list;
		byte u;
		FrameContext k;

		if (list == null)
			return false;
		else {
			if (game.frozen)
				return false;
			for (int i = 0; i < list.count; i++) {
				k = (FrameContext) units.list.valueAt(i);
				// Kinds 3 and 5 are never targets here.
				if (getKind(k) != 3 && getKind(k) != 5) {
					// side, taken from the type's side byte at spawn, tells the sides apart;
					// groundY must match exactly.
					if (attacker.side != k.side
							&& attacker.groundY == k.groundY
							&& attacker != k) {
						// With attack delay 1 and max range 4, units 1 to 4 columns away qualify
						// and one in the same column does not; the first match in list order wins,
						// not the nearest.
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
						// The upper bound is fixed at 9 columns instead of the type's max range;
						// the lower bound still comes from the attack delay.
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
	
	/**
	 * Like findNearbyEnemy without the lower bound: the first enemy on the same groundY within 9
	 * columns in list order is stored as targetUnit, a unit in the same column included.
	 */
	public boolean findEnemyInRange(FrameContext attacker) {
		ListNode list = units.list;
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
	 * Stores as targetUnit the first unit of kind 3 whose box overlaps the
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
			
		// The attacker's box comes from animation group 0, frame 0, not from its current cursor;
		// each candidate's box comes from its own current cursor.
		Rect rect0 = spriteLoader.getAnimationBox(units.sprites[attacker.typeId], 
				0, 0, facing0);
		game.setRect(e, rect0.x + attacker.pixelPos.first,
					rect0.y + attacker.pixelPos.second, rect0.width,
					rect0.height);
			
		
		if (units.list == null) return false;
		list = units.list;
		for (int b = 0; b < list.count; b++) {
			other = (FrameContext) units.list.valueAt(b);
			// Units are told apart by id, so the attacker never targets itself.
			if (attacker.id == other.id) continue;
			if (getKind(other) != 3) continue;
				
			facing = other.facingRight ? 
					units.sprites[other.typeId].mirrored : !units.sprites[other.typeId].mirrored;
			
			Rect rect = spriteLoader.getCursorBox(units.sprites[other.typeId], 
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
			
		// As in findFlyerTarget, the attacker's box is taken from group 0, frame 0.
		Rect rect0 = spriteLoader.getAnimationBox(units.sprites[attacker.typeId], 
				0, 0, facing0);
		game.setRect(e, rect0.x + attacker.pixelPos.first,
					rect0.y + attacker.pixelPos.second, rect0.width,
					rect0.height);
			
		
		if (units.list == null) return false;
		list = units.list;
		for (int b = 0; b < list.count; b++) {
			other = (FrameContext) units.list.valueAt(b);
			// Only type 70 units whose row index is not less than the attacker's are checked;
			// targetUnit is not set, only the target's state.
			if (other.typeId != 70 || other.tilePos.second < attacker.tilePos.second) continue;
			if (other.stateSlot.current == 2) continue;
				
			facing = other.facingRight ? 
					units.sprites[other.typeId].mirrored : !units.sprites[other.typeId].mirrored;
			
			Rect rect = spriteLoader.getCursorBox(units.sprites[other.typeId], 
					other.cursor, facing);
			game.setRect(j, rect.x + other.pixelPos.first,
					rect.y + other.pixelPos.second, rect.width,
					rect.height);
				
			if (game.intersect(quad, e, j)) {
				// The target is moved to state 2, which makes this method and tryMeleeAttack skip
				// it on later calls.
				effectDispatcher.changeState(other.category, other.stateSlot, 2);
				return true;
			}
		}
		return false;
		
	}
	
	
	
	
	// Looks for a unit 38 or 40 ahead on the same row touching a widened box of the unit
	public boolean findTargetAhead(FrameContext g, boolean forward) {
		FrameContext other;
		Rect quad = rectScratch;
		Rect e = rectA;
		Rect j = rectB;
		
		boolean facing = g.facingRight ? 
				units.sprites[g.typeId].mirrored : !units.sprites[g.typeId].mirrored;
		
		Rect rect = spriteLoader.getAnimationBox(units.sprites[g.typeId], g.cursor.group, 0, facing);
		// The unit's box from its current group, frame 0, is widened 3 pixels to the left and 4 to
		// the right: x - 3 with width + 7.
		game.setRect(e, rect.x + g.pixelPos.first - 3, 
				rect.y + g.pixelPos.second, 
				rect.width + 7, rect.height);
	
		// An empty list returns true with targetUnit unchanged.
		if (units.list == null) return true;
		ListNode list = units.list;
		for (int u = 0; u < list.count; u++) {
			other = (FrameContext) units.list.valueAt(u);
			// Candidates must pass isRangedSpecial, lie ahead of the unit in the given direction,
			// and share its pixel y exactly; their box grows by one pixel in width and height.
			if (g.id != other.id
					&& (forward && g.pixelPos.first < other.pixelPos.first
							|| !forward && g.pixelPos.first > other.pixelPos.first)
					&& isRangedSpecial(other) && g.pixelPos.second == other.pixelPos.second) {
				boolean otherFacing;
				if (other.facingRight)
					otherFacing = units.sprites[other.typeId].mirrored;
				else
					otherFacing = !units.sprites[other.typeId].mirrored;
				Rect rect2 = spriteLoader.getAnimationBox(units.sprites[other.typeId], other.cursor.group, 0, otherFacing);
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
		// g.data must hold a LocationRecord; every overlapping enemy is hit with collision type 11 as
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
				// Types 10 and 11 in state 8 are skipped, as in the drawing passes.
				if (gg.typeId == 11 || gg.typeId == 10) 
					if (gg.stateSlot.current == 8) continue;
				
				Rect u = spriteLoader.getCursorBox(units.sprites[gg.typeId], gg.cursor, facing);			
				game.setRect(quad, u.x + gg.pixelPos.first,
						u.y + gg.pixelPos.second, u.width,
						u.height);
				// blast.hitArea is compared with world-pixel boxes, so it must be in world pixels
				// too.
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
		int k;
		
		short hitType = 0;
		boolean facing = g.facingRight ? 
				units.sprites[g.typeId].mirrored : !units.sprites[g.typeId].mirrored;
		Rect quad = rectScratch;
		Rect e;
		
		// An empty list returns true.
		if (units.list == null) return true;
		k = units.list.count;
		for (int i = 0; i < k; i++) {
			quad = rectScratch;
			other = (FrameContext) units.list.valueAt(i);
			boolean targetFacing = other.facingRight ? 
					units.sprites[other.typeId].mirrored : !units.sprites[other.typeId].mirrored;
			
			// The attacker itself, units on its side and kind 5 are skipped; isUntargetable is not
			// checked here.
			if (g.id == other.id || g.side == other.side 
					|| getKind(other) == 5)
			continue;
			
			hitType = spriteLoader.checkCollision(units.sprites[other.typeId], 
					other.pixelPos.first, other.pixelPos.second,
					other.cursor.group, other.cursor.animation, targetFacing, 
					units.sprites[g.typeId], g.pixelPos.first, g.pixelPos.second, 
					g.cursor.group, g.cursor.animation, facing, quad);			
			// The first collision that resolveAction accepts ends the scan with true; a refused
			// one lets the scan go on.
			if (hitType > 0) {
					Monster u1 = new Monster();
					e = spriteLoader.getCursorBox(units.sprites[other.typeId], 
							other.cursor, targetFacing);
					effectHelper.setupEffect(u1, hitType, damage, g.facingRight);
					
					g.targetUnit = other; 
					
					if (effectHelper.resolveAction(g, other, code, u1)) {
						// Effect 0 at the top centre of the target's box is left out for type 0
						// targets; effect 2 at a random point of the box follows for every
						// accepted hit.
						if (other.typeId != 0)
							battleScreen.spawnEffect(0, 
									other.pixelPos.first + e.x + (e.width>>1),
											other.pixelPos.second + e.y, damage, false);
						
						battleScreen.spawnEffect(2, game.nextRandomInRange(other.pixelPos.first + e.x,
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
		boolean hitAny = false;
		short hitType = 0;
		Rect quad = rectScratch;
		Rect e;
		boolean facing = g.facingRight ? 
				units.sprites[g.typeId].mirrored : !units.sprites[g.typeId].mirrored;
			
		if (units.list == null) return true;
		ListNode list = units.list;
		for (int i = 0; i < list.count; i++) {
			quad = rectScratch;
			other = (FrameContext) units.list.valueAt(i);
			boolean fa = other.facingRight ? 
					units.sprites[other.typeId].mirrored : !units.sprites[other.typeId].mirrored;
			
			// There is no side check here: every colliding unit other than g that is not
			// isUntargetable is hit, and the scan goes on after each hit.
			if (other.isUntargetable || g.id == other.id) continue;
			
			hitType = spriteLoader.checkCollision(units.sprites[other.typeId], 
					other.pixelPos.first, other.pixelPos.second,
					other.cursor.group, other.cursor.animation, fa, 
					units.sprites[g.typeId], g.pixelPos.first, g.pixelPos.second, 
					g.cursor.group, g.cursor.animation, facing, quad);
					
			if (hitType > 0) {
					Monster u1 = new Monster();
					e = spriteLoader.getCursorBox(units.sprites[other.typeId], 
							other.cursor, fa);
					effectHelper.setupEffect(u1, hitType, damage, g.facingRight);
					
					g.targetUnit = other; 
					
					if (effectHelper.resolveAction(g, other, code, u1)) {
						// Only a type 69 attacker adds effect 0 above the target.
						if (g.typeId == 69) {
							battleScreen.spawnEffect(0, 
									other.pixelPos.first + e.x + (e.width>>1),
											other.pixelPos.second + e.y, damage, false);
						}
						
						battleScreen.spawnEffect(2, other.pixelPos.first +game.nextRandomInRange(e.x,e.width), 
								other.pixelPos.second +game.nextRandomInRange(e.y,e.height), damage, false); 
						
						// hitAny stays false when every resolveAction call refuses, even if frames
						// collided.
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
		int k;
		short hitType = 0;
		boolean facing;
		boolean ownFacing = g.facingRight ? 
				units.sprites[g.typeId].mirrored : !units.sprites[g.typeId].mirrored;
					
		Rect quad = rectScratch;
		Rect rect1;
		Monster u1;
		
		if (units.list == null) return false;
		k = units.list.count;
		for (int i = 0; i < k; i++) {
			quad = rectScratch;
			other = (FrameContext) units.list.valueAt(i);
			facing = other.facingRight ? 
					units.sprites[other.typeId].mirrored : !units.sprites[other.typeId].mirrored;
			
			// Skips untargetable units, the attacker itself, and types 10 and 11 in state 8; there
			// is no side check.
			if (other.isUntargetable || g.id == other.id 
					|| (other.typeId == 11 || other.typeId == 10)
					&& (other.stateSlot.current == 8))
					continue;
			
			// Units behind the attacker are skipped; a unit at the same x passes in both facings.
			if (g.facingRight && g.pixelPos.first > other.pixelPos.first)
				continue;
			if (!g.facingRight && g.pixelPos.first < other.pixelPos.first)
				continue;
			if (getKind(other) != 3) {
				hitType = spriteLoader.checkCollision(units.sprites[other.typeId], 
						other.pixelPos.first, other.pixelPos.second,
						other.cursor.group, other.cursor.animation, facing, 
						units.sprites[g.typeId], g.pixelPos.first, g.pixelPos.second, 
						g.cursor.group, g.cursor.animation, ownFacing, quad);			
				
				if (hitType <= 0) continue;
				// The hit counts only when the target's self passes isMountable; the resolveAction
				// result is ignored and true is returned.
				if (!isMountable(other.self)) continue;	
					
				u1 = new Monster();
				Rect e = spriteLoader.getCursorBox(units.sprites[other.typeId], 
						other.cursor, facing);
				effectHelper.setupEffect(u1, hitType, damage, g.facingRight);
				
				g.targetUnit = other; 
				
				effectHelper.resolveAction(g, other, code, u1);
				
				// Effect 2 is spawned with damage 0, then effect 1 with the damage above the
				// target's box.
				battleScreen.spawnEffect(2, game.nextRandomInRange(e.x,e.x+e.width), 
						game.nextRandomInRange(e.y, e.y+e.height), 0, false); 
				
				
				battleScreen.spawnEffect(1, other.pixelPos.first + e.x + (e.width>>1),
								other.pixelPos.second + e.y, damage, false);

				return true;
			} else {
				// Kind 3 targets are reached by overlap of the two current cursor boxes in world
				// pixels, without a frame collision test or resolveAction.
				Rect gRectSum = rectA;
				Rect quad2 = rectB;
				Rect gg = rectC;

				rect1 = spriteLoader.getCursorBox(units.sprites[g.typeId], 
						g.cursor, ownFacing);
				game.setRect(gRectSum, rect1.x + g.pixelPos.first,
						rect1.y + g.pixelPos.second, rect1.width,
						rect1.height);
				
				Rect e = spriteLoader.getCursorBox(units.sprites[other.typeId], 
						other.cursor, facing);
				game.setRect(quad2, e.x + other.pixelPos.first,
						e.y + other.pixelPos.second, e.width,
						e.height);
					
				if (game.intersect(gg, gRectSum, quad2)) {
						// A type 70 target not in state 2 is moved to state 2 and the call returns
						// false without setting targetUnit.
						if (other.typeId == 70 && other.stateSlot.current != 2) {
							effectDispatcher.changeState(other.category, other.stateSlot, 2);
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
	 * Stores as targetUnit the first enemy colliding with the unit's frame
	 * that is a caster.
	 */
	public boolean canAttackAdjacent(FrameContext g, int code, int damage) {
		
		FrameContext other;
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
				// The first match in list order wins.
				if (!other.isUntargetable && g.id != other.id 
						&& g.side != other.side
						&& spriteLoader.checkCollision(units.sprites[other.typeId], 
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
		int k;
		boolean hitAny = false;
		boolean facing;
		Rect quad = rectScratch;
		Rect gFighter;
		boolean ownFacing = g.facingRight ? 
				units.sprites[g.typeId].mirrored : !units.sprites[g.typeId].mirrored;
		
		// An empty list returns true.
		if (units.list == null) return true;
		k = units.list.count;
		for (int i = 0; i < k; i++) {
			quad = rectScratch;
			other = (FrameContext) units.list.valueAt(i);
			
			facing = other.facingRight ? 
					units.sprites[other.typeId].mirrored : !units.sprites[other.typeId].mirrored;
			
			if (other.isUntargetable || g.id == other.id) continue;
			
			// Type 41 is hit through the rectangle in its StreamState hitArea, with a null effect,
			// and ends the scan.
			if (other.typeId == 41) {
				StreamState stream = (StreamState) other.data;
				Rect rect = this.spriteLoader.getCursorBox(units.sprites[g.typeId], g.cursor, ownFacing);
				gFighter = rectA;
				game.setRect(gFighter, rect.x + g.pixelPos.first,
						rect.y + g.pixelPos.second, rect.width,
						rect.height);
				if (game.intersect(quad, gFighter, stream.hitArea)) {
					g.targetUnit = other;
					effectHelper.resolveAction(g, other, code, null);
					battleScreen.spawnEffect(2, game.nextRandomInRange(quad.x,quad.x+quad.width), 
							game.nextRandomInRange(quad.y, quad.y+quad.height), damage, false); 
					
					return true;
				}
			}					
			else if (!(g.side == other.side && other.typeId != 41 && other.typeId != 38)) {
				short hitType = this.spriteLoader.checkCollision(units.sprites[other.typeId], 
						other.pixelPos.first, other.pixelPos.second,
						other.cursor.group, other.cursor.animation, facing, 
						units.sprites[g.typeId], g.pixelPos.first, g.pixelPos.second, 
						g.cursor.group, g.cursor.animation, ownFacing, quad);			
				if (hitType > 0) {
					// Hit types 12 and 11 report achievements 44 and 43 before the hit is applied.
					if (hitType == 12)
						achievementTracker.checkAchievement(44, 0);
					else if (hitType == 11) 
						achievementTracker.checkAchievement(43, 0);
					
					// Every colliding unit is hit and the scan goes on, so one call can hit
					// several units.
					applyHit(g, other, hitType, code, damage, false);
					
					hitAny = true;
				}		
			}	
		}
		
		return hitAny;
		
	}
	
	
	/**
	 * Applies a hit of the given collision type from g to target, with skill
	 * and passive bonuses, and spawns the damage effects.
	 */
	public void applyHit(FrameContext g, FrameContext target, short hitType, int code, int damage, boolean area) {
		// u carries the damage through setupEffect, the bonuses below and resolveAction.
		Monster u = new Monster();
		boolean targetFacing = target.facingRight ? 
				units.sprites[target.typeId].mirrored : !units.sprites[target.typeId].mirrored;	
		
		Rect e = spriteLoader.getCursorBox(units.sprites[target.typeId], target.cursor, targetFacing);
		
		SaveData2 options;
		boolean critical = false;
		
		// Bonuses and skill codes come from actionHandler.currentActor, not from the attacking
		// unit g.
		options = (SaveData2) actionHandler.currentActor.data;
		effectHelper.setupEffect(u, hitType, damage, g.facingRight);
		g.targetUnit = target;
		
		// level is the terrain byte set at spawn: level 0 with buff 0 or level 1 with buff 1
		// replaces the damage with skill damage 6 or 7.
		if (target.level == 0 && actionHandler.hasBuff(actionHandler.currentActor, 0)) {
			u.damage = actionHandler.getSkillDamage(6);
		}
		else if (target.level == 1 && actionHandler.hasBuff(actionHandler.currentActor, 1)) {
			u.damage = actionHandler.getSkillDamage(7);
		}
		
		// The status effect (skill 9) and the critical hit (skill 8) exclude each other; the
		// effect applies only to targets of kind 1 or 4, level not 1, and without status effect 0
		// already active.
		if (options.hudWeapon == 0 && target.level != 1
				&& (target.kind == 1 ||
						target.kind == 4) 
						&& !target.statusEffects[0].active 
						&& options.skillLevels[9] > 0 
				&& this.textDrawer.rollChance(actionHandler.getSkillChance((short)9))) {
			effectController.startEffect(target.self, 0);
			target.statusEffects[0].countdown = 
				(short) actionHandler.getSkillDuration(9);
			
		} else if (options.hudWeapon == 0 && options.skillLevels[11] != 0
				&& this.textDrawer.rollChance(actionHandler.getSkillChance((short)8))) {
			// critical hit
			critical = true;
			u.damage += actionHandler.getSkillBonus(8);
		}
		options = (SaveData2) actionHandler.currentActor.data;
		if (actionHandler.hasPassive(0)) {
			u.damage += actionHandler.passives[0].values[this.textDrawer.options.counters[0]];
		}
		
		// Buff 3 doubles after the passive bonus: 20 plus a passive 5 gives 25, doubled to 50, and
		// the roll below can make it 100.
		if (actionHandler.hasBuff(actionHandler.currentActor, 3))  {
			u.damage *= 2;
		}
				
		// This roll is indexed by options.hudWeapon and can double the damage a second time after
		// buff 3.
		if (this.textDrawer.rollChance(actionHandler.bonusTables[options.hudWeapon].chance) 
						 && options.stepC >= 0) {
			critical = true;
			u.damage *= 2;
		}
		
		// An area hit spawns effect 4 with the damage argument as passed and the critical flag; a
		// single hit spawns effect 3 or 2 with the final u.damage.
		if (area)
			battleScreen.spawnEffect(4, game.nextRandomInRange(target.pixelPos.first + e.x,target.pixelPos.first + e.x + e.width), 
					game.nextRandomInRange(target.pixelPos.second + e.y,target.pixelPos.second + e.y + e.height), damage, critical);
		else  {
			if (critical) 
				battleScreen.spawnEffect(3, game.nextRandomInRange(target.pixelPos.first + e.x,
					target.pixelPos.first + e.x + e.width), 
						game.nextRandomInRange(target.pixelPos.second + e.y,
					target.pixelPos.second + e.y + e.height), u.damage, false); 
			else battleScreen.spawnEffect(2, game.nextRandomInRange(target.pixelPos.first + e.x,
						target.pixelPos.first + e.x + e.width), 
								game.nextRandomInRange(target.pixelPos.second + e.y,
									target.pixelPos.second + e.y + e.height), u.damage, false);
		}
		
		
		// The effects above spawn before resolveAction; effect 1, the clip call on a critical, the
		// combo count and life steal follow only when it accepts.
		if (effectHelper.resolveAction(g, target, code, u)) {
			if (target.typeId != 38) {
				battleScreen.spawnEffect(1, target.pixelPos.first + e.x + (e.width>>1),
						target.pixelPos.second + e.y, u.damage, critical);
			}
			if (critical) {
				painter.trySetClip(1, 4);
				
			}
		
			battleScreen.addComboHit(critical);
			
			// life steal for the attacker
			if (actionHandler.hasPassive(3)) {
				// Life steal uses integer division and is capped at maxHp: damage 60 with value 10
				// adds 6.
				g.hp += u.damage * actionHandler.passives[3].values[this.textDrawer.options.counters[3]] / 100;
				if (g.hp > g.maxHp)
					g.hp  = g.maxHp; 
						
			}
		}
	}
	
	/**
	 * Charge attack against units 49, 51, 55, 62, 63, 64 and 65 of kind 5,
	 * using the front half of the unit's box.
	 */
	public boolean tryCharge(FrameContext g, int code, int damage) {
		FrameContext other;
		int k;
		boolean ownFacing = g.facingRight ? 
				units.sprites[g.typeId].mirrored : !units.sprites[g.typeId].mirrored;
		
		if (units.list == null) return false;
		k = units.list.count;
		for (int l = 0; l < k; l++) {
			other = (FrameContext) units.list.valueAt(l);
			boolean facingEnemy = other.facingRight ? 
					units.sprites[other.typeId].mirrored : !units.sprites[other.typeId].mirrored;
			
			// Only kind 5 units of types 49, 51, 55, 62, 63, 64 and 65 can be charged.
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
			
			// Both boxes are read with facing false and mirrored by hand when the unit's facing
			// flag says so.
			Rect rect = spriteLoader.getCursorBox(units.sprites[g.typeId], g.cursor, false);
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
				// A mirrored box keeps its left half and an unmirrored box its right half: width
				// 21 keeps 11.
				quad.width -= quad.width / 2;
			} else {						
				game.setRect(quad, rect.x + g.pixelPos.first,
									   rect.y + g.pixelPos.second,
									   rect.width, rect.height);
				quad.x += quad.width / 2;
				quad.width -= quad.width / 2;
			}
			
			Rect aRect = spriteLoader.getCursorBox(units.sprites[other.typeId], 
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
			
			// The first overlapping target ends the scan; a combo hit without critical is counted
			// only when resolveAction accepts.
			if (game.intersect(u, quad, gFighter)) {
				Monster u1 = new Monster();
				// Charge hits use effect type 10.
				effectHelper.setupEffect(u1, 10, damage, g.facingRight);
				
				if (effectHelper.resolveAction(g, other, code, u1)) {
					battleScreen.spawnEffect(2, game.nextRandomInRange(u.x,u.x + u.width), 
							game.nextRandomInRange(u.y, u.y + u.height), damage, false);
			
					battleScreen.addComboHit(false);
				}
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
		int k = units.list.count;
		
		FrameContext g;
		Rect u = rectScratch;
		Rect u1 = rectA;
		Rect u2 = rectB;
		
		game.setRect(u, mapRenderer.layout.firstColumn * mapRenderer.layout.cellWidth,
				mapRenderer.layout.firstRow * mapRenderer.layout.cellHeight, painter.getScreenWidth(), painter.getScreenHeight());
		for (int i = 0; i < k; i++) {
			g = (FrameContext) units.list.valueAt(i);
			// The box is read with facing false whatever the unit faces.
			Rect rect = spriteLoader.getCursorBox(units.sprites[g.typeId], 
					g.cursor, false);
		
			game.setRect(u1, g.pixelPos.first
					+ rect.x, g.pixelPos.second + rect.y,
					rect.width, rect.height);
			// Only type 71 units are drawn, with no effects, emoticons or isHurt reset.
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
		int k = units.list.count;
		
		FrameContext g;
		Rect u = rectScratch;
		Rect u1 = rectA;
		Rect u2 = rectB;
		
		game.setRect(u, mapRenderer.layout.firstColumn * mapRenderer.layout.cellWidth,
				mapRenderer.layout.firstRow * mapRenderer.layout.cellHeight, painter.getScreenWidth(), painter.getScreenHeight());
		for (int i = 0; i < k; i++) {
			g = (FrameContext) units.list.valueAt(i);
			// Type 70 is left to drawPickups.
			if (getKind(g) != 3 || 
				g.typeId == 70) continue;
			// The box is read with facing false, and no effects or emoticons are drawn.
			Rect rect = spriteLoader.getCursorBox(units.sprites[g.typeId], 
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
		int k = units.list.count;
		
		FrameContext g;
		Rect u = rectScratch;
		Rect u1 = rectA;
		Rect u2 = rectB;
		
		game.setRect(u, mapRenderer.layout.firstColumn * mapRenderer.layout.cellWidth,
				mapRenderer.layout.firstRow * mapRenderer.layout.cellHeight, painter.getScreenWidth(), painter.getScreenHeight());
		for (int i = 0; i < k; i++) {
			g = (FrameContext) units.list.valueAt(i);
			Rect rect = spriteLoader.getCursorBox(units.sprites[g.typeId], 
					g.cursor, false);
		
			game.setRect(u1, g.pixelPos.first
					+ rect.x, g.pixelPos.second + rect.y,
					rect.width, rect.height);
			// Only type 70 units are drawn, with no effects, emoticons or isHurt reset.
			if (game.intersect(u2, u1, u)
					&& g.typeId == 70) {
				dispatchDraw(g.behaviorId, g);
			}
		}				
	}

	// Points the camera at the unit
	public void followUnit(FrameContext g) {
		mapRenderer.setCameraTarget(g.pixelPos.first, g.pixelPos.second);
	}

	// Returns the unit with the given name
	public FrameContext findUnitByName(String s) {
		if (units.list == null) {
			return null;
		}
		String name;
		// One fixed name is replaced by another before matching, so a lookup by the first finds a
		// unit whose type name is the second.
		if (s.compareTo("\u5c11\u5e74\u9b54\u738b") == 0) {
			name = "\u5361\u8fea";
		} else {
			name = s;
		}
		int d = units.list.count;
		for (int i = 0; i < d; i++) {
			FrameContext g = (FrameContext) units.list.valueAt(i);
			// Matches the type name, so with several units of one type the first in list order is
			// returned.
			if (name.compareTo(getName(g)) == 0) {
				return g;
			}
		}
		return null;
	}

	// Returns the unit type index with the given name, or -1
	public int findUnitType(String s) {
		String name;
		if (s.compareTo("\u5c11\u5e74\u9b54\u738b") == 0) {
			name = "\u5361\u8fea";
		} else {
			name = s;
		}
		// Same substitution, then a scan of the 76 type names; the lowest matching index wins.
		for (int i = 0; i < 76; i++) {
			if (name.compareTo(unitTypes[i].name) == 0) {
				return i;
			}
		}
		return -1;
	}

	// Counts the units of kind 1, 2, 4 or 5
	public int countCombatants() {
		int count = 0;
		if (units.list == null) {
			return 0;
		}
		int d = units.list.count;
		for (int i = 0; i < d; i++) {
			FrameContext g = (FrameContext) units.list.valueAt(i);
			// Units of any other kind, such as 3, 6 or 7, are not counted.
			if (getKind(g) == 1 || getKind(g) == 2 || getKind(g) == 5 || getKind(g) == 4) {
				count++;
			}
		}
		return count;
	}
	
}
