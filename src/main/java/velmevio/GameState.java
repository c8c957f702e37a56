/*
 * Holds the mutable state of the battle and screen layer, with no logic beyond construction:
 * stats, position, messages, the reward panel, effect slots and game-over data. Its array elements
 * are all allocated up front, so readers can index any slot without a null check.
 */
package velmevio;

class GameState {
    short mapId;
    short screenMode;
    boolean paused;
    boolean hasSave;
    byte difficulty;
    byte mode;
    int gold;
    short hp;
    /**
     * messageArgs, messageTypes and messageAges are parallel arrays with two entries each.
     */
    byte[] messageArgs = new byte[2];
    short[] messageTypes = new short[2];

    short mp;

    short[] messageAges = new short[2];

    int exp;

    long startTime;

    long endTime;

    boolean panelOpen;

    byte panelStep;

    byte panelEntry;

    /**
     * MenuPanel uses an index of this shape as the reveal cursor of the panel text, clamping it to
     * the label length when drawing.
     */
    IndexHolder cursor = new IndexHolder(0);

    /**
     * MenuPanel.loadEntries fills the label field of all 13 entries in order, and paintMenu picks
     * one by panelEntry.
     */
    LabelRecord[] labels = new LabelRecord[13];
    Timer timer = new Timer();
    int messageCount; int score; short posX; short posY; boolean moving;
    short animFrame;
    /**
     * effects has 64 slots, while effectLoaded and effectSprites have 8. The two sizes are not
     * linked by any index shown here.
     */
    GameState2[] effects = new GameState2[64];

    boolean[] effectLoaded = new boolean[8];

    ItemRecord[] effectSprites = new ItemRecord[8];

    boolean inBattle;

    boolean saved;

    int seed;

    short attackPower;

    short defense;

    short speed;

    short luck;

    short magic;

    short resist;
    byte byteN;
    byte byteO;
    byte byteP;
    byte byteQ;
    FrameContext hero;
    Coefficients[] gameOverCursors = new Coefficients[3];
    ItemRecord gameOverSprite = new ItemRecord();
    int hits; int transitionFrames; int menuChoice; int stepCount; int effectImage; int fadeStep;
    int stepTicks; int holdTimer; int comboAge; int comboAnim; int bestCombo;
    int pendingColor; int gameOverStep; int variant; int anim; int slot; int phase; int bonus; int purchases;
    int options; int menuScroll; int cursorPos; int lastKey;
    short fromX; short fromY; short camX; short camY; short entryPoint;
    boolean colorPending; boolean fillPending; boolean started; boolean choosing;
    boolean flagF; boolean confirmed; boolean followPlayer; boolean adVisible; boolean dirty;
    int[] pending = new int[2];

    /**
     * Fills every array slot with a new object, so no element is null after construction.
     * effects holds 64, effectSprites 8, gameOverCursors 3 and labels 13.
     */
    GameState() {
        for (int i = 0; i < 64; i++) {
            this.effects[i] = new GameState2();
        }

        for (int i = 0; i < 8; i++) {
            this.effectSprites[i] = new ItemRecord();
        }
        for (int i = 0; i < 3; i++) {
            this.gameOverCursors[i] = new Coefficients();
        }
        for (int i = 0; i < this.labels.length; i++)
            this.labels[i] = new LabelRecord();
    }
}
