package velmevio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Owns the 240x320 offscreen buffer, every subsystem and the game thread, plus shared random,
 * rectangle and timer helpers.
 */
public class GameCanvas
    extends Canvas
    implements Runnable
{
    static boolean debugMode = false;

    static boolean enabledB = true;

    static boolean enabledC = false;

    static boolean enabledD = false;

    boolean showMemory = false;

    boolean showWorldIndex = false;

    static boolean enabledG = true;

    private Graphics paintGraphics;

    public Graphics offscreen;

    private Image offscreenImage;

    public boolean stopRequested;

    public Thread gameThread;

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

    FrameContext frameContext;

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
    boolean[] keyStates = new boolean[16];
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
     * lastFrameTime 0 means no frame has run yet, so the first frame sleeps only the base 30 ms.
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

    int[] mtState = new int[624];

    /**
     * A value of 624 or more regenerates the state on the next draw; 625 also means it was never
     * seeded.
     */
    int mtIndex;

    int[] mtMag01 = new int[2];

    boolean paused = false;

    public GameCanvas(cMidlet paramcMidlet) {
        // Set before any subsystem is built, because MenuPanel, for one, reads GameCanvas.instance
        // in a field initializer.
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

        // Binding starts only once every subsystem exists, since a bind such as
        // MenuPanel.bindModels copies sibling references from the canvas. BuffEffects,
        // MessageDialog, MenuPanel and ScriptRunner are built lazily instead.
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

        // The back buffer is a fixed 240x320 whatever the real screen size; flushFrame copies it
        // at 0,0.
        this.offscreenImage = Image.createImage(240, 320);
        this.offscreen = this.offscreenImage.getGraphics();
        this.offscreen.setFont(Font.getFont(0, 0, 8));

        this.cache.start();
    }

    /**
     * Built on first use. bindTables is rerun because its call in the constructor ran while
     * buffEffects was still null.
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
        this.buffEffects = null;
    }

    public MessageDialog getMessageDialog() {
        if (this.messageDialog == null) {
            this.messageDialog = new MessageDialog();
            this.messageDialog.bindServices();
        }
        return this.messageDialog;
    }

    /**
     * Hides the dialog before dropping it; getMessageDialog builds a new one later.
     */
    public void releaseMessageDialog() {
        if (this.messageDialog != null) {
            this.messageDialog.hideDialog();
            this.messageDialog = null;
        }
    }

    public MenuPanel getMenuPanel() {
        if (this.menuPanel == null) {
            this.menuPanel = new MenuPanel();
            this.menuPanel.bindModels();
        }
        return this.menuPanel;
    }

    public void releaseSubMenu() {
        if (this.menuPanel != null) {
            this.menuPanel = null;
        }
    }

    public ScriptRunner getScriptRunner() {
        if (this.scriptRunner == null) {
            this.scriptRunner = new ScriptRunner();
            this.scriptRunner.bindServices();
        }
        return this.scriptRunner;
    }

    /**
     * Releases the script runner, not the menu panel, clearing its commands first. releaseSubMenu
     * drops the panel.
     */
    public void releaseMenu() {
        if (this.scriptRunner != null) {
            this.scriptRunner.clearCommands();
            this.scriptRunner = null;
        }
    }

    /**
     * Only stores the Graphics for flushFrame; the pause screen is the only thing drawn directly
     * here.
     */
    protected void paint(Graphics paramGraphics) {
        this.paintGraphics = paramGraphics;
        if (this.paused)
        {
            drawPauseHint();
        }
    }

    /**
     * Heap figures are in KB, drawn in red (0xFF0000) at the top left.
     */
    public static void drawMemoryOverlay(Graphics paramGraphics) {
        long l1 = Runtime.getRuntime().totalMemory() / 1024L;
        long l2 = Runtime.getRuntime().freeMemory() / 1024L;
        paramGraphics.setColor(16711680);
        paramGraphics.drawString((new StringBuffer()).append("Use:").append(l1 - l2).toString(), 10, 10, 0);
        paramGraphics.drawString((new StringBuffer()).append("Total:").append(l1).toString(), 10, 30, 0);
        paramGraphics.drawString((new StringBuffer()).append("Free:").append(l2).toString(), 10, 50, 0);
    }

    public void drawWorldIndex(Graphics paramGraphics) {
        paramGraphics.setColor(16711680);
        paramGraphics.drawString((new StringBuffer()).append("nWorldIndex:  ").append(this.textDrawer.options.slot).toString(), 10, 10, 0);
    }

    /**
     * Does nothing until paint has supplied a Graphics. The overlays draw over the copied frame,
     * and then another repaint is requested.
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
     * One buffer is reused and grows only when too small. The array may be longer than
     * width*height and is overwritten by the next call. Rows are width apart. Any exception, such
     * as a region outside the image, yields null.
     */
    public int[] grabPixels(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        try {
            if (this.pixelCache == null || this.pixelCache.length < paramInt3 * paramInt4) {
                this.pixelCache = null;
                this.pixelCache = new int[paramInt3 * paramInt4];
            }
            this.offscreenImage.getRGB(this.pixelCache, 0, paramInt3, paramInt1, paramInt2, paramInt3, paramInt4);
            return this.pixelCache;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Game loop: runs until stopRequested is set, then asks the MIDlet to be destroyed.
     */
    public final void run() {
        this.stopRequested = false;

        try {
            while (!this.stopRequested) {

                if (!loopEnabled)
                    continue;

                if (this.cache.active &&
                    !this.cache.commit())
                    this.cache.tick();

                long l2 = currentTimeMillis();
                long l1 = 30L;

                // stretch the frame delay when the last frame came too soon
                if (lastFrameTime != 0L && l2 - lastFrameTime < this.cache.threshold)
                {
                    // Example: with a threshold of 50 and the previous frame 20 ms ago, the sleep
                    // is 30 + 30 = 60 ms.
                    l1 += this.cache.threshold - (l2 - lastFrameTime);
                }
                lastFrameTime = l2;

                try {
                    // Slot 7 always sleeps a fixed 72 ms and skips the stretch; lastFrameTime has
                    // already been updated.
                    if (this.cache.slot == 7) {
                        Thread.sleep(72L); continue;
                    }
                    Thread.sleep(l1);
                }
                catch (Exception exception) {}
            }

            ((MIDlet)cMidlet.getInstance()).notifyDestroyed();
        } catch (Exception exception) {}
    }

    /**
     * While paused, only key code -5 is handled. It resumes the cache, restarts music if progress
     * is above 0 and slot is not 7, and clears paused. Other keys are dropped until then.
     */
    protected final void keyPressed(int paramInt) {
        lastKey = paramInt;
        if (this.paused) {
            if (paramInt == -5) {
                onPause();
                if (this.textDrawer.progress.musicLevel > 0 && this.cache.slot != 7) {
                    this.battleScreen.startMusic();
                }
                this.paused = false;
            }
        } else {
            this.cache.queueBytes(paramInt);
        }
    }

    /**
     * Clears lastKey even if another key is still held.
     */
    protected final void keyReleased(int paramInt) {
        lastKey = 0;

        this.cache.setPending(paramInt);
    }

    public Thread startThread() {
        this.gameThread = new Thread(this);
        this.gameThread.start();
        return this.gameThread;
    }

    public int absValue(int paramInt) {
        return (paramInt >= 0) ? paramInt : -paramInt;
    }

    // integer square root by Newton iteration
    public int intSqrt(int paramInt) {
        // Starts from 1 and runs at most 20 steps. For 16 the guesses go 8, 5, 4, 4, returning 4.
        // Input 0 returns 0 at the first step.
        int i = 1;
        for (byte b = 0; b < 20; b++) {
            if ((i = i + paramInt / i >> 1) == 0)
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

    public int shiftDown11(int paramInt) {
        return paramInt >> 11;
    }

    public int shiftUp7(int paramInt) {
        return paramInt << 7;
    }

    public int shiftUp15(int paramInt) {
        return paramInt << 15;
    }

    public int shiftDown18(int paramInt) {
        return paramInt >> 18;
    }

    public int maxInt(int paramInt1, int paramInt2) {
        return (paramInt1 > paramInt2) ? paramInt1 : paramInt2;
    }

    public int minInt(int paramInt1, int paramInt2) {
        return (paramInt1 > paramInt2) ? paramInt2 : paramInt1;
    }

    /**
     * Must run before the first nextRandom, since all fields start zeroed. Index 625 makes that
     * first draw seed with 4357.
     */
    public void resetRandomState() {
        this.mtMag01[0] = 0;
        this.mtMag01[1] = -1727483681;
        this.mtIndex = 625;
    }

    /**
     * Each word takes bits from two steps of x = 69069x + 1, so the same seed always rebuilds the
     * same state. Leaves index 624, so the next draw regenerates.
     */
    public void seedRandom(long paramLong) {
        for (int b = 0; b < 624; b++) {
            this.mtState[b] = (int)(paramLong & 0xFFFFFFFFFFFF0000L);
            paramLong = 69069L * paramLong + 1L;
            this.mtState[b] = (int)(this.mtState[b] | (paramLong & 0xFFFFFFFFFFFF0000L) >> 16L);
            paramLong = 69069L * paramLong + 1L;
        }
        this.mtIndex = 624;
    }

    // Mersenne Twister (MT19937) generator
    public int nextRandom() {
        if (this.mtIndex >= 624) {
            if (this.mtIndex == 625)
                seedRandom(4357L);
            int b;
            // 227 is 624 - 397. These words pair with b + 397, the next loop wraps to b - 227, and
            // word 623 uses words 0 and 396.
            for (b = 0; b < 227; b++) {
                int i = this.mtState[b] & Integer.MIN_VALUE | this.mtState[b + 1] & Integer.MAX_VALUE;
                this.mtState[b] = this.mtState[b + 397] ^ i >> 1 ^ this.mtMag01[i & 0x1];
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
        i ^= shiftUp7(i) & 0x9D2C5680;
        i ^= shiftUp15(i) & 0xEFC60000;
        i ^= shiftDown18(i);
        return i;
    }

    /**
     * Bounds may come in either order and are swapped first; the span is high - low + 1. Example:
     * (5, 2) gives 2 + r % 4.
     */
    public int nextRandomInRange(int paramInt1, int paramInt2) {
        if (paramInt2 < paramInt1) {
            int i = paramInt1;
            paramInt1 = paramInt2;
            paramInt2 = i;
        }
        return paramInt1 + nextRandom() % (paramInt2 - paramInt1 + 1);
    }

    /**
     * Zero returns 0 without drawing a number, so there is no % by zero and the sequence does not
     * advance.
     */
    public int nextRandomBelow(int paramInt) {
        if (paramInt == 0)
            return 0;
        return nextRandom() % paramInt;
    }

    public void setPair(Pair paramPair, int paramInt1, int paramInt2) {
        paramPair.first = paramInt1;
        paramPair.second = paramInt2;
    }

    public void setRect(Rect paramRect, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        paramRect.x = paramInt1;
        paramRect.y = paramInt2;
        paramRect.width = paramInt3;
        paramRect.height = paramInt4;
    }

    /**
     * Writes the overlap of the second and third rects into the first. Edges that only touch do
     * not count, and the first rect is left untouched on false. Example: (0,0,10,10) and
     * (5,5,10,10) give (5,5,5,5).
     */
    public boolean intersect(Rect paramRect1, Rect paramRect2, Rect paramRect3) {
        if (paramRect2.x < paramRect3.x + paramRect3.width && paramRect3.x < paramRect2.x + paramRect2.width && paramRect2.y < paramRect3.y + paramRect3.height && paramRect3.y < paramRect2.y + paramRect2.height) {

            paramRect1.x = maxInt(paramRect2.x, paramRect3.x);
            paramRect1.width = minInt(paramRect2.x + paramRect2.width, paramRect3.x + paramRect3.width) - paramRect1.x;
            paramRect1.y = maxInt(paramRect2.y, paramRect3.y);
            paramRect1.height = minInt(paramRect2.y + paramRect2.height, paramRect3.y + paramRect3.height) - paramRect1.y;
            return true;
        }

        Object object = null; return false;
    }

    /**
     * A point on the left or top edge is inside; a point on x+width or y+height is outside.
     */
    public boolean containsPoint(Rect paramRect, Pair paramPair) {
        if (paramRect.x <= paramPair.first && paramRect.x + paramRect.width > paramPair.first && paramRect.y <= paramPair.second && paramRect.y + paramRect.height > paramPair.second)
        {
            return true; }
        return false;
    }

    public boolean containsRect(Rect paramRect1, Rect paramRect2) {
        if (paramRect2.x >= paramRect1.x && paramRect2.y >= paramRect1.y && paramRect2.x + paramRect2.width <= paramRect1.x + paramRect1.width && paramRect2.y + paramRect2.height <= paramRect1.y + paramRect1.height)
        {
            return true; }
        return false;
    }

    public void resetTimer(Timer paramTimer) {
        paramTimer.interval = 0;
        paramTimer.startTime = 0L;
        paramTimer.lastTime = 0L;
    }

    /**
     * A new interval only arms the timer and returns false. With the same interval, it returns
     * true once more than interval ms have passed, then clears so the next call rearms. Example:
     * armed at 1000 with 500, the first true comes at 1501.
     */
    public boolean checkTimer(Timer paramTimer, int paramInt) {
        if (paramTimer.interval != paramInt) {
            paramTimer.interval = paramInt;
            paramTimer.startTime = paramTimer.lastTime = currentTimeMillis();
        } else {

            paramTimer.lastTime = currentTimeMillis();
            if (paramTimer.lastTime - paramTimer.startTime > paramTimer.interval) {
                resetTimer(paramTimer);
                return true;
            }
        }
        return false;
    }

    protected void showNotify() {}

    /**
     * Pauses the cache, stops music and sets paused, so paint draws the hint until key -5 is
     * pressed.
     */
    protected void hideNotify() {
        this.cache.pause();

        this.battleScreen.stopMusic2();

        this.paused = true;
    }

    void drawPauseHint() {
        this.paintGraphics.setColor(0, 0, 0);
        this.paintGraphics.setClip(0, 0, 240, 320);
        this.paintGraphics.fillRect(0, 0, 240, 320);
        this.paintGraphics.setColor(255, 255, 255);
        this.paintGraphics.drawString("按确认键继续游戏", 120, 160, 17);
    }

    /**
     * Despite its name this resumes the cache; keyPressed calls it when leaving pause.
     */
    void onPause() {
        this.cache.resume();
    }
}
