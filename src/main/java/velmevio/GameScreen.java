package velmevio;

/**
 * Draws and drives the map screen: the stage result panel, the experience allocation menu, enemy
 * markers and map transitions. It also sets up the hero on game start and on map entry.
 */
public class BattleScreen {
    int viewWidth = 320;
    public short turn;

    /**
     * Draws the stage result panel; what shows grows with state.stepCount, which tickCountdown
     * advances. Rows 0 to 4 appear one per round, rounds 5 and 6 add the restore amounts, round 7
     * the total.
     */
    public void drawResultPanel() {
        SaveData2 act = (SaveData2) this.actors.currentActor.data;
        Rect font = this.spriteRenderer.getFrameBounds(this.resources.art.atlas, 7, 0, 0);
        int total = 0;
        int[] values = new int[5];
        // pt is the clock difference divided by 1000 and truncated, so 65432 gives 65. values[2]
        // is 1000 - pt, so once pt passes 1000 it turns negative and lowers the total: 1200 gives
        // -200.
        int pt = (int) ((this.state.playTime - this.state.startTime) / 1000);
        values[0] = (this.game.level + 1) * 1000;
        values[1] = pt;
        values[2] = 1000 - pt;
        values[3] = this.textRenderer.options.score;
        values[4] = this.state.bonus;
        int x = this.graphics.getScreenWidth() >> 1;
        int y = this.graphics.getScreenHeight() >> 1;
        Renderer outerFrame = this.graphics;
        int outerColor = this.graphics.packRgb565Direct(89, 46, 30);
        // Three one-pixel outlines, each inset by 1, make a border 3 pixels thick.
        outerFrame.drawRectOutline(x - 80, y - 85, 160, 164, outerColor, 0, 16);
        Renderer middleFrame = this.graphics;
        int middleColor = this.graphics.packRgb565Direct(89, 46, 30);
        middleFrame.drawRectOutline(x - 79, y - 84, 158, 162, middleColor, 0, 16);
        Renderer innerFrame = this.graphics;
        int innerColor = this.graphics.packRgb565Direct(89, 46, 30);
        innerFrame.drawRectOutline(x - 78, y - 83, 156, 160, innerColor, 0, 16);
        this.graphics.fillRect(x - 77, y - 82, 155, 159, this.graphics.packRgb565Direct(203, 160, 98));
        Renderer titleFrame = this.graphics;
        int titleColor = this.graphics.packRgb565Direct(255, 216, 139);
        titleFrame.drawRectOutline(x - 24, (y - 69) - 12, 48, 16, titleColor, 0, 16);
        this.graphics.fillRect(x - 23, (y - 68) - 12, 47, 15, this.graphics.packRgb565Direct(207, 129, 90));
        Renderer listFrame = this.graphics;
        int listColor = this.graphics.packRgb565Direct(89, 46, 30);
        listFrame.drawRectOutline(x - 72, (y - 82) + 19, 144, 87, listColor, 0, 16);
        this.graphics.fillRect(x - 71, (y - 81) + 19, 143, 86, this.graphics.packRgb565Direct(176, 131, 108));
        Renderer footerFrame = this.graphics;
        int footerColor = this.graphics.packRgb565Direct(255, 216, 139);
        footerFrame.drawRectOutline(x - 72, (y + 35) - 9, 144, 32, footerColor, 0, 16);
        this.graphics.fillRect(x - 71, (y + 36) - 9, 143, 31, this.graphics.packRgb565Direct(207, 129, 90));
        // Rounds 5 and 6 show the amounts applyRewards adds back: the bonus percentage of maxHp
        // and of originY, truncated. maxHp 600 with bonus 25 gives 150.
        if (this.state.stepCount >= 5) {
            this.textRenderer.drawNumber((this.actors.currentActor.maxHp * values[4]) / 100, x + 68, y + 30, this.imageLoader.getImage(278, true), font, 0, 2);
        }
        if (this.state.stepCount >= 6) {
            this.textRenderer.drawNumber((act.originY * values[4]) / 100, x + 68, y + 46, this.imageLoader.getImage(278, true), font, 0, 2);
        }
        this.graphics.fillRect(x - 72, y + 61, 145, 14, this.graphics.packRgb565Direct(255, 216, 139));
        this.spriteRenderer.drawFrameAt(this.resources.art.atlas, 47, 0, x + 12, y - 2, false);
        for (int i2 = 0; i2 < 5; i2++) {
            this.graphics.fillRect(x + 13, ((y - 82) + 22) + (i2 * 17), 51, 14, this.graphics.packRgb565Direct(236, 171, 107));
            if (this.state.stepCount == i2 && this.state.holdTimer > 0) {
                // While a row is the current round, its value counts up by dividing by the
                // remaining timer. With 3000 it shows 300 at timer 10, 600 at 5 and 3000 at 1. The
                // holdTimer > 0 test also keeps the division away from zero, so on the tick where
                // the timer is 0 the current row draws nothing.
                this.textRenderer.drawNumber(values[i2] / this.state.holdTimer, x + 61, ((y - 82) + 24) + (i2 * 17), this.imageLoader.getImage(278, true), font, 0, 2);
            } else if (this.state.stepCount > i2) {
                this.textRenderer.drawNumber(values[i2], x + 61, ((y - 82) + 24) + (i2 * 17), this.imageLoader.getImage(278, true), font, 0, 2);
            }
            // total adds all five values on every frame regardless of round, but is drawn only
            // from round 7.
            total += values[i2];
        }
        if (this.state.stepCount >= 7) {
            this.textRenderer.drawNumber(total, x + 68, y + 63, this.imageLoader.getImage(252, true), (Rect) null, 0, 2);
        }
    }

    /**
     * Advances the result panel by one tick. After a reset to 10 a round spans 11 calls: ten down
     * to 0, then the step to -1 starts the next round. Rounds stop at 7, the last one
     * drawResultPanel reacts to, so the panel stays on the total.
     */
    public void tickCountdown() {
        if (this.state.stepCount < 7) {
            this.state.holdTimer--;
            if (this.state.holdTimer < 0) {
                this.state.holdTimer = 10;
                this.state.stepCount++;
            }
        }
    }

    public void startNewGame() {
        // Stages 32 and 33 put hero sprite 3 straight on units.slots[0] and use effect set 57 instead
        // of 1. Stage 38 uses hero sprites 4 to 6 instead of 0 to 2.
        if (this.textRenderer.options.stage != 32 && this.textRenderer.options.stage != 33) {
            if (this.textRenderer.options.stage == 38) {
                for (int i = 0; i < 3; i++) {
                    this.spriteRenderer.loadSprite("hero", i + 4, this.actors.attackEffects[i]);
                }
            } else {
                for (int i = 0; i < 3; i++) {
                    this.spriteRenderer.loadSprite("hero", i, this.actors.attackEffects[i]);
                }
            }
        } else {
            this.spriteRenderer.loadSprite("hero", 3, this.renderer.units.slots[0]);
        }
        // act is read from the actor only after saveAllData or loadAllData, so the stat overrides
        // below apply to whatever data those calls leave on it.
        this.actors.currentActor = this.renderer.spawnEntity(0, 0, 0);
        // A continued run of stage 38 saves the current data instead of loading it; every other
        // start loads saved data and clears continued.
        if (this.game.continued && this.textRenderer.options.stage == 38) {
            this.textRenderer.saveAllData();
        } else {
            this.textRenderer.loadAllData();
            this.game.continued = false;
        }
        SaveData2 act = (SaveData2) this.actors.currentActor.data;
        act.paused = false;
        if (this.textRenderer.options.stage != 32 && this.textRenderer.options.stage != 33) {
            if (this.textRenderer.options.stage == 38) {
                // Stage 38 always starts with 2000 in all four stat fields and a fixed loadout of
                // three skills per row at level 3, whatever was loaded.
                this.actors.currentActor.hp = 2000;
                this.actors.currentActor.maxHp = 2000;
                act.timerC = 2000;
                act.originY = 2000;
                act.codes[0] = 3;
                act.codes[2] = 3;
                act.codes[5] = 3;
                act.grid[0][0] = 0;
                act.grid[0][1] = 2;
                act.grid[0][2] = 5;
                act.codes[14] = 3;
                act.codes[13] = 3;
                act.codes[12] = 3;
                act.grid[1][0] = 14;
                act.grid[1][1] = 13;
                act.grid[1][2] = 12;
                act.codes[21] = 3;
                act.codes[28] = 3;
                act.codes[25] = 3;
                act.grid[2][0] = 21;
                act.grid[2][1] = 28;
                act.grid[2][2] = 25;
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        SaveData2 hero = (SaveData2) this.actors.currentActor.data;
                        // -1 marks an empty skill slot, and without this test it would be used as
                        // an index into skillEffects. Stage 38 loads the sprite at skill id + 30
                        // into the effect slot of the skill id itself.
                        if (hero.grid[i][j] >= 0) {
                            this.spriteRenderer.loadSprite("heroskill", hero.grid[i][j] + 30, this.actors.skillEffects[hero.grid[i][j]]);
                        }
                    }
                }
                act = (SaveData2) this.actors.currentActor.data;
                this.actors.applyForm((int) act.levelA);
                this.settings.applyEffects(this.actors.currentActor.spriteSet, this.actors.currentActor.soundSet, 1);
                // Only attackEffects slots 0 to 2 are loaded by this method, so levelA has to stay
                // in that range for copySprite to copy a loaded sprite.
                this.spriteRenderer.copySprite(this.actors.attackEffects[act.levelA], this.renderer.units.slots[0]);
            } else if (GameCanvas.freshStartMode && this.textRenderer.options.stage == 20 && !this.textRenderer.options.cleared[20]) {
                // Stage 20 played for the first time starts from the base hero stats
                SaveData2 starter = (SaveData2) this.actors.currentActor.data;
                this.actors.currentActor.hp = 600;
                this.actors.currentActor.maxHp = 600;
                starter.timerC = 600;
                starter.originY = 600;
                starter.originX = 10000;
                // All three counters and all 30 skill levels are cleared before the starter
                // loadout is written, so nothing from saved data carries over.
                for (int i = 0; i < 3; i++) {
                    starter.counters[i].key0 = 0;
                    starter.counters[i].key1 = 0;
                    starter.counters[i].key2 = 0;
                    starter.counters[i].key3 = 0;
                }
                for (int i = 0; i < 30; i++) {
                    starter.codes[i] = 0;
                }
                if (GameCanvas.altStart) {
                    starter.codes[0] = 3;
                    starter.codes[2] = 3;
                    starter.grid[0][0] = 0;
                    starter.grid[0][1] = 2;
                    starter.grid[0][2] = -1;
                } else {
                    starter.codes[0] = 1;
                    starter.grid[0][0] = 0;
                    starter.grid[0][1] = -1;
                    starter.grid[0][2] = -1;
                }
                starter.codes[10] = 1;
                starter.grid[1][0] = 10;
                starter.grid[1][1] = -1;
                starter.grid[1][2] = -1;
                starter.codes[20] = 1;
                starter.grid[2][0] = 20;
                starter.grid[2][1] = -1;
                starter.grid[2][2] = -1;
                for (int i = 0; i < 3; i++) {
                    this.spriteRenderer.loadSprite("hero", i, this.actors.attackEffects[i]);
                }
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        SaveData2 hero = (SaveData2) this.actors.currentActor.data;
                        if (hero.grid[i][j] >= 0) {
                            this.spriteRenderer.loadSprite("heroskill", hero.grid[i][j], this.actors.skillEffects[hero.grid[i][j]]);
                        }
                    }
                }
                this.actors.initForm(0);
                act = (SaveData2) this.actors.currentActor.data;
                this.actors.applyForm((int) act.levelA);
                this.settings.applyEffects(this.actors.currentActor.spriteSet, this.actors.currentActor.soundSet, 1);
                this.spriteRenderer.copySprite(this.actors.attackEffects[act.levelA], this.renderer.units.slots[0]);
            } else {
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        SaveData2 hero = (SaveData2) this.actors.currentActor.data;
                        if (hero.grid[i][j] >= 0) {
                            this.spriteRenderer.loadSprite("heroskill", hero.grid[i][j], this.actors.skillEffects[hero.grid[i][j]]);
                        }
                    }
                }
                act = (SaveData2) this.actors.currentActor.data;
                this.actors.applyForm((int) act.levelA);
                this.settings.applyEffects(this.actors.currentActor.spriteSet, this.actors.currentActor.soundSet, 1);
                this.spriteRenderer.copySprite(this.actors.attackEffects[act.levelA], this.renderer.units.slots[0]);
            }
        } else {
            this.settings.applyEffects(this.actors.currentActor.spriteSet, this.actors.currentActor.soundSet, 57);
        }
        // altStart applies on every stage, including 32 and 33.
        if (GameCanvas.altStart) {
            act.tags[0] = 100;
            act.tags[1] = 100;
            act.tags[2] = 100;
        }
        this.actors.loadSkillTable(this.actors.currentActor);
        act = (SaveData2) this.actors.currentActor.data;
        // carryHp is read after every branch and loadSkillTable, so it sees the final originX,
        // which is 10000 on a first stage 20 start.
        this.game.carryHp = act.originX;
        this.actors.startAttackFlash(this.actors.currentActor.kind, this.textRenderer.options.lives);
    }

    /**
     * Returns without unloading when there is no actor or no actor data, so it may run before any
     * game start. It unloads all 3 attack and all 30 skill slots, covering every slot startNewGame
     * can load; units.slots[0] is only hidden.
     */
    public void resetHeroes() {
        if (this.actors.currentActor == null) {
            return;
        }
        SaveData2 act = (SaveData2) this.actors.currentActor.data;
        if (act == null) {
            return;
        }
        this.actors.unloadSkillTable(this.actors.currentActor);
        for (int i = 0; i < 3; i++) {
            this.spriteRenderer.unloadSprite(this.actors.attackEffects[i]);
        }
        this.renderer.units.slots[0].enabled = false;
        for (int i2 = 0; i2 < 30; i2++) {
            this.spriteRenderer.unloadSprite(this.actors.skillEffects[i2]);
        }
    }

    public void beginBattle(int entryPoint) {
        this.renderer.placeUnit(70);
        this.camera.setCameraTarget(this.actors.currentActor.pos.x, this.actors.currentActor.pos.y);
        this.renderer.hasTargetInFront(this.actors.currentActor);
        setVolume(this.textRenderer.progress.width);
        this.state.lastKey = 0;
        this.state.entryPoint = (short) entryPoint;
        this.state.adVisible = false;
        this.state.pending[0] = -1;
        this.state.pending[1] = -1;
        this.state.dirty = false;
        // The battle script is created only on the first arrival at entry 0 of an uncleared stage.
        // Later entries of the same stage reuse that script, and if none was ever loaded the null
        // test below skips running it.
        if (!this.textRenderer.options.cleared[this.textRenderer.options.stage] && entryPoint == 0 && !this.game.keyStates[entryPoint]) {
            this.battle = this.game.getScriptRunner();
            this.battle.loadScript(this.textRenderer.options.stage);
        }
        // Cleared stages and already visited entries draw the map statically instead of running
        // script commands.
        if (this.textRenderer.options.cleared[this.textRenderer.options.stage] || this.game.keyStates[entryPoint]) {
            this.camera.drawStatic();
        } else if (this.battle != null) {
            this.battle.runCommands(entryPoint, -1, false);
        }
        if (this.textRenderer.options.stage == 14) {
            // On stage 14 the hero is moved to column + 1, row - 1 from where placeUnit left it.
            this.renderer.setPosition(this.actors.currentActor, this.actors.currentActor.cell.x + 1, this.actors.currentActor.cell.y - 1);
            this.actors.moveActor(this.actors.currentActor);
        }
        FlagStore counters = this.eventLog.counters;
        // Adds the time since game.startTime to the running checksum, narrowed back to int, and
        // checks achievement 39 against the accumulated value.
        counters.checksum = (int) (counters.checksum + (this.audio.getLastTime() - this.game.startTime));
        this.eventLog.checkAchievement(39, this.eventLog.counters.checksum);
    }

    public void enterMap(int entryPoint, int direction) {
        this.scene = this.game.getMessageDialog();
        this.scene.showDialog();
        this.scene.drawDialog();
        clearEffectSlots();
        resetStreak();
        this.game.phase = -1;
        this.game.visibleMarkers = false;
        this.game.phaseTimer = 0;
        // state.entryPoint still holds the entry of the map being left here, because beginBattle
        // overwrites it only further down. Moving this after beginBattle would mark the new entry
        // as visited, and beginBattle would then draw it statically and skip its script.
        this.game.keyStates[this.state.entryPoint] = true;
        this.renderer.removeOthers(this.actors.currentActor);
        this.renderer.refreshOthers(0);
        this.camera.clearCells();
        // Order matters: the old area is unloaded and images released before loadArea, and the
        // layout is computed and the trigger activated before beginBattle, which aims the camera
        // at the actor's position.
        this.collisionMap.unloadArea(this.camera.layout);
        this.imageLoader.releaseAll();
        this.collisionMap.loadArea(this.textRenderer.options.stage, entryPoint, this.camera.layout);
        this.scene.drawDialog();
        this.camera.drawItems();
        this.camera.drawCells();
        this.camera.computeLayout();
        this.camera.activateTrigger(this.actors.currentActor, direction);
        beginBattle(entryPoint);
        if (this.textRenderer.options.stage != 32 && this.textRenderer.options.stage != 33) {
            this.settings.applyEffects(this.actors.currentActor.spriteSet, this.actors.currentActor.soundSet, 1);
            this.spriteRenderer.advanceCursor(this.renderer.units.slots[this.actors.currentActor.slot], this.actors.currentActor.facing);
        } else {
            this.settings.applyEffects(this.actors.currentActor.spriteSet, this.actors.currentActor.soundSet, 57);
        }
        this.scene.drawDialog();
        this.actors.startAttackFlash(this.actors.currentActor.kind, this.textRenderer.options.lives);
        this.actors.moveActor(this.actors.currentActor);
        this.game.releaseMessageDialog();
        this.graphics.pixelBuffer = null;
        this.game.pixelCache = null;
    }

    public void applyRewards() {
        SaveData2 act = (SaveData2) this.actors.currentActor.data;
        int pt = (int) ((this.state.playTime - this.state.startTime) / 1000);
        // These five values must match the ones built in drawResultPanel, or the total stored in
        // times differs from the total the panel showed.
        int[] values = {(this.game.level + 1) * 1000, pt, 1000 - pt, this.textRenderer.options.score, this.state.bonus};
        int sum = 0;
        for (int i = 0; i < 5; i++) {
            sum += values[i];
        }
        // Heals by the bonus percentage of maxHp, then clamps. hp 550 of 600 with bonus 25 adds
        // 150 and is clamped to 600.
        this.actors.currentActor.hp += (this.actors.currentActor.maxHp * values[4]) / 100;
        if (this.actors.currentActor.hp > this.actors.currentActor.maxHp) {
            this.actors.currentActor.hp = this.actors.currentActor.maxHp;
        }
        act.timerC += (act.originY * values[4]) / 100;
        if (act.timerC > act.originY) {
            act.timerC = act.originY;
        }
        this.textRenderer.options.nodeValues[this.textRenderer.options.stage] = sum;
        // Stages 4, 17 and 27 pass the elapsed seconds to the achievement check; the others pass
        // 0.
        switch (this.textRenderer.options.stage) {
            case 3:
                this.eventLog.checkAchievement(26, 0);
                return;
            case 4:
                this.eventLog.checkAchievement(29, pt);
                this.eventLog.checkAchievement(16, 0);
                return;
            case 13:
                this.eventLog.checkAchievement(28, 0);
                this.eventLog.checkAchievement(18, 0);
                return;
            case 15:
                this.eventLog.checkAchievement(27, 0);
                return;
            case 17:
                this.eventLog.checkAchievement(30, pt);
                return;
            case 18:
                this.eventLog.checkAchievement(20, 0);
                return;
            case 25:
                this.eventLog.checkAchievement(22, 0);
                return;
            case 27:
                this.eventLog.checkAchievement(31, pt);
                return;
            case 32:
                this.eventLog.checkAchievement(45, 0);
                return;
            case 36:
                this.eventLog.checkAchievement(24, 0);
                return;
            default:
                return;
        }
    }

    /**
     * menuChoice 0 to 2 highlights one of the three counter rows, and 3 highlights the return
     * button.
     */
    public void drawExpAllocation() {
        SaveData2 act = (SaveData2) this.actors.currentActor.data;
        Rect font = this.spriteRenderer.getFrameBounds(this.resources.art.atlas, 7, 0, 0);
        int x = this.graphics.getScreenWidth() >> 1;
        int y = this.graphics.getScreenHeight() >> 1;
        this.graphics.drawRectOutline(x - 80, y - 85, 160, 179, this.graphics.packRgb565Direct(89, 46, 30), 0, 16);
        this.graphics.drawRectOutline(x - 79, y - 84, 158, 177, this.graphics.packRgb565Direct(89, 46, 30), 0, 16);
        this.graphics.drawRectOutline(x - 78, y - 83, 156, 175, this.graphics.packRgb565Direct(89, 46, 30), 0, 16);
        this.graphics.fillRect(x - 77, y - 82, 155, 174, this.graphics.packRgb565Direct(203, 160, 98));
        this.graphics.drawRectOutline(x - 24, (y - 69) - 12, 48, 16, this.graphics.packRgb565Direct(255, 216, 139), 0, 16);
        this.graphics.fillRect(x - 23, (y - 68) - 12, 47, 15, this.graphics.packRgb565Direct(207, 129, 90));
        this.graphics.drawRectOutline(x - 72, (y - 82) + 19, 144, 152, this.graphics.packRgb565Direct(89, 46, 30), 0, 16);
        this.graphics.fillRect(x - 71, (y - 81) + 19, 143, 151, this.graphics.packRgb565Direct(176, 131, 108));
        this.textRenderer.drawWrappedText("分配经验值提高武器熟练度", (x + 2) - 0, y - 60, 18, 12, (IndexHolder) null, this.graphics.packRgb565Direct(255, 255, 255), 0, 16, 1, false);
        this.graphics.fillRect((((x - 54) - 15) + 2) + 4, y - 25, 127, 13, this.graphics.packRgb565Direct(206, 212, 123));
        this.textRenderer.drawNumber(act.originX, x + 59, y - 22, this.imageLoader.getImage(278, true), font, 0, 2);
        for (int i = 0; i < 3; i++) {
            if (this.state.menuChoice == i) {
                this.graphics.drawRectOutline((x - 70) - 1, (y - 12) + (i * 27), 142, 25, this.graphics.packRgb565Direct(255, 255, 171), 0, 16);
                this.graphics.fillRect((x - 68) - 1, ((y - 12) + (i * 27)) + 2, 139, 22, this.graphics.packRgb565Direct(255, 255, 171));
                this.graphics.fillRect((x - 48) - 1, ((y - 12) + (i * 27)) + 14, 112, 8, this.graphics.packRgb565Direct(76, 26, 20));
                // Bar width is exp scaled to 112 pixels of what getExpForLevel returns; 50 of 200
                // fills 28 pixels.
                this.graphics.fillRect((x - 48) - 1, ((y - 12) + (i * 27)) + 14, (act.counters[i].key2 * 112) / this.actors.getExpForLevel((short) i), 8, this.graphics.packRgb565Direct(255, 109, 0));
            } else {
                this.graphics.drawRectOutline((x - 70) - 1, (y - 12) + (i * 27), 142, 25, this.graphics.packRgb565Direct(89, 46, 30), 0, 16);
                this.graphics.fillRect((x - 68) - 1, ((y - 12) + (i * 27)) + 2, 139, 22, this.graphics.packRgb565Direct(89, 46, 30));
                this.graphics.fillRect((x - 48) - 1, ((y - 12) + (i * 27)) + 14, 112, 8, this.graphics.packRgb565Direct(76, 26, 20));
                this.graphics.fillRect((x - 48) - 1, ((y - 12) + (i * 27)) + 14, (act.counters[i].key2 * 112) / this.actors.getExpForLevel((short) i), 8, this.graphics.packRgb565Direct(255, 255, 85));
            }
            // Levels are stored from 0 and shown from 1.
            this.textRenderer.drawNumber(act.counters[i].key1 + 1, x - 20, (y - 12) + (i * 27) + 4, this.imageLoader.getImage(278, true), font, 0, 0);
            this.textRenderer.drawNumber(act.counters[i].key2, x + 28, (y - 12) + (i * 27) + 4, this.imageLoader.getImage(278, true), font, 0, 2);
            this.textRenderer.drawNumber(this.actors.getExpForLevel((byte) i), x + 63, (y - 12) + (i * 27) + 4, this.imageLoader.getImage(278, true), font, 0, 2);
            // An 11x13 and a 13x11 rectangle overlap to form a square with cut corners.
            this.graphics.fillRect((((x - 71) + 2) + 5) - 0, (((y - 13) + (i * 27)) + 8) - 0, 11, 13, this.graphics.packRgb565Direct(206, 160, 99));
            this.graphics.fillRect((((x - 71) + 1) + 5) - 0, ((((y - 13) + (i * 27)) + 8) + 1) - 0, 13, 11, this.graphics.packRgb565Direct(206, 160, 99));
        }
        if (this.state.menuChoice != 3) {
            this.graphics.drawRectOutline((x - 70) - 1, (y + 61) + 8, 142, 21, this.graphics.packRgb565Direct(89, 46, 30), 0, 16);
            this.graphics.fillRect((x - 68) - 1, (y + 63) + 8, 139, 18, this.graphics.packRgb565Direct(89, 46, 30));
            this.textRenderer.drawAlignedText(x, (y + 65) + 6, "返回", this.graphics.packRgb565Direct(255, 255, 171), 0, 16, 1, true);
        } else {
            this.graphics.drawRectOutline((x - 70) - 1, (y + 61) + 8, 142, 21, this.graphics.packRgb565Direct(255, 255, 171), 0, 16);
            this.graphics.fillRect((x - 68) - 1, (y + 63) + 8, 139, 18, this.graphics.packRgb565Direct(255, 255, 171));
            this.textRenderer.drawAlignedText(x, (y + 65) + 6, "返回", this.graphics.packRgb565Direct(89, 46, 30), 0, 16, 1, true);
        }
        this.spriteRenderer.drawFrameAt(this.resources.art.atlas, 58, 0, x, y - 2, false);
    }

    public void drawEnemyMarkers() {
        if (this.game.hidden || !this.game.visibleMarkers) {
            return;
        }
        if (this.camera.layout.extraInfo == null) {
            return;
        }
        int count = this.camera.layout.extraInfo.count;
        for (int i = 0; i < count; i++) {
            ActorState entity = (ActorState) this.camera.layout.extraInfo.valueAt(i);
            // Tile type 10000 hides the marker; type 20000 keeps the plain cursor even for a
            // visited entry.
            if (this.collisionMap.getTileType(this.camera.layout, entity.frameIndex, entity.frameTime) != 10000) {
                int screenX = entity.frameIndex * this.camera.layout.gravity - this.camera.layout.tileWidth * this.camera.layout.gravity - this.camera.layout.endX + this.camera.layout.columns;
                // Markers sit 30 pixels above the entity's tile.
                int screenY = entity.frameTime * this.camera.layout.friction - this.camera.layout.tileHeight * this.camera.layout.friction - this.camera.layout.endY + this.camera.layout.rows - 30;
                if (this.textRenderer.options.stage != 32 && this.textRenderer.options.stage != 33) {
                    // Except on stages 32 and 33, markers are clamped to x in 0..width and y in
                    // 20..height - 60, so 20..180 on a screen 240 high.
                    screenX = Math.max(0, screenX);
                    screenX = Math.min(this.graphics.getScreenWidth(), screenX);
                    screenY = Math.max(20, screenY);
                    screenY = Math.min(this.graphics.getScreenHeight() - 60, screenY);
                }
                // The marker faces toward the screen centre
                if (screenX < this.graphics.getScreenWidth() / 2) {
                    // cursor.index is written on the shared art cursor, so it keeps the last
                    // marker's value after this method.
                    this.resources.art.cursor.index = 60;
                } else {
                    this.resources.art.cursor.index = 59;
                }
                if (this.game.keyStates[entity.hitX] && this.collisionMap.getTileType(this.camera.layout, entity.frameIndex, entity.frameTime) != 20000) {
                    this.spriteRenderer.drawFramesColored(this.resources.art.atlas, this.resources.art.cursor.index, this.resources.art.cursor.offset, screenX, screenY, false, 0, 16, 268435712);
                } else {
                    this.spriteRenderer.drawCursorFrame(this.resources.art.atlas, this.resources.art.cursor, screenX, screenY, false);
                }
            }
        }
    }

    /**
     * Phase 1 draws two black bands split at the map middle, rows + 8 * fileSize, leaving phaseStep
     * * 16 open on each side. With rows 20, fileSize 10 and step 2 the gap runs from 68 to 132.
     * Phase 2 blacks out above the map and from one row above its bottom, phase 3 exactly outside
     * it.
     */
    public void drawMapBackground() {
        if (this.game.phase == 0) {
            this.graphics.clearToBlack();
        } else if (this.game.phase == 1) {
            this.graphics.fillRect(this.camera.layout.columns, 0, this.graphics.getScreenWidth(), (this.camera.layout.rows + (((16 * this.camera.layout.fileSize) / 2) - 0)) - (this.game.phaseStep * 16), 0);
            this.graphics.fillRect(this.camera.layout.columns, (this.camera.layout.rows + (((16 * this.camera.layout.fileSize) / 2) - 0)) + (this.game.phaseStep * 16), this.graphics.getScreenWidth(), (this.graphics.getScreenHeight() - this.camera.layout.rows) + (((16 * this.camera.layout.fileSize) / 2) - 0) + (this.game.phaseStep * 16), 0);
        } else if (this.game.phase == 2) {
            this.graphics.fillRect(this.camera.layout.columns, 0, this.graphics.getScreenWidth(), this.camera.layout.rows, 0);
            this.graphics.fillRect(this.camera.layout.columns, (this.camera.layout.rows + (16 * this.camera.layout.fileSize)) - 16, this.graphics.getScreenWidth(), (this.graphics.getScreenHeight() - this.camera.layout.rows) + (16 * this.camera.layout.fileSize) + 16, 0);
        } else if (this.game.phase == 3) {
            this.graphics.fillRect(this.camera.layout.columns, 0, this.graphics.getScreenWidth(), this.camera.layout.rows, 0);
            this.graphics.fillRect(this.camera.layout.columns, this.camera.layout.rows + (16 * this.camera.layout.fileSize), this.graphics.getScreenWidth(), (this.graphics.getScreenHeight() - this.camera.layout.rows) + (16 * this.camera.layout.fileSize), 0);
        } else if (this.game.phase == 4) {
            this.graphics.clearToBlack();
        }
    }

    /**
     * Phase 0 jumps straight to 2. Phase 1 opens one step per call up to 5, then moves to 2. Phase
     * 2 and -1 are left unchanged here. Phase 3 waits for phaseTimer to drop below 0, then ends at
     * -1 and recentres the camera on the hero. Phase 4 ends at once.
     */
    public void updateMapTransition() {
        if (this.game.phase == 0) {
            this.game.phaseStep = 0;
            this.game.phase = 2;
        } else if (this.game.phase == 1) {
            this.game.phaseStep++;
            if (this.game.phaseStep > 5) {
                this.game.phaseStep = 5;
                this.game.phase = 2;
            }
        } else if (this.game.phase == 3) {
            this.game.phaseTimer--;
            if (this.game.phaseTimer < 0) {
                this.game.phaseTimer = 0;
                this.game.phase = -1;
                this.camera.setCameraTarget(this.actors.currentActor.pos.x, this.actors.currentActor.pos.y);
            }
        } else if (this.game.phase == 4) {
            this.game.phase = -1;
        }
    }
}
