package velmevio;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Screen controller: routes enter/exit, key, tick and draw calls to the sub-screens by id,
// and holds the in-game key handling, scene update and dialog drawing.
public class BattleScreen {
    private Image logoMm;
    private Image logoAlioth;
    private Image logoKt;
    private Image[] softKeyImages;
    final int halfWidth;
    final int halfHeight;
    int frameCounter;
    boolean ready;
    static boolean musicEnabled = false;
    public final int menuX;
    public final int menuY;
    public final int menuSpacing;
    public String[] messages;
    public final int hudX;
    public final int hudWidth;
    public final int hudHeight;
    public final int barX;
    public final int barY;
    public final int barWidth;
    public final int barHeight;
    public final int iconSpacing;
    public final int textX;
    public final int textY;
    public final int lineHeight;
    public final int fontHeight;
    public final int margin;
    public int cursorX;
    public int cursorY;
    public int scrollX;
    public int scrollY;
    public int timer;
    public final short[][] offsetTable;
    public final short[][] sizeTable;
    public int tick;
    public boolean shaking;
    public boolean flashing;
    String[] hints;
    int hintIndex;
    public final int[][] levelTable;
    public int shakeX;
    public int shakeY;
    public int shakeTime;
    public final int effectCapacity;

    /**
     * Must run after the game has created its services, because it copies whatever references the
     * game holds at that moment. scene is fetched again on every enter and leave instead.
     */
    public void bindServices() {
        this.resources = game.characterStats;
        this.graphics = game.painter;
        this.textRenderer = game.textDrawer;
        this.audio = game.cache;
        this.spriteRenderer = game.spriteLoader;
        this.dropper = game.actorBehavior2;
        this.eventLog = game.achievementTracker;
        this.actors = game.actionHandler;
        this.cursor2 = game.effectController;
        this.camera = game.mapRenderer;
        this.renderer = game.battleField;
        this.imageLoader = game.imageCache;
        this.audio2 = game.effectHelper;
        this.collisionMap = game.mapLoader;
        this.settings = game.effectDispatcher;
        this.dataReader = game.resourceLoader;
        this.ui = game.actorBehavior;
    }

    // Ids 6 and 7 are the exit confirmation and the sound prompt / logo sequence,
    // both driven by subState.
    public void dispatchEnter(int id) {
        switch (id) {
            case 0: initScreen(); break;
            case 1: enterState(); break;
            case 2: load(); break;
            case 3: enterGame(); break;
            case 4: enterWorldMap(); break;
            case 5: resources.enter(); break;
            case 7:
                try {
                    // The logos are created once, on the first entry. A null logoMm marks that
                    // they need loading again after an exit released them.
                    if (logoMm == null) {
                        logoMm   = Image.createImage("/r/logo/mm.png");
                        logoAlioth = Image.createImage("/r/logo/alioth.png");
                        logoKt   = Image.createImage("/r/logo/kt.png");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void dispatchExit(int id) {
        switch (id) {
            case 0: destroyScreen(); break;
            case 1: exitState(); break;
            case 2: unload(); break;
            case 3: leaveGame(); break;
            case 4: exitWorldMap(); break;
            case 5: resources.exit(); break;
            case 7:
                if (logoMm != null) {
                    logoMm = null;
                    logoAlioth = null;
                    logoKt = null;
                }
                break;
        }
    }

    public boolean dispatchKeyPressed(int id, IndexHolder key) {
        switch (id) {
            case 0: return onPointerUp(key);
            case 1: return handleHelpKeys(key);
            case 2: return handleInput(key);
            case 3: return handleMainKey(key);
            case 4: return handleWorldMapKeys(key);
            case 5: return resources.handlePressed(key);
            // The exit confirmation and the sound prompt always report the key as unhandled.
            case 6: handleSoftKey(this.subState, key); return false;
            case 7: handleMenuKey(this.subState, key); return false;
        }
        return false;
    }

    public boolean dispatchKeyReleased(int id, IndexHolder key) {
        switch (id) {
            case 0: return onPointerDown(key);
            case 1: return handleIgnoredKeys(key);
            case 2: return onKeyDown(key);
            case 3: return onCancelKey(key);
            case 4: return handleExtraKey(key);
            case 5: return resources.handleReleased(key);
            case 6: clearKey(key);
            case 7: consumeKey(key); break;
        }
        return false;
    }

    public void dispatchTick(int id) {
        switch (id) {
            case 0: stopMusic(); break;
            case 1: activateCursor(); break;
            case 2: update(); break;
            case 3: updateScene(); break;
            case 4: updateState(); break;
            case 5: resources.tick(); break;
        }
    }

    public void dispatchParam(int id, int value) {
        switch (id) {
            case 0: flushGraphics(value); break;
            case 1: updateMapScene(value); break;
            case 2: paint(value); break;
            case 3: renderScene(value); break;
            case 4: paintMap(value); break;
            case 5: resources.applyParam(value); break;
            case 6: drawConfirmExit(this.subState); break;
            case 7: drawSoundPrompt(this.subState); break;
        }
    }

    /**
     * softKeyImages[1] is drawn at bottom left and softKeyImages[0] at bottom right. The text is
     * centred horizontally on the screen.
     */
    public void drawConfirmExit(int ph) {
        Graphics gg = game.offscreen;
        gg.setColor(0);
        gg.fillRect(0, 0, this.screenWidth, this.screenHeight);
        switch (ph) {
            case 0:
                gg.setColor(0xffffff);
                gg.drawString("\u786e\u8ba4\u9000\u51fa", this.screenWidth >> 1, this.screenHeight >> 1, 17);
                gg.drawImage(this.softKeyImages[1], 0, this.screenHeight, 36);
                gg.drawImage(this.softKeyImages[0], this.screenWidth, this.screenHeight, 40);
                break;
        }
    }

    /**
     * Only phase 0 reacts. One key swaps the audio slot and the other exits the game.
     */
    public void handleSoftKey(int ph, IndexHolder key) {
        switch (ph) {
            case 0:
                switch (key.index) {
                    case -7:
                        this.audio.swapSlot();
                        break;
                    case -6:
                        this.game.exitGame();
                        break;
                }
                break;
        }
    }

    public void clearKey(IndexHolder key) {
        key.index = 0;
    }

    public void drawSoundPrompt(int ph) {
        Graphics gg = game.offscreen;
        gg.setColor(0);
        gg.fillRect(0, 0, this.screenWidth, this.screenHeight);
        switch (ph) {
            case 0:
                gg.setColor(0);
                gg.fillRect(0, 0, this.screenWidth, this.screenHeight);
                gg.setColor(0xffffff);
                // The coordinates are fixed for a 240x320 screen. Anchor 17 is TOP|HCENTER, 36 is
                // BOTTOM|LEFT and 40 is BOTTOM|RIGHT.
                gg.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50", 120, 155, 17);
                gg.drawString("\u662f", 0, 320, 36);
                gg.drawString("\u5426", 240, 320, 40);
                break;
            case 1:
                // The logo sequence lasts 20 frames per logo. At frame 60 it hands back to the
                // prompt, subState 0. frameCounter is not reset here, so the sequence plays once
                // per reset of the counter.
                if (this.frameCounter < 20) {
                    gg.setColor(0xffffff);
                    gg.fillRect(0, 0, 240, 320);
                    // Anchor 3 is HCENTER|VCENTER, which centres each logo on the screen.
                    gg.drawImage(this.logoMm, 120, 160, 3);
                } else if (this.frameCounter < 40) {
                    gg.drawImage(this.logoKt, 120, 160, 3);
                } else if (this.frameCounter < 60) {
                    gg.drawImage(this.logoAlioth, 120, 160, 3);
                } else if (this.frameCounter < 80) {
                    this.subState = 0;
                }
                this.frameCounter++;
                break;
        }
    }

    /**
     * Both answers set audio slot 0 and clear the key. They differ in the music flag and in the
     * progress stage they set: 0 for one answer, 3 for the other. Any other key is consumed with
     * no effect.
     */
    public void handleMenuKey(int ph, IndexHolder key) {
        switch (ph) {
            case 0:
                switch (key.index) {
                    case -7:
                        game.cache.setSlot(0);
                        musicEnabled = false;
                        this.textRenderer.progress.stage = 0;
                        key.index = 0;
                        return;
                    case -6:
                        this.textRenderer.progress.stage = 3;
                        game.cache.setSlot(0);
                        musicEnabled = true;
                        key.index = 0;
                        return;
                    default:
                        key.index = 0;
                        return;
                }
            default:
                break;
        }
        // Reached only when ph is not 0.
        key.index = 0;
    }

    public void consumeKey(IndexHolder key) {
        key.index = 0;
    }

    public void dispatchUpdateA(int id) {
        switch (id) {
            case 0: onShow(); break;
            case 1: clearHelpState(); break;
            case 2: onShow2(); break;
            case 3: onShow4(); break;
            case 4: onShow3(); break;
            case 5: resources.show(); break;
            case 6: onPause(); break;
        }
    }

    public void dispatchUpdateB(int id) {
        switch (id) {
            case 0: onHide(); break;
            case 1: clearDialogState(); break;
            case 2: onHide2(); break;
            case 3: onHide4(); break;
            case 4: onHide3(); break;
            case 5: resources.hide(); break;
            case 6: onResume(); break;
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * The order matters. The sprites and tables load before the level and the battle start. The 16
     * flags are cleared after savedTime is taken, and the pixel buffer and pending action are
     * dropped last.
     */
    public void enterGame() {
        this.scene = this.game.getMessageDialog();
        this.scene.showDialog();
        this.scene.drawDialog();

        this.game.startTime = this.audio.getLastTime();
        this.game.frozen = false;
        this.state.stageId = 0;
        this.state.menuScroll = 0;
        this.state.cursorPos = 0;
        this.state.confirmed = false;
        this.game.pendingEncounter = false;
        this.game.phase = -1;
        int startIndex = 0;
        // The three hotmenu sprites go into slots 0 to 2. leaveGame unloads these same three.
        this.spriteRenderer.loadSprite("game_hotmenu", 0, this.resources.sprites.hotmenuA);
        this.spriteRenderer.loadSprite("game_hotmenu", 1, this.resources.sprites.hotmenuB);
        this.spriteRenderer.loadSprite("game_hotmenu", 2, this.state.heldItem);
        this.dropper.loadLevelTables();
        this.eventLog.loadRecords();
        this.actors.resetActors();
        if (this.textRenderer.options.levelId == 32 || this.textRenderer.options.levelId == 33)
            this.renderer.placeUnit(49);
        this.scene.drawDialog();

        this.playEffects();
        this.cursor2.drawBuffIcons();
        this.camera.loadLevel((short) startIndex);

        this.startNewGame();
        this.state.playTime = this.audio.getLastTime();
        // Flags 0 to 15 are reset. Stage 2 clears the same range when rewards are applied.
        for (int i = 0; i < 16; ++i) {
            this.game.keyStates[i] = false;
        }
        this.beginBattle(startIndex);
        this.pushMessage(3, this.textRenderer.options.levelId);
        this.scene.drawDialog();
        this.game.releaseMessageDialog();
        this.graphics.pixelBuffer = null;
        this.game.pixelCache = null;
    }

    /**
     * Undoes enterGame: the sprites, effects, level, units, images, menu and tables are released,
     * then the same buffer and action are cleared.
     */
    public void leaveGame() {
        this.scene = this.game.getMessageDialog();
        this.scene.showDialog();
        this.scene.drawDialog();
        this.spriteRenderer.unloadSprite(this.resources.sprites.hotmenuA);
        this.spriteRenderer.unloadSprite(this.resources.sprites.hotmenuB);
        this.spriteRenderer.unloadSprite(this.state.heldItem);
        this.stopEffects();
        this.cursor2.drawEffectIcons();
        this.camera.unloadLevel();

        this.resetHeroes();
        this.renderer.refreshAll();
        this.renderer.clearUnits();
        this.imageLoader.releaseAll();
        this.game.releaseMenu();
        this.scene.drawDialog();
        this.dropper.clearLevelTables();
        this.eventLog.clearRecords();
        this.actors.finishActors();
        this.game.releaseMessageDialog();
        this.graphics.pixelBuffer = null;
        this.game.pixelCache = null;

    }

    /**
     * Only script types 0, 28, 37, 49 and 54 cancel. The current actor gets action 9. The key is
     * never reported as handled.
     */
    public boolean onCancelKey(IndexHolder key) {
        if (this.game.commandType == 0 || this.game.commandType == 28 || this.game.commandType == 54 || this.game.commandType == 49 || this.game.commandType == 37) {
            this.actors.clearInput();
            this.audio2.resolveAction(null, this.actors.currentActor, 9, null);
        }
        return false;
    }

    public boolean handleMainKey(final IndexHolder key) {
        if (this.state.stageId == 0) {
            // A nonzero lockLevel swallows the key without clearing it.
            if (this.game.lockLevel != 0) {
                return false;
            }
            if (key.index == -7 && !this.game.locked) {
                this.audio.switchSlot(5);
            } else if (key.index == -10) {
                this.game.showGrid = !this.game.showGrid;
            } else if (this.state.finished) {
                // The first fire or 5 press finishes the typing at once. A second press, once the
                // text is fully shown, closes the dialog and restarts the round.
                if (this.state.weather >= 3 && (key.index == 53 || key.index == -5)) {
                    final String entryText = this.state.labels[this.state.timeOfDay].label;
                    if (this.state.cursor.index >= entryText.length()) {
                        this.state.finished = false;
                        this.state.weather = 0;
                        this.state.cursor.index = 0;
                        this.pendingItem.clearEntries();
                        this.game.releaseSubMenu();
                    } else {
                        this.state.cursor.index = entryText.length();
                    }
                }
            }
            else if (this.game.commandType != 0) {
                // While the slot swap is pending, script input is ignored and the key is not
                // cleared.
                if (this.audio.swapSlotFlag) {
                    return false;
                }
                switch (this.game.commandType) {
                    case 21: {
                        // Key 42 is Canvas.KEY_STAR. It runs the script until its next break.
                        if (key.index == 42) {
                            if (this.battle != null) {
                                this.battle.runUntilBreak(this.textRenderer.options.subIndex);
                            }
                            break;
                        }
                        if (key.index != -5 && key.index != 53) {
                            break;
                        }
                        if (this.battle != null) {
                            this.battle.runCommands(this.textRenderer.options.subIndex, -1, false);
                            break;
                        }
                        break;
                    }
                    case 20:
                    case 50: {
                        // inputActive comes from the last drawWrappedText call. While it is set,
                        // fire or 5 rewinds the cursor and resumes the script. Otherwise any key
                        // jumps the cursor to the end of the text.
                        if (this.game.inputActive) {
                            if (key.index == 42) {
                                if (this.battle != null) {
                                    this.battle.runUntilBreak(this.textRenderer.options.subIndex);
                                }
                                break;
                            }
                            if (key.index == -5 || key.index == 53) {
                                this.game.indexHolder.index = 0;
                                this.game.inputActive = false;
                                if (this.battle != null) {
                                    this.battle.runCommands(this.textRenderer.options
                                            .subIndex, -1, false);
                                    break;
                                }
                                break;
                            } else {
                                break;
                            }
                        } else {
                            final String text = this.game.label;
                            this.game.indexHolder.index = text.length();
                            break;
                        }
                    }
                    case 25: {
                        if (key.index == 42) {
                            if (this.battle != null) {
                                this.battle.runUntilBreak(this.textRenderer.options.subIndex);
                            }
                            break;
                        }
                        // Same as 20/50, except that only fire or 5 reacts and resuming the script
                        // also sets phase to 1.
                        if (key.index == -5 || key.index == 53) {
                            if (this.game.inputActive) {
                                this.game.indexHolder.index = 0;
                                this.game.inputActive = false;
                                this.game.phase = 1;
                                if (this.battle != null) {
                                    this.battle.runCommands(this.textRenderer.options.subIndex, -1, false);
                                    break;
                                }
                                break;
                            } else {
                                final String text = this.game.label;
                                this.game.indexHolder.index = text.length();
                                break;
                            }
                        }
                        break;
                    }
                    case 27: {
                        if (key.index == 42) {
                            if (this.battle != null) {
                                this.battle.runUntilBreak(this.textRenderer.options.subIndex);
                            }
                            break;
                        }
                        break;
                    }
                    case 28:
                    case 49:
                    case 54: {
                        this.actors.clearInput();
                        this.actors.handleKey(key);
                        break;
                    }
                }
            }
            else {
                this.actors.clearInput();
                this.actors.handleKey(key);
            }
        }
        else if (this.state.stageId == 1) {
            // Only the first entry of the level-1 menu reacts. It returns true before the key is
            // cleared at the bottom, so the key code stays set.
            if (this.state.menuRow == 0 && this.state.menuCol == 0 && this.state.menuLevel == 1 && (key.index == -5 || key.index == 53)) {
                final SaveData2 event = (SaveData2) this.actors.currentActor.target;
                event.timerC = event.originY;
                // startOffset is 80 percent of phase, with integer division. A phase of 50 gives
                // 40.
                this.actors.currentActor.startOffset = (short) (this.actors.currentActor.phase * 80 / 100);
                this.textRenderer.saveAllData();
                this.textRenderer.saveOptions();
                this.audio.setSlot(2);
                return true;
            }
        }
        else if (this.state.stageId == 2) {
            // Before the seventh step, any key adds a step and restarts the hold timer. After
            // that, only fire or 5 (Canvas.KEY_NUM5 is 53) applies the rewards, moves to stage 3
            // and clears the 16 flags.
            if (this.state.stepCount >= 7) {
                if (key.index == -5 || key.index == 53) {
                    this.applyRewards();
                    this.state.stageId = 3;
                    this.state.holdTimer = 10;
                    this.state.stepCount = 0;
                    if (!this.textRenderer.options.unlocked[this.textRenderer.options.levelId]) {
                        this.game.pendingEncounter = true;
                    }
                    for (int i = 0; i < 16; ++i) {
                        this.game.keyStates[i] = false;
                    }
                }
            }
            else {
                this.state.holdTimer = 10;
                ++this.state.stepCount;
            }
        }
        else if (this.state.stageId == 3) {
            if (key.index == -5 || key.index == 53) {
                if (this.state.menuChoice == 3) {
                    this.state.menuChoice = 0;
                    this.textRenderer.saveOptions();
                    this.textRenderer.saveAllData();
                    // In touch mode the follow-up stage is tied to level 19. Otherwise it is tied
                    // to level 37. Both paths save before branching.
                    if (GameCanvas.touchMode) {
                        if (this.textRenderer.options.levelId == 19) {
                            this.state.stageId = 4;
                            this.game.inputActive = true;
                            this.game.indexHolder.index = 0;
                            this.game.phase = 0;
                            this.loadDialogTexts();
                        } else {
                            this.scene = this.game.getMessageDialog();
                            this.scene.showDialog();
                            this.audio.setSlot(4);
                            this.game.releaseMessageDialog();
                        }
                    } else if (this.textRenderer.options.levelId == 37) {
                        this.state.stageId = 4;
                        this.game.inputActive = true;
                        this.game.indexHolder.index = 0;
                        this.game.phase = 0;
                        this.loadDialogTexts();
                    } else {
                        this.scene = this.game.getMessageDialog();
                        this.scene.showDialog();
                        this.audio.setSlot(4);
                        this.game.releaseMessageDialog();
                    }
                    return true;
                }
                // Reached for choices 0 to 2 only. Choice 3 has already returned above.
                final SaveData2 event = (SaveData2) this.actors.currentActor.target;
                final short levelExp = this.actors.getExpForLevel((short) this.state.menuChoice);
                // Each confirm press moves at most one tenth of the chosen skill's level
                // experience out of the pool, with integer division. With levelExp 250 and a pool
                // of 60, the presses move 25, 25 and then the remaining 10, and later presses do
                // nothing.
                if (event.originX > levelExp / 10) {
                    this.actors.addSkillExperience((short) (levelExp / 10), (short) this.state.menuChoice);
                    event.originX -= levelExp / 10;
                }
                else if (event.originX > 0) {
                    // The (byte) cast keeps the value unchanged because menuChoice here is only 0
                    // to 2.
                    this.actors.addSkillExperience(event.originX, (short) (byte) this.state.menuChoice);
                    event.originX = 0;
                }
            }
            else if (key.index == -1 || key.index == 50) {
                // Choices wrap over four entries, 0 to 3. Key 50 is Canvas.KEY_NUM2 and 56 is
                // KEY_NUM8.
                this.state.menuChoice = this.textRenderer.wrapIndex(this.state.menuChoice, 4, false);
            }
            else if (key.index == -2 || key.index == 56) {
                this.state.menuChoice = this.textRenderer.wrapIndex(this.state.menuChoice, 4, true);
            }
            else if (key.index == -7) {
                // This key jumps straight to choice 3, the entry that saves and leaves this stage.
                this.state.menuChoice = 3;
            }
        }
        else if (this.state.stageId == 4) {
            // Stage 4 takes keys only to leave once phase reaches 7. It always returns true and
            // leaves the key uncleared.
            if (this.game.phase == 7) {
                this.scene = this.game.getMessageDialog();
                this.scene.showDialog();
                this.clearDialogTexts();
                this.audio.setSlot(2);
                this.game.releaseMessageDialog();
            }
            return true;
        }
        else if (this.state.stageId == 5 && (key.index == 53 || key.index == -5)) {
            this.state.stageId = 0;
        }
        // Only paths that fall through to here consume the key.
        key.index = 0;
        return false;
    }

    public void updateScene() {
        if (this.state.stageId == 0) {
            if (this.state.finished) {
                this.pendingItem.handleFire();
            } else {
                this.updateMapTransition();
                if (this.game.commandType != 0 && this.textRenderer.options.levelId == 21) {
                    final Renderer g = this.graphics;
                    g.setPattern(3, 16);
                }
                // This return leaves the whole method. Outside phases 2 and -1, the streak update,
                // the event timer and the pause decision below are all skipped for this tick.
                if (this.game.phase != 2 && this.game.phase != -1) {
                    return;
                }
                // Levels 32 and 33 auto-scroll. The hero and the camera each advance 3 pixels per
                // tick. The hero's x is then clamped between column start+1 and column start+span
                // cells, and y gets only a lower bound. With tileWidth 4, gravity 16 and
                // endX 0, the lowest x allowed is 80.
                if (!this.game.locked && (this.textRenderer.options.levelId == 32 || this.textRenderer.options.levelId == 33)) {
                    this.actors.currentActor.leftChannel.x += 3;
                    this.camera.stepCamera(this.camera.layout.bgColor + 3, this.camera.layout.musicId, 16);
                    if (this.actors.currentActor.leftChannel.x < (this.camera.layout.tileWidth + 1) * this.camera.layout.gravity + this.camera.layout.endX) {
                        this.actors.currentActor.leftChannel.x = (this.camera.layout.tileWidth + 1) * this.camera.layout.gravity + this.camera.layout.endX;
                    }
                    else if (this.actors.currentActor.leftChannel.x > (this.camera.layout.tileWidth + this.camera.layout.fileOffset) * this.camera.layout.gravity + this.camera.layout.endX) {
                        this.actors.currentActor.leftChannel.x = (this.camera.layout.tileWidth + this.camera.layout.fileOffset) * this.camera.layout.gravity + this.camera.layout.endX;
                    }
                    if (this.actors.currentActor.leftChannel.y < this.camera.layout.tileHeight * this.camera.layout.friction + this.camera.layout.endY + this.camera.layout.rows) {
                        this.actors.currentActor.leftChannel.y = this.camera.layout.tileHeight * this.camera.layout.friction + this.camera.layout.endY + this.camera.layout.rows;
                    }
                    this.renderer.hideEntity(this.actors.currentActor);
                }
                // With no script loaded, the scene still updates each tick. With a script, the
                // scene updates only on ticks where tickScene returns true.
                if (this.battle == null || this.battle.tickScene()) {
                    if (this.state.followPlayer) {
                        this.setPendingFill(this.graphics.packRgb565Direct(0, 0, 0));
                        this.renderer.showEntity(this.actors.currentActor);
                        if (this.actors.currentActor.coefficientsC.tail >= 0) {
                            this.spriteRenderer.setCursorAnimation(this.renderer.units.sprites[this.actors.currentActor.frameCount], this.actors.currentActor.coefficientsC, this.actors.currentActor.coefficientsC.tail);
                            this.spriteRenderer.resetCursor(this.actors.currentActor.coefficientsC);
                        }
                    }
                    else {
                        this.renderer.updateMovement();
                        this.updateEffects();
                    }
                }
                this.updateStreak();
                this.eventLog.tickTimer();
            }
            // The game pauses when it is unlocked with no active units, or when the current level
            // is already marked unlocked. In every other case it resumes.
            if (!this.game.locked && this.renderer.countActiveUnits() == 0) {
                this.game.frozen = true;
            } else if (this.textRenderer.options.unlocked[this.textRenderer.options.levelId]) {
                this.game.frozen = true;
            } else {
                this.game.frozen = false;
            }
            if (this.game.frozen) {
                this.spriteRenderer.resetSprite(this.resources.sprites.hotmenuA, this.resources.sprites.logoBank);
            }
        }
        else if (this.state.stageId == 1) {
            this.updateIntro();
        }
        else if (this.state.stageId == 2) {
            this.tickCountdown();
        }
        else if (this.state.stageId == 4) {
            this.updatePhase();
        }
    }

    public void renderScene(final int value) {
        // Stage 6 is painted only in autoAdvance mode. None of the branches below match it.
        if (GameCanvas.autoAdvance && this.state.stageId == 6) {
            this.paintIntro();
        }
        if (this.state.stageId == 0) {
            // On a frame where flagF is set, only the pending colour is applied and the scene is
            // not drawn.
            if (this.state.flagF) {
                this.applyPendingColor();
                this.state.flagF = false;
            } else {
                this.drawFrame2();
                if (this.state.finished) {
                    this.pendingItem.paintMenu();
                } else if (this.game.phase == -1 || this.game.phase == 2) {
                    this.drawOverlay(value);
                    this.drawResults();
                    this.eventLog.drawUnlockMessage();
                    this.drawMessages();
                }
            }
        }
        else if (this.state.stageId == 1) {
            this.drawIntro();
        }
        else if (this.state.stageId == 2) {
            this.drawResultPanel();
        }
        else if (this.state.stageId == 3) {
            this.drawExpAllocation();
        }
        else if (this.state.stageId == 4) {
            this.renderPhase();
        }
        else if (this.state.stageId == 5) {
            this.drawDialogBox();
        }
    }

    public void onShow4() {
    }

    public void onHide4() {
    }

    // Draws the speaker's name, the dialog text and the bubble pointer next to the speaker.
    public void drawSpeakerDialog() {
        final String text = this.game.label;
        // Flip is true exactly when the sprite's mirrored flag equals facingRight.
        boolean flip = this.game.frameContext.facingRight
                ? this.renderer.units.sprites[this.game.frameContext.frameCount].mirrored
                : !this.renderer.units.sprites[this.game.frameContext.frameCount].mirrored;
        FrameInfo frame = this.spriteRenderer.getFrame(this.renderer.units.sprites[this.game.frameContext.frameCount], this.game.frameContext.coefficientsC.animation, 0, flip);
        // World x converts to screen x by subtracting the camera's first visible column and
        // origin, then adding the left margin.
        int screenX = this.game.frameContext.leftChannel.x - this.camera.layout.tileWidth * this.camera.layout.gravity - this.camera.layout.endX + this.camera.layout.columns;
        int bubbleY = this.game.frameContext.leftChannel.y - this.camera.layout.tileHeight * this.camera.layout.friction - this.camera.layout.endY + this.camera.layout.rows + frame.offsetY - 20;
        // The bubble sits a quarter of the frame width toward the speaker's facing side. A
        // 40-pixel frame gives ±10. The result is then clamped to 0 through screen width.
        int bubbleX = screenX + (this.game.frameContext.facingRight ? frame.width >> 2 : -(frame.width >> 2));
        if (this.game.frameContext.frameCount == 29) {
            bubbleX -= 30;
        }
        if (bubbleX < 0) {
            bubbleX = 0;
        } else if (bubbleX > this.graphics.getScreenWidth()) {
            bubbleX = this.graphics.getScreenWidth();
        }
        if (this.game.frameContext.frameCount != 32 && this.game.frameContext.frameCount != 31) {
            if (this.game.frameContext.frameCount == 29) {
                bubbleY += 40;
            }
        } else {
            bubbleY += 20;
        }
        String name;
        if (this.game.frameContext.frameCount == 0 && this.textRenderer.options.levelId == 38) {
            name = "< \u5361\u8fea >";
        } else if (this.game.frameContext.frameCount != 36 && this.game.frameContext.frameCount != 35) {
            if (this.game.commandType == 50) {
                name = "< \u65af\u4f2f\u5fb7 >";
            } else {
                name = "< " + this.renderer.unitName(this.game.frameContext) + " >";
            }
        } else {
            name = "< \u7a46\u91cc\u65af >";
        }
        this.textRenderer.drawLabel(10, this.camera.layout.rows + this.camera.layout.fileSize * this.camera.layout.friction, name, this.graphics.packRgb565Direct(255, 20, 20), 0, 0, 0, false);
        // The wrap width is (screenWidth - 20) / 10 characters. A 240-pixel screen gives 22, the
        // same width drawDialogText passes directly. inputActive is overwritten with the return
        // value on every draw.
        this.game.inputActive = this.textRenderer.drawWrappedText(text, 10, this.camera.layout.rows + this.camera.layout.fileSize * this.camera.layout.friction + 20, 18, (this.graphics.getScreenWidth() - 20) / 10, this.game.indexHolder, this.graphics.packRgb565Direct(255, 255, 255), 0, 0, 0,
                false);
        this.spriteRenderer.drawSprite(this.resources.sprites.hotmenuA, 25, 0, bubbleX, bubbleY, !this.game.frameContext.facingRight, 0, 0, 0, 0);
    }

    public void drawDialogText() {
        final int w2_half = this.graphics.getScreenWidth()  >> 1;
        final int h2_half = this.graphics.getScreenHeight() >> 1;
        final String text = this.game.label;
        // The cursor is clamped before drawing, because input handlers may have set it past the
        // current text.
        if (this.game.indexHolder.index > text.length()) {
            this.game.indexHolder.index = text.length();
        }
        this.graphics.clearToBlack();
        // Values 0 to 2 draw only a panel of growing size. The text is drawn only from value 3
        // upward.
        switch (this.state.options) {
            case 0: {
                this.graphics.drawTintedRegion(w2_half - 20, h2_half - 14, 40, 28, this.graphics.packRgb565Direct(0, 52, 113), 16, 268435472);
                break;
            }
            case 1: {
                this.graphics.drawTintedRegion(this.camera.layout.columns, h2_half - 4, this.graphics.getScreenWidth(), 8, this.graphics.packRgb565Direct(0, 52, 113), 16, 268435472);
                break;
            }
            case 2: {
                this.graphics.drawTintedRegion(this.camera.layout.columns, h2_half - 27, this.graphics.getScreenWidth(), 55, this.graphics.packRgb565Direct(0, 52, 113), 16, 268435472);
                break;
            }
            default: {
                this.graphics.drawTintedRegion(this.camera.layout.columns, h2_half - 35, this.graphics.getScreenWidth(), 80, this.graphics.packRgb565Direct(0, 52, 113), 16, 268435472);
                this.game.inputActive = this.textRenderer.drawWrappedText(text, this.camera.layout.columns + 10, h2_half - 25 - 4, 18, 22, this.game.indexHolder, this.graphics.packRgb565Direct(255, 255, 255), 0, 16, 0, false);
                break;
            }
        }
    }
}
