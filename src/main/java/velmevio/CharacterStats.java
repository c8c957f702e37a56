package velmevio;

/**
 * The in-game menu, slot 5, opened with the right soft key during play. It shows the hero's
 * record (the three weapons with their levels, experience and equipped skills) over the paused
 * stage and offers to go back to play, to save, or to return to the title. It also holds the
 * hot-menu sprites and the texts BattleScreen draws.
 */
public class CharacterStats {

    /**
     * Read when the object is created, so GameCanvas.instance must already be set.
     */
    private GameCanvas game = GameCanvas.instance;

    private Renderer painter;

    private TextDrawer textDrawer;

    private CacheSlot cache;

    private SpriteLoader spriteLoader;

    private ActionHandler actionHandler;

    /**
     * hudSprite holds game_hotmenu_0 and skillIconSprite game_hotmenu_1 (the skill icons);
     * BattleScreen loads them on entering a stage and on the title, and unloads them on leaving.
     * markerCursor is the marker animation that BattleScreen steps over hudSprite.
     */
    public VoiceState sprites = new VoiceState();

    public String continueText;

    public String noticeText;

    // 返回游戏、保存游戏、返回主菜单
    public String[] entryTexts;

    // 灵刃、魔枪、鬼手, the order of the in-game help
    public String[] weaponNames;

    public String titleText;

    /**
     * The highlighted entry, 0 to 2.
     */
    public int cursor;

    /**
     * Runs once every subsystem exists; the references are copied from the canvas.
     */
    public void init() {
        this.painter = this.game.painter;
        this.textDrawer = this.game.textDrawer;
        this.cache = this.game.cache;
        this.spriteLoader = this.game.spriteLoader;
        this.actionHandler = this.game.actionHandler;
        this.continueText = "\u7ee7\u7eed";
        this.noticeText = "\u786e\u5b9a";
        this.titleText = "\u89d2\u8272\u5c5e\u6027";
        this.entryTexts = new String[] {"\u8fd4\u56de\u6e38\u620f", "\u4fdd\u5b58\u6e38\u620f", "\u8fd4\u56de\u4e3b\u83dc\u5355"};
        this.weaponNames = new String[] {"\u7075\u5203", "\u9b54\u67aa", "\u9b3c\u624b"};
    }

    public void enter() {
        this.cursor = 0;
    }

    public void exit() {
    }

    /**
     * Up and down move over the three entries, fire acts on one, the right soft key goes back to
     * play. A key that changes the slot returns true and is left as it was.
     */
    public boolean handlePressed(IndexHolder key) {
        switch (key.index) {
            case -1:
            case 50:
                this.cursor = this.textDrawer.wrapIndex(this.cursor, 3, false);
                break;
            case -2:
            case 56:
                this.cursor = this.textDrawer.wrapIndex(this.cursor, 3, true);
                break;
            case -7:
                this.cache.swapSlot();
                return true;
            case -5:
            case 53:
                if (this.cursor == 1) {
                    // Saved the way a finished stage saves: the hero's records, then the progress.
                    this.textDrawer.saveAllData();
                    this.textDrawer.saveOptions();
                }
                // Back to play first, so the stage is left through its own exit on the way to the
                // title.
                this.cache.swapSlot();
                if (this.cursor == 2) {
                    this.cache.setSlot(2);
                }
                return true;
        }
        key.index = 0;
        return false;
    }

    public boolean handleReleased(IndexHolder key) {
        return false;
    }

    public void tick() {
    }

    /**
     * Draws the panel over the last frame of the stage, which stays on the back buffer.
     */
    public void draw(int value) {
        SaveData2 hero = (SaveData2) this.actionHandler.currentActor.data;
        int x = (this.painter.getScreenWidth() >> 1) - 100;
        int y = (this.painter.getScreenHeight() >> 1) - 130;
        int brown = this.painter.packRgb565Direct(89, 46, 30);
        int light = this.painter.packRgb565Direct(255, 255, 171);
        // Three one-pixel outlines, each inset by 1, make a border 3 pixels thick.
        this.painter.drawRectOutline(x, y, 200, 260, brown, 0, 16);
        this.painter.drawRectOutline(x + 1, y + 1, 198, 258, brown, 0, 16);
        this.painter.drawRectOutline(x + 2, y + 2, 196, 256, brown, 0, 16);
        this.painter.fillRect(x + 3, y + 3, 195, 255, this.painter.packRgb565Direct(203, 160, 98));
        this.painter.drawRectOutline(x + 59, y + 6, 82, 19, this.painter.packRgb565Direct(255, 216, 139), 0, 16);
        this.painter.fillRect(x + 60, y + 7, 81, 18, this.painter.packRgb565Direct(207, 129, 90));
        this.textDrawer.drawAlignedText(x + 100, y + 8, this.titleText, this.painter.packRgb565Direct(254, 249, 157), 0, 16, 1, true);
        for (int i = 0; i < 3; i++) {
            int rowY = y + 32 + i * 44;
            // The weapon whose skills the stage's slot bar shows gets the light outline.
            this.painter.drawRectOutline(x + 8, rowY, 184, 40, hero.hudWeapon == i ? light : brown, 0, 16);
            this.painter.fillRect(x + 9, rowY + 1, 183, 39, this.painter.packRgb565Direct(255, 216, 139));
            this.textDrawer.drawAlignedText(x + 14, rowY + 2, this.weaponNames[i], brown, 0, 16, 0, true);
            // Levels are stored from 0 and shown from 1.
            this.textDrawer.drawAlignedText(x + 70, rowY + 2, "Lv" + (hero.weaponProgress[i].level + 1), brown, 0, 16, 0, false);
            this.textDrawer.drawAlignedText(x + 186, rowY + 2, hero.weaponProgress[i].exp + "/" + this.actionHandler.getExpForLevel(i), brown, 0, 16, 2, false);
            for (int j = 0; j < 3; j++) {
                int iconX = x + 14 + j * 58;
                // A negative equippedSkills entry is an empty slot, drawn black as in the stage's
                // slot bar.
                if (hero.equippedSkills[i][j] >= 0) {
                    this.spriteLoader.drawFrameAt(this.sprites.skillIconSprite, hero.equippedSkills[i][j], 0, iconX, rowY + 18, false);
                    this.textDrawer.drawAlignedText(iconX + 24, rowY + 20, "" + hero.skillLevels[hero.equippedSkills[i][j]], brown, 0, 16, 0, false);
                } else {
                    this.painter.fillRect(iconX, rowY + 18, 20, 20, 0);
                }
                // The slot marker, frame 21 plus the slot index, as the stage's slot bar shows it.
                this.spriteLoader.drawFrameAt(this.sprites.hudSprite, 21 + j, 0, iconX + 12, rowY + 30, false);
            }
        }
        for (int i = 0; i < 3; i++) {
            int entryY = y + 170 + i * 28;
            if (this.cursor == i) {
                this.painter.drawRectOutline(x + 39, entryY, 122, 21, brown, 0, 16);
                this.painter.fillRect(x + 40, entryY + 1, 121, 20, light);
            } else {
                this.painter.fillRect(x + 40, entryY + 1, 121, 20, this.painter.packRgb565Direct(176, 131, 108));
            }
            this.textDrawer.drawAlignedText(x + 100, entryY + 3, this.entryTexts[i], brown, 0, 16, 1, this.cursor == i);
        }
        this.textDrawer.drawAlignedText(220, 300, "\u8fd4\u56de", this.painter.packRgb565Direct(255, 255, 255), 0, 16, 1, false);
    }

    public void pause() {
    }

    public void resume() {
    }
}
