package velmevio;

/**
 * Mode constants for sectionState.kind.
 */
public class EmoticonView {

	public final int idleMode = 0;

	public final int walkMode = 1;

	public final int attackMode = 2;

	public final int hurtMode = 3;

	public final int deadMode = 4;

	public final int endMode = 5;

	private GameCanvas game;

	private SpriteLoader painter;

	private BattleField board;

	private MapRenderer camera;

	public EmoticonView() {
		game = GameCanvas.instance;
	}

	public void bindServices() {
		painter = game.spriteLoader;
		board = game.battle;
		camera = game.mapRenderer;
	}

	/**
	 * The emoticon sheet loads once and is shared through board.units.loaded.
	 */
	public void showEmoticon(FrameContext ctx, byte kind) {
		ctx.sectionState.visible = true;
		ctx.sectionState.kind = kind;
		painter.resetCursor(ctx.sectionState.cursor);
		ctx.sectionState.cursor.kind = kind;
		if (!board.units.loaded) {
			painter.loadSprite("emoticon", 0, board.units.emoticon);
			board.units.loaded = true;
		}
	}

	/**
	 * Always false.
	 */
	public boolean canSkip(FrameContext ctx) {
		return false;
	}

	public void drawEmoticon(FrameContext ctx) {
		if (ctx.sectionState.visible) {
			boolean dir = ctx.isStereo ? (board.units.kinds[ctx.frameCount].flipped ? (true)
					: (!true))
					: (board.units.kinds[ctx.frameCount].flipped ? (!true)
							: true);
			Rect cursorBox = painter.getAnimationBox(
					board.units.kinds[ctx.frameCount], 0, 0, dir);
			int cursorX = ctx.leftChannel.x + cursorBox.x
					+ (cursorBox.width >> 1) - camera.layout.cellW
					* camera.layout.zoomX - camera.layout.padX
					+ camera.layout.originX;
			int cursorY = ctx.leftChannel.y + cursorBox.y
					- camera.layout.cellH * camera.layout.zoomY
					- camera.layout.padY + camera.layout.originY + ctx.depth;
			// Hurt and dead always pass false as the last draw argument. Other kinds pass dir.
			int dx = (ctx.sectionState.kind != hurtMode && ctx.sectionState.kind != deadMode) ? (dir ? 0
					: 1) : 1;
			// Drawn 20 pixels right when isStereo, otherwise 20 pixels left.
			painter.drawCursorFrame(board.units.emoticon,
					ctx.sectionState.cursor, cursorX + 20
							* (ctx.isStereo ? 1 : -1), cursorY, dx == 0 ? true
							: false);
		}
	}
}
