package velmevio;

public class ActorBehavior {
  public final int noId = -1;
  public final int idle = 0;
  public final int facing = 1;
  public final int none = 0;
  public final int active = 1;
  private GameCanvas game = GameCanvas.instance;
	private EffectDispatcher animator;
	private BattleField entityFactory;
	private MapRenderer camera;
	private Renderer renderer;
	private SpriteLoader collision;
	private BattleScreen sound;
	private ActionHandler strings;

  public void bindManagers() {
    animator = game.effectDispatcher;
    entityFactory = game.battleField;
    camera = game.mapRenderer;
    renderer = game.painter;
    collision = game.spriteLoader;
    sound = game.battleScreen;
    strings = game.actionHandler;
  }

	/**
	 * Each entry gets a fresh CounterRecord at zero. updateFrame and onTick cast ctx.target to it,
	 * so it must be set before they run.
	 */
	public void onEnter(FrameContext ctx) {
		final CounterRecord record = new CounterRecord();
		// Kept on ctx because stop passes the same mark back to setState.
		ctx.category = 14;
		ctx.data = record;
		animator.changeState(ctx.category, ctx.stateSlot, 0);
		animator.setQueued(ctx.stateSlot, -1);
	}

	public void onExit(FrameContext ctx) {
		ctx.data = null;
	}

	public void draw(FrameContext ctx) {
		// Centered on screen: the view offset plus half the renderer width and height.
		collision.drawCursorFrame(
        entityFactory.units.sprites[ctx.typeId], ctx.cursor,
				camera.layout.originX + (renderer.getScreenWidth() >> 1),
				camera.layout.originY + (renderer.getScreenHeight() >> 1),
        !ctx.facingRight);
	}

	public void tick(FrameContext ctx) {
		animator.updateState(ctx.category, ctx.stateSlot);
	}

	public void onStateEnter(FrameContext ctx) {
		final CounterRecord record = (CounterRecord) ctx.data;
		entityFactory.setStatus(ctx, (byte)record.counter);
	}

	public void onTick(FrameContext ctx) {
		final CounterRecord record = (CounterRecord) ctx.data;
		sound.setPendingColor(renderer.packRgb565Direct(0, 0, 0));
		// Each successful advance bumps the counter, and the third success (counter 3) ends
		// looping. A failed advance hits the area with skill 29's damage.
		if (collision.advanceCursor(entityFactory.units.sprites[ctx.typeId], ctx.cursor)) {
			record.counter++;
			if (record.counter > 2) {
				ctx.isAlive = false;
			}
		} else {
			entityFactory.tryAreaAttack(ctx, 0, strings.getSkillDamage(29));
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
		final FrameContext spawned = entityFactory.spawnEntity(61, 0, 0);
		spawned.side = isFlipped;
		// Places entity 61 at the center of the camera layout.
		entityFactory.setPosition(spawned, camera.layout.cameraX, camera.layout.cameraY);
	}
}
