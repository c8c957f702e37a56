/*
 * Runs eight status-effect slots per unit, held in ctx.statusEffects, where each slot's index is
 * also its effect type. startEffect activates a slot and calls that type's init handler.
 * updateEffects calls the tick handler for each active slot and calls the end handler on the tick
 * a slot deactivates. drawEffects draws the active slots, and stopEffects ends them all. Four
 * dispatch switches map the type to a handler: 0 to 2 share the damage-over-time handlers, 3 is
 * the delay, 4 the tint, 5 the hold, 6 the frame and 7 the alert. Each slot draws from its own
 * sheet in battleField.units.effectSprites, which loadEffectSprites fills.
 */
package velmevio;

public class EffectController {

	private GameCanvas game;

	private BattleField battleField;

	private SpriteLoader spriteLoader;

	private MapRenderer mapRenderer;

	private EffectHelper effectHelper;

	private BattleScreen battleScreen;

	private ActionHandler actionHandler;

	private Renderer painter;

	private ImageCache imageCache;

	private TextDrawer textDrawer;

	/**
	 * Only GameCanvas.instance is read here. bindServices copies the other services and must run
	 * before any other method, since they all dereference them.
	 */
	public EffectController() {
		game = GameCanvas.instance;
	}

	/**
	 * Maps an effect type to its init handler. Types 0 to 2 share one handler, and types outside 0
	 * to 7 do nothing. The other three dispatch methods use the same mapping with their own
	 * handlers.
	 */
	public void dispatchStart(int type, FrameContext ctx, BlockDecoder dec) {
		switch (type) {

		case 7:
			initBlink(ctx, dec);
			break;

		case 3:
			initDelay(ctx, dec);
			break;

		case 5:
			initFlash(ctx, dec);
			break;

		case 4:
			initTint(ctx, dec);
			break;

		case 0:
		case 1:
		case 2:
			initSpriteEffect(ctx, dec);
			break;

		case 6:
			initWait(ctx, dec);
			break;
		}
	}

	/**
	 * Runs when a slot ends: from stopEffects, or from updateEffects on the tick the tick handler
	 * clears active.
	 */
	public void dispatchEnd(int type, FrameContext ctx, BlockDecoder dec) {
		switch (type) {

		case 7:
			endBlink(ctx, dec);
			break;

		case 3:
			endDelay(ctx, dec);
			break;

		case 5:
			endFlash(ctx, dec);
			break;

		case 4:
			endTint(ctx, dec);
			break;

		case 0:
		case 1:
		case 2:
			endSpriteEffect(ctx, dec);
			break;

		case 6:
			endWait(ctx, dec);
			break;
		}
	}

	/**
	 * Draw handlers by type: 0 to 2 draw the hit sprite, 3 the frame sprite, 4 the tinted sprite,
	 * 5 the shadowed sprite, 6 the plain sprite and 7 the blink.
	 */
	public void dispatchDraw(int type, FrameContext ctx, BlockDecoder dec) {
		switch (type) {

		case 7:
			drawBlink(ctx, dec);
			break;

		case 3:
			drawFrameSprite(ctx, dec);
			break;

		case 5:
			drawShadowedSprite(ctx, dec);
			break;

		case 4:
			drawTintedSprite(ctx, dec);
			break;

		case 0:
		case 1:
		case 2:
			drawHitSprite(ctx, dec);
			break;

		case 6:
			drawSprite(ctx, dec);
			break;
		}
	}

	/**
	 * Tick handlers end a slot by clearing dec.active, and updateEffects then calls the end
	 * handler.
	 */
	public void dispatchTick(int type, FrameContext ctx, BlockDecoder dec) {
		switch (type) {

		case 7:
			updateAlert(ctx, dec);
			break;

		case 3:
			updateDelay(ctx, dec);
			break;

		case 5:
			updateHold(ctx, dec);
			break;

		case 4:
			updateTint(ctx, dec);
			break;

		case 0:
		case 1:
		case 2:
			updateDamageOverTime(ctx, dec);
			break;

		case 6:
			updateFrame(ctx, dec);
			break;
		}
	}

	public void bindServices() {
		battleField = game.battleField;
		spriteLoader = game.spriteLoader;
		mapRenderer = game.mapRenderer;
		effectHelper = game.effectHelper;
		battleScreen = game.battleScreen;
		actionHandler = game.actionHandler;
		painter = game.painter;
		imageCache = game.imageCache;
		textDrawer = game.textDrawer;
	}

	/**
	 * Fills effectSprites[0..7] from the "buff" set, one per slot. unloadEffectSprites unloads the
	 * same eight.
	 */
	public void loadEffectSprites() {
		for (int i = 0; i < 8; i++)
			spriteLoader.loadSprite("buff", i, battleField.units.effectSprites[i]);
	}

	public void unloadEffectSprites() {
		for (int i = 0; i < 8; i++) {

			spriteLoader.unloadSprite(battleField.units.effectSprites[i]);
		}
	}

	/**
	 * index is both the slot and the effect type. Starting a slot that is already active reruns
	 * its init and resets its cursor without calling the end handler first.
	 */
	public void startEffect(FrameContext ctx, int index) {
		// Nothing starts while hp is zero or negative.
		if (ctx.hp > 0) {
			ctx.statusEffects[index].active = true;
			// The handlers find their own slot through dec.slot, so it must equal the slot index.
			ctx.statusEffects[index].slot = (byte) index;
			dispatchStart(index, ctx, ctx.statusEffects[index]);
			spriteLoader.resetCursor(ctx.statusEffects[index].cursor);
		}
	}

	/**
	 * active is cleared before the end handler runs. This matches updateEffects, where the tick
	 * handler has already cleared it.
	 */
	public void stopEffects(FrameContext ctx) {
		for (int i = 0; i < 8; i++)
			if (ctx.statusEffects[i].active) {
				ctx.statusEffects[i].active = false;
				dispatchEnd(i, ctx, ctx.statusEffects[i]);
			}
	}

	/**
	 * The tick handlers count calls to this method, so every duration in this class is measured in
	 * calls.
	 */
	public void updateEffects(FrameContext ctx) {
		for (int i = 0; i < 8; i++) {
			if (ctx.statusEffects[i].active) {
				dispatchTick(i, ctx, ctx.statusEffects[i]);
				// The end handler runs in the same tick the tick handler stopped the slot.
				if (!ctx.statusEffects[i].active) {
					dispatchEnd(i, ctx, ctx.statusEffects[i]);
				}
			}
		}
	}

	/**
	 * Slots draw in order 0 to 7, so a higher slot is drawn after a lower one. No draw handler
	 * advances the animation; the tick handlers do that.
	 */
	public void drawEffects(FrameContext ctx) {
		for (int i = 0; i < 8; i++) {
			if (ctx.statusEffects[i].active) {
				dispatchDraw(i, ctx, ctx.statusEffects[i]);
			}
		}
	}

	/**
	 * rounds is the number of countdown rounds and countdown is the first countdown. gain is set but
	 * not read in this class.
	 */
	public void initSpriteEffect(FrameContext ctx, BlockDecoder dec) {
		dec.rounds = 10;
		dec.countdown = 60;
		dec.gain = 4;
	}

	public void endSpriteEffect(FrameContext ctx, BlockDecoder dec) {
	}

	public void drawHitSprite(FrameContext ctx, BlockDecoder dec) {
		// dir is true when flipped equals facingRight. The same rule appears in every draw method.
		boolean dir = ctx.facingRight ? battleField.units.sprites[ctx.typeId].mirrored
				: !battleField.units.sprites[ctx.typeId].mirrored;
		Rect cursorBox = spriteLoader.getCursorBox(
				battleField.units.sprites[ctx.typeId], ctx.cursor, dir);
		// Screen x is the world x of the box centre, minus the camera offset cellWidth*firstColumn
		// + scrollOffsetX, plus originX. For example, pixelPos.first 100, box x -10, width 20,
		// cellWidth 16, firstColumn 2, scrollOffsetX 4 and originX 0 give 100 - 36 = 64.
		int cursorX = ctx.pixelPos.first + cursorBox.x + (cursorBox.width >> 1)
				- mapRenderer.layout.cellWidth * mapRenderer.layout.firstColumn - mapRenderer.layout.scrollOffsetX
				+ mapRenderer.layout.originX;
		// Screen y uses the box top plus depth, and the effect is then drawn 5 pixels above that
		// point.
		int cursorY = ctx.pixelPos.second
				+ cursorBox.y
				- mapRenderer.layout.cellHeight * mapRenderer.layout.firstRow
				- mapRenderer.layout.scrollOffsetY + mapRenderer.layout.originY
				+ ctx.depth;
		spriteLoader.drawCursorFrame(battleField.units.effectSprites[dec.slot],
				ctx.statusEffects[dec.slot].cursor, cursorX, cursorY - 5, false);
	}

	/**
	 * advanceCursor runs even while game.frozen, so the animation keeps playing while the
	 * countdown and damage pause.
	 */
	public void updateDamageOverTime(FrameContext ctx, BlockDecoder dec) {
		spriteLoader.advanceCursor(battleField.units.effectSprites[dec.slot],
				ctx.statusEffects[dec.slot].cursor);
		if (game.frozen)
			return;
		dec.countdown--;
		// First expiry comes after 61 unpaused ticks, then one every 51. With rounds 10, expiries
		// 1 to 9 spawn and the 10th ends the slot, for 61 + 9*51 = 520 ticks.
		if (dec.countdown < 0) {
			dec.countdown = 50;
			dec.rounds--;
			if (dec.rounds <= 0) {
				dec.active = false;
			} else {
				// A new Monster for each expiry carries the fixed damage of 6 through setupEffect
				// and resolveAction.
				Monster monster = new Monster();
				boolean dir = ctx.facingRight ? battleField.units.sprites[ctx.typeId].mirrored
						: !battleField.units.sprites[ctx.typeId].mirrored;
				Rect cursorBox = spriteLoader.getCursorBox(
						battleField.units.sprites[ctx.typeId], ctx.cursor,
						dir);
				int damage = 6;
				if (damage <= 0) {
					dec.active = false;
					return;
				}
				// monster.damage after resolveAction is the value passed to spawnEffect.
				effectHelper.setupEffect(monster, 21, damage, !ctx.facingRight);
				effectHelper.resolveAction(null, ctx, 14, monster);
				// The spawn position is in world coordinates, with no camera offset. Its first
				// argument is 0 only for typeId 0.
				if (ctx.typeId == 0)
					battleScreen.spawnEffect(
							0,
							ctx.pixelPos.first + cursorBox.x
									+ (cursorBox.width >> 1), ctx.pixelPos.second
									+ cursorBox.y, monster.damage, false);
				else
					battleScreen.spawnEffect(
							1,
							ctx.pixelPos.first + cursorBox.x
									+ (cursorBox.width >> 1), ctx.pixelPos.second
									+ cursorBox.y, monster.damage, false);
			}
		}
	}

	public void initDelay(FrameContext ctx, BlockDecoder dec) {
		// With updateDelay this lasts 151 ticks, because the slot ends when the counter drops below
		// zero.
		dec.countdown = 150;
	}

	public void endDelay(FrameContext ctx, BlockDecoder dec) {
	}

	/**
	 * Uses the same placement as drawHitSprite: the current cursor frame, 5 pixels above the box
	 * top and unmirrored.
	 */
	public void drawFrameSprite(FrameContext ctx, BlockDecoder dec) {
		boolean dir = ctx.facingRight ? battleField.units.sprites[ctx.typeId].mirrored
				: !battleField.units.sprites[ctx.typeId].mirrored;
		Rect cursorBox = spriteLoader.getCursorBox(
				battleField.units.sprites[ctx.typeId], ctx.cursor, dir);
		int cursorX = ctx.pixelPos.first + cursorBox.x + (cursorBox.width >> 1)
				- mapRenderer.layout.cellWidth * mapRenderer.layout.firstColumn - mapRenderer.layout.scrollOffsetX
				+ mapRenderer.layout.originX;
		int cursorY = ctx.pixelPos.second
				+ cursorBox.y
				- mapRenderer.layout.cellHeight * mapRenderer.layout.firstRow
				- mapRenderer.layout.scrollOffsetY + mapRenderer.layout.originY
				+ ctx.depth;
		spriteLoader.drawCursorFrame(battleField.units.effectSprites[dec.slot],
				ctx.statusEffects[dec.slot].cursor, cursorX, cursorY - 5, false);
	}

	/**
	 * Ends the slot when countdown drops below zero. The 50 stored at that point is replaced by
	 * initDelay on the next start.
	 */
	public void updateDelay(FrameContext ctx, BlockDecoder dec) {
		spriteLoader.advanceCursor(battleField.units.effectSprites[dec.slot],
				ctx.statusEffects[dec.slot].cursor);
		dec.countdown--;
		if (dec.countdown < 0) {
			dec.countdown = 50;
			dec.active = false;
		}
	}

	/**
	 * The duration comes from getSkillCooldown(23), narrowed to a short. A result above 32767
	 * wraps to a negative value, and the slot would then end on its first tick.
	 */
	public void initTint(FrameContext ctx, BlockDecoder dec) {
		dec.countdown = (short) actionHandler.getSkillCooldown(23);
	}

	public void endTint(FrameContext ctx, BlockDecoder dec) {
	}

	/**
	 * Draws the current group and animation of the slot's sheet, tinted with a packed RGB565
	 * colour, at the same point as drawHitSprite.
	 */
	public void drawTintedSprite(FrameContext ctx, BlockDecoder dec) {
		boolean dir = ctx.facingRight ? battleField.units.sprites[ctx.typeId].mirrored
				: !battleField.units.sprites[ctx.typeId].mirrored;
		Rect cursorBox = spriteLoader.getCursorBox(
				battleField.units.sprites[ctx.typeId], ctx.cursor, dir);
		int cursorX = ctx.pixelPos.first + cursorBox.x + (cursorBox.width >> 1)
				- mapRenderer.layout.cellWidth * mapRenderer.layout.firstColumn - mapRenderer.layout.scrollOffsetX
				+ mapRenderer.layout.originX;
		int cursorY = ctx.pixelPos.second
				+ cursorBox.y
				- mapRenderer.layout.cellHeight * mapRenderer.layout.firstRow
				- mapRenderer.layout.scrollOffsetY + mapRenderer.layout.originY
				+ ctx.depth;
		spriteLoader.drawFramesColored(
				battleField.units.effectSprites[dec.slot],
				ctx.statusEffects[dec.slot].cursor.group,
				ctx.statusEffects[dec.slot].cursor.animation,
				cursorX,
				cursorY - 5,
				false,
				painter.packRgb565Direct(33, 90, 195),
				32,
				128);
	}

	public void updateTint(FrameContext ctx, BlockDecoder dec) {
		spriteLoader.advanceCursor(battleField.units.effectSprites[dec.slot],
				ctx.statusEffects[dec.slot].cursor);
		// Lasts countdown + 1 ticks from the value initTint set.
		dec.countdown--;
		if (dec.countdown < 0) {
			dec.countdown = 50;
			dec.active = false;
		}
	}

	/**
	 * The countdown comes from getSkillCooldown(24). The cursor starts on animation 0, which
	 * updateHold switches to animation 1 once the countdown expires.
	 */
	public void initFlash(FrameContext ctx, BlockDecoder dec) {
		dec.countdown = (short) actionHandler.getSkillCooldown(24);
		spriteLoader.setCursorAnimation(battleField.units.effectSprites[dec.slot],
				ctx.statusEffects[dec.slot].cursor, 0);
	}

	public void endFlash(FrameContext ctx, BlockDecoder dec) {
	}

	/**
	 * Stretches frame 0 of the current animation into a box as wide as the unit's cursor box and
	 * 10 pixels taller, whose bottom sits at cursorY. cursorY here omits cursorBox.y, so with a
	 * box height of 40 the image spans 50 pixels upward from cursorY.
	 */
	public void drawShadowedSprite(FrameContext ctx, BlockDecoder dec) {
		boolean dir = ctx.facingRight ? battleField.units.sprites[ctx.typeId].mirrored
				: !battleField.units.sprites[ctx.typeId].mirrored;
		Rect cursorBox = spriteLoader.getCursorBox(
				battleField.units.sprites[ctx.typeId], ctx.cursor, dir);
		Building frame = spriteLoader.getFrame(battleField.units.effectSprites[dec.slot],
				ctx.statusEffects[dec.slot].cursor.group,
				ctx.statusEffects[dec.slot].cursor.animation, 0);
		// The image is looked up through the sheet's textureIds at the frame's textureIndex.
		CachedFrame shadowImg = imageCache.getImage(
				battleField.units.effectSprites[dec.slot].textureIds[frame.textureIndex], true);
		cursorBox = spriteLoader.getCursorBox(
				battleField.units.sprites[ctx.typeId], ctx.cursor, dir);
		frame = spriteLoader.getFrame(battleField.units.effectSprites[dec.slot],
				ctx.statusEffects[dec.slot].cursor.group,
				ctx.statusEffects[dec.slot].cursor.animation, 0);
		int cursorX = ctx.pixelPos.first + cursorBox.x + (cursorBox.width >> 1)
				- mapRenderer.layout.cellWidth * mapRenderer.layout.firstColumn - mapRenderer.layout.scrollOffsetX
				+ mapRenderer.layout.originX;
		int cursorY = ctx.pixelPos.second - mapRenderer.layout.cellHeight
				* mapRenderer.layout.firstRow - mapRenderer.layout.scrollOffsetY
				+ mapRenderer.layout.originY + ctx.depth;
		textDrawer.drawScaledSprite(
				cursorX - (cursorBox.width >> 1),
				cursorY - (cursorBox.height + 10),
				cursorBox.width,
				cursorBox.height + 10,
				shadowImg,
				frame.source.x,
				frame.source.y,
				frame.source.width,
				frame.source.height,
				0,
				32,
				64);
	}

	public void updateHold(FrameContext ctx, BlockDecoder dec) {
		boolean done = spriteLoader.advanceCursor(battleField.units.effectSprites[dec.slot],
				ctx.statusEffects[dec.slot].cursor);
		// In group 0 the countdown switches to animation 1 once it expires. In any other group, the
		// slot ends on the tick advanceCursor returns true.
		if (ctx.statusEffects[dec.slot].cursor.group == 0) {
			// The countdown keeps decreasing after it expires, so setCursorAnimation is called
			// again on every later tick while the group stays 0.
			dec.countdown--;
			if (dec.countdown < 0) {
				spriteLoader.setCursorAnimation(battleField.units.effectSprites[dec.slot],
						ctx.statusEffects[dec.slot].cursor, 1);
			}
		} else if (done)
			dec.active = false;
	}

	/**
	 * The duration comes from getSkillCooldown(22), with the same short narrowing as initTint.
	 */
	public void initWait(FrameContext ctx, BlockDecoder dec) {
		dec.countdown = (short) actionHandler.getSkillCooldown(22);
	}

	public void endWait(FrameContext ctx, BlockDecoder dec) {
	}

	/**
	 * Uses the same placement as drawHitSprite, but draws through drawFramesColored with colour 0
	 * instead of drawCursorFrame.
	 */
	public void drawSprite(FrameContext ctx, BlockDecoder dec) {
		boolean dir = ctx.facingRight ? battleField.units.sprites[ctx.typeId].mirrored
				: !battleField.units.sprites[ctx.typeId].mirrored;
		Rect cursorBox = spriteLoader.getCursorBox(
				battleField.units.sprites[ctx.typeId], ctx.cursor, dir);
		int cursorX = ctx.pixelPos.first + cursorBox.x + (cursorBox.width >> 1)
				- mapRenderer.layout.cellWidth * mapRenderer.layout.firstColumn - mapRenderer.layout.scrollOffsetX
				+ mapRenderer.layout.originX;
		int cursorY = ctx.pixelPos.second
				+ cursorBox.y
				- mapRenderer.layout.cellHeight * mapRenderer.layout.firstRow
				- mapRenderer.layout.scrollOffsetY + mapRenderer.layout.originY
				+ ctx.depth;
		spriteLoader.drawFramesColored(
				battleField.units.effectSprites[dec.slot],
				ctx.statusEffects[dec.slot].cursor.group,
				ctx.statusEffects[dec.slot].cursor.animation,
				cursorX,
				cursorY - 5,
				false,
				0x00000000,
				32,
				64);
	}

	public void updateFrame(FrameContext ctx, BlockDecoder dec) {
		// The deactivation check comes first, so the frame still advances on the final tick. The
		// slot lasts countdown + 1 ticks.
		dec.countdown--;
		if (dec.countdown < 0) {
			dec.active = false;
		}
		spriteLoader.advanceCursor(battleField.units.effectSprites[dec.slot],
				ctx.statusEffects[dec.slot].cursor);
	}

	/**
	 * The duration and the starting animation match initFlash.
	 */
	public void initBlink(FrameContext ctx, BlockDecoder dec) {
		// motion.startSpeedX is cleared only when motion.visible is false.
		if (!ctx.motion.visible)
			ctx.motion.startSpeedX = 0;
		dec.countdown = (short) actionHandler.getSkillCooldown(24);
		spriteLoader.setCursorAnimation(battleField.units.effectSprites[dec.slot],
				ctx.statusEffects[dec.slot].cursor, 0);
	}

	public void endBlink(FrameContext ctx, BlockDecoder dec) {
	}

	/**
	 * Group 0 uses the same stretched box as drawShadowedSprite, built from a cursorY that omits
	 * cursorBox.y.
	 */
	public void drawBlink(FrameContext ctx, BlockDecoder dec) {
		boolean dir = ctx.facingRight ? battleField.units.sprites[ctx.typeId].mirrored
				: !battleField.units.sprites[ctx.typeId].mirrored;
		Rect cursorBox = spriteLoader.getCursorBox(
				battleField.units.sprites[ctx.typeId], ctx.cursor, dir);
		Building frame = spriteLoader.getFrame(battleField.units.effectSprites[dec.slot],
				ctx.statusEffects[dec.slot].cursor.group,
				ctx.statusEffects[dec.slot].cursor.animation, 0);
		CachedFrame frameImage = imageCache.getImage(
				battleField.units.effectSprites[dec.slot].textureIds[frame.textureIndex], true);
		cursorBox = spriteLoader.getCursorBox(
				battleField.units.sprites[ctx.typeId], ctx.cursor, dir);
		frame = spriteLoader.getFrame(battleField.units.effectSprites[dec.slot],
				ctx.statusEffects[dec.slot].cursor.group,
				ctx.statusEffects[dec.slot].cursor.animation, 0);
		int cursorX = ctx.pixelPos.first + cursorBox.x + (cursorBox.width >> 1)
				- mapRenderer.layout.cellWidth * mapRenderer.layout.firstColumn - mapRenderer.layout.scrollOffsetX
				+ mapRenderer.layout.originX;
		int cursorY = ctx.pixelPos.second - mapRenderer.layout.cellHeight
				* mapRenderer.layout.firstRow - mapRenderer.layout.scrollOffsetY
				+ mapRenderer.layout.originY + ctx.depth;
		// Group 0 draws the frame image tiled into the stretched box. Other groups draw the cursor
		// frame with no 5-pixel lift.
		if (ctx.statusEffects[dec.slot].cursor.group == 0) {
			painter.drawImageTiled(
					cursorX - (cursorBox.width >> 1),
					cursorY - (cursorBox.height + 10),
					cursorBox.width,
					cursorBox.height + 10,
					frameImage,
					frame.source.x,
					frame.source.y,
					frame.source.width,
					frame.source.height,
					0,
					0,
					0);
		} else {
			spriteLoader.drawCursorFrame(battleField.units.effectSprites[dec.slot],
					ctx.statusEffects[dec.slot].cursor, cursorX, cursorY, false);
		}
	}

	/**
	 * On the tick that group 0 expires, the done value from the earlier advance is ignored. done
	 * is checked only on later ticks in group 1.
	 */
	public void updateAlert(FrameContext ctx, BlockDecoder dec) {
		System.out.println("111111111111111111");
		boolean done = spriteLoader.advanceCursor(battleField.units.effectSprites[dec.slot],
				ctx.statusEffects[dec.slot].cursor);
		// Two phases: group 0 waits out the countdown, then the cursor is reset and forced to group
		// 1. The slot ends when advanceCursor returns true.
		if (ctx.statusEffects[dec.slot].cursor.group == 0) {
			dec.countdown--;
			if (dec.countdown < 0) {
				spriteLoader.resetCursor(ctx.statusEffects[dec.slot].cursor);
				ctx.statusEffects[dec.slot].cursor.group = 1;
			}
		} else if (done) {
			dec.active = false;
		}
	}
}
