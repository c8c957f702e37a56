package velmevio;

import java.io.IOException;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class BattleScreen {
	
    public void drawIntro(boolean embedded, boolean showPager) {
		int xOffset = 0;
		int yOffset;
		// In the standalone view the panel, title tab and back label are drawn. Embedded, there is
		// only a smaller box, with offsets 10 and 33 applied to the text.
		if (!embedded) {
            this.drawPanel();
            yOffset = 37;
			this.graphics.drawRectOutline(this.textRenderer.selectedIndex - 36, this.textRenderer.frame - 69, 72, 19, this.graphics.packRgb565Direct(255, 216, 139), 0, 16);
			this.graphics.fillRect(this.textRenderer.selectedIndex - 35, this.textRenderer.frame - 68, 71, 18, this.graphics.packRgb565Direct(207, 129, 90));
			this.graphics.drawText(this.textRenderer.selectedIndex - 35, this.textRenderer.frame - 66, "\u6e38\u620f\u4ecb\u7ecd", this.graphics.packRgb565Direct(254, 249, 157), 0, 16);
			final TextDrawer textRenderer = this.textRenderer;
			final int packRgb565Direct = this.graphics.packRgb565Direct(255, 255, 255);
			textRenderer.drawAlignedText(220, 300, "\u8fd4\u56de", packRgb565Direct, 0, 16, 1, false);
        }
        else {
            this.graphics.drawRectOutline(this.textRenderer.selectedIndex - 57, this.textRenderer.frame - 59, 128, 127, this.graphics.packRgb565Direct(176, 131, 108), 0, 16);
			this.graphics.fillRect(this.textRenderer.selectedIndex - 56, this.textRenderer.frame - 58, 127, 126, this.graphics.packRgb565Direct(254, 249, 157));
            xOffset = 10;
            yOffset = 33;
        }
		this.game.offscreen.setColor(89, 46, 30);
		// categoryTexts and aboutTexts are indexed by page, so each needs an entry for every page
		// choiceIndex can reach.
		this.game.offscreen.drawString(this.categoryTexts[this.choiceIndex], 120, this.textRenderer.frame + yOffset - 85, 17);
        // Page 15 draws only the title, with no body text.
        if (this.choiceIndex != 15) {
            int row = 0;
            int column = 0;
            // '|' starts a new line of the intro text
            for (int i = 0; i < this.aboutTexts[this.choiceIndex].length(); ++i) {
				final char char1 = this.aboutTexts[this.choiceIndex].charAt(i);
                if (char1 == '|') {
                    ++row;
                    column = -1;
                }
                else {
					final String s = new String(new char[] { char1 });
					this.game.offscreen.drawString(s, this.textRenderer.selectedIndex + xOffset - 62 + column * 16, this.textRenderer.frame + yOffset - 65 + row * 17, 0);
                }
                ++column;
            }
        }
        if (showPager) {
			// The page count of 13 here must match the wrap limit in handleIntroKeys.
			final String s2 = "< " + (this.choiceIndex + 1) + " - " + 13 + " >";
			final TextDrawer textRenderer = this.textRenderer;
			final int selectedIndex = this.textRenderer.selectedIndex;
			final int frame = this.textRenderer.frame;
			final int packRgb565Direct = this.graphics.packRgb565Direct(89, 46, 30);
			textRenderer.drawAlignedText(selectedIndex + xOffset, frame + yOffset + 36, s2, packRgb565Direct, 0, 0, 1, true);
		}
    }
    
    public void drawBars(final int x, final int y, final int count, final boolean filled) {
        for (int i = 0; i < count; ++i) {
			// Bar i is 4 pixels further right, starts 3 pixels higher and is 3 pixels taller, so
			// every bar ends at y + 5. For i = 4 the top is y - 12 and the height 17.
			this.graphics.fillRect(x + i * 4, y - i * 3, 4, 5 + i * 3, this.graphics.packRgb565Direct(51, 51, 51));
            if (!filled) {
				this.graphics.fillRect(x + 1 + i * 4, y + 1 - i * 3, 2, 3 + i * 3, this.graphics.packRgb565Direct(153, 153, 153));
            }
            else {
				this.graphics.fillRect(x + 1 + i * 4, y + 1 - i * 3, 2, 3 + i * 3, this.graphics.packRgb565Direct(255, 255, 255));
            }
        }
    }
    
    public void drawSettings(final boolean embedded, final boolean showArrows) {
		final CachedFrame arrowImage = this.imageLoader.getImage(226, true);
		final CachedFrame labelImage = this.imageLoader.getImage(227, true);
        int xOffset = 0;
        int yOffset = 17;
        int arrowShift = 0;
        // While the notice is pending, only the notice frame is drawn, in place of the settings
        // panel.
        if (this.dirty) {
            this.drawFrame();
            return;
        }
		// animTick cycles the arrow offset through 12, 17 and 13, which makes the arrows jitter
		// sideways.
		switch (this.animTick % 3) {
            case 0: {
                arrowShift = 12;
                break;
            }
            case 1: {
                arrowShift = 17;
                break;
            }
            case 2: {
                arrowShift = 13;
                break;
            }
        }
        if (embedded) {
            xOffset = 5;
            yOffset = 8;
			this.graphics.fillRect(this.textRenderer.selectedIndex - 35 + 7, this.textRenderer.frame - 68 + 8, 71, 18, this.graphics.packRgb565Direct(207, 129, 90));
			this.graphics.drawBoldText(this.textRenderer.selectedIndex - 35 + 7, this.textRenderer.frame - 66 + 8, "\u6e38\u620f\u8bbe\u7f6e", this.graphics.packRgb565Direct(254, 249, 157), 0, 16);
        } else {
            this.drawPanel();
			this.graphics.drawRectOutline(this.textRenderer.selectedIndex - 36, this.textRenderer.frame - 69, 72, 19, this.graphics.packRgb565Direct(255, 216, 139), 0, 16);
			this.graphics.fillRect(this.textRenderer.selectedIndex - 35, this.textRenderer.frame - 68, 71, 18, this.graphics.packRgb565Direct(207, 129, 90));
			this.graphics.drawBoldText(this.textRenderer.selectedIndex - 35, this.textRenderer.frame - 66, "\u6e38\u620f\u8bbe\u7f6e", this.graphics.packRgb565Direct(254, 249, 157), 0, 16);
			final TextDrawer textRenderer = this.textRenderer;
			final int packRgb565Direct = this.graphics.packRgb565Direct(255, 255, 255);
			textRenderer.drawAlignedText(220, 300, "\u8fd4\u56de", packRgb565Direct, 0, 16, 1, false);
        }
        for (int i = 0; i < 3; ++i) {
            if (this.choiceIndex == i && i != 1) {
				this.graphics.drawImageClipped(this.textRenderer.selectedIndex + xOffset - 40, this.textRenderer.frame + yOffset - 40 + i * 18, 42, 14, labelImage, 0, i * 14, 0);
            }
            else if (i != 1) {
				this.graphics.drawImageClipped(this.textRenderer.selectedIndex + xOffset - 40, this.textRenderer.frame + yOffset - 40 + i * 18, 42, 14, labelImage, 0, i * 14, 0);
            }
        }
		// All five unfilled bars go down first, and the filled ones are then painted over them.
		// Swapping the two calls would hide the level.
		this.drawBars(this.textRenderer.selectedIndex + xOffset + 4, this.textRenderer.frame + yOffset - 30, 5, false);
		this.drawBars(this.textRenderer.selectedIndex + xOffset + 4, this.textRenderer.frame + yOffset - 30, this.textRenderer.progress.kind, true);
		this.drawBars(this.textRenderer.selectedIndex + xOffset + 4, this.textRenderer.frame + yOffset + 2 + 1, 5, false);
		// Volume bars are filled to the volume level (width) + 1, so level 0 still lights one bar. Music bars
		// above are filled to the music level (kind) itself, so music level 0 shows none.
		this.drawBars(this.textRenderer.selectedIndex + xOffset + 4, this.textRenderer.frame + yOffset + 2 + 1, this.textRenderer.progress.width + 1, true);
        if (showArrows) {
            if (this.animStep == 1) {
				this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex + xOffset - 30 - arrowShift, this.textRenderer.frame + yOffset - 30 + this.choiceIndex * 32, 14, 7, arrowImage, 16, 147, 0, 0, 0, 5);
				this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex + xOffset + 35 + arrowShift, this.textRenderer.frame + yOffset - 30 + this.choiceIndex * 32, 14, 7, arrowImage, 16, 147, 0, 0, 2048, 3);
            }
            else if (this.animStep == 2) {
				this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex + xOffset - 30 - arrowShift, this.textRenderer.frame + yOffset - 30 + this.choiceIndex * 32, 14, 7, arrowImage, 16, 147, 0, 0, 0, 5);
				this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex + xOffset + 35 + arrowShift, this.textRenderer.frame + yOffset - 30 + this.choiceIndex * 32, 14, 7, arrowImage, 16, 147, 0, 0, 2048, 3);
            }
            else if (this.animStep == 3) {
				this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex + xOffset - 30 - arrowShift, this.textRenderer.frame + yOffset - 30 + this.choiceIndex * 32, 14, 7, arrowImage, 16, 147, 0, 0, 0, 5);
				this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex + xOffset + 35 + arrowShift, this.textRenderer.frame + yOffset - 30 + this.choiceIndex * 32, 14, 7, arrowImage, 16, 147, 0, 0, 2048, 3);
            }
            else {
				this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex + xOffset - 30 - arrowShift, this.textRenderer.frame + yOffset - 30 + this.choiceIndex * 32, 13, 18, arrowImage, 0, 141, 0, 0, 0, 5);
				this.textRenderer.drawAlignedImage(this.textRenderer.selectedIndex + xOffset + 35 + arrowShift, this.textRenderer.frame + yOffset - 30 + this.choiceIndex * 32, 13, 18, arrowImage, 0, 141, 0, 0, 2048, 3);
            }
        }
    }
    
    public void showAbout() {
		final String[] lines = { "本应用", "感谢您的支持!", "中国大陆地区", "由示例公司", "中国公司", "(EXAMPLE)发行", "开发商:", "示例工作室", "客服邮箱:", "service@publisher.example", "", "", "" };
        this.drawPanel();
		this.graphics.drawRectOutline(this.textRenderer.selectedIndex - 36, this.textRenderer.frame - 69, 72, 19, this.graphics.packRgb565Direct(255, 216, 139), 0, 16);
		this.graphics.fillRect(this.textRenderer.selectedIndex - 35, this.textRenderer.frame - 68, 71, 18, this.graphics.packRgb565Direct(207, 129, 90));
		this.graphics.drawText(this.textRenderer.selectedIndex - 35, this.textRenderer.frame - 66, "\u6e38\u620f\u5173\u4e8e", this.graphics.packRgb565Direct(254, 249, 157), 0, 16);
		this.game.offscreen.setColor(89, 46, 30);
		this.game.offscreen.setClip(56, 110, 128, 136);
		// scroll the lines upward inside the clipped box, wrapping around
		for (int i = 0; i < lines.length; ++i) {
			// Each row is font height + 5 apart and wraps over the larger of all rows' height and
			// the 136-pixel clip. With height 16 and 13 rows the pitch is 21 and the period 273.
			// Java's % keeps the sign, so the remainder runs from -272 to 272, and a row is
			// visible only while it lies in [-136, 0], which puts y between 110 and 246.
			this.game.offscreen.drawString(lines[i], 120, 246 + ((this.game.offscreen.getFont().getHeight() + 5) * i - this.scrollOffset) % (((this.game.offscreen.getFont().getHeight() + 5) * lines.length >= 136) ? ((this.game.offscreen.getFont().getHeight() + 5) * lines.length) : 136), 17);
		}
		this.scrollOffset += 2;
        // Brings the counter back to 0 so it stays bounded. The rows jump at that point unless
        // 60000 is a multiple of the wrap period.
        if (this.scrollOffset > 60000) {
			this.scrollOffset = 0;
        }
		// Puts back the full 240x320 clip, because every drawing call after this one would
		// otherwise be cut to the scrolling box.
		this.game.offscreen.setClip(0, 0, 240, 320);
		final TextDrawer textRenderer = this.textRenderer;
		final int packRgb565Direct = this.graphics.packRgb565Direct(255, 255, 255);
		textRenderer.drawAlignedText(220, 300, "\u8fd4\u56de", packRgb565Direct, 0, 16, 1, false);
    }
    
    public void drawFrame() {
		this.graphics.drawRectOutline(this.textRenderer.selectedIndex - 68, this.textRenderer.frame - 73, 136, 164, this.graphics.packRgb565Direct(89, 46, 30), 0, 16);
		this.graphics.drawRectOutline(this.textRenderer.selectedIndex - 67, this.textRenderer.frame - 72, 134, 162, this.graphics.packRgb565Direct(89, 46, 30), 0, 16);
		this.graphics.drawRectOutline(this.textRenderer.selectedIndex - 66, this.textRenderer.frame - 71, 132, 160, this.graphics.packRgb565Direct(89, 46, 30), 0, 16);
		this.graphics.fillRect(this.textRenderer.selectedIndex - 66, this.textRenderer.frame - 71, 133, 161, this.graphics.packRgb565Direct(203, 160, 98));
		this.graphics.drawRectOutline(this.textRenderer.selectedIndex - 64, this.textRenderer.frame - 69, 128, 136, this.graphics.packRgb565Direct(89, 46, 30), 0, 16);
		this.graphics.fillRect(this.textRenderer.selectedIndex - 63, this.textRenderer.frame - 68, 127, 135, this.graphics.packRgb565Direct(255, 216, 139));
		final TextDrawer textRenderer = this.textRenderer;
		final int selectedIndex = this.textRenderer.selectedIndex;
		final int frame = this.textRenderer.frame;
		final String notice = this.resources.noticeText;
		final int packRgb565Direct = this.graphics.packRgb565Direct(89, 46, 30);
		// The notice text sits centred 73 pixels below frame, under the inner box.
		textRenderer.drawAlignedText(selectedIndex, frame + 73, notice, packRgb565Direct, 0, 16, 1, true);
    }

	public int rowIndex;
	public int tickCount;
    public StringPairB[] items;

	public boolean handleMainKeys(final IndexHolder keyEvent) {
        switch (keyEvent.index) {
            case -7: {
                // dialogMode never drops below 0 on back.
                if (this.dialogMode > 0) {
                    this.dialogMode--;
                }
                // Backing out to the confirm dialog puts the cursor on the default for dirty2: 0
                // when it is set, otherwise 1.
                if (this.dialogMode == 1) {
                    this.dialogMode = 1;
                    if (this.dirty2) {
                        this.choiceIndex = 0;
                        break;
                    }
                    this.choiceIndex = 1;
                    break;
                }
                this.choiceIndex = 0;
                break;
            }
            case -5:
            case 53: {
                if (this.selection == 0) {
                    if (this.dialogMode == 0) {
                        this.dialogMode = 1;
                        this.animStep = 0;
                        if (this.dirty2) {
                            this.choiceIndex = 0;
                            break;
                        }
                        this.choiceIndex = 1;
                        break;
                    }
                    if (this.dialogMode == 1) {
                        if (this.choiceIndex == 1) {
                            this.dialogMode = 2;
                        }
                        else if (this.textRenderer.options.stage == 38) {
                            this.game.newGame = true;
                            this.audio.setSlot(3);
                        }
                        else {
                            this.game.newGame = false;
                            this.audio.setSlot(4);
                        }
                        this.choiceIndex = 1;
                        break;
                    }
                    if (this.choiceIndex == 1) {
                        // The second new-game option needs GameCanvas.unlocked. If it is not set,
                        // the key only goes back to the confirm dialog.
                        if (!GameCanvas.unlocked) {
                            this.dialogMode = 1;
                            break;
                        }
                        this.game.gameStarted = true;
                        this.game.newGame = true;
                        this.textRenderer.options.reset();
                        this.textRenderer.options.stage = 20;
                        this.textRenderer.options.slot = 0;
                        this.eventLog.resetAchievements();
                        this.textRenderer.options.chapter = 1;
                        this.textRenderer.options.kills = -1;
                        // Options are saved and then loaded back before the scene is created, so
                        // the scene starts from what was just stored.
                        this.textRenderer.saveOptions();
                        this.textRenderer.loadOptions();
                        this.scene = this.game.getMessageDialog();
                        this.scene.showDialog();
                        this.audio.setSlot(3);
                        this.game.releaseMessageDialog();
                        // Only this path loads the four intro images and moves to screen 6. The
                        // other new game starts at scene 38 without them.
                        this.introImages = new CachedFrame[4];
                        this.introImages[0] = this.imageLoader.getImage(320, true);
                        this.introImages[1] = this.imageLoader.getImage(321, true);
                        this.introImages[2] = this.imageLoader.getImage(322, true);
                        this.introImages[3] = this.imageLoader.getImage(323, true);
                        this.state.stageId = 6;
                        return true;
                    }
                    this.game.gameStarted = true;
                    this.game.newGame = true;
                    this.textRenderer.options.reset();
                    this.textRenderer.options.stage = 38;
                    this.textRenderer.options.slot = 0;
                    this.eventLog.resetAchievements();
                    this.textRenderer.options.chapter = 1;
                    this.textRenderer.options.kills = -1;
                    this.textRenderer.saveOptions();
                    this.textRenderer.loadOptions();
                    this.scene = this.game.getMessageDialog();
                    this.scene.showDialog();
                    this.audio.setSlot(3);
                    this.game.releaseMessageDialog();
                    return true;
                }
                if (this.selection == 4) {
                    this.audio.switchSlot(6);
                    return true;
                }
                this.subState = this.selection;
                this.changed = true;
                // This condition holds only for subState 1 or 3. Selection 2 keeps its previous
                // choiceIndex.
                if (this.subState != 2 && (this.subState == 3 || this.subState == 2 || this.subState == 1)) {
                    this.choiceIndex = 0;
                }
                break;
            }
            case -4:
            case 54: {
                if (this.dialogMode == 0) {
                    // Left and right wrap the main selection over five entries.
                    this.selection = this.textRenderer.wrapIndex(this.selection, 5, true);
                    this.animStep = 0;
                    break;
                }
                if (this.dialogMode == 1) {
                    // With dirty2 clear, the confirm dialog cannot be toggled, and choiceIndex
                    // stays where the dialog opened it, at 1.
                    if (this.dirty2) {
                        this.choiceIndex = 1 - this.choiceIndex;
                        this.animStep = 0;
                    }
                    break;
                }
                if (this.dialogMode == 2) {
                    this.choiceIndex = 1 - this.choiceIndex;
                }
                break;
            }
            case -3:
            case 52: {
                if (this.dialogMode == 0) {
                    this.selection = this.textRenderer.wrapIndex(this.selection, 5, false);
                    this.animStep = 0;
                    break;
                }
                if (this.dialogMode == 1) {
                    if (this.dirty2) {
                        this.choiceIndex = 1 - this.choiceIndex;
                        this.animStep = 0;
                    }
                    break;
                }
                if (this.dialogMode == 2) {
                    this.choiceIndex = 1 - this.choiceIndex;
                }
                break;
            }
        }
        // The key is consumed only on the false path. Every early return true leaves the key index as it
        // was for the caller.
        keyEvent.index = 0;
        return false;
    }

    public boolean handleIntroKeys(final IndexHolder keyEvent) {
        switch (keyEvent.index) {
            case -7: {
                this.subState = 0;
                this.choiceIndex = 0;
                break;
            }
            case -4:
            case 54: {
                // Pages wrap over 0..12, matching the 13 shown in the pager.
                this.choiceIndex = this.textRenderer.wrapIndex(this.choiceIndex, 13, true);
                break;
            }
            case -3:
            case 52: {
                this.choiceIndex = this.textRenderer.wrapIndex(this.choiceIndex, 13, false);
                break;
            }
        }
        keyEvent.index = 0;
        return false;
    }

	public void startMusic() {
		try {
			// The player and its VolumeControl are created once, with an endless loop count. Later
			// calls only set the volume again and restart playback.
			if (this.player == null) {
				this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/r/sound/title_bgm.mid"), "audio/midi");
				this.player.prefetch();
				this.volumeControl = (VolumeControl)((Controllable)this.player).getControl("VolumeControl");
				this.player.setLoopCount(-1);
			}
			// Music level 1..5 maps to volume 20..100. Level 0 never gets here from the settings
			// handler, which stops the music instead.
			this.volumeControl.setLevel(this.textRenderer.progress.kind * 20);
			this.player.start();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (MediaException ex2) {
			ex2.printStackTrace();
		}
	}

	public void stopMusic2() {
		// 400 is Player.STARTED, so only a playing player is stopped, closed and dropped. A player
		// that exists but is not started stays open and gets reused.
		if (this.player != null && this.player.getState() == 400) {
			try {
				this.player.stop();
				this.player.close();
			} catch (MediaException ex) {
				ex.printStackTrace();
			}
			this.player = null;
		}
	}

    public boolean handleSettingsKeys(final IndexHolder keyEvent) {
        // While the notice is up, keys go only to handleBackKey, which clears it on -5.
        // drawSettings draws the frame for as long as the notice is up.
        if (this.dirty) {
            return this.handleBackKey(keyEvent);
        }
        switch (keyEvent.index) {
            case -7: {
                this.subState = 0;
				this.changed = false;
                break;
            }
            case -4:
            case 54: {
				this.animStep = 0;
                if (this.choiceIndex == 0) {
					final TextDrawer textRenderer = this.textRenderer;
					++textRenderer.progress.kind;
                    // Music level steps through 0..5 and wraps both ways. Reaching 0 stops
                    // playback, and any other value starts it or adjusts it.
                    if (this.textRenderer.progress.kind > 5) {
						this.textRenderer.progress.kind = 0;
                    }
                    if (this.textRenderer.progress.kind == 0) {
                        this.stopMusic2();
                    }
                    else {
                        this.startMusic();
                    }
                }
                if (this.choiceIndex == 1) {
					this.textRenderer.progress.width = this.textRenderer.wrapIndex(this.textRenderer.progress.width, 5, true);
					this.setVolume(this.textRenderer.progress.width);
                }
                else if (this.choiceIndex == 3) {
					this.textRenderer.progress.height = this.textRenderer.wrapIndex(this.textRenderer.progress.height, 3, true);
					this.setVolume(this.textRenderer.progress.width);
                }
                else if (this.choiceIndex == 4) {
                    this.coinCount += 10;
                    if (this.coinCount > 1000) {
                        this.coinCount = 10000;
                    }
                }
				// Every left or right change in this screen is written out straight away, whatever
				// row it touched.
				this.textRenderer.saveProgress();
                break;
            }
            case -3:
            case 52: {
				this.animStep = 0;
                if (this.choiceIndex == 0) {
					final TextDrawer textRenderer2 = this.textRenderer;
					--textRenderer2.progress.kind;
                    if (this.textRenderer.progress.kind < 0) {
						this.textRenderer.progress.kind = 5;
                    }
                    if (this.textRenderer.progress.kind == 0) {
                        this.stopMusic2();
                    }
                    else {
                        this.startMusic();
                    }
                }
                if (this.choiceIndex == 1) {
					this.textRenderer.progress.width = this.textRenderer.wrapIndex(this.textRenderer.progress.width, 5, false);
					this.setVolume(this.textRenderer.progress.width);
                }
                else if (this.choiceIndex == 3) {
					this.textRenderer.progress.height = this.textRenderer.wrapIndex(this.textRenderer.progress.height, 3, false);
					this.setVolume(this.textRenderer.progress.width);
                }
                else if (this.choiceIndex == 4) {
                    this.coinCount -= 10;
                    if (this.coinCount < 0) {
                        this.coinCount = 0;
                    }
                }
				this.textRenderer.saveProgress();
                break;
            }
            case -2:
            case 56: {
				// Up and down wrap choiceIndex over two rows only, 0 and 1.
				this.choiceIndex = this.textRenderer.wrapIndex(this.choiceIndex, 2, true);
				this.animStep = 0;
                break;
            }
            case -1:
            case 50: {
				this.choiceIndex = this.textRenderer.wrapIndex(this.choiceIndex, 2, false);
				this.animStep = 0;
                break;
            }
        }
        keyEvent.index = 0;
        return false;
    }

    public boolean handleStateKeys(final IndexHolder keyEvent) {
        if (keyEvent.index == 0) {
            return false;
        }
        // Mode 1 ignores every key, but the key is still consumed below.
        if (this.dialogMode == 0) {
            switch (keyEvent.index) {
                case -7: {
                    this.subState = 0;
                    break;
                }
            }
        }
        else if (this.dialogMode == 1) {}
        else if (this.dialogMode == 2) {
            switch (keyEvent.index) {
                case -7: {
                    this.dialogMode = 0;
                    this.subState = 0;
                    break;
                }
                case -1:
                case 50: {
                    // The list in mode 2 wraps over six entries, and select opens mode 5. Back or
                    // select in mode 5 returns to that list.
                    this.choiceIndex = this.textRenderer.wrapIndex(this.choiceIndex, 6, false);
                    break;
                }
                case -2:
                case 56: {
                    this.choiceIndex = this.textRenderer.wrapIndex(this.choiceIndex, 6, true);
                    break;
                }
                case -5:
                case 53: {
                    this.dialogMode = 5;
                    break;
                }
            }
        }
        else if (this.dialogMode == 3 || this.dialogMode == 4) {
            switch (keyEvent.index) {
                case -7:
                case -5:
                case 53: {
                    this.dialogMode = 0;
                    this.subState = 0;
                    break;
                }
            }
        }
        else if (this.dialogMode == 5) {
            switch (keyEvent.index) {
                case -7:
                case -5:
                case 53: {
                    this.dialogMode = 2;
                    break;
                }
            }
        }
        keyEvent.index = 0;
        return false;
    }

    
    public boolean handleBackKey(final IndexHolder keyEvent) {
        switch (keyEvent.index) {
            case -5: {
                this.dirty = false;
                break;
            }
        }
        keyEvent.index = 0;
        return false;
    }
    
    public void setAdVisible(final boolean changed) {
        this.changed = changed;
    }
    
    public void tick() {
        ++this.tickCount;
    }
    
    public void onShow2() {
    }
    
    public void onHide2() {
    }
    
    public void drawPanel() {
		this.graphics.drawRectOutline(this.textRenderer.selectedIndex - 68, this.textRenderer.frame - 73, 136, 164, this.graphics.packRgb565Direct(89, 46, 30), 0, 16);
		this.graphics.drawRectOutline(this.textRenderer.selectedIndex - 67, this.textRenderer.frame - 72, 134, 162, this.graphics.packRgb565Direct(89, 46, 30), 0, 16);
		this.graphics.drawRectOutline(this.textRenderer.selectedIndex - 66, this.textRenderer.frame - 71, 132, 160, this.graphics.packRgb565Direct(89, 46, 30), 0, 16);
		this.graphics.fillRect(this.textRenderer.selectedIndex - 66, this.textRenderer.frame - 71, 133, 161, this.graphics.packRgb565Direct(203, 160, 98));
		// The inner box here starts at frame - 50. The one in drawFrame starts at frame - 69,
		// which leaves room for the title tab above it.
		this.graphics.drawRectOutline(this.textRenderer.selectedIndex - 64, this.textRenderer.frame - 50, 128, 136, this.graphics.packRgb565Direct(89, 46, 30), 0, 16);
		this.graphics.fillRect(this.textRenderer.selectedIndex - 63, this.textRenderer.frame - 49, 127, 135, this.graphics.packRgb565Direct(255, 216, 139));
    }

    public void loadItems() {
        final byte[] loadDatEntry = this.dataReader.loadDatEntry(2);
        // Exactly 13 records are read, so the data entry must hold at least that many.
        this.items = new StringPairB[13];
        // The first two bytes of the entry are skipped. Each record is a 16-byte key, a 1-byte
        // unsigned length from 0 to 255, then that many bytes of value. A length of 5 makes the
        // record 22 bytes long.
        int offset = 2;
        // each entry: 16-byte key, 1-byte length, then the value
        for (int i = 0; i < 13; ++i) {
            (this.items[i] = new StringPairB()).key = ce.readString(loadDatEntry, offset, 16);
            offset += 16;
            final short value = (short)ce.readUnsigned(loadDatEntry, offset, 1);
            ++offset;
            this.items[i].value = ce.readString(loadDatEntry, offset, value);
            offset += value;
        }
    }
    
    /**
     * Needs a prior loadItems, because items and all 13 slots are dereferenced.
     */
    public void releaseItems() {
        for (int i = 0; i < 13; ++i) {
            this.items[i].key = null;
			this.items[i].value = null;
			this.items[i] = null;
        }
		this.items = null;
    }
    
    public void setVolume(final int level) {
        switch (level) {
            case 0: {
				this.audio.threshold = 160;
                break;
            }
            case 1: {
				this.audio.threshold = 140;
                break;
            }
            case 2: {
				this.audio.threshold = 120;
                break;
            }
            case 3: {
				this.audio.threshold = 100;
                break;
            }
            case 4: {
				this.audio.threshold = 80;
                break;
            }
            default: {
				this.audio.threshold = 80;
                break;
            }
        }
		// After this subtraction, levels 0..4 give thresholds 100, 80, 60, 40 and 20. Any other
		// level, negative included, also gives 20.
		this.audio.threshold -= 60;
    }
    
    public void onReset() {
    }
    
    public void drawBackground() {
        // The black bands at top and bottom are rowIndex * 10 high, and each is edged by two
        // 10-pixel tinted strips mirrored at the other side. With rowIndex 3 the top shows black
        // from 0 to 30, then strips at 30 and 40.
        this.graphics.fillRect(0, 0, this.graphics.getScreenWidth(), this.rowIndex * 10, 0);
		this.graphics.drawTintedRegion(0, this.rowIndex * 10, this.graphics.getScreenWidth(), 10, 0, 16, 16);
		this.graphics.drawTintedRegion(0, (this.rowIndex + 1) * 10, this.graphics.getScreenWidth(), 10, 0, 28, 16);
		this.graphics.drawTintedRegion(0, this.graphics.getScreenHeight() - this.rowIndex * 10 - 20, this.graphics.getScreenWidth(), 10, 0, 28, 16);
		this.graphics.drawTintedRegion(0, this.graphics.getScreenHeight() - this.rowIndex * 10 - 10, this.graphics.getScreenWidth(), 10, 0, 16, 16);
		this.graphics.fillRect(0, this.graphics.getScreenHeight() - this.rowIndex * 10, this.graphics.getScreenWidth(), this.rowIndex * 10, 0);
    }
    
    public boolean handleExitKeys(final IndexHolder keyEvent) {
        switch (keyEvent.index) {
            case -7: {
                this.subState = 0;
                break;
            }
            case -4:
            case 54: {
				this.choiceIndex = this.textRenderer.wrapIndex(this.choiceIndex, 2, true);
                break;
            }
            case -3:
            case 52: {
				this.choiceIndex = this.textRenderer.wrapIndex(this.choiceIndex, 2, false);
                break;
            }
            case -5:
            case 53: {
                // Choice 0 quits. Choice 1 swaps the audio slot instead. Both return true without
                // consuming the key.
                if (this.choiceIndex == 0) {
                    this.game.exitGame();
                    return true;
                }
                this.audio.swapSlot();
                return true;
            }
        }
        keyEvent.index = 0;
        return false;
    }
    
    public void enterState() {
		this.elapsed = 0;
        this.buttonImages = new CachedFrame[2];
        this.buttonImages[0] = this.imageLoader.getImage(224, true);
        this.buttonImages[1] = this.imageLoader.getImage(225, true);
		this.spriteRenderer.resetCursor(this.cursor);
		this.cursor.kind = 0;
		this.cursor.offsetA = 0;
		this.delayFrames = 0;
		this.imageLoader.getImage(290, false);
		// Drops the renderer's pixel buffer and the game's cached image on entry.
		this.graphics.pixelBuffer = null;
		this.game.pixelCache = null;
    }
    
    /**
     * Must follow enterState, since buttonImages is created there.
     */
    public void exitState() {
		this.imageLoader.releaseAll();
		this.buttonImages[0] = null;
		this.buttonImages[1] = null;
    }
    
    public boolean handleIgnoredKeys(final IndexHolder keyEvent) {
        return false;
    }
    
    public boolean handleHelpKeys(final IndexHolder keyEvent) {
        if (keyEvent.index == 0) {
            return false;
        }
        switch (keyEvent.index) {
			case -5:
                // Select works only while the cursor is in state 1. It restarts the cursor's step,
                // switches to slot 2 and returns true with the key left as it was.
                if (this.cursor.kind == 1) {
                    this.delayFrames = 0;
                    this.cursor.kind = 1;
                    this.cursor.offsetA = 0;
                    this.audio.setSlot(2);
                    return true;
                }
                break;
        }
        keyEvent.index = 0;
        return false;
    }
    
    /**
     * Only a cursor in state 0 is moved to state 1. Any other state is left alone.
     */
    public void activateCursor() {
        if (this.cursor.kind == 0) {
            this.cursor.kind = 1;
            this.cursor.offsetA = 0;
        }
    }
}
