package velmevio;

// Battle screen: pool of on-screen effects, combo and bonus counters, the encounter intro,
// item drops and the per-frame drawing of the map.
public class BattleScreen
{
    public Coefficients bgm;

    public void updateStreak()
    {
        if (state.comboActive)
        {
            // After 2000 since state.timer with no reset, the streak ends. Its points are then
            // compared with the stored best score and the best combo before being cleared.
            if (game.checkTimer(state.timer, 2000))
            {
                state.comboStep = 4;
                state.comboActive = false;

                if (state.comboPoints > textRenderer.options.bestScore)
                {
                    // A new best score restarts the record animation: comboAnim 270 with comboAge
                    // counted up from 0. It also grants a fixed bonus of 15.
                    state.comboStep = 0;
                    state.comboAge = 0;
                    state.comboAnim = 270;
                    textRenderer.options.bestScore = state.comboPoints;
                    addBonusScore(15);
                }

                if (state.comboPoints > state.bestCombo)
                {
                    state.bestCombo = state.comboPoints;
                }

                state.comboPoints = 0;
            }
            else
            {
                // comboStep rises once per call while the streak is live and is held at 3. The
                // value 4 marks a streak that has ended.
                state.comboStep++;

                if (state.comboStep > 3)
                {
                    state.comboStep = 3;
                }
            }
        }

        // comboAge only advances while comboAnim is positive, so the -1 set in resetStreak stops
        // it.
        if (state.comboAnim > 0)
        {
            state.comboAge++;
        }
    }

    public void resetStreak()
    {
        state.comboStep = 0;
        state.comboPoints = 0;
        state.comboActive = false;
        // A negative comboAnim keeps updateStreak from aging the record animation.
        state.comboAnim = -1;
    }

    public void addBonusScore(int sceneId)
    {
        SaveData2 save = (SaveData2)actors.currentActor.target;

        if (actors.isGameMode(2))
        {
            // Game mode 2 adds a percentage on top, read from bonus table 2 at the selected
            // percent index. Multiplying before dividing keeps precision: 15 at 20% gives 15 +
            // 300/100 = 18, while 15 at 5% gives 15 + 75/100 = 15.
            save.originX += sceneId + sceneId * actors.bonusTables[2].percents[textRenderer.options.bonusPercents[2]] / 100;
        }
        else
        {
            save.originX += sceneId;
        }
    }

    public void playEffects()
    {
        // Loads each of the 8 effect sprites at most once. effectReady guards against a second
        // load, and stopEffects clears it again.
        for (int i = 0; i < 8; i++)
        {
            if (!state.flags[i])
            {
                state.flags[i] = true;
                spriteRenderer.loadSprite("effect", i, state.items[i]);
            }
        }
    }

    /**
     * Takes the first of the 64 slots whose finished flag is false and sets it to true, so in this
     * class finished means the slot is in use. If all 64 are in use, nothing is spawned.
     */
    public void spawnEffect(int tickCount, int x, int y, int frame, boolean active)
    {
        // Take the first slot that is not in use
        label:
        {
            for (int i = 0; i < 64; i++)
            {
                if (state.stateList[i].finished)
                {
                    continue;
                }

                GameState2 effect = state.stateList[i];
                effect.reset();
                effect.finished = true;
                effect.tickCount = tickCount;
                effect.frame = frame;
                effect.timer.first = x;
                effect.timer.second = y;
                effect.active = active;
                spriteRenderer.clearMarker(effect.inventory);
                // Queues frame position 0. The first updateEffectFade call moves it into
                // inventory.x and then sets nextX back to -1.
                effect.inventory.nextX = 0;
                break label;
            }
        }
    }

    public void updateEffects()
    {
        for (int i = 0; i < 64; i++)
        {
            if (state.stateList[i].finished)
            {
                GameState2 effect = state.stateList[i];

                // tickCount picks the effect kind. Kinds 0 and 1 are number popups that only step
                // a phase counter. Other kinds index state.items and end when that sprite's
                // animation finishes.
                switch (effect.tickCount)
                {
                    case 0:
                    case 1:

                        advanceEffectFrame(effect);
                        break;

                    default:

                        updateEffectFade(effect);
                        break;
                }
            }
        }
    }

    public void stopEffects()
    {
        // Clears the in-use flag of slots 0-7 and unloads any effect sprite that playEffects
        // loaded.
        for (int i = 0; i < 8; i++)
        {
            state.stateList[i].finished = false;

            if (state.flags[i])
            {
                state.flags[i] = false;
                spriteRenderer.unloadSprite(state.items[i]);
            }
        }
    }

    public void clearEffectSlots()
    {
        for (int i = 0; i < 8; i++)
        {
            state.stateList[i].finished = false;
        }
    }

    public void drawEffects()
    {
        for (int i = 0; i < 64; i++)
        {
            if (state.stateList[i].finished)
            {
                GameState2 effect = state.stateList[i];

                // The dispatch here must match updateEffects: kinds 0 and 1 are popups, and 2 and
                // above draw from state.items[tickCount].
                switch (effect.tickCount)
                {
                    case 0:
                    case 1:

                        drawEffectSprite(effect);
                        break;

                    case 2:

                        drawEffectOverlay(effect);
                        break;

                    default:

                        drawEffectOverlayAlt(effect);
                        break;
                }
            }
        }
    }

    public void setPendingColor(int color)
    {
        state.colorPending = true;
        state.pendingColor = color;
    }

    public void setPendingFill(int color)
    {
        state.fillPending = true;
        // Shares pendingColor with setPendingColor, so whichever call comes last sets the colour.
        state.pendingColor = color;
    }

    public void applyPendingColor()
    {
        // Black and white use dedicated clears. White is matched by comparing against the packed
        // RGB565 value of 255,255,255.
        if (state.pendingColor == 0)
        {
            graphics.clearToBlack();
        }
        else if (state.pendingColor == graphics.packRgb565Direct(255, 255, 255))
        {
            graphics.clearToWhite();
        }
        else
        {
            graphics.clearScreen(state.pendingColor);
        }
    }

    public void drawEffectSprite(GameState2 effect)
    {
        // World position to screen position
        int x = effect.timer.first - camera.layout.tileWidth * camera.layout.gravity - camera.layout.endX + camera.layout.columns;
        int y = effect.timer.second - camera.layout.tileHeight * camera.layout.friction - camera.layout.endY + camera.layout.rows;
        CachedFrame image;

        // Kind 1 uses image 233 and kind 0 uses image 234.
        if (effect.tickCount == 1)
        {
            image = imageLoader.getImage(233, true);
        }
        else
        {
            image = imageLoader.getImage(234, true);
        }

        // A phase past the last listed case frees the slot. Active popups show for phases 0-8 and
        // inactive ones for 0-7. The phase goes up by one on each updateEffects call.
        if (!GameCanvas.highRes)
        {
            if (effect.active)
            {
                switch (effect.phase)
                {
                    case 0:
                    case 1:
                        textRenderer.drawNumberRow(effect.frame, x, y, 1, image, null, 0, 7, graphics.packRgb565Direct(255, 255, 255), 32, 16);
                        break;

                    case 2:
                        textRenderer.drawNumberRow(effect.frame, x, y, 1, image, null, 0, 7, 0, 0, 0);
                        break;

                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        textRenderer.drawNumberRow(effect.frame, x, y, 1, image, null, 0, 7, 0, 0, 0);
                        break;

                    case 8:
                        // The last phase draws the number 2 pixels higher.
                        textRenderer.drawNumberRow(effect.frame, x, y - 2, 1, image, null, 0, 7, 0, 0, 0);
                        break;

                    default:
                        effect.finished = false;
                        break;
                }
            }
            else
            {
                switch (effect.phase)
                {
                    case 0:
                    case 1:
                        textRenderer.drawNumberRow(effect.frame, x, y, 1, image, null, 0, 7, 0, 16, 268435488);
                        break;

                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        textRenderer.drawNumberRow(effect.frame, x, y, 1, image, null, 0, 7, 0, 16, 268435488);
                        break;

                    case 7:
                        textRenderer.drawNumberRow(effect.frame, x, y, 1, image, null, 0, 7, 0, 16, 268435488);
                        break;

                    default:
                        effect.finished = false;
                        break;
                }
            }
        }
        else if (effect.active)
        {
            switch (effect.phase)
            {
                case 0:
                case 1:
                    textRenderer.drawNumberRow(effect.frame, x, y, 3, image, null, 0, 7, graphics.packRgb565Direct(255, 255, 255), 32, 16);
                    break;

                case 2:
                    textRenderer.drawNumberRow(effect.frame, x, y, 3, image, null, 0, 7, 0, 0, 0);
                    break;

                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    textRenderer.drawNumberRow(effect.frame, x, y, 3, image, null, 0, 7, 0, 0, 0);
                    break;

                case 8:
                    textRenderer.drawNumberRow(effect.frame, x, y - 2, 1, image, null, 0, 7, 0, 0, 0);
                    break;

                default:
                    effect.finished = false;
                    break;
            }
        }
        else
        {
            switch (effect.phase)
            {
                case 0:
                case 1:
                    textRenderer.drawNumberRow(effect.frame, x, y, 1, image, null, 0, 7, 0, 16, 268435488);
                    break;

                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    textRenderer.drawNumberRow(effect.frame, x, y, 2, image, null, 0, 7, 0, 0, 0);
                    break;

                case 7:
                    textRenderer.drawNumberRow(effect.frame, x, y, 2, image, null, 0, 7, 0, 16, 268435488);
                    break;

                default:
                    effect.finished = false;
                    break;
            }
        }
    }

    public void advanceEffectFrame(GameState2 effect)
    {
        effect.phase++;
    }

    public void drawEffectOverlay(GameState2 effect)
    {
        int x = effect.timer.first - camera.layout.tileWidth * camera.layout.gravity - camera.layout.endX + camera.layout.columns;
        int y = effect.timer.second - camera.layout.tileHeight * camera.layout.friction - camera.layout.endY + camera.layout.rows;

        if (effect.active)
        {
            // inventory.x and inventory.y are cast to int here, while drawFramesStatic takes them
            // as they are.
            spriteRenderer.drawFramesVariant(state.items[effect.tickCount], (int)effect.inventory.x, (int)effect.inventory.y, x, y, 2, false, 0, 32, 64);
        }
        else
        {
            spriteRenderer.drawFramesStatic(state.items[effect.tickCount], effect.inventory.x, effect.inventory.y, x, y, false, 0, 32, 64);
        }
    }

    public void drawEffectOverlayAlt(GameState2 effect)
    {
        int x = effect.timer.first - camera.layout.tileWidth * camera.layout.gravity - camera.layout.endX + camera.layout.columns;
        int y = effect.timer.second - camera.layout.tileHeight * camera.layout.friction - camera.layout.endY + camera.layout.rows;

        if (effect.active)
        {
            spriteRenderer.drawFramesShort(state.items[effect.tickCount], effect.inventory.x, effect.inventory.y, x, y, 1, false, 0, 32, 64);
        }
        else
        {
            spriteRenderer.drawFramesStatic(state.items[effect.tickCount], effect.inventory.x, effect.inventory.y, x, y, false, 0, 32, 64);
        }
    }

    public void updateEffectFade(GameState2 effect)
    {
        if (spriteRenderer.isAnimationDone(state.items[effect.tickCount], effect.inventory))
        {
            // Frees the slot for spawnEffect once the sprite animation has run out.
            effect.finished = false;
        }

        // nextX is a pending value, and -1 means there is none. It is applied once, on the next
        // update.
        if (effect.inventory.nextX >= 0)
        {
            effect.inventory.x = effect.inventory.nextX;
            effect.inventory.nextX = -1;
        }
    }

    public void drawLives()
    {
        SaveData2 save = (SaveData2)actors.currentActor.target;
        // Icons are laid out right to left from 11 pixels inside the right edge, 17 pixels apart.
        // Only entries marked shown take a place, so hidden ones leave no gap.
        int x = camera.layout.columns + graphics.getScreenWidth() - 11;
        int y = graphics.getScreenHeight() - 50;

        for (int row = 0; row < 11; row++)
        {
            if (save.entries[row].shown)
            {
                // Entry row uses frame 26+row, so the 11 entries use frames 26 to 36.
                spriteRenderer.drawFrameAt(resources.soundTable.sprites, (short)(26 + row), 0, x, y, false);
                x -= 17;
            }
        }
    }

    public void beginEncounter(FrameContext encounter)
    {
        eventLog.checkAchievement(48, 0);
        textRenderer.options.cursor = 0;
        game.locked = false;
        textRenderer.options.pendingAction = -1;
        state.stepTicks = 4;
        state.transitionFrames = 4;
        state.frame = encounter;
        textRenderer.options.cursor = 0;
        // The starting point is the encounter's screen position, converted the same way as
        // effects, with the encounter depth added to y.
        state.fromX = (short)(encounter.leftChannel.x - camera.layout.tileWidth * camera.layout.gravity - camera.layout.endX + camera.layout.columns);
        state.fromY = (short)(encounter.leftChannel.y - camera.layout.tileHeight * camera.layout.friction - camera.layout.endY + camera.layout.rows + encounter.depth);
        state.posX = state.fromX;
        state.posY = state.fromY;
        // camX starts at the right edge of the screen.
        state.camX = (short)(camera.layout.columns + graphics.getScreenWidth());
        state.camY = state.fromY;
        state.phase = 1;
        // Stage 0 starts from 32. updateIntro takes 3 off per call, so the value goes below 0
        // after 11 calls and the intro moves to stage 1.
        state.transitionFrames = 32;
        state.introStage = 0;

        for (int i = 0; i < 3; i++)
        {
            spriteRenderer.clearMarker(state.coefficients[i]);
            // Each marker records its own index in valueA.
            state.coefficients[i].valueA = (byte)i;
        }

        setVolume(textRenderer.progress.volume);
    }

    public void drawIntro()
    {
        if (state.introStage == 0)
        {
            drawFrame2();
            graphics.drawTintedRegion(0, 0, graphics.getScreenWidth(), graphics.getScreenHeight(), 0, state.transitionFrames, 16);
        }
        else
        {
            graphics.fillRect(0, 0, graphics.getScreenWidth(), graphics.getScreenHeight(), graphics.packRgb565Direct(0, 0, 0));

            // Stage 1 shows only a black screen and the unit until both counters reach 0. The
            // frame sprites are drawn from then on.
            if (state.stepTicks == 0 && state.transitionFrames == 0)
            {
                if (state.variant == 0)
                {
                    spriteRenderer.drawFrames(state.heldItem, 0, state.coefficients[0].valueB, state.posX, state.posY + 15, false);
                }
                else
                {
                    spriteRenderer.drawFrames(state.heldItem, 1, state.coefficients[0].valueB, state.posX, state.posY + 15, false);
                }

                spriteRenderer.drawFrames(state.heldItem, 2, state.coefficients[2].valueB, state.posX, state.posY - 20, false);
            }

            // Screens 32 and 33 skip the unit sprite. It is drawn mirrored when the target is not
            // stereo.
            if (textRenderer.options.screenId != 32 && textRenderer.options.screenId != 33)
            {
                spriteRenderer.drawFrames(renderer.units.sprites[state.frame.frameCount], state.frame.coefficientsC.kind, state.frame.coefficientsC.offsetA, state.posX, state.posY + 40, !state.frame.isStereo);
            }
        }
    }

    public void updateIntro()
    {
        if (state.introStage == 0)
        {
            state.transitionFrames -= 3;

            if (state.transitionFrames < 0)
            {
                // Stage 1 starts with a delay of 4 calls, then moves in 4 steps.
                state.stepTicks = 4;
                state.transitionFrames = 4;
                state.introStage++;
            }
        }
        else
        {
            int centerX = camera.layout.columns + (graphics.getScreenWidth() >> 1);
            int centerY = camera.layout.rows + (graphics.getScreenHeight() >> 1);
            // Once stepTicks has dropped below 0 it is held at 0, so from then on transitionFrames
            // falls by one per call.
            state.stepTicks--;

            if (state.stepTicks < 0)
            {
                state.stepTicks = 0;
                state.transitionFrames--;

                if (state.transitionFrames < 0)
                {
                    state.transitionFrames = 0;

                    // Once marker 0's animation is done, variant moves from 0 to 1 and then stays
                    // there. Marker 2's sprite is restarted on every call after the move.
                    if (spriteRenderer.isAnimationDone(state.heldItem, state.coefficients[0]))
                    {
                        if (state.variant == 0)
                        {
                            state.variant++;
                        }
                    }

                    spriteRenderer.restartSprite(state.heldItem, state.coefficients[2]);
                }
                else
                {
                    // Move from the encounter position towards the screen centre
                    state.posX = (short)(centerX + (state.fromX - centerX) * state.transitionFrames / 4);
                    state.posY = (short)(centerY + (state.fromY - centerY) * state.transitionFrames / 4);
                    state.camX = state.posX;
                    state.camY = state.posY;
                }
            }
            else
            {
                // During the delay the camera x is offset from posX by a share of the distance to
                // the centre that shrinks as stepTicks falls.
                state.camX = (short)(state.posX + (centerX - state.fromX) * state.stepTicks / 4);
            }
        }
    }

    public void dropEncounterItem(FrameContext encounter)
    {
        // A single roll is shared by every branch of the table below. Within a case the branches
        // are tested in order, and the first threshold the roll is below decides the drop.
        int roll = game.nextRandomBelow(99);

        // Rare drop with 10 chances in 100000. It is never given on screen 38, and when it hits,
        // the return skips the regular table.
        if (game.nextRandomBelow(100000) < 10 && textRenderer.options.screenId != 38)
        {
            dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 57);
            return;
        }

label0:
        {
            // frameCount selects the encounter's drop table, and values with no case drop nothing.
            // Drops appear at the encounter's rightChannel position.
            switch (encounter.frameCount)
            {
                case 25:
                    if (roll < 7)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 50);
                    }

                    break;

                case 1:
                    if (roll < 30)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 18);
                    }
                    else if (roll < 15)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 38);
                    }
                    else if (roll < 7)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 50);
                    }

                    break;

                case 2:
                    if (roll < 30)
                    {
                        // One of items 13, 29 and 30, picked by a second random draw.
                        int choice = game.nextRandomInRange(0, 2);

                        if (choice == 0)
                        {
                            dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 13);
                        }
                        else if (choice == 1)
                        {
                            dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 29);
                        }
                        else
                        {
                            dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 30);
                        }
                    }
                    else if (roll < 15)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 38);
                    }
                    else if (roll < 7)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 50);
                    }

                    break;

                case 3:
                    if (roll < 3)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 40);
                    }
                    else if (roll < 15)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 38);
                    }
                    else if (roll < 7)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 50);
                    }

                    break;

                case 4:
                    if (roll < 20)
                    {
                        int choice = game.nextRandomInRange(0, 2);

                        if (choice == 0)
                        {
                            dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 13);
                        }
                        else if (choice == 1)
                        {
                            dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 29);
                        }
                        else
                        {
                            dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 30);
                        }
                    }
                    else if (roll < 7)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 50);
                    }

                    break;

                case 5:
                    if (roll < 25)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 23);
                    }
                    else if (roll < 5)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 39);
                    }
                    else if (roll < 7)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 50);
                    }

                    break;

                case 6:
                    if (roll < 30)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 23);
                    }
                    else if (roll < 7)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 50);
                    }

                    break;

                case 7:
                    // roll 0-19 gives item 32, and 20-26 (seven values) gives item 50.
                    if (roll < 20)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 32);
                    }
                    else if (roll < 27)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 50);
                    }

                    break;

                case 8:
                    // roll 0-39 gives item 32, and 40-46 gives item 50.
                    if (roll < 40)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 32);
                    }
                    else if (roll < 47)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 50);
                    }

                    break;

                case 9:
                    if (roll < 10)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 25);
                    }
                    else if (roll < 40)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 42);
                    }
                    else if (roll < 7)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 50);
                    }

                    break;

                case 10:
                    if (roll < 20)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 25);
                    }
                    else if (roll < 30)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 43);
                    }
                    else if (roll < 7)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 50);
                    }

                    break;

                case 11:
                    if (roll < 10)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 44);
                    }
                    else if (roll < 7)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 50);
                    }

                    break;

                case 12:
                    if (roll < 30)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 15);
                    }
                    else if (roll < 40)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 37);
                    }
                    else if (roll < 7)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 50);
                    }

                    break;

                case 13:
                    if (roll < 30)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 15);
                    }
                    else if (roll < 40)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 48);
                    }
                    else if (roll < 5)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 49);
                    }
                    else if (roll < 7)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 50);
                    }

                    break;

                case 14:
                    if (roll < 30)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 19);
                    }
                    else if (roll < 40)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 34);
                    }
                    else if (roll < 7)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 50);
                    }

                    break;

                case 15:
                    if (roll < 40)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 36);
                    }
                    else if (roll < 5)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 47);
                    }
                    else if (roll < 7)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 50);
                    }

                    break;

                case 16:
                    if (roll < 30)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 19);
                    }
                    else if (roll < 50)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 35);
                    }
                    else if (roll < 7)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 50);
                    }

                    break;

                case 17:
                    if (roll < 7)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 50);
                    }

                    break;

                case 18:
                    if (roll < 20)
                    {
                        // A second draw chooses between the two items.
                        if (game.nextRandomInRange(0, 1) == 1)
                        {
                            dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 16);
                        }
                        else
                        {
                            dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 20);
                        }
                    }
                    else if (roll < 40)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 31);
                    }
                    else if (roll < 7)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 50);
                    }

                    break;

                case 19:
                    if (roll < 20)
                    {
                        if (game.nextRandomInRange(0, 1) == 1)
                        {
                            dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 16);
                        }
                        else
                        {
                            dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 27);
                        }
                    }
                    else if (roll < 30)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 20);
                    }
                    else if (roll < 10)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 33);
                    }
                    else if (roll < 7)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 50);
                    }

                    break;

                case 20:
                    if (roll < 30)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 11);
                    }
                    else if (roll < 20)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 45);
                    }
                    else if (roll < 7)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 50);
                    }

                    break;

                case 21:
                    if (roll < 40)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 45);
                    }
                    else if (roll < 7)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 50);
                    }

                    break;

                case 22:
                    if (roll < 10)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 12);
                    }
                    else if (roll < 30)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 46);
                    }
                    else if (roll < 7)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 50);
                    }

                    break;

                case 23:
                    if (roll < 30)
                    {
                        if (game.nextRandomInRange(0, 1) == 1)
                        {
                            dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 12);
                        }
                        else
                        {
                            dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 46);
                        }
                    }
                    else if (roll < 7)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 50);
                    }

                    break;

                case 24:
                    if (roll < 33)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 41);
                    }
                    else if (roll < 7)
                    {
                        dropper.spawnProjectileAt(encounter.rightChannel.x, encounter.rightChannel.y, 50);
                    }

                    break;
            }
        }
    }

    public void drawFrame2()
    {
        // Map modes 0 to 3 use the compact layout and every other mode uses the full layout. The
        // camera is centred on the view in both cases.
        if (game.mapMode == 0 || game.mapMode == 3 || game.mapMode == 2 || game.mapMode == 1)
        {
            camera.computeCompactLayout();
            camera.centerCamera(camera.layout.bgColor, camera.layout.musicId);
        }
        else
        {
            camera.computeLayout();
            camera.centerCamera(camera.layout.bgColor, camera.layout.musicId);
        }

        // Screens 37 and 38 draw in their own order: the screen is cleared to black and the second
        // layer is drawn before the renderer updates and the effects.
        if (textRenderer.options.screenId != 37 && textRenderer.options.screenId != 38)
        {
            if (!state.colorPending)
            {
                camera.drawOverlay();
            }
            else
            {
                applyPendingColor();
            }

            renderer.updateBuffers();
            renderer.updateCollisions();
            renderer.updateHealing();
            drawEffects();

            // The second layer is drawn after drawEffects, so it covers effects. It is skipped on
            // a pending-colour frame and when the level is 2 or more, unless the node flag is 2.
            if (!state.colorPending && (textRenderer.progress.level < 2 || getNodeFlag(textRenderer.options.screenId) == 2))
            {
                collisionMap.drawSecondLayer(camera.layout.columns - camera.layout.endX, camera.layout.rows - camera.layout.endY, camera.layout, camera.layout.tileWidth, camera.layout.tileHeight, camera.layout.startX, camera.layout.startY);
            }

            renderer.updateTrapTriggers();

            if (game.mapMode > -1)
            {
                drawMapBackground();
            }
        }
        else
        {
            if (!state.colorPending)
            {
                graphics.clearToBlack();
                camera.drawOverlay();
                renderer.updateHealers();
                collisionMap.drawSecondLayer(camera.layout.columns - camera.layout.endX, camera.layout.rows - camera.layout.endY, camera.layout, camera.layout.tileWidth, camera.layout.tileHeight, camera.layout.startX, camera.layout.startY);
            }
            else
            {
                applyPendingColor();
                // Cleared here, before the HUD check below, so screens 37 and 38 still draw the
                // HUD on the frame that shows the pending colour.
                state.colorPending = false;
            }

            renderer.updateBuffers();
            renderer.updateCollisions();
            renderer.updateHealing();
            drawEffects();
            renderer.updateTrapTriggers();

            if (game.mapMode > -1)
            {
                drawMapBackground();
            }
        }

        // The HUD is left out while the game is busy or a colour or fill is pending.
        if (!game.busy && !state.colorPending && !state.fillPending)
        {
            drawHud();
        }

        // colorPending lasts a single frame. It stays set through the HUD check above, so no HUD
        // is drawn on the frame the colour is applied.
        if (state.colorPending)
        {
            state.colorPending = false;
        }
    }
}
