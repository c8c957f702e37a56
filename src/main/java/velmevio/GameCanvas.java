/*
 * Runs the game as a full-screen MIDP Canvas that owns the subsystems, a fixed 240x320 back buffer
 * and the frame loop. The constructor sets the static instance, builds and binds the eager
 * subsystems and starts the cache. Some subsystems are built lazily by getters and dropped by
 * release methods. Once startThread launches run, each frame lets the cache dispatch queued keys
 * or tick, then sleeps to pace the next frame. Key events are queued into the cache, except while
 * paused. Frames are drawn into the back buffer and copied to the screen by flushFrame. The class
 * also holds a Mersenne Twister generator and small rectangle, timer and math helpers.
 */
package velmevio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas
    extends Canvas
    implements Runnable
{
    static boolean debugMode = false;

    /**
     * SaveData.reset reads this flag to pre-mark visited[20] and cleared[19] on a fresh save.
     */
    static boolean enabledB = true;

    static boolean enabledC = false;

    static boolean enabledD = false;

    /**
     * Checked by flushFrame after the frame is copied, so the overlay is drawn on top of the game
     * image.
     */
    boolean showMemory = false;

    boolean showWorldIndex = false;

    static boolean enabledG = true;

    /**
     * Captured in paint and reused by flushFrame and drawPauseHint. It stays null until the first
     * paint, so flushFrame draws nothing before then.
     */
    private Graphics paintGraphics;

    /**
     * Graphics of the back buffer. Frame drawing goes here and reaches the display only through
     * flushFrame.
     */
    public Graphics offscreen;

    private Image offscreenImage;

    public boolean stopRequested;

    public Thread gameThread;

    /**
     * Set first in the constructor. Subsystems such as MenuPanel read it in their field
     * initializers, so none may be created before a canvas exists.
     */
    public static GameCanvas instance;

    short stateCode;

    boolean needsRepaint;

    boolean ready;

    boolean initialized;

    boolean inGame;

    boolean soundOn = true;

    int retryCount;

    long startTime;

    int frameIndex;

    int lastIndex;

    String label;

    FrameContext scriptActor;

    Timer timer = new Timer();
    int counter;
    IndexHolder indexHolder = new IndexHolder(0);
    boolean flagA;
    boolean flagB;
    boolean flagC;
    boolean flagD;
    byte byteA;
    byte byteB;
    byte byteC;
    byte byteD;
    boolean[] visitedEntries = new boolean[16];
    static boolean fastPath;
    static boolean touchMode;
    static boolean autoAdvance;
    static boolean unlimitedEnergy;
    static boolean highRes;
    static boolean unlocked;
    static boolean firstRun;
    static boolean unlockAllNodes;
    static boolean specialMode;
    static boolean altStart;
    static boolean freshStartMode;
    int phase;
    int phaseStep;
    int phaseTimer;
    int commandType;
    int lastCommandType;
    boolean commandBusy;
    int messageState;
    int messageSpeed;
    int waitTime;
    boolean fadingIn;
    boolean cameraFixed;
    boolean eventPending;
    boolean inputActive;
    String scoreText;
    int mapMode;
    int lockLevel;
    boolean locked;
    boolean busy;
    boolean shaking;
    boolean frozen;
    boolean showGrid;
    boolean showDebug;
    boolean canEnterNode;
    boolean newGame;
    boolean gameStarted;
    boolean visibleMarkers;
    boolean hidden;
    int exitTimer;
    int level;
    short levelId;
    // 4 rows (64 px) lift the 12-row map to y 45, so a speaker's name (y 237) and two wrapped
    // lines (the last from y 275 to 293) stand above the 19 px strip at the bottom (y 301).
    int rowShift = 4;
    short carryHp;
    public Renderer painter;
    public CacheSlot cache;
    public TextDrawer textDrawer;
    public FixedMath fixedMath;
    public ResourceLoader resourceLoader;
    public BattleField battleField;
    public EffectDispatcher effectDispatcher;
    public SpriteLoader spriteLoader;
    public EffectController effectController;
    public BuffEffects buffEffects;
    public SpellEffects spellEffects;
    public EmoticonView emoticonView;
    public CharacterStats characterStats;
    public BattleScreen battleScreen;
    public ActionHandler actionHandler;
    public ActorBehavior actorBehavior;
    public MapLoader mapLoader;
    public MapRenderer mapRenderer;
    public ImageCache imageCache;
    public MessageDialog messageDialog;
    public EffectHelper effectHelper;
    public ItemEffects itemEffects;
    public MountEffects mountEffects;
    public ActorBehavior2 actorBehavior2;
    public Physics physics;
    public AchievementTracker achievementTracker;
    public ScriptRunner scriptRunner;
    public MenuPanel menuPanel;
    public final String midiMimeType = "audio/midi";
    static boolean loopEnabled = true;
    /**
     * pixelCache is the buffer grabPixels reuses. lastFrameTime is the previous frame's start time
     * for run's pacing, and is 0 until the first frame.
     */
    public int[] pixelCache = null; public static long lastFrameTime = 0L; static int lastKey;

    public final int mtShiftA = 8 * 17;

    public final int mtShiftB = 20;

    public final int mtOffset = 397;

    public final int mtMatrixA = -1727483681;

    public final int mtUpperMask = Integer.MIN_VALUE;

    public final int mtLowerMask = Integer.MAX_VALUE;

    public final int mtTemperA = -1658038656;

    public final int mtTemperB = -272236544;

    /**
     * Generator state of 624 words, refilled in one pass whenever mtIndex reaches 624.
     */
    int[] mtState = new int[624];

    /**
     * Next word to temper. 624 means the block is used up; 625, set by resetRandomState, means not
     * yet seeded.
     */
    int mtIndex;

    /**
     * Xor table indexed by the low bit of each mixed word. Slot 1 stays 0 until resetRandomState
     * stores mtMatrixA there.
     */
    int[] mtMag01 = new int[2];

    /**
     * Set by hideNotify and cleared only in keyPressed. While set, paint shows the hint screen and
     * key presses other than -5 are dropped.
     */
    boolean paused = false;

    public GameCanvas(cMidlet midlet) {
        instance = this;

        this.painter = new Renderer();
        this.cache = new CacheSlot();
        this.textDrawer = new TextDrawer();
        this.fixedMath = new FixedMath();
        this.resourceLoader = new ResourceLoader();
        this.battleField = new BattleField();
        this.effectDispatcher = new EffectDispatcher();
        this.spriteLoader = new SpriteLoader();
        this.effectController = new EffectController();
        this.spellEffects = new SpellEffects();
        this.emoticonView = new EmoticonView();
        this.characterStats = new CharacterStats();
        this.battleScreen = new BattleScreen();
        this.actionHandler = new ActionHandler();
        this.actorBehavior = new ActorBehavior();
        this.mapLoader = new MapLoader();
        this.mapRenderer = new MapRenderer();
        this.imageCache = new ImageCache();
        this.effectHelper = new EffectHelper();
        this.itemEffects = new ItemEffects();
        this.mountEffects = new MountEffects();
        this.actorBehavior2 = new ActorBehavior2();
        this.physics = new Physics();
        this.achievementTracker = new AchievementTracker();

        // Binding starts only once the eager subsystems exist, so a bind that copies peers off the
        // canvas, as MenuPanel.bindModels does, finds them already set.
        this.cache.bindEngine();
        this.textDrawer.bindRefs();
        this.battleField.initRefs();
        this.effectDispatcher.bindTables();
        this.spriteLoader.bindResources();
        this.effectController.bindServices();
        this.spellEffects.init();
        this.emoticonView.bindServices();
        this.characterStats.init();
        this.battleScreen.bindServices();
        this.actionHandler.bindGameObjects();
        this.actorBehavior.bindManagers();
        this.mapLoader.bindResources();
        this.mapRenderer.bindServices();
        this.imageCache.bindHelpers();
        this.effectHelper.bindBattle();
        this.itemEffects.init();
        this.mountEffects.init();
        this.actorBehavior2.loadSubsystems();
        this.achievementTracker.bindServices();

        setFullScreenMode(true);

        // The back buffer has a fixed 240x320 size. Font.getFont(0, 0, 8) is the small plain
        // system font.
        this.offscreenImage = Image.createImage(240, 320);
        this.offscreen = this.offscreenImage.getGraphics();
        this.offscreen.setFont(Font.getFont(0, 0, 8));

        // The cache starts after all binding. The game thread itself starts only when startThread
        // is called.
        this.cache.start();
    }

    /**
     * Built and initialised on the first call. effectDispatcher.bindTables runs again each time a
     * new instance is made, because its first run in the constructor saw buffEffects still null.
     */
    public BuffEffects getBuffEffects() {
        if (this.buffEffects == null) {
            this.buffEffects = new BuffEffects();
            this.buffEffects.init();

            this.effectDispatcher.bindTables();
        }
        return this.buffEffects;
    }

    public void clearBuffEffects() {
        // The next getBuffEffects call builds, initialises and rebinds a fresh instance.
        this.buffEffects = null;
    }

    /**
     * Built and bound on the first call, then reused until releaseMessageDialog hides and drops
     * it.
     */
    public MessageDialog getMessageDialog() {
        if (this.messageDialog == null) {
            this.messageDialog = new MessageDialog();
            this.messageDialog.bindServices();
        }
        return this.messageDialog;
    }

    public void releaseMessageDialog() {
        if (this.messageDialog != null) {
            this.messageDialog.hideDialog();
            this.messageDialog = null;
        }
    }

    /**
     * Built and bound on first use. releaseMenuPanel only drops the reference, so the next call
     * builds and binds a fresh panel.
     */
    public MenuPanel getMenuPanel() {
        if (this.menuPanel == null) {
            this.menuPanel = new MenuPanel();
            this.menuPanel.bindModels();
        }
        return this.menuPanel;
    }

    public void releaseMenuPanel() {
        if (this.menuPanel != null) {
            this.menuPanel = null;
        }
    }

    /**
     * Built and bound on first use, then reused until releaseScriptRunner clears and drops it.
     */
    public ScriptRunner getScriptRunner() {
        if (this.scriptRunner == null) {
            this.scriptRunner = new ScriptRunner();
            this.scriptRunner.bindServices();
        }
        return this.scriptRunner;
    }

    /**
     * Clears the script runner's commands before dropping it.
     */
    public void releaseScriptRunner() {
        if (this.scriptRunner != null) {
            this.scriptRunner.clearCommands();
            this.scriptRunner = null;
        }
    }

    /**
     * paint draws nothing itself except the pause screen. Normal frames reach the screen when
     * flushFrame draws the back buffer onto the Graphics kept here.
     */
    protected void paint(Graphics g) {
        this.paintGraphics = g;
        if (this.paused)
        {
            drawPauseHint();
        }
    }

    /**
     * Draws three red (0xFF0000) lines in KB at y 10, 30 and 50. For example, 2048 total and 512
     * free give Use:1536, Total:2048 and Free:512.
     */
    public static void drawMemoryOverlay(Graphics g) {
        long totalKb = Runtime.getRuntime().totalMemory() / 1024L;
        long freeKb = Runtime.getRuntime().freeMemory() / 1024L;
        g.setColor(16711680);
        g.drawString((new StringBuffer()).append("Use:").append(totalKb - freeKb).toString(), 10, 10, 0);
        g.drawString((new StringBuffer()).append("Total:").append(totalKb).toString(), 10, 30, 0);
        g.drawString((new StringBuffer()).append("Free:").append(freeKb).toString(), 10, 50, 0);
    }

    public void drawWorldIndex(Graphics g) {
        g.setColor(16711680);
        g.drawString((new StringBuffer()).append("nWorldIndex:  ").append(this.textDrawer.options.slot).toString(), 10, 10, 0);
    }

    /**
     * Copies the whole back buffer at 0,0, draws the optional overlays over it, then asks for
     * another paint.
     */
    protected void flushFrame() {
        if (this.paintGraphics != null) {
            this.paintGraphics.drawImage(this.offscreenImage, 0, 0, 0);
            if (this.showMemory)
            {
                drawMemoryOverlay(this.paintGraphics);
            }
            if (this.showWorldIndex)
            {
                drawWorldIndex(this.paintGraphics);
            }
            repaint();
        }
    }

    /**
     * The returned array is shared and is overwritten by the next call. After a 10x10 grab it has
     * 100 ints, and a later 5x5 grab reuses it, so callers read only the first width*height
     * entries. Any exception from getRGB yields null.
     */
    public int[] grabPixels(int x, int y, int width, int height) {
        try {
            if (this.pixelCache == null || this.pixelCache.length < width * height) {
                this.pixelCache = null;
                this.pixelCache = new int[width * height];
            }
            this.offscreenImage.getRGB(this.pixelCache, 0, width, x, y, width, height);
            return this.pixelCache;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Loops until stopRequested is set. A normal exit ends the MIDlet, but an exception from the
     * loop body lands in the outer catch and skips notifyDestroyed.
     */
    public final void run() {
        this.stopRequested = false;

        try {
            while (!this.stopRequested) {

                if (!loopEnabled)
                    continue;

                // tick runs only while the cache is active and dispatchKeys returns false, so a
                // frame whose dispatch returns true skips the tick.
                if (this.cache.active &&
                    !this.cache.dispatchKeys())
                    this.cache.tick();

                // The base pause is 30 ms. The first frame, with lastFrameTime still 0, gets
                // exactly that.
                long now = currentTimeMillis();
                long delay = 30L;

                // stretch the frame delay when the last frame came too soon
                if (lastFrameTime != 0L && now - lastFrameTime < this.cache.minFrameTime)
                {
                    // Example: with a minFrameTime of 50 and the previous frame 20 ms ago, the
                    // sleep is 30 + 30 = 60 ms.
                    delay += this.cache.minFrameTime - (now - lastFrameTime);
                }
                lastFrameTime = now;

                try {
                    // Slot 7 always sleeps a flat 72 ms and ignores the pacing delay computed
                    // above.
                    if (this.cache.slot == 7) {
                        Thread.sleep(72L); continue;
                    }
                    Thread.sleep(delay);
                }
                catch (Exception exception) {}
            }

            cMidlet.getInstance().notifyDestroyed();
        } catch (Exception exception) {}
    }

    /**
     * lastKey records every press, even while paused. When paused, key -5 resumes the cache and
     * restarts music if musicLevel is above 0 and the slot is not 7. paused is cleared only after
     * that, and every other key is ignored.
     */
    protected final void keyPressed(int keyCode) {
        lastKey = keyCode;
        if (this.paused) {
            if (keyCode == -5) {
                resumeGame();
                if (this.textDrawer.progress.musicLevel > 0 && this.cache.slot != 7) {
                    this.battleScreen.startMusic();
                }
                this.paused = false;
            }
        } else {
            this.cache.queueKeyPress(keyCode);
        }
    }

    /**
     * lastKey goes to 0 on any release, even of a key other than the last one pressed. Releases
     * reach the cache queue even while paused.
     */
    protected final void keyReleased(int keyCode) {
        lastKey = 0;

        this.cache.queueKeyRelease(keyCode);
    }

    /**
     * Each call starts a new thread on this canvas. stopRequested is reset inside run, not here.
     */
    public Thread startThread() {
        this.gameThread = new Thread(this);
        this.gameThread.start();
        return this.gameThread;
    }

    /**
     * Integer.MIN_VALUE negates to itself, so that one input comes back negative.
     */
    public int absValue(int value) {
        return (value >= 0) ? value : -value;
    }

    // integer square root by Newton iteration
    public int intSqrt(int value) {
        // Starting from 1, value 10 goes 1, 5, 3, 3, and 3 is returned. Value 0 gives 0 on the
        // first step, and value 1 stays at 1.
        int i = 1;
        for (int b = 0; b < 20; b++) {
            // Stopping when the estimate hits 0 keeps the next value / i from dividing by zero.
            if ((i = i + value / i >> 1) == 0)
                break;
        }
        return i;
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public void exitGame() {
        cMidlet.getInstance().exitGame();
    }

    public int shiftDown11(int value) {
        return value >> 11;
    }

    public int shiftUp7(int value) {
        return value << 7;
    }

    public int shiftUp15(int value) {
        return value << 15;
    }

    public int shiftDown18(int value) {
        return value >> 18;
    }

    public int maxInt(int a, int b) {
        return (a > b) ? a : b;
    }

    public int minInt(int a, int b) {
        return (a > b) ? b : a;
    }

    /**
     * Must run before the first nextRandom. It fills mtMag01[1] and sets mtIndex to 625, so the
     * first draw seeds with 4357 unless seedRandom is called after this.
     */
    public void resetRandomState() {
        this.mtMag01[0] = 0;
        this.mtMag01[1] = mtMatrixA;
        this.mtIndex = 625;
    }

    /**
     * Each of the 624 words is built from two steps of the 69069 * seed + 1 sequence, masked and
     * merged. Setting mtIndex to 624 makes the next nextRandom regenerate the block before
     * drawing.
     */
    public void seedRandom(long seed) {
        for (int b = 0; b < 624; b++) {
            this.mtState[b] = (int)(seed & 0xFFFFFFFFFFFF0000L);
            seed = 69069L * seed + 1L;
            this.mtState[b] = (int)(this.mtState[b] | (seed & 0xFFFFFFFFFFFF0000L) >> 16L);
            seed = 69069L * seed + 1L;
        }
        this.mtIndex = 624;
    }

    // Mersenne Twister (MT19937) generator
    public int nextRandom() {
        // The whole block is regenerated once it is used up. At 625 it is seeded with 4357 first,
        // so a generator that was reset but never seeded still gives a fixed sequence.
        if (this.mtIndex >= 624) {
            if (this.mtIndex == 625)
                seedRandom(4357L);
            int b;
            // Words 0 to 226 mix with word b+397. From 227 on, that index would pass 623, so the
            // second loop uses b-227, and word 623 wraps around to words 0 and 396.
            for (b = 0; b < 227; b++) {
                int i = this.mtState[b] & Integer.MIN_VALUE | this.mtState[b + 1] & Integer.MAX_VALUE;
                this.mtState[b] = this.mtState[b + mtOffset] ^ i >> 1 ^ this.mtMag01[i & 0x1];
            }
            for (; b < 623; b++) {
                int i = this.mtState[b] & Integer.MIN_VALUE | this.mtState[b + 1] & Integer.MAX_VALUE;
                this.mtState[b] = this.mtState[b - 227] ^ i >> 1 ^ this.mtMag01[i & 0x1];
            }
            int j = this.mtState[623] & Integer.MIN_VALUE | this.mtState[0] & Integer.MAX_VALUE;
            this.mtState[623] = this.mtState[396] ^ j >> 1 ^ this.mtMag01[j & 0x1];
            this.mtIndex = 0;
        }
        // Tempering. The last step xors the value with its own arithmetic shift, whose top bit is
        // the sign bit, so the sign bit ends up clear and the result is never negative.
        int i = this.mtState[this.mtIndex++];
        i ^= shiftDown11(i);
        i ^= shiftUp7(i) & mtTemperA;
        i ^= shiftUp15(i) & mtTemperB;
        i ^= shiftDown18(i);
        return i;
    }

    /**
     * Swapped bounds are accepted. For (5, 2), low becomes 2 and high 5, and since nextRandom is
     * never negative, the remainder modulo 4 is 0 to 3, giving 2 to 5.
     */
    public int nextRandomInRange(int low, int high) {
        if (high < low) {
            int i = low;
            low = high;
            high = i;
        }
        return low + nextRandom() % (high - low + 1);
    }

    /**
     * A bound of 0 returns 0 so that the remainder never divides by zero. A positive bound gives 0
     * to bound-1.
     */
    public int nextRandomBelow(int bound) {
        if (bound == 0)
            return 0;
        return nextRandom() % bound;
    }

    public void setPair(Pair pair, int first, int second) {
        pair.first = first;
        pair.second = second;
    }

    public void setRect(Rect rect, int x, int y, int width, int height) {
        rect.x = x;
        rect.y = y;
        rect.width = width;
        rect.height = height;
    }

    /**
     * result is written only when the rectangles overlap. Edges that only touch do not count,
     * because the tests are strict. For example, (0,0,10,10) and (5,5,10,10) give (5,5,5,5).
     */
    public boolean intersect(Rect result, Rect a, Rect b) {
        if (a.x < b.x + b.width && b.x < a.x + a.width && a.y < b.y + b.height && b.y < a.y + a.height) {

            result.x = maxInt(a.x, b.x);
            result.width = minInt(a.x + a.width, b.x + b.width) - result.x;
            result.y = maxInt(a.y, b.y);
            result.height = minInt(a.y + a.height, b.y + b.height) - result.y;
            return true;
        }

        return false;
    }

    /**
     * Half-open test: the left and top edges are inside and the right and bottom edges are
     * outside. A point at x + width is rejected.
     */
    public boolean containsPoint(Rect rect, Pair point) {
        if (rect.x <= point.first && rect.x + rect.width > point.first && rect.y <= point.second && rect.y + rect.height > point.second)
        {
            return true; }
        return false;
    }

    /**
     * Inclusive on all sides, so a rectangle contains itself.
     */
    public boolean containsRect(Rect outer, Rect inner) {
        if (inner.x >= outer.x && inner.y >= outer.y && inner.x + inner.width <= outer.x + outer.width && inner.y + inner.height <= outer.y + outer.height)
        {
            return true; }
        return false;
    }

    public void resetTimer(Timer timer) {
        timer.interval = 0;
        timer.startTime = 0L;
        timer.lastTime = 0L;
    }

    /**
     * A call with a new interval starts timing and returns false. Repeated calls with the same
     * interval return true once more than that many ms have passed, then reset the timer. With 500
     * started at t=1000, t=1400 gives false, t=1501 gives true, and the next call restarts timing.
     */
    public boolean checkTimer(Timer timer, int interval) {
        if (timer.interval != interval) {
            timer.interval = interval;
            timer.startTime = timer.lastTime = currentTimeMillis();
        } else {

            timer.lastTime = currentTimeMillis();
            if (timer.lastTime - timer.startTime > timer.interval) {
                resetTimer(timer);
                return true;
            }
        }
        return false;
    }

    protected void showNotify() {}

    /**
     * Pauses the cache, stops music and sets paused, so the next paint shows the resume hint
     * instead of the game.
     */
    protected void hideNotify() {
        this.cache.pause();

        this.battleScreen.stopMusic();

        this.paused = true;
    }

    /**
     * The clip is reset to the full 240x320 screen before filling, so an earlier clip cannot leave
     * part of the screen unpainted. Anchor 17 is HCENTER plus TOP, which centres the text at
     * 120,160.
     */
    void drawPauseHint() {
        this.paintGraphics.setColor(0, 0, 0);
        this.paintGraphics.setClip(0, 0, 240, 320);
        this.paintGraphics.fillRect(0, 0, 240, 320);
        this.paintGraphics.setColor(255, 255, 255);
        this.paintGraphics.drawString("按确认键继续游戏", 120, 160, 17);
    }

    /**
     * Resumes the cache; keyPressed calls it when leaving pause, and cMidlet.startApp on a later
     * start.
     */
    void resumeGame() {
        this.cache.resume();
    }
}
