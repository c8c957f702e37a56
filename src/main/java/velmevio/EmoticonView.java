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
		board = game.battleField;
		camera = game.mapRenderer;
	}

	/**
	 * The emoticon sheet loads once and is shared through board.units.dirty.
	 */
	public void showEmoticon(FrameContext ctx, byte kind) {
		ctx.sectionState.active = true;
		ctx.sectionState.slot = kind;
		painter.resetCursor(ctx.sectionState.entries);
		ctx.sectionState.entries.group = kind;
		if (!board.units.dirty) {
			painter.loadSprite("emoticon", 0, board.units.selected);
			board.units.dirty = true;
		}
	}

	/**
	 * Always false.
	 */
	public boolean updateEmoticon(FrameContext ctx) {
		return false;
	}

	public void drawEmoticon(FrameContext ctx) {
		if (ctx.sectionState.active) {
			boolean dir = ctx.isStereo ? (board.units.slots[ctx.frameCount].mirrored ? (true)
					: (!true))
					: (board.units.slots[ctx.frameCount].mirrored ? (!true)
							: true);
			Rect cursorBox = painter.getAnimationBox(
					board.units.slots[ctx.frameCount], 0, 0, dir);
			int cursorX = ctx.leftChannel.first + cursorBox.x
					+ (cursorBox.width >> 1) - camera.layout.cellWidth
					* camera.layout.firstColumn - camera.layout.scrollOffsetX
					+ camera.layout.originX;
			int cursorY = ctx.leftChannel.second + cursorBox.y
					- camera.layout.cellHeight * camera.layout.firstRow
					- camera.layout.scrollOffsetY + camera.layout.originY + ctx.depth;
			// Hurt and dead always pass false as the last draw argument. Other kinds pass dir.
			int dx = (ctx.sectionState.slot != hurtMode && ctx.sectionState.slot != deadMode) ? (dir ? 0
					: 1) : 1;
			// Drawn 20 pixels right when isStereo, otherwise 20 pixels left.
			painter.drawCursorFrame(board.units.selected,
					ctx.sectionState.entries, cursorX + 20
							* (ctx.isStereo ? 1 : -1), cursorY, dx == 0 ? true
							: false);
		}
	}
}
