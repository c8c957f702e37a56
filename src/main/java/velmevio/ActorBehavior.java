package velmevio;

public class ActorBehavior {
  public final int noId = -1;
  public final int idle = 0;
  public final int facing = 1;
  public final int none = 0;
  public final int active = 1;
  private GameCanvas game = GameCanvas.instance;
	private EffectDispatcher effectDispatcher;
	private BattleField battleField;
	private MapRenderer mapRenderer;
	private Renderer painter;
	private SpriteLoader spriteLoader;
	private BattleScreen battleScreen;
	private ActionHandler actionHandler;

  public void bindManagers() {
    effectDispatcher = game.effectDispatcher;
    battleField = game.battleField;
    mapRenderer = game.mapRenderer;
    painter = game.painter;
    spriteLoader = game.spriteLoader;
    battleScreen = game.battleScreen;
    actionHandler = game.actionHandler;
  }

	/**
	 * Each entry gets a fresh CounterRecord at zero. onStateEnter and onTick cast ctx.data to it,
	 * so it must be set before they run.
	 */
	public void onEnter(FrameContext ctx) {
		final CounterRecord record = new CounterRecord();
		// Kept on ctx because tick passes the same category back to updateState.
		ctx.category = 14;
		ctx.data = record;
		effectDispatcher.changeState(ctx.category, ctx.stateSlot, 0);
		effectDispatcher.setQueued(ctx.stateSlot, -1);
	}

	public void onExit(FrameContext ctx) {
		ctx.data = null;
	}

	public void draw(FrameContext ctx) {
		// Centered on screen: the view offset plus half the screen width and height.
		spriteLoader.drawCursorFrame(
        battleField.units.sprites[ctx.typeId], ctx.cursor,
				mapRenderer.layout.originX + (painter.getScreenWidth() >> 1),
				mapRenderer.layout.originY + (painter.getScreenHeight() >> 1),
        !ctx.facingRight);
	}

	public void tick(FrameContext ctx) {
		effectDispatcher.updateState(ctx.category, ctx.stateSlot);
	}

	public void onStateEnter(FrameContext ctx) {
		final CounterRecord record = (CounterRecord) ctx.data;
		battleField.setStatus(ctx, (byte)record.counter);
	}

	public void onTick(FrameContext ctx) {
		final CounterRecord record = (CounterRecord) ctx.data;
		battleScreen.setPendingColor(painter.packRgb565Direct(0, 0, 0));
		// Each successful advance bumps the counter, and the third success (counter 3) ends
		// looping. A failed advance hits the area with skill 29's damage.
		if (spriteLoader.advanceCursor(battleField.units.sprites[ctx.typeId], ctx.cursor)) {
			record.counter++;
			if (record.counter > 2) {
				ctx.isAlive = false;
			}
		} else {
			battleField.tryAreaAttack(ctx, 0, actionHandler.getSkillDamage(29));
		}
	}

	public void onRelease(FrameContext ctx) {
	}

	/**
	 * Always refuses interaction.
	 */
	public boolean canInteract(FrameContext ctx, Transition transition) {
		return false;
	}

	public void spawnEffect(boolean isFlipped, short layerOption) {
		final FrameContext spawned = battleField.spawnEntity(61, 0, 0);
		spawned.side = isFlipped;
		// Places entity 61 at the layout's cameraX and cameraY.
		battleField.setPosition(spawned, mapRenderer.layout.cameraX, mapRenderer.layout.cameraY);
	}
}
