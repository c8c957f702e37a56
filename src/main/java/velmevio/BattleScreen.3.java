package velmevio;

/**
 * Draws the battle HUD, title bands, overlays and results, and applies bought items to the current
 * actor, whose data must be a CabinetData.
 */
public class BattleScreen {

  int baseWidth = 240;

  final int frameDelay;
  public final String[] texttab;
  public final int hudTop;
  public final int hudLeft;
  public final int scoreLimit;
  public final int comboLimit;

  public void drawTitle() {
    String yeah = null;
    int xPos = this.graphics.getScreenWidth() / 2;
    // The band is centred five 16-pixel rows above the bottom of the map layout, e.g. rows 0
    // and fileSize 15 give 160.
    int yPos = this.camera.layout.rows + (this.camera.layout.fileSize - 5) * 16;
    yeah = this.game.label;
    switch (this.state.fadeStep) {
      case 3:
      case 26:
        this.graphics.fillRect(0, yPos, this.graphics.getScreenWidth(), 1, 0);
        this.graphics.drawTintedRegion(0, yPos + 1, this.graphics.getScreenWidth(), 2, this.graphics.packRgb565Direct(0, 52, 113), 16, 268435472);
        this.graphics.fillRect(0, yPos + 3, this.graphics.getScreenWidth(), 1, 0);
        break;
      case 4:
      case 25:
        this.graphics.fillRect(0, yPos - 9, this.graphics.getScreenWidth(), 1, 0);
        this.graphics.drawTintedRegion(0, yPos - 9 + 1, this.graphics.getScreenWidth(), 18, this.graphics.packRgb565Direct(0, 52, 113), 16, 268435472);
        this.graphics.fillRect(0, yPos - 9 + 19, this.graphics.getScreenWidth(), 1, 0);
        break;
      case 5:
        this.graphics.fillRect(0, yPos - 15, this.graphics.getScreenWidth(), 1, 0);
        this.graphics.drawTintedRegion(0, yPos - 15 + 1, this.graphics.getScreenWidth(), 30, this.graphics.packRgb565Direct(0, 52, 113), 16, 268435472);
        this.graphics.fillRect(0, yPos - 15 + 30, this.graphics.getScreenWidth(), 1, 0);
        break;
      // Text enters from the right at stage 6 (+150), holds near +52 for stages 9 to 21, and
      // leaves to the left by stage 24 (-150). Stage 22 keeps the centre.
      case 6:
        xPos += 150;
        break;
      case 7:
        xPos += 80;
        break;
      case 8:
        xPos += 50;
        break;
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
        xPos += 52;
        break;
      case 20:
        xPos += 54;
        break;
      case 21:
        xPos += 52;
        break;
      case 23:
        xPos -= 50;
        break;
      case 24:
        xPos -= 150;
    }
    // Stages 3 to 5 and 25 to 26 only draw a growing or shrinking band and end here. Text appears
    // only for stages 6 to 24.
    if ((this.state.fadeStep < 6) || (this.state.fadeStep > 24))
      return;
    this.graphics.fillRect(0, yPos - 18, this.graphics.getScreenWidth(), 1, 0);
    this.graphics.drawTintedRegion(0, yPos - 18 + 1, this.graphics.getScreenWidth(), 36, this.graphics.packRgb565Direct(0, 52, 113), 16, 268435472);
    this.graphics.fillRect(0, yPos - 18 + 36, this.graphics.getScreenWidth(), 1, 0);
    // The result goes to game.inputActive, which scene 61 in drawOverlay reads to choose between
    // full and faded drawing.
    this.game.inputActive = this.textRenderer.drawWrappedText(yeah, xPos, yPos - 13, 18, 22, null, this.graphics.packRgb565Direct(255, 255, 255), 0, 16, 2, false);
  }

  public void drawHud() {
    CabinetData psx = (CabinetData)this.actors.currentActor.data;
    // The strip is a black, grey and black line over a 16-row grey panel at the bottom of the
    // screen.
    this.graphics.fillRect(0, this.graphics.getScreenHeight() - 19, this.graphics.getScreenWidth(), 1, 0);
    this.graphics.fillRect(0, this.graphics.getScreenHeight() - 18, this.graphics.getScreenWidth(), 1, this.graphics.packRgb565Direct(66, 66, 66));
    this.graphics.fillRect(0, this.graphics.getScreenHeight() - 17, this.graphics.getScreenWidth(), 1, 0);
    this.graphics.fillRect(0, this.graphics.getScreenHeight() - 16, this.graphics.getScreenWidth(), 16, this.graphics.packRgb565Direct(66, 66, 66));
    // The slots start 95 pixels from the right edge and sit above the grey strip drawn here.
    drawItemSlots(psx.timerB, this.graphics.getScreenWidth() - 95, this.graphics.getScreenHeight() - 39);
    drawBars();
    drawLives();
    drawEnemyMarkers();
  }

  public void drawItemSlots(int itembar, int X, int Y) {
    CabinetData psx = (CabinetData)this.actors.currentActor.data;
    // width is the step between slots. height is used for both sides, so each slot is 20 by 20.
    int width = 32;
    int height = 20;
    for (int cont = 0; cont < 3; cont++)
    {
      CabinetData cab = (CabinetData)this.actors.currentActor.data;
      this.graphics.drawRectOutline(X + cont * width - 1, Y - 1, height + 1, height + 1, this.graphics.packRgb565Direct(66, 66, 66), 0, 16);
      this.graphics.drawRectOutline(X + cont * width - 2, Y - 2, height + 3, height + 3, this.graphics.packRgb565Direct(255, 255, 255), 0, 16);
      this.graphics.drawRectOutline(X + cont * width - 2, Y - 3, height + 3, 0, this.graphics.packRgb565Direct(66, 66, 66), 0, 16);
      this.graphics.drawRectOutline(X + cont * width - 3, Y - 2, 0, height + 3, this.graphics.packRgb565Direct(66, 66, 66), 0, 16);
      this.graphics.drawRectOutline(X + cont * width - 3 + height + 5, Y - 2, 0, height + 3, this.graphics.packRgb565Direct(66, 66, 66), 0, 16);
      this.graphics.drawRectOutline(X + cont * width - 3, Y - 3 + height + 5, height + 5, 0, this.graphics.packRgb565Direct(66, 66, 66), 0, 16);

      this.graphics.drawRectOutline(X + cont * width - 3 + height + 6, Y - 1, 0, height + 3, 0, 0, 16);
      this.graphics.drawRectOutline(X + cont * width - 2, Y - 3 + height + 6, height + 4, 0, 0, 0, 16);
      // A negative grid entry marks an empty slot, which is drawn as a black square with its slot
      // marker.
      if (cab.grid[itembar][cont] >= 0) {
        if (cab.delays[cab.grid[itembar][cont]] > 0) {
          // height of the cooldown shade over the slot
          short size = (short)(cab.delays[cab.grid[itembar][cont]] * height / this.actors.selectWeapon(cab.grid[itembar][cont]));

          this.spriteRenderer.drawFrameAt(this.resources.assets.itemSheet, cab.grid[itembar][cont], 0, X + cont * width, Y, false);
          CabinetData ccc = (CabinetData)this.actors.currentActor.data;
          this.graphics.drawTintedRegion(X + cont * width, Y, height, size, 0, 0, 256);
          // While the slot is cooling, the animated frame 36 replaces the slot marker, frame 21
          // plus the slot index.
          this.spriteRenderer.drawFrameAt(this.resources.assets.uiSheet, 36, this.resources.assets.hoverInfo.frame, X + cont * width - 1, Y - 1, false);
        } else {
          this.spriteRenderer.drawFrameAt(this.resources.assets.itemSheet, cab.grid[itembar][cont], 0, X + cont * width, Y, false);
          CabinetData ccc = (CabinetData)this.actors.currentActor.data;
          this.spriteRenderer.drawFrameAt(this.resources.assets.uiSheet, (short)(21 + cont), 0, X + cont * width + 12, Y + 12, false);
        }
      } else {
        this.graphics.fillRect(X + cont * width, Y, height, height, 0);
        this.spriteRenderer.drawFrameAt(this.resources.assets.uiSheet, (short)(21 + cont), 0, X + cont * width + 12, Y + 12, false);
      }
    }
  }

  public void drawBars() {
    CabinetData cab = (CabinetData)this.actors.currentActor.data;
    short cur1 = this.actors.currentActor.hp;
    short cur2 = cab.timerC;
    short max1 = this.actors.currentActor.maxHp;
    short max2 = cab.originY;
    // cur2 was read above, so with unlimitedEnergy the refilled value shows from the next call on,
    // not this one.
    if (GameCanvas.unlimitedEnergy) cab.timerC = cab.originY;
    int x1 = (this.graphics.getScreenWidth() >> 1) - 112; int y1 = this.graphics.getScreenHeight() - 13; int w1 = 83;
    // Fill widths scale to the 83-pixel bar, e.g. 50 hp of 100 gives 41 pixels. maxHp and originY
    // must be nonzero, or the integer division throws.
    int size1 = cur1 * w1 / max1; int size2 = cur2 * w1 / max2;
    // Clamping happens after the sizes were taken. A negative value still draws no fill, because
    // the red and blue fills below run only when the value is above zero.
    if (this.actors.currentActor.hp < 0) this.actors.currentActor.hp = 0;
    if (cab.timerC < 0) cab.timerC = 0;
    this.spriteRenderer.drawFrameAt(this.resources.assets.uiSheet, 61, 0, x1, y1, false);
    // The bar starts 25 pixels right of its icon. The single pixels after the fill round the
    // corners and draw the shadow.
    x1 += 25; y1++; this.graphics.fillRect(x1, y1, w1, 6, this.graphics.packRgb565Direct(182, 182, 171));
    if (cur1 > 0) this.graphics.fillRect(x1, y1, size1, 6, this.graphics.packRgb565Direct(255, 0, 0));
    this.graphics.fillRect(x1, y1, 1, 1, this.graphics.packRgb565Direct(66, 66, 66));
    this.graphics.fillRect(x1, y1 + 5, 1, 1, 0);
    this.graphics.fillRect(x1 + w1 - 1, y1 + 5, 2, 1, 0);
    this.graphics.fillRect(x1 + w1 - 1, y1, 1, 1, 0);
    this.graphics.fillRect(x1 + w1, y1 + 1, 1, 5, 0);
    this.graphics.fillRect(x1 + 1, y1 + 6, w1 - 1, 1, 0);
    y1--;
    // The energy bar mirrors the health bar on the right half of the screen.
    x1 = (this.graphics.getScreenWidth() >> 1) + 5;
    this.spriteRenderer.drawFrameAt(this.resources.assets.uiSheet, 62, 0, x1, y1, false);
    x1 += 25; y1++;
    this.graphics.fillRect(x1, y1, w1, 6, this.graphics.packRgb565Direct(182, 182, 171));
    if (cur2 > 0) this.graphics.fillRect(x1, y1, size2, 6, this.graphics.packRgb565Direct(0, 0, 255));
    this.graphics.fillRect(x1, y1, 1, 1, this.graphics.packRgb565Direct(66, 66, 66));
    this.graphics.fillRect(x1, y1 + 5, 1, 1, 0);
    this.graphics.fillRect(x1 + w1 - 1, y1 + 5, 2, 1, 0);
    this.graphics.fillRect(x1 + w1 - 1, y1, 1, 1, 0);
    this.graphics.fillRect(x1 + w1, y1 + 1, 1, 5, 0);
    this.graphics.fillRect(x1 + 1, y1 + 6, w1 - 1, 1, 0);
  }

  public void drawOverlay(int layer)
  {
    switch (this.game.commandType) {
      case 61:
        String yeah = this.game.label;
        CachedFrame frame5 = this.imageLoader.getImage(225, true);
        this.graphics.clearToBlack();
        // inputActive here comes from the last wrapped-text draw. Until it is true, the image is
        // drawn faded by indexHolder.index.
        if (this.game.inputActive) {
          this.textRenderer.drawAlignedImage(this.graphics.getScreenWidth() / 2, this.graphics.getScreenHeight() / 2, frame5.x, frame5.y, frame5, 0, 0, 0, 0, 0, 4);
          this.textRenderer.drawWrappedText(yeah, this.graphics.getScreenWidth() / 2, this.graphics.getScreenHeight() / 2 - 30, 18, 22, this.game.indexHolder, this.graphics.packRgb565Direct(255, 255, 255), 0, 16, 0, false);
        } else {
          this.textRenderer.drawAlignedImage(this.graphics.getScreenWidth() / 2, this.graphics.getScreenHeight() / 2, frame5.x, frame5.y, frame5, 0, 0, this.graphics.packRgb565Direct(0, 0, 0), this.game.indexHolder.index, 32, 4);
          this.textRenderer.drawWrappedText(yeah, this.graphics.getScreenWidth() / 2, this.graphics.getScreenHeight() / 2 - 30, 18, 22, this.game.indexHolder, this.graphics.packRgb565Direct(255, 255, 255), 0, 16, 0, false);
        }
        break;
      case 60:
        yeah = this.game.label;
        this.game.inputActive = this.textRenderer.drawWrappedText(yeah, this.graphics.getScreenWidth() / 2, this.graphics.getScreenHeight() / 2 - 30, 18, 22, this.game.indexHolder, this.graphics.packRgb565Direct(255, 255, 255), 0, 16, 0, false);
        break;
      case 59:
        this.graphics.drawTintedRegion(0, 0, this.graphics.getScreenWidth(), this.graphics.getScreenHeight(), this.graphics.packRgb565Direct(0, 0, 0), this.game.indexHolder.index, 16);
        break;
      case 58:
        this.graphics.clearToBlack();
        // This argument is 32 minus state.fadeStep, so it falls as fadeStep advances.
        this.textRenderer.drawAlignedText(this.graphics.getScreenWidth() / 2, this.graphics.getScreenHeight() / 2 - 30, "然而战争才刚刚开始", this.graphics.packRgb565Direct(255, 255, 255), 32 - this.state.fadeStep, 32, 1, false);
        break;
      case 56:
        drawTitle();
        break;
      case 50:
      case 20:
        drawSpeakerDialog();
        drawCursor();
        break;
      case 39:
        this.graphics.drawTintedRegion(0, 0, this.graphics.getScreenWidth(), this.graphics.getScreenHeight(), this.graphics.packRgb565Direct(0, 0, 0), this.game.indexHolder.index, 16);
        break;
      case 25:
        drawDialogText();
        drawCursor();
        break;
      case 37:
        // The black box clears the previous score before the new text is drawn over it.
        this.graphics.fillRect(this.camera.layout.columns + (this.graphics.getScreenWidth() >> 1), this.camera.layout.rows + 50, 50, 20, 0);
        String s = new StringBuffer().append(this.game.scoreText).toString();
        this.graphics.drawText(this.camera.layout.columns + (this.graphics.getScreenWidth() >> 1), this.camera.layout.rows + 50, s, this.graphics.packRgb565Direct(0, 255, 0), 0, 16);
        break;
      case 33:
        CachedFrame frame6 = this.imageLoader.getImage(225, true);
        this.graphics.clearToBlack();
        this.textRenderer.drawAlignedImage(this.graphics.getScreenWidth() / 2, this.graphics.getScreenHeight() / 2, frame6.x, frame6.y, frame6, 0, 0, this.graphics.packRgb565Direct(0, 0, 0), this.game.indexHolder.index, 32, 4);
    }
  }

  /**
   * Applies a bought item in this order: logs it, counts the purchase, marks it unlocked, then
   * applies its effect. Items 1 to 10 and 52 to 58 open a panel entry, and 6 to 10 also set the
   * equipped item and level.
   */
  public void applyItem(short item)
  {
    CabinetData cab = (CabinetData)this.actors.currentActor.data;
    int buffhp = 0;
    int buffen = 0;
    pushMessage(2, item);

    this.state.purchases += 1;
    // Item 58 and above add nothing to totalCost, and behavior.items is read only below 58.
    if (item < 58) {
      this.textRenderer.progress.totalCost += this.dropper.items[item].cost;
    }
    // item must be at least 1, since 0 would index the unlocked array at -1 and throw.
    this.textRenderer.progress.unlocked[(item - 1)] = true;
    switch (item) {
      case 1:
        this.pendingItem = this.game.getMenuPanel();
        this.pendingItem.selectEntry(0);
        break;
      case 2:
        this.pendingItem = this.game.getMenuPanel();
        this.pendingItem.selectEntry(1);
        break;
      case 3:
        this.pendingItem = this.game.getMenuPanel();
        this.pendingItem.selectEntry(2);
        this.actors.currentActor.maxHp += 100;
        this.actors.currentActor.hp = this.actors.currentActor.maxHp;
        break;
      case 4:
        this.pendingItem = this.game.getMenuPanel();
        this.pendingItem.selectEntry(3);
        cab.originY += 50;
        cab.timerC = cab.originY;
        break;
      case 5:
        this.pendingItem = this.game.getMenuPanel();
        this.pendingItem.selectEntry(4);
        cab.capacity += 400;
        break;
      case 6:
        this.pendingItem = this.game.getMenuPanel();
        this.pendingItem.selectEntry(5);
        this.eventLog.checkAchievement(15, 0);
        this.textRenderer.progress.equippedItem = (byte) item;
        this.textRenderer.progress.equipLevel = 4;
        break;
      case 7:
        this.pendingItem = this.game.getMenuPanel();
        this.pendingItem.selectEntry(5);
        this.eventLog.checkAchievement(17, 0);
        this.textRenderer.progress.equippedItem = (byte) item;
        this.textRenderer.progress.equipLevel = 13;
        break;
      case 8:
        this.pendingItem = this.game.getMenuPanel();
        this.pendingItem.selectEntry(5);
        this.eventLog.checkAchievement(19, 0);
        this.textRenderer.progress.equipLevel = 18;
        this.textRenderer.progress.equippedItem = (byte) item;
        break;
      case 9:
        this.pendingItem = this.game.getMenuPanel();
        this.pendingItem.selectEntry(5);
        this.eventLog.checkAchievement(21, 0);
        this.textRenderer.progress.equippedItem = (byte) item;
        this.textRenderer.progress.equipLevel = 25;
        break;
      case 10:
        this.pendingItem = this.game.getMenuPanel();
        this.pendingItem.selectEntry(5);
        this.eventLog.checkAchievement(23, 0);
        this.textRenderer.progress.equippedItem = (byte) item;
        this.textRenderer.progress.equipLevel = 36;
        break;
      case 11:
        buffhp = 20;
        this.eventLog.checkAchievement(47, 0);
        break;
      case 12:
        buffhp = 30;
        break;
      case 13:
        buffhp = 40;
        break;
      case 14:
        buffhp = 15;
        break;
      case 15:
        buffhp = 50;
        break;
      case 16:
        buffhp = 200;
        break;
      case 17:
        buffhp = 300;
        this.eventLog.checkAchievement(12, 0);
        break;
      case 18:
        buffen = 20;
        break;
      case 19:
        buffen = 80;
        break;
      case 20:
        buffen = 140;
        break;
      case 21:
        buffhp = 80;
        buffen = 100;
        break;
      case 22:
        buffhp = 120;
        buffen = 120;
        break;
      case 23:
        buffhp = 30;
        buffen = 30;
        break;
      case 24:
        buffhp = 200;
        buffen = 200;
        this.eventLog.checkAchievement(14, 0);
        break;
      case 25:
        buffhp = 100;
        break;
      case 26:
        buffen = 100;
        break;
      case 27:
        buffhp = 130;
        this.eventLog.checkAchievement(46, 0);
        break;
      case 28:
        buffen = 130;
        break;
      case 29:
        buffen = 15;
        break;
      case 30:
        buffen = 25;
        break;
      case 31:
        this.eventLog.checkAchievement(7, 31);
        break;
      case 32:
        this.eventLog.checkAchievement(7, 32);
        break;
      case 33:
        this.eventLog.checkAchievement(7, 33);
        break;
      case 34:
        this.eventLog.checkAchievement(35, 0);
        break;
      case 35:
        this.eventLog.checkAchievement(36, 0);
        break;
      case 36:
        this.eventLog.checkAchievement(37, 0);
        break;
      case 37:
        this.eventLog.checkAchievement(38, 0);
        break;
      case 38:
        this.eventLog.checkAchievement(8, 0);
        break;
      case 39:
        this.eventLog.checkAchievement(11, 0);
        break;
      case 40:
        this.eventLog.checkAchievement(9, 0);
        this.eventLog.checkAchievement(3, 0);
        break;
      case 44:
        this.eventLog.checkAchievement(41, 0);
        break;
      case 48:
        this.eventLog.checkAchievement(42, 0);
        break;
      case 49:
        this.eventLog.checkAchievement(10, 0);
        break;
      case 50:
        this.eventLog.checkAchievement(40, 0);
        break;
      case 52:
        this.pendingItem = this.game.getMenuPanel();
        this.pendingItem.selectEntry(6);
        this.textRenderer.progress.specialFlags[0] = true;
        break;
      case 53:
        this.pendingItem = this.game.getMenuPanel();
        this.pendingItem.selectEntry(7);
        this.textRenderer.progress.specialFlags[1] = true;
        break;
      case 54:
        this.pendingItem = this.game.getMenuPanel();
        this.pendingItem.selectEntry(8);
        this.textRenderer.progress.specialFlags[2] = true;
        break;
      case 55:
        this.pendingItem = this.game.getMenuPanel();
        this.pendingItem.selectEntry(9);
        this.textRenderer.progress.specialFlags[3] = true;
        break;
      case 56:
        this.pendingItem = this.game.getMenuPanel();
        this.pendingItem.selectEntry(10);
        this.textRenderer.progress.specialFlags[4] = true;
        break;
      case 57:
        this.textRenderer.progress.counter += 1;
        this.pendingItem = this.game.getMenuPanel();
        this.pendingItem.selectEntry(11);
        break;
      case 58:
        this.pendingItem = this.game.getMenuPanel();
        this.pendingItem.selectEntry(12);
        break;
      default:
        break;
    }

    // Buffs are applied after the switch, so items 3 and 4, which raise the maximum first, clamp
    // against the new limit. Here hp and energy never end above their maxima.
    this.actors.currentActor.hp += buffhp;
    if (this.actors.currentActor.hp > this.actors.currentActor.maxHp)
      this.actors.currentActor.hp = this.actors.currentActor.maxHp;
    cab.timerC += buffen;
    if (cab.timerC > cab.originY) cab.timerC = cab.originY;
    // Flash channel 0 shows a health gain and channel 1 an energy gain. A zero buff shows no
    // flash.
    if (buffhp > 0) this.actors.startAttackFlash(0, buffhp);
    if (buffen > 0) this.actors.startAttackFlash(1, buffen);
  }

  public void nextRound(boolean win) {
    // Reseeding from state.seed each round makes the random sequence repeat for the same seed.
    this.game.seedRandom(this.state.seed);
    if (win) {
      this.state.effectImage = 273;
      addBonusScore(2);
    }
    // The first call only marks the run started and counts one hit. Achievements, the slot reset
    // and milestones run only from the second call on.
    if (!this.state.started) {
      this.state.started = true;
      this.state.hits += 1;
      this.state.anim = 0;
    } else {
      this.state.hits += 1;
      this.state.anim = 0;
      // Slot 0 restarts the bonus image's walk in drawResults from midX+60.
      this.state.slot = 0;
      this.eventLog.checkAchievement(2, this.state.hits);
      this.eventLog.checkAchievement(32, this.state.hits);
      this.eventLog.checkAchievement(33, this.state.hits);
      this.eventLog.checkAchievement(34, this.state.hits);
      // Milestones fire on exact counts, and hits rises by one per call here. A milestone image
      // replaces the win image 273 set above.
      if (this.state.hits == 10) {
        addBonusScore(5);
        this.state.effectImage = 271;
      } else if (this.state.hits == 20) {
        addBonusScore(15);
        this.state.effectImage = 269;
      } else if (this.state.hits == 50) {
        addBonusScore(40);
        this.state.effectImage = 268;
        this.textRenderer.progress.counter += 1;
      } else if (this.state.hits == 80) {
        addBonusScore(70);
        this.state.effectImage = 272;
        this.textRenderer.progress.counter += 2;
      }
    }
  }

  /**
   * Draws the hit counter while the run is started, then the bonus image at the current slot.
   */
  public void drawResults() {
    int pulse = 0;
    this.imageLoader.getImage(231, true);
    CachedFrame digits = this.imageLoader.getImage(232, true);
    int midX = this.graphics.getScreenWidth() >> 1;
    int midY = this.graphics.getScreenHeight() >> 1;
    int screenW = this.graphics.getScreenWidth();
    if (this.state.started) {
      CachedFrame label;
      CachedFrame bigDigits;
      int bonus = this.state.hits / 10;
      if (bonus > 5) bonus = 5;
      if (this.state.effectImage == 273) {
        int boosted = bonus * 2;
      }
      // pulse stays 0, so every scaled size below reduces to the image's own size, and each
      // digit's width to a tenth of the strip width.
      pulse = 0;
      switch (this.state.anim) {
        case 0:
          label = this.imageLoader.getImage(231, true);
          this.textRenderer.drawAlignedRegion(screenW - 31, midY, label.x, label.y, label, 0, 0, label.x, label.y, 0, 8, 32, 0);
          this.textRenderer.drawNumberWide(this.state.hits, screenW - 24, midY + 2, digits.x / 10 + digits.x * pulse / 100, digits.y + digits.y * pulse / 10, digits, null, 0, 2, 0, 8, 32);
          break;
        case 1:
          label = this.imageLoader.getImage(231, true);
          bigDigits = this.imageLoader.getImage(232, true);
          this.textRenderer.drawAlignedRegion(screenW - 67, midY, label.x, label.y, label, 0, 0, label.x, label.y, 0, 16, 268435488, 0);
          this.textRenderer.drawNumberWide(this.state.hits, screenW - 50, midY + 2, bigDigits.x / 10 + bigDigits.x * pulse / 100, bigDigits.y + bigDigits.y * pulse / 10, bigDigits, null, 0, 2, 0, 16, 268435488);
          break;
        case 2:
          label = this.imageLoader.getImage(231, true);
          bigDigits = this.imageLoader.getImage(232, true);
          this.textRenderer.drawAlignedRegion(screenW - 84, midY, label.x, label.y, label, 0, 0, label.x, label.y, 0, 0, 0, 0);
          this.textRenderer.drawNumberWide(this.state.hits, screenW - 68, midY + 2, bigDigits.x / 10 + bigDigits.x * pulse / 100, bigDigits.y + bigDigits.y * pulse / 10, bigDigits, null, 0, 2, 0, 0, 0);
          break;
        case 3:
          label = this.imageLoader.getImage(231, true);
          bigDigits = this.imageLoader.getImage(232, true);
          this.textRenderer.drawAlignedRegion(screenW - 84, midY, label.x, label.y, label, 0, 0, label.x, label.y, this.graphics.packRgb565Direct(255, 255, 255), 32, 16, 0);
          this.textRenderer.drawNumberWide(this.state.hits, screenW - 68, midY + 2, bigDigits.x / 10 + bigDigits.x * pulse / 100, bigDigits.y + bigDigits.y * pulse / 10, bigDigits, null, 0, 2, this.graphics.packRgb565Direct(255, 255, 255), 32, 16);
          break;
        case 4:
          label = this.imageLoader.getImage(231, true);
          bigDigits = this.imageLoader.getImage(232, true);
          this.textRenderer.drawAlignedRegion(screenW - 84, midY, label.x, label.y, label, 0, 0, label.x, label.y, 0, 0, 0, 0);
          this.textRenderer.drawNumberWide(this.state.hits, screenW - 68, midY + 2, bigDigits.x / 10 + bigDigits.x * pulse / 100, bigDigits.y + bigDigits.y * pulse / 10, bigDigits, null, 0, 2, 0, 0, 0);
      }

    }

    if (this.state.effectImage > 0) {
      CachedFrame bonus = this.imageLoader.getImage(this.state.effectImage, true);
      // Each slot moves the bonus image 15 pixels left, from midX+60 down to midX-75. Any other
      // slot clears effectImage, so nothing draws until it is set again.
      switch (this.state.slot) {
        case 0:
          this.textRenderer.drawAlignedRegion(midX + 60, midY - 30, bonus.x + bonus.x * pulse / 10, bonus.y + bonus.y * pulse / 10, bonus, 0, 0, bonus.x, bonus.y, 0, 16, 268435488, 1);
          break;
        case 1:
          this.textRenderer.drawAlignedRegion(midX + 45, midY - 30, bonus.x + bonus.x * pulse / 10, bonus.y + bonus.y * pulse / 10, bonus, 0, 0, bonus.x, bonus.y, 0, 16, 268435488, 1);
          break;
        case 2:
          this.textRenderer.drawAlignedRegion(midX + 30, midY - 30, bonus.x + bonus.x * pulse / 10, bonus.y + bonus.y * pulse / 10, bonus, 0, 0, bonus.x, bonus.y, 0, 16, 268435488, 7);
          break;
        case 3:
          this.textRenderer.drawAlignedRegion(midX + 15, midY - 30, bonus.x + bonus.x * pulse / 10, bonus.y + bonus.y * pulse / 10, bonus, 0, 0, bonus.x, bonus.y, 0, 16, 268435488, 7);
          break;
        case 4:
          this.textRenderer.drawAlignedRegion(midX, midY - 30, bonus.x + bonus.x * pulse / 10, bonus.y + bonus.y * pulse / 10, bonus, 0, 0, bonus.x, bonus.y, 0, 0, 0, 7);
          break;
        case 5:
          this.textRenderer.drawAlignedRegion(midX - 15, midY - 30, bonus.x + bonus.x * pulse / 10, bonus.y + bonus.y * pulse / 10, bonus, 0, 0, bonus.x, bonus.y, 0, 0, 0, 7);
          break;
        case 6:
          this.textRenderer.drawAlignedRegion(midX - 30, midY - 30, bonus.x + bonus.x * pulse / 10, bonus.y + bonus.y * pulse / 10, bonus, 0, 0, bonus.x, bonus.y, 0, 16, 268435488, 7);
          break;
        case 7:
          this.textRenderer.drawAlignedRegion(midX - 45, midY - 30, bonus.x + bonus.x * pulse / 10, bonus.y + bonus.y * pulse / 10, bonus, 0, 0, bonus.x, bonus.y, 0, 16, 268435488, 7);
          break;
        case 8:
          this.textRenderer.drawAlignedRegion(midX - 60, midY - 30, bonus.x + bonus.x * pulse / 10, bonus.y + bonus.y * pulse / 10, bonus, 0, 0, bonus.x, bonus.y, 0, 16, 268435488, 7);
          break;
        case 9:
          this.textRenderer.drawAlignedRegion(midX - 75, midY - 30, bonus.x + bonus.x * pulse / 10, bonus.y + bonus.y * pulse / 10, bonus, 0, 0, bonus.x, bonus.y, 0, 16, 268435488, 7);
          break;
        default:
          this.state.effectImage = 0;
      }
    }
  }
}
