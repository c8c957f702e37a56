package velmevio;

/**
 * Mutable game session state whose arrays are fully allocated at construction.
 */
class GameState {
    short mapId;
    short stageId;
    boolean paused;
    boolean hasSave;
    byte difficulty;
    byte mode;
    int gold;
    short hp;
    byte[] equipIds = new byte[2];
    short[] equipLevels = new short[2];

    short mp;

    short[] skillLevels = new short[2];

    int exp;

    long startTime;

    long playTime;

    boolean finished;

    byte weather;

    byte timeOfDay;

    IndexHolder cursor = new IndexHolder(0);

    LabelRecord[] labels = new LabelRecord[13];
    Timer timer = new Timer();
    int turn; int score; short posX; short posY; boolean moving;
    short animFrame;
    GameState2[] stateList = new GameState2[64];

    boolean[] flags = new boolean[8];

    ItemRecord[] items = new ItemRecord[8];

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
    FrameContext frame;
    Coefficients[] coefficients = new Coefficients[3];
    ItemRecord heldItem = new ItemRecord();
    int hits; int transitionFrames; int menuChoice; int stepCount; int effectImage; int fadeStep;
    int stepTicks; int holdTimer; int comboAge; int comboAnim; int bestCombo;
    int pendingColor; int introStage; int variant; int anim; int slot; int phase; int bonus; int purchases;
    int options; int menuScroll; int cursorPos; int lastKey;
    short fromX; short fromY; short camX; short camY; short entryPoint;
    boolean colorPending; boolean fillPending; boolean started; boolean choosing;
    boolean flagF; boolean confirmed; boolean followPlayer; boolean adVisible; boolean dirty;
    int[] pending = new int[2];

    /**
     * Fills every array slot with a new object, so no element is null after construction.
     * stateList holds 64, items 8, coefficients 3 and labels 13.
     */
    GameState() {
        for (int b = 0; b < 64; b++) {
            this.stateList[b] = new GameState2();
        }

        for (int b1 = 0; b1 < 8; b1++) {
            this.items[b1] = new ItemRecord();
        }
        for (int b2 = 0; b2 < 3; b2++) {
            this.coefficients[b2] = new Coefficients();
        }
        for (int b3 = 0; b3 < this.labels.length; b3++)
            this.labels[b3] = new LabelRecord();
    }
}
