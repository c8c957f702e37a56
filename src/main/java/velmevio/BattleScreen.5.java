package velmevio;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Screen object driving the intro sequence, the title menu with its confirmation box, and the
 * battle overlay messages. Per-frame work is split between update and updatePhase for state and
 * paint and renderPhase for drawing.
 */
public class BattleScreen {

    boolean initialized;

    static boolean sharedFlag = false;

    public int fadeTicks;

    public int coinCount;

    public int introTimer;

    public int animTick;

    public int delayFrames;

    public boolean flag;

    public int pageIndex;

    /**
     * Draws the current intro step from game.indexHolder.index. It needs loadDialogTexts to have run
     * first, because steps 1 to 4, 6 and 7 read dialogLines.
     */
    public void renderPhase() {
        IndexHolder tick = new IndexHolder(this.game.indexHolder.index);
        if (this.game.phase == 0) {
            this.drawFrame2();
            this.graphics.drawTintedRegion(0, 0, this.graphics.getScreenWidth(), this.graphics.getScreenHeight(),
                    this.graphics.packRgb565Direct(0, 0, 0), this.game.indexHolder.index, 48);
        } else if (this.game.phase == 1) {
            String line = this.dialogLines[0];
            this.graphics.clearToBlack();
            this.textRenderer.drawWrappedText(line, this.graphics.getScreenWidth() / 2,
                    this.graphics.getScreenHeight() / 2 - 30, 18, 22, tick,
                    this.graphics.packRgb565Direct(255, 255, 255), 0, 16, 1, false);
        } else if (this.game.phase == 2) {
            String line = this.dialogLines[1];
            this.graphics.clearToBlack();
            this.textRenderer.drawWrappedText(line, this.graphics.getScreenWidth() / 2,
                    this.graphics.getScreenHeight() / 2 - 30, 18, 22, tick,
                    this.graphics.packRgb565Direct(255, 255, 255), 0, 16, 1, false);
        } else if (this.game.phase == 3) {
            String line = this.dialogLines[2];
            this.graphics.clearToBlack();
            this.textRenderer.drawWrappedText(line, this.graphics.getScreenWidth() / 2,
                    this.graphics.getScreenHeight() / 2 - 30, 18, 22, tick,
                    this.graphics.packRgb565Direct(255, 255, 255), 0, 16, 1, false);
        } else if (this.game.phase == 4) {
            CachedFrame logo = this.imageLoader.getImage(225, true);
            String line = this.dialogLines[3];
            this.graphics.clearToBlack();
            if (this.game.inputActive) {
                this.textRenderer.drawAlignedImage(this.graphics.getScreenWidth() / 2,
                        this.graphics.getScreenHeight() / 2 - 20, logo.x, logo.y, logo, 0, 0, 0,
                        this.game.indexHolder.index, 32, 4);
                this.textRenderer.drawWrappedText(line, this.graphics.getScreenWidth() / 2,
                        this.graphics.getScreenHeight() / 2 + 60, 18, 22, (IndexHolder) null,
                        this.graphics.packRgb565Direct(255, 255, 255), 32 - this.game.indexHolder.index, 32, 1, false);
            } else {
                this.textRenderer.drawAlignedImage(this.graphics.getScreenWidth() / 2,
                        this.graphics.getScreenHeight() / 2 - 20, logo.x, logo.y, logo, 0, 0,
                        this.graphics.packRgb565Direct(0, 0, 0), this.game.indexHolder.index, 32, 4);
                this.textRenderer.drawWrappedText(line, this.graphics.getScreenWidth() / 2,
                        this.graphics.getScreenHeight() / 2 + 60, 18, 22, (IndexHolder) null,
                        this.graphics.packRgb565Direct(255, 255, 255), 32 - this.game.indexHolder.index, 32, 1, false);
            }
        } else if (this.game.phase == 5) {
            this.graphics.clearToBlack();
        } else if (this.game.phase == 6 || this.game.phase == 7) {
            CachedFrame logo = this.imageLoader.getImage(225, true);
            this.graphics.clearToBlack();
            // Text starts at the bottom edge and rises one pixel per tick. At tick 100 on a
            // 320-high screen it sits at y 220.
            this.textRenderer.drawWrappedText(this.dialogLines[4], this.graphics.getScreenWidth() / 2,
                    this.graphics.getScreenHeight() - this.game.indexHolder.index, 18, 22, (IndexHolder) null,
                    this.graphics.packRgb565Direct(255, 255, 255), 0, 16, 1, false);
            // Drawn after the text so the rising text vanishes under this black band (upper half
            // plus 10 px). The logo below is drawn last so it stays on top of the band.
            this.graphics.fillRect(0, 0, this.graphics.getScreenWidth(), this.graphics.getScreenHeight() / 2 + 10,
                    this.graphics.packRgb565Direct(0, 0, 0));
            this.textRenderer.drawAlignedImage(this.graphics.getScreenWidth() / 2,
                    this.graphics.getScreenHeight() / 2 - 50, logo.x, logo.y, logo, 0, 0,
                    this.graphics.packRgb565Direct(0, 0, 0), this.game.indexHolder.index, 0, 4);
        }

    }

    /**
     * Intro state machine. Ticks are reset to 0 on every step change except 6 to 7, so step 7
     * keeps its final tick value and the scroll position freezes there.
     */
    public void updatePhase() {
        if (this.game.phase == 0) {
            // Step 0 lasts 17 updates, with ticks running 0 to 16.
            if (this.game.indexHolder.index < 16) {
                ++this.game.indexHolder.index;
            } else {
                this.game.indexHolder.index = 0;
                ++this.game.phase;
            }
        } else {
            int textLength;
            if (this.game.phase == 1) {
                textLength = this.dialogLines[0].length();
                ++this.game.indexHolder.index;
                // Each text step holds for its length plus 20 updates, so a 10-character line
                // stays for 30 updates.
                if (this.game.indexHolder.index >= textLength + 20) {
                    this.game.indexHolder.index = 0;
                    ++this.game.phase;
                }
            } else if (this.game.phase == 2) {
                textLength = this.dialogLines[1].length();
                ++this.game.indexHolder.index;
                if (this.game.indexHolder.index >= textLength + 20) {
                    this.game.indexHolder.index = 0;
                    ++this.game.phase;
                }
            } else if (this.game.phase == 3) {
                textLength = this.dialogLines[2].length();
                ++this.game.indexHolder.index;
                if (this.game.indexHolder.index >= textLength + 20) {
                    this.game.indexHolder.index = 0;
                    ++this.game.phase;
                }
            } else if (this.game.phase == 4) {
                // The logo step counts up past 32, clamps at 32, then counts back down. It moves
                // on only once ticks drops below 0.
                if (this.game.inputActive) {
                    ++this.game.indexHolder.index;
                    if (this.game.indexHolder.index > 32) {
                        this.game.inputActive = false;
                        this.game.indexHolder.index = 32;
                    }
                } else {
                    --this.game.indexHolder.index;
                    if (this.game.indexHolder.index < 0) {
                        this.game.indexHolder.index = 0;
                        ++this.game.phase;
                    }
                }
            } else if (this.game.phase == 5) {
                ++this.game.indexHolder.index;
                if (this.game.indexHolder.index > 15) {
                    this.game.indexHolder.index = 0;
                    ++this.game.phase;
                }
            } else if (this.game.phase == 6) {
                ++this.game.indexHolder.index;
                // There is no branch for step 7, so once reached the intro stays there until
                // something outside this method changes game.phase.
                if (this.game.indexHolder.index > 620) {
                    ++this.game.phase;
                }
            }
        }

    }

    /**
     * Reads exactly five strings from entry 0. The first two bytes are skipped, and each string is
     * a 2-byte length followed by that many bytes. dialogLines must hold at least five slots.
     */
    public void loadDialogTexts() {
        byte[] data = this.dataReader.loadDatEntry(0);
        int offset = 2;

        // Each entry: a 2-byte length followed by the string bytes
        for (int lineIndex = 0; lineIndex < 5; ++lineIndex) {
            int length = ce.readUnsigned(data, offset, 2);
            offset += 2;
            this.dialogLines[lineIndex] = ce.readString(data, offset, length);
            offset += length;
        }

        byte[] released = null;
    }

    /**
     * After this, renderPhase and updatePhase fail on any text step until loadDialogTexts runs
     * again.
     */
    public void clearDialogTexts() {
        int start = 0;

        for (int lineIndex = 0; lineIndex < 5; ++lineIndex) {
            this.dialogLines[lineIndex] = null;
        }

    }

    /**
     * Slot 0 is drawn at height minus 34 and each further occupied slot 15 px higher. The row
     * moves up only for occupied slots, so a lone slot-1 message takes the bottom row.
     */
    public void drawMessages() {
        String message = "";
        int x = 4;
        int y = this.graphics.getScreenHeight() - 34;

        for (int slot = 0; slot < 2; ++slot) {
            if (this.state.equipIds[slot] > -1) {
                // An unknown kind leaves message unchanged, so it repeats the previously drawn
                // slot's text, or an empty string for the first slot.
                switch (this.state.equipLevels[slot]) {
                    case 0:
                        message = "魔法不足.";
                        break;
                    case 1:
                        message = "现在还不能使用.";
                        break;
                    case 2:
                        message = new StringBuffer("获得[")
                                .append(this.dropper.infos[this.state.equipIds[slot] - 1].name)
                                .append("]").toString();
                        break;
                    case 3:
                        message = this.camera.terrainNames[this.state.equipIds[slot]];
                }

                // The message is drawn before its timer advances. A fresh message is therefore
                // visible for 21 frames (timer 0 to 20) before the slot is emptied.
                this.textRenderer.drawAlignedText(x + 1, y + 1, message,
                        this.graphics.packRgb565Direct(255, 255, 255), 0, 16, 0, false);
                ++this.state.skillLevels[slot];
                if (this.state.skillLevels[slot] > 20) {
                    this.state.skillLevels[slot] = 0;
                    this.state.equipIds[slot] = -1;
                }

                y -= 15;
            }
        }

    }

    /**
     * Newest message goes into slot 0. The previous slot 0 moves to slot 1 and whatever was in
     * slot 1 is dropped.
     */
    public void pushMessage(int type, int buff) {
        ++this.state.turn;
        if (this.state.turn >= 2) {
            this.state.turn = 2;
        }

        byte slot = 0;

        // Shift the older message down one slot
        while (slot < 2 - 1) {
            this.state.equipIds[slot + 1] = this.state.equipIds[slot];
            this.state.equipLevels[slot + 1] = this.state.equipLevels[slot];
            this.state.skillLevels[slot + 1] = this.state.skillLevels[slot];
            ++slot;
        }

        // Stored as a byte, so buff must be 0 to 127 to show. A value of 128 becomes -128, which
        // drawMessages treats as empty.
        this.state.equipIds[0] = (byte) buff;
        this.state.equipLevels[0] = (short) type;
        this.state.skillLevels[0] = 0;
    }

    /**
     * Anchored to the top of the map layout's last row, 20 px lower on stage 25. With rows 40,
     * fileSize 5 and friction 20 the anchor is 120: the line is at 109, the black block covers 110 to 119
     * and the icon sits at 111.
     */
    public void drawCursor() {
        CachedFrame icon = this.imageLoader.getImage(297, true);

        int offset = 0;

        if (this.textRenderer.options.stage == 25) {
            offset = 20;
        }
        this.graphics.fillRect(0,
                this.camera.layout.rows + (this.camera.layout.fileSize - 1) * this.camera.layout.friction - 11 + offset, 36, 1,
                0);
        this.graphics.fillRect(0,
                this.camera.layout.rows + (this.camera.layout.fileSize - 1) * this.camera.layout.friction - 10 + offset, 37,
                10, 0);

        this.textRenderer.drawAlignedImage(1,
                this.camera.layout.rows + (this.camera.layout.fileSize - 1) * this.camera.layout.friction - 9 + offset,
                icon.x, icon.y, icon, 0, 0, 0, 0, 0, 0);
    }

    public void drawDialogBox() {
        int centerX = this.graphics.getScreenWidth() >> 1;
        int centerY = this.graphics.getScreenHeight() >> 1;

        this.graphics.drawRectOutline(centerX - 61 - 14, centerY - 63, 150, 145,
                this.graphics.packRgb565Direct(89, 46, 30), 0, 16);
        this.graphics.drawRectOutline(centerX - 60 - 14, centerY - 62, 148, 143,
                this.graphics.packRgb565Direct(255, 255, 255), 0, 16);

        this.graphics.fillRect(centerX - 59 - 14, centerY - 61, 147, 142, this.graphics.packRgb565Direct(255, 216, 139));

        this.graphics.drawRectOutline(centerX - 57 - 14, centerY - 59, 142, 118,
                this.graphics.packRgb565Direct(176, 131, 108), 0, 16);

        this.graphics.fillRect(centerX - 56 - 14, centerY - 58, 141, 117, this.graphics.packRgb565Direct(254, 249, 157));
        // Revive notice showing textRenderer.options.lives, framed by nested one-pixel
        // outlines offset 14 px left of centre.
        String message = new StringBuffer("还能复活").append(this.textRenderer.options.lives)
                .append("次。暂时变为无敌状态。").toString();
        this.textRenderer.drawWrappedText(message, centerX - 47 - 12, centerY - 50, 18, 20, (IndexHolder) null, 0, 0, 0,
                0, false);
        this.graphics.drawRectOutline(centerX - 21, centerY + 62, 42, 19, this.graphics.packRgb565Direct(176, 131, 108),
                0, 16);
        this.graphics.fillRect(centerX - 20, centerY + 63, 41, 18, this.graphics.packRgb565Direct(254, 249, 157));

        this.textRenderer.drawAlignedText(centerX, centerY + 65, this.resources.continueText,
                this.graphics.packRgb565Direct(89, 46, 30), 0, 16, 1, true);
    }

    /**
     * Sets a 240x320 logical area. selectedIndex and frame become its centre (120, 160), which
     * drawChoiceButtons uses as its origin.
     */
    public void initScreen() {
        this.textRenderer.scrollX = 240;
        this.textRenderer.scrollY = 320;
        this.textRenderer.selectedIndex = this.textRenderer.scrollX / 2;
        this.textRenderer.frame = this.textRenderer.scrollY / 2;

        this.imageLoader.clear(324);
        // This check runs before loadProgress, so it sees the stage value held before this load.
        if (this.textRenderer.progress.kind > 0) {
            this.startMusic();
        }

        // No saved progress yet: write the defaults
        if (!this.textRenderer.loadProgress()) {
            this.textRenderer.progress.enabled = true;
            this.textRenderer.progress.kind = 3;
            this.textRenderer.progress.height = 1;
            this.textRenderer.progress.width = 2;
            this.textRenderer.progress.flags = 0;

            this.textRenderer.saveProgress();
        }

        this.spriteRenderer.loadSprite("bi", 0, this.dialog);
        this.spriteRenderer.resetCursor(this.lastCombo);
        // Applied after loading so the saved volume, not the default, takes effect.
        this.setVolume(this.textRenderer.progress.width);

        this.renderer.loadUnitTable();
        this.comboTier = 3;
        this.graphics.pixelBuffer = null;
        this.game.pixelCache = null;
    }

    public void destroyScreen() {
        this.spriteRenderer.unloadSprite(this.dialog);

        this.imageLoader.releaseAll();
        this.setVolume(3);
    }

    public boolean onPointerDown(IndexHolder key) {
        return false;
    }

    /**
     * Any non-zero key is consumed by clearing its index. The method returns false either way.
     */
    public boolean onPointerUp(IndexHolder key) {
        if (key.index == 0) {
            return false;
        } else {
            if (this.comboTier == 2) {
                this.comboTier = 1;
            }

            key.index = 0;
            return false;
        }
    }

    public void stopMusic() {
        if (this.comboTier != 2) {
            this.audio.setSlot(1);
        }
    }

    public void flushGraphics(int id) {
        this.graphics.clearToWhite();
    }

    public void onShow() {
        
    }

    public void onHide() {
        
    }

    /**
     * subState -1 holds the menu in its lead-in until update moves it to 0. delayFrames 4 is the
     * resting button state, so the menu opens without the slide.
     */
    public void load() {
        this.subState = -1;
        this.choiceIndex = 0;
        this.touchState = 0;
        this.difficulty = 0;
        this.selection = 0;
        this.dialogMode = 0;
        this.imageLoader.getImage(226, false);
        this.imageLoader.getImage(227, false);
        this.overlayImage = this.imageLoader.getImage(224, true);
        if (this.textRenderer.loadOptions()) {
            this.dirty2 = true;
        } else {
            this.dirty2 = false;
        }

        // The two logo images are created once and kept until unload. If one fails to load, the
        // remaining entries stay null.
        if (this.buttonImages2 == null) {
            try {
                this.buttonImages2 = new Image[2];

                for (int index = 0; index < this.buttonImages2.length; ++index) {
                    this.buttonImages2[index] = Image
                            .createImage(new StringBuffer("/r/logo/0").append(index).append(".png").toString());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.cursor.kind = 3;
        this.cursor.offsetA = 0;
        this.delayFrames = 4;
        this.spriteRenderer.loadSprite("game_hotmenu", 0, this.resources.hotmenuSprite.id);
        this.loadItems();
        this.flag = false;

        this.enterWorldMap();

        this.setVolume(this.textRenderer.progress.width);
        this.imageLoader.getImage(290, false);
        this.graphics.pixelBuffer = null;
        this.game.pixelCache = null;
    }

    public void unload() {
        this.scene.drawDialog();
        this.imageLoader.releaseAll();

        this.spriteRenderer.unloadSprite(this.resources.hotmenuSprite.id);

        this.overlayImage = null;
        this.releaseItems();
        if (this.buttonImages2 != null) {
            this.buttonImages2 = null;
        }

    }

    public boolean onKeyDown(IndexHolder key) {
        return false;
    }

    /**
     * Key index 0 means no key. Key -10 toggles sound in every sub-state before dispatch.
     */
    public boolean handleInput(IndexHolder key) {
        if (key.index == 0) {
            return false;
        } else {
            if (key.index == -10) {
                this.game.soundOn = !this.game.soundOn;
            }

            switch (this.subState) {
                case 0:
                    return this.handleMainKeys(key);
                case 1:
                    return this.handleIntroKeys(key);
                case 2:
                    return this.handleSettingsKeys(key);
                case 3:
                    return this.handleStateKeys(key);
                case 4:
                    return this.handleExitKeys(key);
                // Also covers the lead-in state -1, so keys pressed then are swallowed.
                default:
                    key.index = 0;
                    return false;
            }
        }
    }

    public void update() {
        // Runs before any counters change this frame.
        this.onReset();
        ++this.fadeTicks;
        if (this.fadeTicks > 10) {
            this.fadeTicks = 10;
        }

        // introTimer is clamped at 7 and never reset here. The first lead-in lasts 8 updates from
        // 0, and later ones end after a single update.
        if (this.subState == -1) {
            ++this.introTimer;
            if (this.introTimer > 7) {
                this.introTimer = 7;
                this.subState = 0;
            }
        }

        ++this.animTick;

        // Counts up to the rest value 4. Values 1 to 3 drive the three-frame label slide in
        // drawChoiceButtons.
        ++this.delayFrames;

        if (this.delayFrames > 4) {
            this.delayFrames = 4;
        }

    }

    public void paint(int frameTime) {
        this.graphics.clearToBlack();

        if (this.cursor.kind == 3) {
            this.cursor.offsetA = 4;
        }

        // The overlay is drawn first so the background and menu layers paint over it.
        this.graphics.drawImageClipped(0, 0, this.overlayImage.x, this.overlayImage.y, this.overlayImage, 0, 0, 0);

        this.drawBackground();
        // Sub-state 4 has an input handler but nothing extra is drawn for it here, and neither is
        // the lead-in state -1.
        switch (this.subState) {
            case 0:
                this.drawChoiceButtons();
                break;
            case 1:
                this.drawIntro(false, true);
                break;
            case 2:
                this.drawSettings(false, true);
                break;
            case 3:
                this.showAbout();
                break;
        }

        // advanceCounter updates the count through the holder, so the value is copied back into
        // touchState afterwards.
        IndexHolder counter = new IndexHolder(this.touchState);
        boolean advanced = this.textRenderer.advanceCounter(counter, 30, frameTime);
        if (advanced) {
            // Wraps to 0 after 999999.
            this.difficulty = (this.difficulty + 1) % 1000000;
        }

        this.touchState = counter.index;

    }

    /**
     * Title menu row at height minus 50, or the confirmation box when dialogMode is 2. Labels are
     * 14-px rows in image 226.
     */
    public void drawChoiceButtons() {
        int wobble = 0;
        int baseOffset = 0;
        CachedFrame buttons = this.imageLoader.getImage(226, true);

        // Arrow distance from the label pulses over three frames
        switch (this.animTick % 3) {
            case 0:
                wobble = 12;
                break;
            case 1:
                wobble = 17;
                break;
            case 2:
                wobble = 13;
        }

        int rowOffset = 0;
        if (this.dialogMode == 1) {
            // Slide-in: the label is grey-tinted at 10 px left, then 10 px right, then centred. It
            // is drawn plain with the larger arrows once delayFrames reaches 4.
            if (this.delayFrames == 1) {
                this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex - 10, this.graphics.getScreenHeight() - 50 + rowOffset, 60, 14,
                        buttons, 0, (this.choiceIndex + 7) * 14, this.graphics.packRgb565Direct(128, 128, 128), 32, 256, 4);
                this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex - 25 - wobble,
                        this.graphics.getScreenHeight() - 50 + rowOffset, 14, 7, buttons, 16, 147, 0, 0, 0, 5);
                this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex + 25 + wobble,
                        this.graphics.getScreenHeight() - 50 + rowOffset, 14, 7, buttons, 16, 147, 0, 0, 2048, 3);
            } else if (this.delayFrames == 2) {
                this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex + 10, this.graphics.getScreenHeight() - 50 + rowOffset, 60, 14,
                        buttons, 0, (this.choiceIndex + 7) * 14, this.graphics.packRgb565Direct(128, 128, 128), 32, 256, 4);
                this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex - 25 - wobble,
                        this.graphics.getScreenHeight() - 50 + rowOffset, 14, 7, buttons, 16, 147, 0, 0, 0, 5);
                this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex + 25 + wobble,
                        this.graphics.getScreenHeight() - 50 + rowOffset, 14, 7, buttons, 16, 147, 0, 0, 2048, 3);
            } else if (this.delayFrames == 3) {
                this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex, this.graphics.getScreenHeight() - 50 + rowOffset, 60, 14, buttons,
                        0, (this.choiceIndex + 7) * 14, this.graphics.packRgb565Direct(128, 128, 128), 32, 256, 4);
                this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex - 25 - wobble,
                        this.graphics.getScreenHeight() - 50 + rowOffset, 14, 7, buttons, 16, 147, 0, 0, 0, 5);
                this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex + 25 + wobble,
                        this.graphics.getScreenHeight() - 50 + rowOffset, 14, 7, buttons, 16, 147, 0, 0, 2048, 3);
            } else {
                this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex, this.graphics.getScreenHeight() - 50 + rowOffset, 60, 14, buttons,
                        0, (this.choiceIndex + 7) * 14, 0, 0, 0, 4);
                this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex - 25 - wobble,
                        this.graphics.getScreenHeight() - 50 + rowOffset, 13, 18, buttons, 0, 141, 0, 0, 0, 5);
                this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex + 25 + wobble,
                        this.graphics.getScreenHeight() - 50 + rowOffset, 13, 18, buttons, 0, 141, 0, 0, 2048, 3);
            }
        } else if (this.dialogMode == 2) {
            this.graphics.drawRectOutline(this.textRenderer.selectedIndex - 68, this.textRenderer.frame - 73, 136, 164,
                    this.graphics.packRgb565Direct(89, 46, 30), 0, 16);
            this.graphics.drawRectOutline(this.textRenderer.selectedIndex - 67, this.textRenderer.frame - 72, 134, 162,
                    this.graphics.packRgb565Direct(89, 46, 30), 0, 16);
            this.graphics.drawRectOutline(this.textRenderer.selectedIndex - 66, this.textRenderer.frame - 71, 132, 160,
                    this.graphics.packRgb565Direct(89, 46, 30), 0, 16);

            this.graphics.fillRect(this.textRenderer.selectedIndex - 66, this.textRenderer.frame - 71, 133, 161,
                    this.graphics.packRgb565Direct(203, 160, 98));

            this.graphics.drawRectOutline(this.textRenderer.selectedIndex - 64, this.textRenderer.frame - 69, 128, 136,
                    this.graphics.packRgb565Direct(89, 46, 30), 0, 16);

            this.graphics.fillRect(this.textRenderer.selectedIndex - 63, this.textRenderer.frame - 68, 127, 135,
                    this.graphics.packRgb565Direct(255, 216, 139));

            this.textRenderer.drawAlignedText(this.textRenderer.selectedIndex, this.textRenderer.frame - 31, "游戏会被初始化",
                    this.graphics.packRgb565Direct(89, 46, 30), 0, 16, 1, false);
            this.textRenderer.drawAlignedText(this.textRenderer.selectedIndex, this.textRenderer.frame - 31 + 20, "是否进入教学关",
                    this.graphics.packRgb565Direct(89, 46, 30), 0, 16, 1, false);
            this.textRenderer.drawAlignedText(this.textRenderer.selectedIndex, this.textRenderer.frame - 31 + 40, "卡？",
                    this.graphics.packRgb565Direct(89, 46, 30), 0, 16, 1, false);
            // The highlight box sits behind the left answer when choiceIndex is 0 and behind the
            // right answer otherwise. The matching label gets the highlight flag.
            if (this.choiceIndex == 0) {
                this.graphics.drawRectOutline(this.textRenderer.selectedIndex - 55 + 7 - 7, this.textRenderer.frame + 62 + 8, 42,
                        19, this.graphics.packRgb565Direct(89, 46, 30), 0, 16);
                this.graphics.fillRect(this.textRenderer.selectedIndex - 54 + 7 - 7, this.textRenderer.frame + 63 + 8, 41, 18,
                        this.graphics.packRgb565Direct(254, 249, 157));
            } else {
                this.graphics.drawRectOutline(this.textRenderer.selectedIndex + 19 - 7, this.textRenderer.frame + 62 + 8, 42,
                        19, this.graphics.packRgb565Direct(89, 46, 30), 0, 16);
                this.graphics.fillRect(this.textRenderer.selectedIndex + 20 - 7, this.textRenderer.frame + 63 + 8, 41, 18,
                        this.graphics.packRgb565Direct(254, 249, 157));
            }

            this.textRenderer.drawAlignedText(this.textRenderer.selectedIndex - 27 - 7, this.textRenderer.frame + 65 + 8,
                    "是", this.graphics.packRgb565Direct(89, 46, 30), 0, 16, 1, this.choiceIndex == 0);

            this.textRenderer.drawAlignedText(this.textRenderer.selectedIndex + 40 - 7, this.textRenderer.frame + 65 + 8,
                    "否", this.graphics.packRgb565Direct(89, 46, 30), 0, 16, 1, this.choiceIndex != 0);

            // Fixed at (220, 300), so it only lands in the lower-right corner on the 240x320
            // layout set in initScreen.
            this.textRenderer.drawAlignedText(220, 300, "返回", this.graphics.packRgb565Direct(255, 255, 255), 0, 16, 1, false);
        } else {
            int labelIndex = this.selection;
            // Row 5 of the label strip is skipped. Selection 4 draws row 6, read from y 84.
            if (labelIndex == 4) {
                labelIndex = 6;
            }

            if (this.delayFrames == 1) {
                this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex - 10, this.graphics.getScreenHeight() - 50 + rowOffset, 60, 14,
                        buttons, 0, labelIndex * 14, this.graphics.packRgb565Direct(128, 128, 128), 32, 256, 4);
                this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex - 25 - wobble,
                        this.graphics.getScreenHeight() - 50 + rowOffset, 14, 7, buttons, 16, 147, 0, 0, 0, 5);
                this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex + 25 + wobble,
                        this.graphics.getScreenHeight() - 50 + rowOffset, 14, 7, buttons, 16, 147, 0, 0, 2048, 3);
            } else if (this.delayFrames == 2) {
                this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex + 10, this.graphics.getScreenHeight() - 50 + rowOffset, 60, 14,
                        buttons, 0, labelIndex * 14, this.graphics.packRgb565Direct(128, 128, 128), 32, 256, 4);
                this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex - 25 - wobble,
                        this.graphics.getScreenHeight() - 50 + rowOffset, 14, 7, buttons, 16, 147, 0, 0, 0, 5);
                this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex + 25 + wobble,
                        this.graphics.getScreenHeight() - 50 + rowOffset, 14, 7, buttons, 16, 147, 0, 0, 2048, 3);
            } else if (this.delayFrames == 3) {
                this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex, this.graphics.getScreenHeight() - 50 + rowOffset, 60, 14, buttons,
                        0, labelIndex * 14, this.graphics.packRgb565Direct(128, 128, 128), 32, 256, 4);
                this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex - 25 - wobble,
                        this.graphics.getScreenHeight() - 50 + rowOffset, 14, 7, buttons, 16, 147, 0, 0, 0, 5);
                this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex + 25 + wobble,
                        this.graphics.getScreenHeight() - 50 + rowOffset, 14, 7, buttons, 16, 147, 0, 0, 2048, 3);
            } else {
                this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex, this.graphics.getScreenHeight() - 50 + rowOffset, 60, 14, buttons,
                        0, labelIndex * 14, 0, 0, 0, 4);
                this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex - 25 - wobble,
                        this.graphics.getScreenHeight() - 50 + rowOffset, 13, 18, buttons, 0, 141, 0, 0, 0, 5);
                this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex + 25 + wobble,
                        this.graphics.getScreenHeight() - 50 + rowOffset, 13, 18, buttons, 0, 141, 0, 0, 2048, 3);
            }
        }

    }

}
