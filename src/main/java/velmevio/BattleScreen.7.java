package velmevio;
import javax.microedition.media.control.VolumeControl;

public class BattleScreen {
    int scrollOffset2;

    public void updateMapScene(int tick) {
        drawBackground(elapsed, false);
        // The marker shows on 5 of every 8 ticks. elapsed wraps at 1000000, a multiple of 8, so
        // the blink has no jump at the wrap.
        if (cursor.kind == 1 && animStep == 0 && elapsed % 8 < 5) {
            CachedFrame frame = imageLoader.getImage(290, true);
            textRenderer.drawAlignedImage(textRenderer.selectedIndex, graphics.getScreenHeight() - 13, frame.x, frame.y, frame, 0, 0, 0, 0, 0, 7);
        }
        // the key code is passed by reference and may be changed by the call
        IndexHolder key = new IndexHolder(lastKeyCode);
        if (textRenderer.advanceCounter(key, 100, tick)) {
            elapsed = (elapsed + 1) % 1000000;
        }
        lastKeyCode = key.index;
    }

    public void drawBackground(int phase, boolean fullRedraw) {
        graphics.clearToBlack();
        graphics.drawImageClipped(0, 0, buttonImages[0].x, buttonImages[0].y, buttonImages[0], 0, 0, 0);
        graphics.drawImageClipped(10, 180, buttonImages[1].x, buttonImages[1].y, buttonImages[1], 0, 0, 0);
    }

    public void clearHelpState() {
        cursor.kind = 0;
    }

    public void clearDialogState() {
        cursor.kind = 0;
    }

    public void enterWorldMap() {
        CachedFrame frame = imageLoader.getImage(214, false);
        scene = game.getMessageDialog();
        scene.showDialog();
        scene.drawDialog();
        imageLoader.getImage(214, false);
        // The top-left that centres the map image on screen; every map drawing adds the scroll in
        // exp and gold to it.
        skillRecord.maxHp = (short)(graphics.getScreenWidth() - frame.x >> 1);
        skillRecord.level = (short)(graphics.getScreenHeight() - frame.y >> 1);
        scene.drawDialog();
        // State 4 finishes the entry fade and then decides between marking the node visited and
        // starting the cursor walk.
        skillRecord.turn = 4;
        for (int i = 0; i < 5; i++) {
            spriteRenderer.loadSprite("worldmap", i, skillRecord.party[i]);
        }

        scene.drawDialog();
        for (int i = 0; i < 39; i++) {
            spriteRenderer.resetCursor(skillRecord.tiles[i]);
        }

        spriteRenderer.resetCursor(skillRecord.origin);
        spriteRenderer.resetCursor(skillRecord.target);
        // Except on the first run, every group-0 node is unlocked at once with the idle animation
        // (0) rather than the unlock animation.
        if (!GameCanvas.firstRun) {
            unlockNodesFor((short)0);
        }

        scene.drawDialog();
        game.releaseMessageDialog();
        graphics.pixelBuffer = null;
        game.pixelCache = null;
    }

    public void exitWorldMap() {
        scene = game.getMessageDialog();
        scene.showDialog();
        scene.drawDialog();
        textRenderer.saveOptions();
        scene.drawDialog();
        for (int i = 0; i < 5; i++) {
            spriteRenderer.unloadSprite(skillRecord.party[i]);
        }

        scene.drawDialog();
        imageLoader.releaseAll();
        scene.drawDialog();
        scene.drawDialog();
        game.releaseMessageDialog();
    }

    public boolean handleExtraKey(IndexHolder key) {
        return false;
    }

    public boolean handleWorldMapKeys(IndexHolder key) {
        switch (skillRecord.turn) {
            case 0: // world map browsing
                switch (key.index) {
                    case -10: // toggle debug display
                        game.showDebug = !game.showDebug;
                        break;
                    case -7: /* SOFT_RIGHT -> confirm exit */
                        skillRecord.turn = 6;
                        break;
                    case -5: // joypad_center / Fire
                    case '5': // '5'
                        // Starts the leave-map fade from full; state 5 counts it down.
                        game.exitTimer = 0;
                        skillRecord.fatigue = 32;
                        skillRecord.turn = 5; // enter fade-out state
                        break;
                    case -4: // right
                    case '6': // '6'
                        short rightNode = nodeLinks[textRenderer.options.stage][3];
                        // A move succeeds only when all of these hold. The neighbour exists (index
                        // above -1). If its column 8 is 2, its group in column 7 must already be
                        // completed. The current node or the target must be visited. The target
                        // must be unlocked. The left, down and up cases below apply the same rule
                        // to columns 5, 4 and 2.
                        if (rightNode > -1 && (nodeLinks[rightNode][8] != 2 || textRenderer.options.achievements[nodeLinks[rightNode][7]]) && (textRenderer.options.visited[textRenderer.options.stage] || textRenderer.options.visited[rightNode]) && textRenderer.options.cleared[rightNode]) {
                            textRenderer.options.stage = (byte)rightNode;
                        }
                        break;
                    case -3: // left
                    case '4': // '4'
                        short leftNode = nodeLinks[textRenderer.options.stage][5];
                        if (leftNode > -1 && (nodeLinks[leftNode][8] != 2 || textRenderer.options.achievements[nodeLinks[leftNode][7]]) && (textRenderer.options.visited[textRenderer.options.stage] || textRenderer.options.visited[leftNode]) && textRenderer.options.cleared[leftNode]) {
                            textRenderer.options.stage = (byte)leftNode;
                        }
                        break;
                    case -2: // down
                    case '8': // '8'
                        short downNode = nodeLinks[textRenderer.options.stage][4];
                        if (downNode > -1 && (nodeLinks[downNode][8] != 2 || textRenderer.options.achievements[nodeLinks[downNode][7]]) && (textRenderer.options.visited[textRenderer.options.stage] || textRenderer.options.visited[downNode]) && textRenderer.options.cleared[downNode]) {
                            textRenderer.options.stage = (byte)downNode;
                        }
                        break;
                    case -1: // up
                    case '2': // '2'
                        short upNode = nodeLinks[textRenderer.options.stage][2];
                        if (upNode > -1 && (nodeLinks[upNode][8] != 2 || textRenderer.options.achievements[nodeLinks[upNode][7]]) && (textRenderer.options.visited[textRenderer.options.stage] || textRenderer.options.visited[upNode]) && textRenderer.options.cleared[upNode]) {
                            textRenderer.options.stage = (byte)upNode;
                        }
                        break;
                }
                break;

            case 6: // exit confirmation
                switch (key.index) {
                    case -7: // SOFT_RIGHT -> cancel, back to map
                        skillRecord.turn = 0;
                        break;
                    case -5: // joypad_center / Fire -> confirm
                    case '5': // '5'
                        // Only "Yes" returns true; every other path returns false.
                        if (skillRecord.seed == 0) {
                            // chose "是" (Yes)
                            audio.setSlot(2);
                            return true;
                        }
                        // chose "否" (No)
                        skillRecord.turn = 0;
                        break;
                    case -4: // right -> toggle
                    case '6': // '6'
                        skillRecord.seed = textRenderer.wrapIndex(skillRecord.seed, 2, true);
                        break;
                    case -3: // left -> toggle
                    case '4': // '4'
                        skillRecord.seed = textRenderer.wrapIndex(skillRecord.seed, 2, false);
                        break;
                }
                break;
        }
        return false;
    }

    public void updateState() {
        // The camera is recentred on the current node before every state step, so any change to
        // current is followed on the next update.
        centerCamera(nodeLinks[textRenderer.options.stage][0], nodeLinks[textRenderer.options.stage][1]);
        switch (skillRecord.turn) {
            case 0: // world map browsing
            case 1:
                updateNodeSelection();
                break;

            case 2: // world map event check
                updateNodeSelection();
                if (tryUnlockNode(skillRecord.mood)) {
                    skillRecord.mood = -1;
                    skillRecord.turn = 0;
                    enterCursorMode();
                }
                break;

            case 3: // cursor moving to the focus node
                updateNodeSelection();
                break;

            // Used right after enterWorldMap. The fade steps up by 5 per update, and once past 32
            // the node just entered is marked visited, or the cursor walk starts if entry is not
            // allowed.
            case 4: // fade, then mark the entered node visited
                skillRecord.fatigue += 5;
                if (skillRecord.fatigue > 32) {
                    if (textRenderer.options.stage < 39 && game.canEnterNode) {
                        setNodeVisited(textRenderer.options.stage);
                        skillRecord.turn = 0;
                    } else {
                        skillRecord.turn = 0;
                        enterCursorMode();
                    }
                }
                break;

            case 5: // fade, then leave the world map
                // Starting from 32 (set by the Fire key), this takes 7 updates to drop below zero:
                // 32, 27, ... 2, -3.
                skillRecord.fatigue -= 5;
                if (skillRecord.fatigue < 0) {
                    scene = game.getMessageDialog();
                    scene.showDialog();
                    audio.setSlot(3);
                    game.releaseMessageDialog();
                }
                break;
        }

        // blinkTick cycles through 0 to 31.
        blinkTick++;
        if (blinkTick >= 32) blinkTick = 0;
    }

    public void paintMap(int layer) {
        CachedFrame frame = imageLoader.getImage(214, true);
        CachedFrame frame2 = imageLoader.getImage(319, true);
        int centerX = graphics.getScreenWidth() >> 1;
        int centerY = graphics.getScreenHeight() >> 1;
        // This is (image height - 240) / 2 because the shift binds looser than the minus.
        int padY = frame.y - 240 >> 1;
        graphics.clearToBlack();
        textRenderer.drawAlignedImage(skillRecord.maxHp + skillRecord.exp, skillRecord.level + skillRecord.gold, frame.x, frame.y, frame, 0, 0, 0, 0, 0, 0);
        // When the current node sits low on screen the name banner goes at the top, otherwise at
        // the bottom, so the banner does not cover the cursor.
        if (nodeLinks[textRenderer.options.stage][1] + skillRecord.level + skillRecord.gold + 10 + padY > centerY - 20) {
            graphics.drawImageClipped((240 - frame2.x) / 2, 20, frame2.x, frame2.y, frame2, 0, 0, 0);
            textRenderer.drawAlignedText(centerX, 24, camera.terrainNames[textRenderer.options.stage], graphics.packRgb565Direct(255, 255, 255), 0, 16, 1, false);
        } else {
            graphics.drawImageClipped((240 - frame2.x) / 2, graphics.getScreenHeight() - 50, frame2.x, frame2.y, frame2, 0, 0, 0);
            textRenderer.drawAlignedText(centerX, graphics.getScreenHeight() - 50 + 4, camera.terrainNames[textRenderer.options.stage], graphics.packRgb565Direct(255, 255, 255), 0, 16, 1, false);
        }

        drawNodes();
        drawCursor2();
        switch (skillRecord.turn) {
            case 4:
            case 5:
                drawFade();
                break;
            case 6:
                drawExitConfirm();
                break;
        }
    }

    public void onShow3() {
    }

    public void onHide3() {
    }

    public void startDialog(short node) {
        skillRecord.turn = 2; // event check stage
        // The group flag is stored as a byte, so flags must stay within 0 to 127.
        skillRecord.mood = (byte)node;
    }

    public boolean tryUnlockNode(short node) {
        // stance makes the unlock step run only on every second call, which gives each unlock
        // animation time to show.
        skillRecord.stance++;
        if (skillRecord.stance > 1) {
            skillRecord.stance = 0;
            // unlock the first still locked node with a matching flag
            for (int i = 0; i < 38; i++) {
                if (nodeLinks[i][7] == node && !textRenderer.options.cleared[i]) {
                    textRenderer.options.cleared[i] = true;
                    spriteRenderer.setCursorAnimation(skillRecord.party[nodeLinks[i][8]], skillRecord.tiles[i], 2);
                    // Returning false keeps the state at 2, so the next pass unlocks the next
                    // locked node of the same group.
                    return false;
                }
            }
            // no new node to unlock, update current to furthest reachable visited node
            for (int i = textRenderer.options.stage; i < 38; i++) {
                if (textRenderer.options.visited[i]) {
                    for (int dir = 2; dir <= 5; dir++) {
                        short next = nodeLinks[i][dir];
                        // The last qualifying forward link found wins, so current ends past the
                        // highest visited node that has a passable forward link.
                        if (next > i && (nodeLinks[next][8] != 2 || textRenderer.options.achievements[nodeLinks[next][7]])) {
                            textRenderer.options.stage = (byte)next;
                        }
                    }
                }
            }
            // This runs only once no locked node of the group remains; the caller then goes back
            // to browsing.
            return true;
        }
        return false;
    }

    public void unlockNodesFor(short node) {
        for (int i = 0; i < 38; i++) {
            if (nodeLinks[i][7] == node && !textRenderer.options.cleared[i]) {
                textRenderer.options.cleared[i] = true;
                spriteRenderer.setCursorAnimation(skillRecord.party[nodeLinks[i][8]], skillRecord.tiles[i], 0);
            }
        }
    }

    public void drawNodes() {
        CachedFrame frame = imageLoader.getImage(214, true);
        int padX = frame.x - 240 >> 1;
        int padY = frame.y - 240 >> 1;
        for (int nodeIndex = 0; nodeIndex < 38; nodeIndex++) {
            if (textRenderer.options.cleared[nodeIndex]) {
                if (textRenderer.options.visited[nodeIndex]) {
                    for (int linkIndex = 2; linkIndex <= 5; linkIndex++) {
                        // Only forward links (index above this node) are drawn, so each connection
                        // is drawn once; -1 links fail the same test.
                        byte linked = (byte)nodeLinks[nodeIndex][linkIndex];
                        if (linked > nodeIndex && textRenderer.options.cleared[linked] && (nodeLinks[linked][8] != 2 || textRenderer.options.achievements[nodeLinks[linked][7]])) {
                            spriteRenderer.drawFrameAt(skillRecord.party[4], (short)linked, 0, skillRecord.maxHp + skillRecord.exp + (frame.x >> 1), skillRecord.level + skillRecord.gold + (frame.y >> 1) + 10, false);
                        }
                    }
                }

                spriteRenderer.drawCursorFrame(skillRecord.party[nodeLinks[nodeIndex][8]], skillRecord.tiles[nodeIndex], nodeLinks[nodeIndex][0] + skillRecord.maxHp + skillRecord.exp + padX, nodeLinks[nodeIndex][1] + skillRecord.level + skillRecord.gold + 10 + padY, false);
            }
        }
    }

    public void drawCursor2() {
        CachedFrame frame = imageLoader.getImage(214, true);
        int padX = frame.x - 240 >> 1;
        int padY = frame.y - 240 >> 1;
        // The cursor is drawn 5 pixels above the node icons, which use an offset of +10.
        spriteRenderer.drawCursorFrame(skillRecord.party[3], skillRecord.origin, nodeLinks[textRenderer.options.stage][0] + skillRecord.maxHp + skillRecord.exp + padX, nodeLinks[textRenderer.options.stage][1] + skillRecord.level + skillRecord.gold + padY + 5, false);
    }

    public void setNodeVisited(short node) {
        // With GameCanvas.unlockAllNodes set, node 19 is never marked visited, but its visit
        // animation still plays.
        if (GameCanvas.unlockAllNodes && node == 19) {
            textRenderer.options.visited[node] = false;
        } else {
            textRenderer.options.visited[node] = true;
        }
        spriteRenderer.setCursorAnimation(skillRecord.party[nodeLinks[node][8]], skillRecord.tiles[node], 3);
        // Clearing the flag means a node entry is handled only once per setting of
        // game.canEnterNode.
        game.canEnterNode = false;
    }

    public void enterCursorMode() {
        // A walk starts only when a focus node is set and its group is not yet completed;
        // otherwise the state is left as it is.
        if (textRenderer.options.mode != 0 && !textRenderer.options.achievements[nodeLinks[textRenderer.options.mode][7]]) {
            skillRecord.turn = 3;
            spriteRenderer.setCursorAnimation(skillRecord.party[3], skillRecord.origin, 1);
        }
    }

    public void updateNodeSelection() {
        for (int i = 0; i < 38; i++) {
            if (textRenderer.options.cleared[i]) {
                // Once a node's animation reports done, an unlock animation (kind 2) falls back to
                // the idle loop. A visit animation (kind 3) switches to loop 1 and then tries to
                // open the next group.
                if (spriteRenderer.advanceCursor(skillRecord.party[nodeLinks[i][8]], skillRecord.tiles[i])) {
                    switch (skillRecord.tiles[i].kind) {
                        case 2:
                            spriteRenderer.setCursorAnimation(skillRecord.party[nodeLinks[i][8]], skillRecord.tiles[i], 0);
                            break;
                        case 3:
                            spriteRenderer.setCursorAnimation(skillRecord.party[nodeLinks[i][8]], skillRecord.tiles[i], 1);
                            if (!tryAdvanceTo((short)i)) {
                                // mode (the focus node) 0 means no cursor walk is pending, so the selection
                                // jumps ahead along visited nodes instead.
                                if (textRenderer.options.mode == 0) {
                                    textRenderer.options.stage = (byte)i;
                                    for (int nodeIdx = i; nodeIdx < 38; nodeIdx++) {
                                        if (textRenderer.options.visited[nodeIdx]) {
                                            for (int dir = 2; dir <= 5; dir++) {
                                                short nextNode = nodeLinks[nodeIdx][dir];
                                                if (nextNode > nodeIdx && (nodeLinks[nextNode][8] != 2 || textRenderer.options.achievements[nodeLinks[nextNode][7]])) {
                                                    textRenderer.options.stage = (byte)nextNode;
                                                }
                                            }
                                        }
                                    }
                                }
                                enterCursorMode();
                            }
                    }
                }
            }
        }

        // When the cursor's walk (animation 1) ends, it lands on the focus node and that node's
        // group is marked completed. This completion is what opens the kind-2 nodes of the group.
        if (spriteRenderer.advanceCursor(skillRecord.party[3], skillRecord.origin) && skillRecord.origin.kind == 1) {
            textRenderer.options.stage = textRenderer.options.mode;
            textRenderer.options.achievements[nodeLinks[textRenderer.options.mode][7]] = true;
            textRenderer.options.mode = 0;
            spriteRenderer.setCursorAnimation(skillRecord.party[3], skillRecord.origin, 0);
            skillRecord.turn = 0;
        }
    }

    public void drawFade() {
        graphics.drawTintedRegion(0, 0, graphics.getScreenWidth(), graphics.getScreenHeight(), graphics.packRgb565Direct(0, 0, 0), skillRecord.fatigue, 16);
    }

    /**
     * Starts the unlock dialog for the next group after the given node. Example: node 5 has flag
     * 1, node 6 has column 8 equal to 2 and is skipped, and node 7 has flag 2, so this calls
     * startDialog(2) and returns true.
     */
    public boolean tryAdvanceTo(short node) {
        if (nodeLinks[node][8] != 2) {
            int next = node + 1;
            while (next < 38 && nodeLinks[next][8] == 2) {
                next++;
            }
            if (next >= 38) {
                return false;
            }

            // An equal or lower flag on the next node means nothing new is to be unlocked, so this
            // returns false.
            if (nodeLinks[node][7] < nodeLinks[next][7]) {
                startDialog(nodeLinks[next][7]);
                return true;
            }
        }
        return false;
    }

    public short getNodeFlag(short node) {
        return nodeLinks[node][7];
    }

    public void drawExitConfirm() {
        int buttonOffsetY = 8, buttonOffsetX = -7;
        int centerX = graphics.getScreenWidth() >> 1;
        int centerY = graphics.getScreenHeight() >> 1;
        // Three nested outlines, each one pixel inside the last, form a three-pixel frame.
        graphics.drawRectOutline(centerX - 68, centerY - 73, 136, 164, graphics.packRgb565Direct(89, 46, 30), 0, 16);
        graphics.drawRectOutline(centerX - 67, centerY - 72, 134, 162, graphics.packRgb565Direct(89, 46, 30), 0, 16);
        graphics.drawRectOutline(centerX - 66, centerY - 71, 132, 160, graphics.packRgb565Direct(89, 46, 30), 0, 16);
        graphics.fillRect(centerX - 66, centerY - 71, 133, 161, graphics.packRgb565Direct(203, 160, 98));
        graphics.drawRectOutline(centerX - 64, centerY - 69, 128, 136, graphics.packRgb565Direct(89, 46, 30), 0, 16);
        graphics.fillRect(centerX - 63, centerY - 68, 127, 135, graphics.packRgb565Direct(255, 216, 139));
        TextDrawer textDrawer = textRenderer;
        int textColor = graphics.packRgb565Direct(89, 46, 30);
        textDrawer.drawAlignedText(centerX, centerY - 30, "返回到", textColor, 0, 0, 1, false);
        TextDrawer textDrawer2 = textRenderer;
        int textColor2 = graphics.packRgb565Direct(89, 46, 30);
        textDrawer2.drawAlignedText(centerX, centerY - 30 + 20, "主菜单吗？", textColor2, 0, 0, 1, false);
        // The highlight box sits under "是" when seed is 0 and under "否" otherwise, matching the
        // choice that Fire confirms.
        if (skillRecord.seed == 0) {
            graphics.drawRectOutline(centerX - 55 + 7 + buttonOffsetX, centerY + 62 + buttonOffsetY, 42, 19, graphics.packRgb565Direct(89, 46, 30), 0, 16);
            graphics.fillRect(centerX - 54 + 7 + buttonOffsetX, centerY + 63 + buttonOffsetY, 41, 18, graphics.packRgb565Direct(254, 249, 157));
        } else {
            graphics.drawRectOutline(centerX + 19 + buttonOffsetX, centerY + 62 + buttonOffsetY, 42, 19, graphics.packRgb565Direct(89, 46, 30), 0, 16);
            graphics.fillRect(centerX + 20 + buttonOffsetX, centerY + 63 + buttonOffsetY, 41, 18, graphics.packRgb565Direct(254, 249, 157));
        }
        textRenderer.drawAlignedText(centerX - 27 + buttonOffsetX, centerY + 65 + buttonOffsetY, "是", graphics.packRgb565Direct(89, 46, 30), 0, 16, 1, skillRecord.seed == 0);
        textRenderer.drawAlignedText(centerX + 40 + buttonOffsetX, centerY + 65 + buttonOffsetY, "否", graphics.packRgb565Direct(89, 46, 30), 0, 16, 1, skillRecord.seed != 0);
    }

    // scrolls the map so the given point is centred, without scrolling past the map's edges
    public void centerCamera(short x, short y) {
        CachedFrame frame = imageLoader.getImage(214, true);
        // The shift binds looser than the minus, so this is half of (map width - screen width).
        // Example: a 400-wide map on a 240 screen gives maxX 80. A point at x 10 wants scroll 110
        // and is clamped to 80.
        short maxX = (short)(frame.x - graphics.getScreenWidth() >> 1);
        short maxY = (short)(frame.y - graphics.getScreenHeight() >> 1);
        int centerX = graphics.getScreenWidth() >> 1;
        int centerY = graphics.getScreenHeight() >> 1;
        // A map narrower than the screen gets a limit of 0, so its scroll stays 0 and it remains
        // centred.
        if (maxX < 0) maxX = 0;
        if (maxY < 0) maxY = 0;
        skillRecord.exp = (short)(centerX - x);
        skillRecord.gold = (short)(centerY - y);
        if (skillRecord.exp < -maxX) skillRecord.exp = (short)(-maxX);
        if (skillRecord.exp > maxX) skillRecord.exp = maxX;
        if (skillRecord.gold < -maxY) skillRecord.gold = (short)(-maxY);
        if (skillRecord.gold > maxY) skillRecord.gold = maxY;
    }

    public void paintIntro() {
        // The four pages last 40, 40, 80 and 80 ticks; at 240 the intro ends and state.stageId
        // returns to 0.
        if (introTimer < 40) {
            graphics.drawImageClipped(0, 0, introImages[0].x, introImages[0].y, introImages[0], 0, 0, 0);
        } else if (introTimer < 80) {
            graphics.drawImageClipped(0, 0, introImages[1].x, introImages[1].y, introImages[1], 0, 0, 0);
        } else if (introTimer < 160) {
            graphics.drawImageClipped(0, 0, introImages[2].x, introImages[2].y, introImages[2], 0, 0, 0);
        } else if (introTimer < 240) {
            graphics.drawImageClipped(0, 0, introImages[3].x, introImages[3].y, introImages[3], 0, 0, 0);
        }

        drawIntroText();
        introTimer++;
        if (introTimer >= 240) {
            introTimer = 0;
            state.stageId = 0;
        }
    }

    // draws the sweeping colour bars and the story caption for the current intro page
    public void drawIntroText() {
        int rowH = 20;
        int stepY = 24;
        int originY = 120;
        String[] introTexts = {"100年前人族大军入侵魔界。魔王拉因哈特凭借一己之力打败了人族大军，魔界的救世主。", "从此人类与魔族维持了一百多年的和平。魔王也放弃了对力量的追求。变成了一个喜欢养花的大叔。", "但是人类从未放弃对魔族的征讨。终于在人类的大法师和英雄的领导下又开始了与魔界的战争。", "就在人类大军进攻魔界的时候，魔族王子继承了魔王的力量，击败了人类的先锋军。", "人类最强的大法师也败在了魔族王子的手上。", "然而战争才刚刚开始。"};
        // The bars sweep for 20 ticks at the start of each caption. The first colour is used at
        // ticks 40, 120 and 200, and the other colour at ticks 0, 80 and 160, which are the starts
        // of pages 0, 2 and 3.
        if (introTimer >= 20 && (introTimer < 80 || introTimer >= 100) && (introTimer < 160 || introTimer >= 180)) {
            if ((introTimer >= 40 && introTimer < 60) || (introTimer >= 120 && introTimer < 140) || (introTimer >= 200 && introTimer < 220)) {
                if (introTimer == 40 || introTimer == 120 || introTimer == 200) {
                    scrollOffset2 = 0;
                }

                // Row r is 24*r pixels shorter than row 0, so lower rows trail behind and the
                // sweep runs diagonally. On the last sweep tick scrollOffset2 is 456, so row 9 is
                // 456 - 216 = 240 wide, the full screen. The ten rows of 20 pixels cover y 120 to
                // 320.
                graphics.fillRect(0, 0 + originY, scrollOffset2 - stepY * 0, rowH, 1120435);
                graphics.fillRect(0, rowH + originY, scrollOffset2 - stepY * 1, rowH, 1120435);
                graphics.fillRect(0, rowH * 2 + originY, scrollOffset2 - stepY * 2, rowH, 1120435);
                graphics.fillRect(0, rowH * 3 + originY, scrollOffset2 - stepY * 3, rowH, 1120435);
                graphics.fillRect(0, rowH * 4 + originY, scrollOffset2 - stepY * 4, rowH, 1120435);
                graphics.fillRect(0, rowH * 5 + originY, scrollOffset2 - stepY * 5, rowH, 1120435);
                graphics.fillRect(0, rowH * 6 + originY, scrollOffset2 - stepY * 6, rowH, 1120435);
                graphics.fillRect(0, rowH * 7 + originY, scrollOffset2 - stepY * 7, rowH, 1120435);
                graphics.fillRect(0, rowH * 8 + originY, scrollOffset2 - stepY * 8, rowH, 1120435);
                graphics.fillRect(0, rowH * 9 + originY, scrollOffset2 - stepY * 9, rowH, 1120435);
                scrollOffset2 += stepY;
            }
        } else {
            if (introTimer == 0 || introTimer == 80 || introTimer == 160) {
                scrollOffset2 = 0;
            }

            graphics.fillRect(0, 0 + originY, scrollOffset2 - stepY * 0, rowH, 5339315);
            graphics.fillRect(0, rowH + originY, scrollOffset2 - stepY * 1, rowH, 5339315);
            graphics.fillRect(0, rowH * 2 + originY, scrollOffset2 - stepY * 2, rowH, 5339315);
            graphics.fillRect(0, rowH * 3 + originY, scrollOffset2 - stepY * 3, rowH, 5339315);
            graphics.fillRect(0, rowH * 4 + originY, scrollOffset2 - stepY * 4, rowH, 5339315);
            graphics.fillRect(0, rowH * 5 + originY, scrollOffset2 - stepY * 5, rowH, 5339315);
            graphics.fillRect(0, rowH * 6 + originY, scrollOffset2 - stepY * 6, rowH, 5339315);
            graphics.fillRect(0, rowH * 7 + originY, scrollOffset2 - stepY * 7, rowH, 5339315);
            graphics.fillRect(0, rowH * 8 + originY, scrollOffset2 - stepY * 8, rowH, 5339315);
            graphics.fillRect(0, rowH * 9 + originY, scrollOffset2 - stepY * 9, rowH, 5339315);
            scrollOffset2 += stepY;
        }

        // This equals introTimer / 40: six captions of 40 ticks each.
        int textIndex = 0;
        if (introTimer >= 0) textIndex = 0;
        if (introTimer >= 40) textIndex = 1;
        if (introTimer >= 80) textIndex = 2;
        if (introTimer >= 120) textIndex = 3;
        if (introTimer >= 160) textIndex = 4;
        if (introTimer >= 200) textIndex = 5;
        // A caption shows only on ticks 21 to 39 of its 40-tick slot, after that slot's bar sweep
        // has finished.
        if ((introTimer > 20 && introTimer < 40) || (introTimer > 60 && introTimer < 80) || (introTimer > 100 && introTimer < 120) || (introTimer > 140 && introTimer < 160) || (introTimer > 180 && introTimer < 200) || (introTimer > 220 && introTimer < 240)) {
            textRenderer.drawWrappedText(introTexts[textIndex], graphics.getScreenWidth() / 2, 180, 18, 22, (IndexHolder)null, graphics.packRgb565Direct(255, 255, 255), 0, 16, 1, false);
        }
    }
}
