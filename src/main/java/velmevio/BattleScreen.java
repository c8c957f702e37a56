/*
 * Runs the game's screens through one controller: each dispatch method takes a screen id and
 * forwards enter, exit, key, tick, draw, pause and resume calls to the boot, splash, title menu,
 * battle, world map, character stats, exit confirmation or sound prompt handlers. The constructor
 * binds the shared GameCanvas and bindServices copies its collaborators, so both must run before
 * any dispatch. Key handlers change shared state such as state, worldMap, subState and
 * textDrawer's options, and the tick and draw methods read it on later frames. Enter methods load
 * sprites, images and tables, and the matching exit methods release them.
 */
package velmevio;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public class BattleScreen {


    /**
     * Drawing helper for fills, outlines, tinted regions and images. It and the collaborator
     * fields below are copied from the game in bindServices, with three kinds of exception. game
     * itself is set by the constructor. scriptRunner, messageDialog and menuPanel are fetched from
     * the game when they are needed.
     */
    private Renderer painter;


    private TextDrawer textDrawer;


    /**
     * Its minFrameTime is written by setGameSpeed, and getLastTime supplies the clock readings
     * that enterGame and beginBattle use for stage timing and play time.
     */
    private CacheSlot cache;


    private SpriteLoader spriteLoader;


    private ActorBehavior2 actorBehavior2;


    private AchievementTracker achievementTracker;


    private ActionHandler actionHandler;


    private EffectController effectController;


    private MapRenderer mapRenderer;


    private BattleField battleField;


    private ImageCache imageCache;


    private EffectHelper effectHelper;


    /**
     * Shared canvas bound in the constructor. Besides the services, it holds the offscreen
     * Graphics, the scripted text in label with its typing index in indexHolder, and phase and
     * commandType, which steer the map transition and the scripted overlays.
     */
    private GameCanvas game;


    private ResourceLoader resourceLoader;


    /**
     * Null until beginBattle fetches it for the first entry of an uncleared stage. The key and
     * tick code test it for null before each use.
     */
    private ScriptRunner scriptRunner;


    private EffectDispatcher effectDispatcher;


    private ActorBehavior actorBehavior;


    private CharacterStats characterStats;


    /**
     * Fetched from the game at the start of each loading routine, drawn between loading steps, and
     * handed back with releaseMessageDialog at the end. unload does not fetch one, so it draws
     * with the reference stored last.
     */
    private MessageDialog messageDialog;


    private MapLoader mapLoader;


    /**
     * Fetched by applyItem for items that select a panel entry. handleMainKey clears its entries
     * and releases it once the panel text has been fully shown and confirmed.
     */
    private MenuPanel menuPanel;


    private Image logoImage;

    private Image titleImage;

    private Image backImage;


    /**
     * Two images loaded once by load from /r/logo/00.png and /r/logo/01.png and dropped by unload.
     * drawConfirmExit draws index 1 at the bottom-left corner and index 0 at the bottom-right.
     */
    private Image[] softKeyImages;


    /**
     * Logical size used by drawConfirmExit and drawSoundPrompt for the full-screen fill and the
     * centred prompt. The battle and map code asks painter for its size instead.
     */
    int screenWidth = 240;

    int screenHeight = 320;


    final int baseX = 0;

    final int baseY = 1;


    int cursorIndex = 1;


    int animFrame = 0;


    boolean paused = true;


    static boolean debugMode = false;


    // 退出确认提示
    public final String[] menuLabels = {"\u8981\u7ed3\u675f", "\u6e38\u620f\u5417\uff1f"};


    public final int maxHp = -1;

    public final int columnCount = 0;

    public final int baseLevel = 2;

    public final int baseHeight = 5;


    /**
     * Five lines filled by loadDialogTexts from data entry 0 and nulled by clearDialogTexts.
     * renderPhase and updatePhase read them by step while screenMode is 4, so they must be loaded
     * before that mode starts, as handleMainKey does.
     */
    public String[] dialogLines = new String[5];


    /**
     * Sprite holder for sprite set "bi", loaded by initScreen and unloaded by destroyScreen.
     */
    public ItemRecord dialog = new ItemRecord();


    public final int columns = 0;

    public final int lifeLimit = 1;

    public final int mapHeight = 2;

    public final int actionLimit = 3;


    /**
     * Boot screen state. initScreen sets 3, and a key press turns 2 into 1. updateBoot calls
     * cache.setSlot(1) on every tick in which the value is not 2.
     */
    public short bootState = 0;


    public short comboCount = 0;


    /**
     * Battle state shared by the battle methods. It holds screenMode, the combo counter, the
     * 64-slot effect pool, the two message slots, the game-over animation, the result counters and
     * the pending colours.
     */
    public GameState state = new GameState();


    /**
     * Animation cursor of the splash and title screens, whose group also serves as a step flag.
     * enterSplash sets group 0, activateCursor moves 0 to 1, and handleSplashKey leaves the splash
     * only at 1. load sets group 3, for which paint forces animation 4.
     */
    public Coefficients cursor = new Coefficients();


    public final int colorDark = -1;

    public final int colorLight = 0;

    public final int fontId = 1;

    public final int alignLeft = 2;

    public final int alignRight = 3;

    public final int padding = 4;

    public final int gap = 5;

    public final int rowSpacing = 0;

    public final int columnSpacing = 1;

    public final int gridWidth = 2;

    public final int introEnd = 3;

    public final int barOffset = 0;

    public final int hudY = 1;

    public final int iconSize = 2;

    public final int cursorFrames = 3;

    public final int maxLevel = 4;

    public final int gridWidth2 = 5;

    public final int gridHeight = 6;


    /**
     * Title menu row, kept in 0 to 4 by wrapIndex with 5. handleMainKeys treats 0 as the start
     * entry and 4 as a switch to slot 6, and copies 1 to 3 into subState.
     */
    public int selection;


    public int level = 0;


    /**
     * Counts title steps reported by advanceCounter in paint, wrapping back to 0 at 1000000.
     */
    public int titleTicks;


    /**
     * Dialog depth on the title menu: 0 the plain menu, 1 the start choice, 2 the reset
     * confirmation. The right soft key steps back one level. handleAboutKeys also reads values 3
     * to 5.
     */
    public int dialogMode;


    /**
     * Cursor inside the current title sub-screen. Depending on subState and dialogMode it is the
     * start or confirmation choice, the help page 0 to 12, the settings row or the exit choice.
     */
    public int choiceIndex;


    public boolean changed = false;


    // 每行: x, y, 宽, 高
    public final short[][] soundTable = {
            {1, 69, 62, 13}, {1, 98, 60, 13}, {1, 125, 60, 13}, {1, 154, 60, 13}, {1, 182, 61, 13},
            {1, 210, 60, 13}, {1, 238, 60, 13}, {1, 263, 60, 13}, {1, 290, 60, 13}
    };


    public final short[][] spriteOffsets = {
            {-40, -20, 0, 0, 80, 19},
            {-39, -23, 0, 21, 78, 22},
            {-38, -23, 0, 44, 77, 22}
    };


    /**
     * Title sub-screen: -1 during the opening delay, then 0 menu, 1 help pages, 2 settings, 3
     * about and 4 exit. Dispatch ids 6 and 7 also pass it as the phase of their screens.
     */
    public int subState;


    /**
     * Splash step count, raised in drawSplash each time advanceCounter reports a step and wrapped
     * at 1000000. The prompt blinks on elapsed % 8 below 5, so it shows for 5 steps of every 8.
     */
    public int elapsed;


    /**
     * Value that paint hands to advanceCounter in an IndexHolder and reads back after the call.
     */
    public int titleFrames;


    public int fadeTimer;


    public int animTimer;


    /**
     * Splash counterpart of titleFrames, carried between drawSplash calls in the same way.
     */
    public int splashFrames;


    /**
     * While set, the settings page shows drawFrame's notice in place of its rows.
     * handleSettingsKeys hands every key to handleBackKey until fire clears the flag.
     */
    public boolean dirty;


    /**
     * Result of textDrawer.loadOptions in load. It picks the default start choice, 0 when set and
     * 1 otherwise, and decides whether left and right may toggle that choice.
     */
    public boolean hasSave;


    public boolean active;


    public Entity[] entities;


    /**
     * These two are created up front, while titleBackground and the two CachedFrame arrays below
     * start null.
     */
    public CachedFrame backgroundImage = new CachedFrame();

    public CachedFrame enemyState = new CachedFrame();


    /**
     * Image 224, fetched by load and drawn first by paint. unload clears it, so paint must not run
     * between unload and the next load.
     */
    CachedFrame titleBackground;


    // 帮助页正文，每页各行以 '|' 分隔
    String[] aboutTexts = {
            "\u534e\u4e3d\u7684\u4e00\u767e\u8fde\u51fb|\u6700\u5f3a\u89d2\u8272\u7c7b\u6e38\u620f|\u9690\u85cf\u7684\u6e38\u620f\u6a21\u5f0f|\u7cbe\u5f69\u7684\u6545\u4e8b\u60c5\u8282",
            " \u9664\u6389\u5173\u5361\u4e0a\u7684| \u6240\u6709\u654c\u4eba\u624d\u53ef| \u4ee5\u8fdb\u5165\u4e0b\u4e00\u4e2a| \u5173\u5361",
            "\u79fb\u52a8\uff1a\u5de64\u53f36|\u8df3\u8dc3\uff1a1\uff1a\u5de6\u8df3|   2\uff1a\u4e0a\u8df3|   3\uff1a\u53f3\u8df3|\u53d8\u66f4\u6b66\u5668\uff1a*0#",
            "\u8fd4\u56de\u83dc\u5355\uff1a|    \u53f3\u8f6f\u952e",
            "\u8fde\u8df3\uff1a|  \u8fde\u51fb\u8df3\u8dc3\u952e|\u5feb\u901f\u79fb\u52a8\uff1a|    \u5de6\u5de644|    \u53f3\u53f366",
            "\u7075\u5203\uff1a\u8fd1\u6218\u653b\u51fb|\u9b54\u67aa\uff1a\u8fdc\u7a0b\u653b\u51fb|\u9b3c\u624b\uff1a\u8fd1\u6218\u653b\u51fb|   \u53ef\u63a8\u62c9\u7269|   \u4f53",
            " \u901a\u8fc7\u7ecf\u9a8c\u503c\u63d0| \u5347\u6b66\u5668\u719f\u7ec3\u5ea6| \u7b49\u7ea7\u8d8a\u9ad8,\u653b| \u51fb\u529b\u8d8a\u5f3a",
            " \u901a\u8fc7\u8fde\u51fb\u53ef\u4ee5| \u83b7\u5f97\u5206\u6570\u548c\u7ecf| \u9a8c\u503c\uff0c\u53d8\u6362\u6b66| \u5668\u6280\u80fd\u521b\u9020\u81ea| \u5df1\u7684\u8fde\u51fb\u5427\u3002",
            " \u6e38\u620f\u4e2d\u83b7\u5f97\u7684| \u7269\u54c1\u4f1a\u6253\u5f00\u5bf9| \u5e94\u6210\u5c31,\u5171\u4e00| \u767e\u79cd,\u52aa\u529b\u53bb| \u627e\u5427\uff01",
            " \u795e\u6bbf\u53ef\u4ee5\u53cd\u590d| \u901a\u5173\u4ece\u800c\u83b7\u5f97| \u60f3\u8981\u7684\u7269\u54c1\u3002",
            " \u901a\u8fc7\u94a5\u5319\u6253\u5f00| \u9690\u85cf\u7684\u795e\u6bbf,| \u91cc\u9762\u7684\u602a\u7269\u66f4| \u5f3a,\u4f46\u7ecf\u9a8c\u4e5f| \u66f4\u591a\u3002",
            " \u751f\u547d\u503c\u3001\u9b54\u6cd5| \u503c\u53ef\u4ee5\u901a\u8fc7\u7269| \u54c1\u6062\u590d,\u4e5f\u53ef| \u901a\u8fc7\u8fde\u51fb\u6062\u590d",
            " \u53ef\u4ee5\u7528\u7cbe\u7075\u77f3| \u57f9\u517b\u7cbe\u7075,\u57f9| \u517b\u6210\u529f\u7387\u4f1a\u968f| \u7740\u7cbe\u7075\u7b49\u7ea7\u7684| \u5347\u9ad8\u800c\u4e0b\u964d\u3002"
    };


    // 帮助页标题
    String[] categoryTexts = {
            "\u6e38\u620f\u7279\u70b9", "\u8fc7\u5173\u6761\u4ef6", "\u64cd\u4f5c\u65b9\u6cd5",
            "\u64cd\u4f5c\u65b9\u6cd5", "\u8fdb\u9636\u64cd\u4f5c", "\u6b66\u5668",
            "\u6b66\u5668\u719f\u7ec3\u5ea6", "\u8fde\u51fb", "\u6210\u5c31", "\u795e\u6bbf",
            "\u9690\u85cf\u7684\u795e\u6bbf", "\u6062\u590d", "\u7cbe\u7075"
    };


    int actionCount;


    /**
     * Title music player created by startMusic and closed and nulled by stopMusic. Null means no
     * player is prepared.
     */
    Player player;


    /**
     * Volume control taken from the player when the player is created. startMusic sets its level
     * from musicLevel on each call.
     */
    VolumeControl volumeControl;


    public final int[][] gridMap = {
            {-88, -110, 0, 0, 176, 220},
            {-80, 30, 0, 0, 101, 71},
            {-74, -110, 393, 0, 77, 146},
            {-74, -110, 158, 0, 76, 146},
            {-74, -110, 0, 0, 78, 146},
            {-74, -110, 239, 0, 78, 146},
            {-74, -110, 314, 0, 74, 146},
            {-72, -66, 0, 0, 65, 101},
            {-70, -64, 131, 0, 65, 101}
    };


    public int menuCursor;


    public int introIndex;


    /**
     * Scroll position of the about text, raised by 2 per showAbout frame and reset to 0 once past
     * 60000.
     */
    public int scrollOffset = 0;


    public Coefficients lastCombo = new Coefficients();


    /**
     * The four story images 320 to 323, fetched when a new game on stage 20 starts from the menu.
     * paintIntro shows them while screenMode is 6.
     */
    CachedFrame[] introImages;


    public final int optionWidth = -1;

    public final int optionHeight = 0;

    public final int panelWidth = 1;

    public final int panelHeight = 2;

    public final int panelX = 3;

    public final int panelY = 4;

    public final int bannerX = 5;

    public final int bannerY = 6;

    public final int choice0 = 0;

    public final int choice1 = 1;

    public final int choice2 = 2;

    public final int choice3 = 3;

    public final int choice4 = 4;

    public final int choice5 = 5;

    public final int choice6 = 6;

    public final int choice7 = 7;

    public final int choice8 = 8;

    public final int choice9 = 9;

    public final int phase0 = 0;

    public final int phase1 = 1;

    public final int phase2 = 2;

    public final int tier0 = 0;

    public final int tier1 = 1;

    public final int tier2 = 2;

    public final int tier3 = 3;

    public final int tier4 = 4;


    /**
     * Counts 0 to 31 on the world map, raised in updateWorldMap and wrapped at 32.
     */
    public short blinkTick;


    /**
     * World-map state: map position and scroll, mode, fade, exit choice, unlock group and tick,
     * and the node, cursor and target animations.
     */
    public WorldState worldMap = new WorldState();


    // 地图节点: 每行前两项为坐标, 其后为相邻节点索引(-1 表示无)及附加数据
    public final short[][] nodeLinks = {
            {129, 115, -1, 1, -1, -1, 0, 0, 0},
            {160, 106, -1, 2, -1, 0, 1, 0, 0},
            {182, 129, -1, 3, -1, 1, 2, 0, 0},
            {218, 119, 4, 5, 5, 2, 0, 1, 0},
            {216, 91, -1, -1, 3, -1, 1, 1, 2},
            {203, 156, 3, 6, 6, 3, 2, 1, 0},
            {207, 193, 5, 5, 7, 7, 0, 1, 1},
            {176, 180, 8, 6, 6, 8, 0, 2, 0},
            {157, 172, 9, 7, 7, 9, 0, 2, 0},
            {148, 151, 10, 8, 8, 10, 0, 2, 0},
            {133, 133, -1, 9, -1, 11, 0, 3, 0},
            {115, 155, 10, 10, 12, 12, 0, 3, 1},
            {111, 177, 11, -1, 14, 13, 0, 3, 0},
            {88, 179, -1, 12, -1, -1, 0, 3, 2},
            {97, 201, 12, 12, -1, 15, 0, 3, 0},
            {76, 200, 16, 14, -1, 16, 0, 4, 0},
            {73, 179, 17, 15, 15, 17, 0, 4, 0},
            {54, 161, -1, 16, 19, 18, 0, 4, 0},
            {21, 167, -1, 17, -1, -1, 0, 4, 2},
            {38, 183, 17, 17, 20, 20, 0, 4, 1},
            {34, 204, 19, 19, -1, 21, 0, 4, 0},
            {10, 130, 22, -1, 20, -1, 0, 5, 0},
            {49, 54, 23, 23, 21, 21, 0, 6, 0},
            {76, 45, -1, 24, -1, 22, 0, 6, 0},
            {97, 52, -1, 26, -1, 23, 0, 6, 0},
            {115, 62, 26, -1, -1, -1, 0, 6, 2},
            {111, 39, -1, 27, 25, 24, 0, 7, 0},
            {133, 38, 28, 28, 26, 26, 0, 7, 0},
            {136, 22, -1, 29, -1, 27, 0, 7, 1},
            {156, 42, 28, 30, 30, 28, 0, 8, 0},
            {178, 47, 29, 31, 31, 29, 0, 8, 0},
            {193, 62, 30, 30, 32, 32, 0, 8, 0},
            {161, 67, -1, 31, -1, 33, 0, 9, 0},
            {136, 72, -1, 32, 34, -1, 0, 9, 0},
            {147, 87, 33, 35, 35, 33, 0, 10, 0},
            {140, 101, 34, 34, 36, 37, 0, 10, 0},
            {114, 102, -1, 35, -1, -1, 0, 10, 2},
            {125, 91, -1, 35, 35, -1, 0, 10, 0}
    };


    /**
     * Reset to 0 by each menu or settings move. drawSettings draws the 14 by 7 arrows for values 1
     * to 3 and the 13 by 18 arrows otherwise. drawSplash shows its prompt only while the value is
     * 0.
     */
    int animStep = 0;


    /**
     * Images 224 and 225 fetched by enterSplash. drawBackground(int, boolean) draws both, so
     * enterSplash must run before any splash drawing, and exitSplash only after it.
     */
    CachedFrame[] splashImages;


    int slideTimer = 0;


    /**
     * Only game is bound here, from the existing GameCanvas.instance; bindServices fills the other
     * collaborator fields. The Image fields, entities, titleBackground and player all stay null
     * after construction.
     */
    public BattleScreen() {
        // GameCanvas.instance must already be set here. If it is null, bindServices fails on its
        // first read of game.
        game = GameCanvas.instance;
    }

    // Screen controller: routes enter/exit, key, tick and draw calls to the sub-screens by id,
    // and holds the in-game key handling, scene update and dialog drawing.

    private Image logoMm;

    private Image logoAlioth;

    private Image logoKt;

    /**
     * Frame count of the logo sequence, raised once per draw of drawSoundPrompt phase 1 and used
     * to pick the logo.
     */
    int frameCounter;

    boolean ready;

    /**
     * Set by the sound prompt's answer. It is true for the answer that also sets musicLevel to 3.
     */
    static boolean musicEnabled = false;

    public String[] messages;

    public int cursorX;

    public int cursorY;

    public int scrollX;

    public int scrollY;

    public int timer;

    public int tick;

    public boolean shaking;

    public boolean flashing;

    String[] hints;

    int hintIndex;

    public int shakeX;

    public int shakeY;

    public int shakeTime;


    /**
     * Must run after the game has created its services, because it copies whatever references the
     * game holds at that moment. messageDialog is fetched again on every enter and leave instead.
     */
    public void bindServices() {
        this.characterStats = game.characterStats;
        this.painter = game.painter;
        this.textDrawer = game.textDrawer;
        this.cache = game.cache;
        this.spriteLoader = game.spriteLoader;
        this.actorBehavior2 = game.actorBehavior2;
        this.achievementTracker = game.achievementTracker;
        this.actionHandler = game.actionHandler;
        this.effectController = game.effectController;
        this.mapRenderer = game.mapRenderer;
        this.battleField = game.battleField;
        this.imageCache = game.imageCache;
        this.effectHelper = game.effectHelper;
        this.mapLoader = game.mapLoader;
        this.effectDispatcher = game.effectDispatcher;
        this.resourceLoader = game.resourceLoader;
        this.actorBehavior = game.actorBehavior;
    }


    // Ids 6 and 7 are the exit confirmation and the sound prompt / logo sequence,
    // both driven by subState.
    public void dispatchEnter(int id) {
        // Id 6 has no entry work. Id 7 loads the three logo images once and keeps them until
        // dispatchExit(7) clears them. An IOException is only printed, and a non-null logoMm is
        // what marks the set as loaded.
        switch (id) {
            case 0: initScreen(); break;
            case 1: enterSplash(); break;
            case 2: load(); break;
            case 3: enterGame(); break;
            case 4: enterWorldMap(); break;
            case 5: characterStats.enter(); break;
            case 7:
                try {
                    if (logoMm == null) {
                        logoMm   = Image.createImage("/r/logo/mm.png");
                        logoAlioth = Image.createImage("/r/logo/alioth.png");
                        logoKt   = Image.createImage("/r/logo/kt.png");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Each id undoes what the same id did in dispatchEnter.
     */
    public void dispatchExit(int id) {
        switch (id) {
            case 0: destroyScreen(); break;
            case 1: exitSplash(); break;
            case 2: unload(); break;
            case 3: leaveGame(); break;
            case 4: exitWorldMap(); break;
            case 5: characterStats.exit(); break;
            case 7:
                if (logoMm != null) {
                    logoMm = null;
                    logoAlioth = null;
                    logoKt = null;
                }
                break;
        }
    }


    /**
     * The result comes from the screen's handler, and ids 6 and 7 report false. Handlers mark a
     * used key by setting key.index to 0, while several return true and leave the key set for the
     * caller.
     */
    public boolean dispatchKeyPressed(int id, IndexHolder key) {
        switch (id) {
            case 0: return handleBootKey(key);
            case 1: return handleSplashKey(key);
            case 2: return handleInput(key);
            case 3: return handleMainKey(key);
            case 4: return handleWorldMapKeys(key);
            case 5: return characterStats.handlePressed(key);
            case 6: handleSoftKey(this.subState, key); return false;
            case 7: handleSoundPromptKey(this.subState, key); return false;
        }
        return false;
    }


    /**
     * Only the battle and stats screens do work on release; the boot, splash, title and map
     * handlers return false.
     */
    public boolean dispatchKeyReleased(int id, IndexHolder key) {
        switch (id) {
            case 0: return handleBootKeyRelease(key);
            case 1: return handleSplashKeyRelease(key);
            case 2: return handleTitleKeyRelease(key);
            case 3: return handleGameKeyRelease(key);
            case 4: return handleWorldMapKeyRelease(key);
            case 5: return characterStats.handleReleased(key);
            case 6: clearKey(key);
            case 7: consumeKey(key); break;
        }
        return false;
    }


    /**
     * Ids 6 and 7 have no tick. The logo timing of id 7 advances inside drawSoundPrompt instead.
     */
    public void dispatchTick(int id) {
        switch (id) {
            case 0: updateBoot(); break;
            case 1: activateCursor(); break;
            case 2: update(); break;
            case 3: updateScene(); break;
            case 4: updateWorldMap(); break;
            case 5: characterStats.tick(); break;
        }
    }


    /**
     * value is the frame time handed to the screen's draw method. Ids 6 and 7 draw by subState
     * instead.
     */
    public void dispatchDraw(int id, int value) {
        switch (id) {
            case 0: drawBoot(value); break;
            case 1: drawSplash(value); break;
            case 2: paint(value); break;
            case 3: renderScene(value); break;
            case 4: paintMap(value); break;
            case 5: characterStats.draw(value); break;
            case 6: drawConfirmExit(this.subState); break;
            case 7: drawSoundPrompt(this.subState); break;
        }
    }


    public void drawConfirmExit(int phase) {
        Graphics gg = game.offscreen;
        gg.setColor(0);
        gg.fillRect(0, 0, this.screenWidth, this.screenHeight);
        switch (phase) {
            case 0:
                gg.setColor(0xffffff);
                // In MIDP Graphics, anchor 17 is HCENTER | TOP, 36 is BOTTOM | LEFT and 40 is
                // BOTTOM | RIGHT. The prompt therefore hangs from the screen centre and the
                // soft-key images sit in the bottom corners. softKeyImages must have been loaded
                // by load.
                gg.drawString("\u786e\u8ba4\u9000\u51fa", this.screenWidth >> 1, this.screenHeight >> 1, 17);
                gg.drawImage(this.softKeyImages[1], 0, this.screenHeight, 36);
                gg.drawImage(this.softKeyImages[0], this.screenWidth, this.screenHeight, 40);
                break;
        }
    }


    /**
     * Only phase 0 reacts. One key swaps the cache slot and the other exits the game.
     */
    public void handleSoftKey(int phase, IndexHolder key) {
        switch (phase) {
            case 0:
                switch (key.index) {
                    case -7:
                        this.cache.swapSlot();
                        break;
                    case -6:
                        this.game.exitGame();
                        break;
                }
                break;
        }
    }


    public void clearKey(IndexHolder key) {
        key.index = 0;
    }


    public void drawSoundPrompt(int phase) {
        Graphics gg = game.offscreen;
        gg.setColor(0);
        gg.fillRect(0, 0, this.screenWidth, this.screenHeight);
        // Phase 0 draws the question with the two answers anchored at the bottom corners. Phase 1
        // shows each logo for 20 draws: frames 0 to 19 the first logo on a white fill, then 20 to
        // 39 and 40 to 59 the other two over black. At frame 60, subState is set back to 0, so
        // later draws show phase 0 again.
        switch (phase) {
            case 0:
                gg.setColor(0);
                gg.fillRect(0, 0, this.screenWidth, this.screenHeight);
                gg.setColor(0xffffff);
                gg.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50", 120, 155, 17);
                gg.drawString("\u662f", 0, 320, 36);
                gg.drawString("\u5426", 240, 320, 40);
                break;
            case 1:
                if (this.frameCounter < 20) {
                    gg.setColor(0xffffff);
                    gg.fillRect(0, 0, 240, 320);
                    // Anchor 3 is HCENTER | VCENTER, which centres each logo on (120, 160).
                    gg.drawImage(this.logoMm, 120, 160, 3);
                } else if (this.frameCounter < 40) {
                    gg.drawImage(this.logoKt, 120, 160, 3);
                } else if (this.frameCounter < 60) {
                    gg.drawImage(this.logoAlioth, 120, 160, 3);
                } else if (this.frameCounter < 80) {
                    this.subState = 0;
                }
                this.frameCounter++;
                break;
        }
    }


    /**
     * Both answers set cache slot 0 and clear the key. They differ in the music flag and in the
     * progress stage they set: 0 for one answer, 3 for the other. Any other key is consumed with
     * no effect.
     */
    public void handleSoundPromptKey(int phase, IndexHolder key) {
        switch (phase) {
            case 0:
                switch (key.index) {
                    case -7:
                        game.cache.setSlot(0);
                        musicEnabled = false;
                        // initScreen later starts music only when musicLevel is above 0, so the
                        // answer that gives 0 keeps the title silent.
                        this.textDrawer.progress.musicLevel = 0;
                        key.index = 0;
                        return;
                    case -6:
                        this.textDrawer.progress.musicLevel = 3;
                        game.cache.setSlot(0);
                        musicEnabled = true;
                        key.index = 0;
                        return;
                    default:
                        key.index = 0;
                        return;
                }
            default:
                break;
        }
        // Reached only when phase is not 0.
        key.index = 0;
    }


    public void consumeKey(IndexHolder key) {
        key.index = 0;
    }


    /**
     * Id 7 has no pause handler, and the handler for id 6 is empty.
     */
    public void dispatchPause(int id) {
        switch (id) {
            case 0: pauseBoot(); break;
            case 1: pauseSplash(); break;
            case 2: pauseTitle(); break;
            case 3: pauseGame(); break;
            case 4: pauseWorldMap(); break;
            case 5: characterStats.pause(); break;
            case 6: onPause(); break;
        }
    }


    public void dispatchResume(int id) {
        switch (id) {
            case 0: resumeBoot(); break;
            case 1: resumeSplash(); break;
            case 2: resumeTitle(); break;
            case 3: resumeGame(); break;
            case 4: resumeWorldMap(); break;
            case 5: characterStats.resume(); break;
            case 6: onResume(); break;
        }
    }


    public void onPause() {
    }


    public void onResume() {
    }


    /**
     * The order matters. The sprites and tables load before the level and the battle start. The 16
     * flags are cleared after endTime is taken, and the pixel buffer and pixel cache are
     * dropped last.
     */
    public void enterGame() {
        // The loading dialog is shown and redrawn between the heavier steps, then released near
        // the end.
        this.messageDialog = this.game.getMessageDialog();
        this.messageDialog.showDialog();
        this.messageDialog.drawDialog();

        // startTime marks when play began. beginBattle adds the time since then to the achievement
        // play-time counter.
        this.game.startTime = this.cache.getLastTime();
        this.game.frozen = false;
        this.state.screenMode = 0;
        this.state.menuScroll = 0;
        this.state.cursorPos = 0;
        this.state.confirmed = false;
        this.game.canEnterNode = false;
        // Phase -1 is the resting phase in which updateScene runs the scene. updateMapTransition
        // returns there after a transition.
        this.game.phase = -1;
        // Entry point 0 is the stage's start. It is the only entry for which beginBattle loads the
        // stage script.
        int startIndex = 0;
        // The HUD, skill-icon and game-over sprites come from groups 0 to 2 of set "game_hotmenu".
        // leaveGame unloads the same three.
        this.spriteLoader.loadSprite("game_hotmenu", 0, this.characterStats.sprites.hudSprite);
        this.spriteLoader.loadSprite("game_hotmenu", 1, this.characterStats.sprites.skillIconSprite);
        this.spriteLoader.loadSprite("game_hotmenu", 2, this.state.gameOverSprite);
        this.actorBehavior2.loadInfos();
        this.achievementTracker.loadRecords();
        this.actionHandler.resetActors();
        // Stages 32 and 33 also need unit sprite 49, which is loaded here before the level.
        if (this.textDrawer.options.stage == 32 || this.textDrawer.options.stage == 33)
            this.battleField.loadUnitSprite(49);
        this.messageDialog.drawDialog();

        // The effect sprites of this class and of effectController load before the level does.
        this.loadEffectSprites();
        this.effectController.loadEffectSprites();
        this.mapRenderer.loadLevel((short) startIndex);

        // The hero is spawned after the level loads and before beginBattle, which centres the
        // camera on the hero's position.
        this.spawnHero();
        this.state.endTime = this.cache.getLastTime();
        for (int i = 0; i < 16; ++i) {
            this.game.visitedEntries[i] = false;
        }
        this.beginBattle(startIndex);
        // pushMessage type 3 makes drawMessages show the stage's terrain name.
        this.pushMessage(3, this.textDrawer.options.stage);
        this.messageDialog.drawDialog();
        this.game.releaseMessageDialog();
        this.painter.pixelBuffer = null;
        this.game.pixelCache = null;
    }


    /**
     * Undoes enterGame: the sprites, effects, level, units, images, menu and tables are released,
     * then the same buffer and cache are cleared.
     */
    public void leaveGame() {
        this.messageDialog = this.game.getMessageDialog();
        this.messageDialog.showDialog();
        this.messageDialog.drawDialog();
        this.spriteLoader.unloadSprite(this.characterStats.sprites.hudSprite);
        this.spriteLoader.unloadSprite(this.characterStats.sprites.skillIconSprite);
        this.spriteLoader.unloadSprite(this.state.gameOverSprite);
        this.unloadEffectSprites();
        this.effectController.unloadEffectSprites();
        this.mapRenderer.unloadLevel();

        // resetHeroes unloads the hero's weapon and skill sprites that spawnHero loaded, before
        // the units and images are released.
        this.resetHeroes();
        this.battleField.unloadAllSprites();
        this.battleField.removeAllUnits();
        // releaseAll drops every cached image, including those fetched by the HUD, the overlays
        // and the result panels.
        this.imageCache.releaseAll();
        this.game.releaseScriptRunner();
        this.messageDialog.drawDialog();
        this.actorBehavior2.releaseInfos();
        this.achievementTracker.clearRecords();
        this.actionHandler.finishActors();
        this.game.releaseMessageDialog();
        this.painter.pixelBuffer = null;
        this.game.pixelCache = null;

    }


    public boolean handleGameKeyRelease(IndexHolder key) {
        // In free play (commandType 0) and command types 28, 37, 49 and 54, releasing any key
        // clears the held input. It then passes action 9 for the current actor to resolveAction.
        if (this.game.commandType == 0 || this.game.commandType == 28 || this.game.commandType == 54 || this.game.commandType == 49 || this.game.commandType == 37) {
            this.actionHandler.clearInput();
            this.effectHelper.resolveAction(null, this.actionHandler.currentActor, 9, null);
        }
        return false;
    }


    /**
     * screenMode picks the handler: 0 play, 1 game over, 2 the result panel, 3 experience
     * allocation, 4 the line-and-logo sequence, 5 the revive notice. Unless a branch returns
     * early, the key is cleared at the end and false is returned.
     */
    public boolean handleMainKey(final IndexHolder key) {
        if (this.state.screenMode == 0) {
            // While game.lockLevel is nonzero, every key is ignored and left set.
            if (this.game.lockLevel != 0) {
                return false;
            }
            // The right soft key switches to slot 5 unless the game is locked. -10 toggles
            // game.showGrid, even while a panel or script text is showing.
            if (key.index == -7 && !this.game.locked) {
                this.cache.switchSlot(5);
            } else if (key.index == -10) {
                this.game.showGrid = !this.game.showGrid;
            } else if (this.state.panelOpen) {
                // The first fire or 5 press finishes the typing at once. A second press, once the
                // text is fully shown, closes the dialog and releases its panel.
                if (this.state.panelStep >= 3 && (key.index == 53 || key.index == -5)) {
                    final String entryText = this.state.labels[this.state.panelEntry].label;
                    if (this.state.cursor.index >= entryText.length()) {
                        this.state.panelOpen = false;
                        this.state.panelStep = 0;
                        this.state.cursor.index = 0;
                        this.menuPanel.clearEntries();
                        this.game.releaseMenuPanel();
                    } else {
                        this.state.cursor.index = entryText.length();
                    }
                }
            }
            else if (this.game.commandType != 0) {
                // While a held key is being repeated, script input is ignored and the key is not
                // cleared.
                if (this.cache.repeating) {
                    return false;
                }
                // Types 21, 20, 50, 25 and 27 are scripted text scenes. The '*' key (code 42) runs
                // the script up to its next break. Fire or '5' (code 53) either finishes the
                // typing or runs the next commands.
                switch (this.game.commandType) {
                    case 21: {
                        if (key.index == 42) {
                            if (this.scriptRunner != null) {
                                this.scriptRunner.runUntilBreak(this.textDrawer.options.slot);
                            }
                            break;
                        }
                        if (key.index != -5 && key.index != 53) {
                            break;
                        }
                        if (this.scriptRunner != null) {
                            this.scriptRunner.runCommands(this.textDrawer.options.slot, -1, false);
                            break;
                        }
                        break;
                    }
                    case 20:
                    case 50: {
                        // inputActive holds the last drawWrappedText result for the label. Until
                        // it is true, any key jumps indexHolder to the end of the text. After
                        // that, fire clears the index and runs the next commands.
                        if (this.game.inputActive) {
                            if (key.index == 42) {
                                if (this.scriptRunner != null) {
                                    this.scriptRunner.runUntilBreak(this.textDrawer.options.slot);
                                }
                                break;
                            }
                            if (key.index == -5 || key.index == 53) {
                                this.game.indexHolder.index = 0;
                                this.game.inputActive = false;
                                if (this.scriptRunner != null) {
                                    this.scriptRunner.runCommands(this.textDrawer.options
                                            .slot, -1, false);
                                    break;
                                }
                                break;
                            } else {
                                break;
                            }
                        } else {
                            final String text = this.game.label;
                            this.game.indexHolder.index = text.length();
                            break;
                        }
                    }
                    // In type 25 only fire or '5' finishes the typing. Its advance also sets
                    // game.phase to 1, which starts the widening band transition in
                    // updateMapTransition.
                    case 25: {
                        if (key.index == 42) {
                            if (this.scriptRunner != null) {
                                this.scriptRunner.runUntilBreak(this.textDrawer.options.slot);
                            }
                            break;
                        }
                        if (key.index == -5 || key.index == 53) {
                            if (this.game.inputActive) {
                                this.game.indexHolder.index = 0;
                                this.game.inputActive = false;
                                this.game.phase = 1;
                                if (this.scriptRunner != null) {
                                    this.scriptRunner.runCommands(this.textDrawer.options.slot, -1, false);
                                    break;
                                }
                                break;
                            } else {
                                final String text = this.game.label;
                                this.game.indexHolder.index = text.length();
                                break;
                            }
                        }
                        break;
                    }
                    // Type 27 takes only the '*' key.
                    case 27: {
                        if (key.index == 42) {
                            if (this.scriptRunner != null) {
                                this.scriptRunner.runUntilBreak(this.textDrawer.options.slot);
                            }
                            break;
                        }
                        break;
                    }
                    // Types 28, 49 and 54 pass keys to the actor as free play does.
                    case 28:
                    case 49:
                    case 54: {
                        this.actionHandler.clearInput();
                        this.actionHandler.handleKey(key);
                        break;
                    }
                }
            }
            else {
                this.actionHandler.clearInput();
                this.actionHandler.handleKey(key);
            }
        }
        else if (this.state.screenMode == 1) {
            // Fire reacts once the game-over animation has settled (drawIntro's end state). It
            // returns true before the key is cleared at the bottom, so the key code stays set.
            if (this.state.stepTicks == 0 && this.state.transitionFrames == 0 && this.state.gameOverStep == 1 && (key.index == -5 || key.index == 53)) {
                final SaveData2 hero = (SaveData2) this.actionHandler.currentActor.data;
                hero.energy = hero.maxEnergy;
                // hp is 80 percent of maxHp, with integer division. A maxHp of 50 gives
                // 40.
                this.actionHandler.currentActor.hp = (short) (this.actionHandler.currentActor.maxHp * 80 / 100);
                // Data and options are saved with the refilled values before slot 2 is requested.
                this.textDrawer.saveAllData();
                this.textDrawer.saveOptions();
                this.cache.setSlot(2);
                return true;
            }
        }
        else if (this.state.screenMode == 2) {
            // Before stepCount reaches 7, any key skips the current row's count-up: holdTimer
            // restarts and the next row begins. From 7 on, the total is shown, and fire or '5'
            // applies the rewards and opens the experience screen.
            if (this.state.stepCount >= 7) {
                if (key.index == -5 || key.index == 53) {
                    this.applyRewards();
                    this.state.screenMode = 3;
                    this.state.holdTimer = 10;
                    this.state.stepCount = 0;
                    // canEnterNode is set only for a stage not yet visited, so the world map marks
                    // that stage visited on return.
                    if (!this.textDrawer.options.visited[this.textDrawer.options.stage]) {
                        this.game.canEnterNode = true;
                    }
                    for (int i = 0; i < 16; ++i) {
                        this.game.visitedEntries[i] = false;
                    }
                }
            }
            else {
                this.state.holdTimer = 10;
                ++this.state.stepCount;
            }
        }
        else if (this.state.screenMode == 3) {
            if (key.index == -5 || key.index == 53) {
                // menuChoice 3 is the return button. Options and data are saved, then the
                // screenMode 4 sequence starts on stage 19 when GameCanvas.touchMode is set, or on
                // stage 37 otherwise. Any other stage requests slot 4 behind the loading dialog.
                if (this.state.menuChoice == 3) {
                    this.state.menuChoice = 0;
                    this.textDrawer.saveOptions();
                    this.textDrawer.saveAllData();
                    if (GameCanvas.touchMode) {
                        if (this.textDrawer.options.stage == 19) {
                            this.state.screenMode = 4;
                            this.game.inputActive = true;
                            this.game.indexHolder.index = 0;
                            // Phase 0 with index 0 makes updatePhase begin with the fade over the
                            // playfield. inputActive must be true for step 4 to count upward
                            // first.
                            this.game.phase = 0;
                            // loadDialogTexts fills dialogLines here, before the first renderPhase
                            // draw reads them.
                            this.loadDialogTexts();
                        } else {
                            this.messageDialog = this.game.getMessageDialog();
                            this.messageDialog.showDialog();
                            this.cache.setSlot(4);
                            this.game.releaseMessageDialog();
                        }
                    } else if (this.textDrawer.options.stage == 37) {
                        this.state.screenMode = 4;
                        this.game.inputActive = true;
                        this.game.indexHolder.index = 0;
                        this.game.phase = 0;
                        this.loadDialogTexts();
                    } else {
                        this.messageDialog = this.game.getMessageDialog();
                        this.messageDialog.showDialog();
                        this.cache.setSlot(4);
                        this.game.releaseMessageDialog();
                    }
                    return true;
                }
                // Any other confirm press moves experience into the weapon row under menuChoice.
                final SaveData2 hero = (SaveData2) this.actionHandler.currentActor.data;
                final short levelExp = this.actionHandler.getExpForLevel(this.state.menuChoice);
                // Each confirm press moves at most one tenth of the chosen weapon's level
                // experience out of the pool, with integer division. With levelExp 250 and a pool
                // of 60, the presses move 25, 25 and then the remaining 10, and later presses do
                // nothing.
                if (hero.expPool > levelExp / 10) {
                    this.actionHandler.addWeaponExperience((short) (levelExp / 10), this.state.menuChoice);
                    hero.expPool -= levelExp / 10;
                }
                else if (hero.expPool > 0) {
                    this.actionHandler.addWeaponExperience(hero.expPool, this.state.menuChoice);
                    hero.expPool = 0;
                }
            }
            else if (key.index == -1 || key.index == 50) {
                // Up and down wrap menuChoice over 0 to 3, and the right soft key jumps to the
                // return button.
                this.state.menuChoice = this.textDrawer.wrapIndex(this.state.menuChoice, 4, false);
            }
            else if (key.index == -2 || key.index == 56) {
                this.state.menuChoice = this.textDrawer.wrapIndex(this.state.menuChoice, 4, true);
            }
            else if (key.index == -7) {
                this.state.menuChoice = 3;
            }
        }
        else if (this.state.screenMode == 4) {
            // Keys end the sequence only at step 7, the last step updatePhase reaches: the texts
            // are freed and slot 2 is requested. Every key in this mode returns true with
            // key.index left set.
            if (this.game.phase == 7) {
                this.messageDialog = this.game.getMessageDialog();
                this.messageDialog.showDialog();
                this.clearDialogTexts();
                this.cache.setSlot(2);
                this.game.releaseMessageDialog();
            }
            return true;
        }
        else if (this.state.screenMode == 5 && (key.index == 53 || key.index == -5)) {
            // Fire or '5' closes the revive notice and returns to play.
            this.state.screenMode = 0;
        }
        key.index = 0;
        return false;
    }


    /**
     * Per-tick battle update, chosen by screenMode as in handleMainKey. Modes 3 and 5 have no tick
     * work, and mode 6 is only drawn.
     */
    public void updateScene() {
        if (this.state.screenMode == 0) {
            if (this.state.panelOpen) {
                // While a panel is open, only the panel is ticked, and the freeze test below still
                // runs.
                this.menuPanel.handleFire();
            } else {
                this.updateMapTransition();
                // On stage 21, while a script command is active, painter.trySetClip(3, 16) is
                // called each tick.
                if (this.game.commandType != 0 && this.textDrawer.options.stage == 21) {
                    this.painter.trySetClip(3, 16);
                }
                if (this.game.phase != 2 && this.game.phase != -1) {
                    return;
                }
                // Levels 32 and 33 auto-scroll. The hero and the camera each advance 3 pixels per
                // tick. The hero's x is then clamped between column start+1 and column start+span
                // cells, and y gets only a lower bound. With firstColumn 4, cellWidth 16 and
                // scrollOffsetX 0, the lowest x allowed is 80.
                if (!this.game.locked && (this.textDrawer.options.stage == 32 || this.textDrawer.options.stage == 33)) {
                    this.actionHandler.currentActor.pixelPos.first += 3;
                    this.mapRenderer.stepCamera(this.mapRenderer.layout.cameraX + 3, this.mapRenderer.layout.cameraY, 16);
                    if (this.actionHandler.currentActor.pixelPos.first < (this.mapRenderer.layout.firstColumn + 1) * this.mapRenderer.layout.cellWidth + this.mapRenderer.layout.scrollOffsetX) {
                        this.actionHandler.currentActor.pixelPos.first = (this.mapRenderer.layout.firstColumn + 1) * this.mapRenderer.layout.cellWidth + this.mapRenderer.layout.scrollOffsetX;
                    }
                    else if (this.actionHandler.currentActor.pixelPos.first > (this.mapRenderer.layout.firstColumn + this.mapRenderer.layout.viewColumns) * this.mapRenderer.layout.cellWidth + this.mapRenderer.layout.scrollOffsetX) {
                        this.actionHandler.currentActor.pixelPos.first = (this.mapRenderer.layout.firstColumn + this.mapRenderer.layout.viewColumns) * this.mapRenderer.layout.cellWidth + this.mapRenderer.layout.scrollOffsetX;
                    }
                    if (this.actionHandler.currentActor.pixelPos.second < this.mapRenderer.layout.firstRow * this.mapRenderer.layout.cellHeight + this.mapRenderer.layout.scrollOffsetY + this.mapRenderer.layout.originY) {
                        this.actionHandler.currentActor.pixelPos.second = this.mapRenderer.layout.firstRow * this.mapRenderer.layout.cellHeight + this.mapRenderer.layout.scrollOffsetY + this.mapRenderer.layout.originY;
                    }
                    this.battleField.updateEntity(this.actionHandler.currentActor);
                }
                // With a script loaded, tickScene decides whether the world advances this tick.
                // With no script the condition is true and the world advances every tick.
                if (this.scriptRunner == null || this.scriptRunner.tickScene()) {
                    // followPlayer holds the other units still. Only the hero is updated, a
                    // pending fill is set, and the hero's queued animation group is applied and
                    // its cursor restarted.
                    if (this.state.followPlayer) {
                        this.setPendingFill(this.painter.packRgb565Direct(0, 0, 0));
                        this.battleField.updateEntity(this.actionHandler.currentActor);
                        if (this.actionHandler.currentActor.cursor.nextGroup >= 0) {
                            this.spriteLoader.setCursorAnimation(this.battleField.units.sprites[this.actionHandler.currentActor.typeId], this.actionHandler.currentActor.cursor, this.actionHandler.currentActor.cursor.nextGroup);
                            this.spriteLoader.resetCursor(this.actionHandler.currentActor.cursor);
                        }
                    }
                    else {
                        this.battleField.updateUnits();
                        this.updateEffects();
                    }
                }
                // These run whether or not tickScene let the units move, so a combo can time out
                // during a scripted pause.
                this.updateStreak();
                this.achievementTracker.tickTimer();
            }
            // The game pauses when it is unlocked with no active units, or when the current level
            // is already won (visited on the map). In every other case it resumes.
            if (!this.game.locked && this.battleField.countCombatants() == 0) {
                this.game.frozen = true;
            } else if (this.textDrawer.options.visited[this.textDrawer.options.stage]) {
                this.game.frozen = true;
            } else {
                this.game.frozen = false;
            }
            if (this.game.frozen) {
                // While the game is frozen, the marker cursor keeps animating, and
                // drawEnemyMarkers draws with it.
                this.spriteLoader.advanceCursor(this.characterStats.sprites.hudSprite, this.characterStats.sprites.markerCursor);
            }
        }
        else if (this.state.screenMode == 1) {
            this.updateGameOver();
        }
        else if (this.state.screenMode == 2) {
            this.tickCountdown();
        }
        else if (this.state.screenMode == 4) {
            this.updatePhase();
        }
    }


    public void renderScene(final int value) {
        // screenMode 6, the story intro, is drawn only when GameCanvas.autoAdvance is set. No
        // branch below handles 6, so nothing else is drawn in that mode.
        if (GameCanvas.autoAdvance && this.state.screenMode == 6) {
            this.paintIntro();
        }
        if (this.state.screenMode == 0) {
            // flagF gives one frame that shows only the pending colour, and the flag is cleared at
            // once.
            if (this.state.flagF) {
                this.applyPendingColor();
                this.state.flagF = false;
            } else {
                this.drawPlayfield();
                if (this.state.panelOpen) {
                    this.menuPanel.paintMenu();
                } else if (this.game.phase == -1 || this.game.phase == 2) {
                    this.drawOverlay(value);
                    this.drawResults();
                    this.achievementTracker.drawUnlockMessage();
                    this.drawMessages();
                }
            }
        }
        else if (this.state.screenMode == 1) {
            this.drawIntro();
        }
        else if (this.state.screenMode == 2) {
            this.drawResultPanel();
        }
        else if (this.state.screenMode == 3) {
            this.drawExpAllocation();
        }
        else if (this.state.screenMode == 4) {
            this.renderPhase();
        }
        else if (this.state.screenMode == 5) {
            this.drawDialogBox();
        }
    }


    public void pauseGame() {
    }


    public void resumeGame() {
    }


    // Draws the speaker's name, the dialog text and the bubble pointer next to the speaker.
    public void drawSpeakerDialog() {
        final String text = this.game.label;
        // Flip is true exactly when the sprite's mirror flag (mirrored) equals facingRight.
        boolean flip = this.game.scriptActor.facingRight
                ? this.battleField.units.sprites[this.game.scriptActor.typeId].mirrored
                : !this.battleField.units.sprites[this.game.scriptActor.typeId].mirrored;
        Rect frame = this.spriteLoader.getAnimationBox(this.battleField.units.sprites[this.game.scriptActor.typeId], this.game.scriptActor.cursor.animation, 0, flip);
        // screenX converts the actor's world x as the effect drawers do: it subtracts the pixel
        // start of the first visible column and the scroll offset, then adds the layout origin.
        // bubbleY does the same for y, adds the frame's top and lifts the result by 20 px.
        int screenX = this.game.scriptActor.pixelPos.first - this.mapRenderer.layout.firstColumn * this.mapRenderer.layout.cellWidth - this.mapRenderer.layout.scrollOffsetX + this.mapRenderer.layout.originX;
        int bubbleY = this.game.scriptActor.pixelPos.second - this.mapRenderer.layout.firstRow * this.mapRenderer.layout.cellHeight - this.mapRenderer.layout.scrollOffsetY + this.mapRenderer.layout.originY + frame.y - 20;
        // The pointer sits a quarter of the frame width ahead of the actor in its facing
        // direction, so width 40 facing right gives screenX + 10. The result is then clamped to
        // the screen width.
        int bubbleX = screenX + (this.game.scriptActor.facingRight ? frame.width >> 2 : -(frame.width >> 2));
        if (this.game.scriptActor.typeId == 29) {
            bubbleX -= 30;
        }
        if (bubbleX < 0) {
            bubbleX = 0;
        } else if (bubbleX > this.painter.getScreenWidth()) {
            bubbleX = this.painter.getScreenWidth();
        }
        // Types 31 and 32 drop the pointer by 20 px, and type 29 moves it 30 px left and 40 px
        // down.
        if (this.game.scriptActor.typeId != 32 && this.game.scriptActor.typeId != 31) {
            if (this.game.scriptActor.typeId == 29) {
                bubbleY += 40;
            }
        } else {
            bubbleY += 20;
        }
        String name;
        // The name is fixed for type 0 on stage 38, for types 35 and 36, and for command type 50.
        // Otherwise battleField.getName supplies it inside angle brackets.
        if (this.game.scriptActor.typeId == 0 && this.textDrawer.options.stage == 38) {
            name = "< \u5361\u8fea >";
        } else if (this.game.scriptActor.typeId != 36 && this.game.scriptActor.typeId != 35) {
            if (this.game.commandType == 50) {
                name = "< \u65af\u4f2f\u5fb7 >";
            } else {
                name = "< " + this.battleField.getName(this.game.scriptActor) + " >";
            }
        } else {
            name = "< \u7a46\u91cc\u65af >";
        }
        // The name and text sit below the visible rows, at originY + viewRows * cellHeight, with
        // the text 20 px lower. The fifth argument of drawWrappedText is (screen width - 20) / 10,
        // which is 22 for a 240-pixel screen.
        this.textDrawer.drawAlignedText(10, this.mapRenderer.layout.originY + this.mapRenderer.layout.viewRows * this.mapRenderer.layout.cellHeight, name, this.painter.packRgb565Direct(255, 20, 20), 0, 0, 0, false);
        this.game.inputActive = this.textDrawer.drawWrappedText(text, 10, this.mapRenderer.layout.originY + this.mapRenderer.layout.viewRows * this.mapRenderer.layout.cellHeight + 20, 18, (this.painter.getScreenWidth() - 20) / 10, this.game.indexHolder, this.painter.packRgb565Direct(255, 255, 255), 0, 0, 0,
                false);
        // HUD frame 25 is the pointer, mirrored when the actor faces left.
        this.spriteLoader.drawFramesAnchored(this.characterStats.sprites.hudSprite, 25, 0, bubbleX, bubbleY, !this.game.scriptActor.facingRight, 0, 0, 0, 0);
    }


    public void drawDialogText() {
        final int centerX = this.painter.getScreenWidth()  >> 1;
        final int centerY = this.painter.getScreenHeight() >> 1;
        final String text = this.game.label;
        // The typing index is clamped to the text length first, so it cannot point past the end
        // when this text is shorter than the last one. state.options picks the band: 0 a 40 by 28
        // box, 1 an 8-pixel strip, 2 a 55-pixel band, and any other value an 80-pixel band. Only
        // that last case draws text and updates inputActive.
        if (this.game.indexHolder.index > text.length()) {
            this.game.indexHolder.index = text.length();
        }
        this.painter.clearToBlack();
        switch (this.state.options) {
            case 0: {
                this.painter.drawTintedRegion(centerX - 20, centerY - 14, 40, 28, this.painter.packRgb565Direct(0, 52, 113), 16, 268435472);
                break;
            }
            case 1: {
                this.painter.drawTintedRegion(this.mapRenderer.layout.originX, centerY - 4, this.painter.getScreenWidth(), 8, this.painter.packRgb565Direct(0, 52, 113), 16, 268435472);
                break;
            }
            case 2: {
                this.painter.drawTintedRegion(this.mapRenderer.layout.originX, centerY - 27, this.painter.getScreenWidth(), 55, this.painter.packRgb565Direct(0, 52, 113), 16, 268435472);
                break;
            }
            default: {
                this.painter.drawTintedRegion(this.mapRenderer.layout.originX, centerY - 35, this.painter.getScreenWidth(), 80, this.painter.packRgb565Direct(0, 52, 113), 16, 268435472);
                this.game.inputActive = this.textDrawer.drawWrappedText(text, this.mapRenderer.layout.originX + 10, centerY - 25 - 4, 18, 22, this.game.indexHolder, this.painter.packRgb565Direct(255, 255, 255), 0, 16, 0, false);
                break;
            }
        }
    }

    /**
     * Draws the battle HUD, title bands, overlays and results, and applies bought items to the current
     * actor, whose data must be a SaveData2.
     */


  int baseWidth = 240;



  public void drawTitle() {
    int xPos = this.painter.getScreenWidth() / 2;
    // The band is centred five 16-pixel rows above the bottom of the map layout, e.g. originY 0
    // and viewRows 15 give 160.
    int yPos = this.mapRenderer.layout.originY + (this.mapRenderer.layout.viewRows - 5) * 16;
    String text = this.game.label;
    // fadeStep animates the band. Steps 3 and 26 draw a 2-pixel strip, 4 and 25 an 18-pixel band,
    // and 5 a 30-pixel band. Steps 6 to 24 draw the full 36-pixel band with the text offset from
    // centre by 150, 80 and 50, then 52 for steps 9 to 21 (54 at 20), 0 at 22, and -50 and -150 at
    // 23 and 24. On a 240-pixel screen, step 6 puts the text at x 270.
    switch (this.state.fadeStep) {
      case 3:
      case 26:
        this.painter.fillRect(0, yPos, this.painter.getScreenWidth(), 1, 0);
        this.painter.drawTintedRegion(0, yPos + 1, this.painter.getScreenWidth(), 2, this.painter.packRgb565Direct(0, 52, 113), 16, 268435472);
        this.painter.fillRect(0, yPos + 3, this.painter.getScreenWidth(), 1, 0);
        break;
      case 4:
      case 25:
        this.painter.fillRect(0, yPos - 9, this.painter.getScreenWidth(), 1, 0);
        this.painter.drawTintedRegion(0, yPos - 9 + 1, this.painter.getScreenWidth(), 18, this.painter.packRgb565Direct(0, 52, 113), 16, 268435472);
        this.painter.fillRect(0, yPos - 9 + 19, this.painter.getScreenWidth(), 1, 0);
        break;
      case 5:
        this.painter.fillRect(0, yPos - 15, this.painter.getScreenWidth(), 1, 0);
        this.painter.drawTintedRegion(0, yPos - 15 + 1, this.painter.getScreenWidth(), 30, this.painter.packRgb565Direct(0, 52, 113), 16, 268435472);
        this.painter.fillRect(0, yPos - 15 + 30, this.painter.getScreenWidth(), 1, 0);
        break;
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
    if ((this.state.fadeStep < 6) || (this.state.fadeStep > 24))
      return;
    this.painter.fillRect(0, yPos - 18, this.painter.getScreenWidth(), 1, 0);
    this.painter.drawTintedRegion(0, yPos - 18 + 1, this.painter.getScreenWidth(), 36, this.painter.packRgb565Direct(0, 52, 113), 16, 268435472);
    this.painter.fillRect(0, yPos - 18 + 36, this.painter.getScreenWidth(), 1, 0);
    // The result goes to game.inputActive, which scene 61 in drawOverlay reads to choose between
    // full and faded drawing.
    this.game.inputActive = this.textDrawer.drawWrappedText(text, xPos, yPos - 13, 18, 22, null, this.painter.packRgb565Direct(255, 255, 255), 0, 16, 2, false);
  }


  /**
   * Draws the bottom HUD strip: a 16-pixel fill under three 1-pixel lines. It then adds the skill
   * slots 95 px from the right edge and 39 above the bottom, the hp and energy bars, the buff
   * icons and the enemy markers. The actor's data must be a SaveData2.
   */
  public void drawHud() {
    SaveData2 hero = (SaveData2)this.actionHandler.currentActor.data;
    this.painter.fillRect(0, this.painter.getScreenHeight() - 19, this.painter.getScreenWidth(), 1, 0);
    this.painter.fillRect(0, this.painter.getScreenHeight() - 18, this.painter.getScreenWidth(), 1, this.painter.packRgb565Direct(66, 66, 66));
    this.painter.fillRect(0, this.painter.getScreenHeight() - 17, this.painter.getScreenWidth(), 1, 0);
    this.painter.fillRect(0, this.painter.getScreenHeight() - 16, this.painter.getScreenWidth(), 16, this.painter.packRgb565Direct(66, 66, 66));
    drawItemSlots(hero.hudWeapon, this.painter.getScreenWidth() - 95, this.painter.getScreenHeight() - 39);
    drawBars();
    drawActiveBuffs();
    drawEnemyMarkers();
  }


  /**
   * Draws the three skill slots of the given weapon, 32 px apart, each framed by layered 1-pixel
   * outlines. weapon is the first index into equippedSkills, which spawnHero fills for weapons 0
   * to 2.
   */
  public void drawItemSlots(int weapon, int x, int y) {
    // slotPitch is the step between slots and slotSize the side of each, so each slot is 20 by 20.
    int slotPitch = 32;
    int slotSize = 20;
    for (int slot = 0; slot < 3; slot++)
    {
      SaveData2 hero = (SaveData2)this.actionHandler.currentActor.data;
      this.painter.drawRectOutline(x + slot * slotPitch - 1, y - 1, slotSize + 1, slotSize + 1, this.painter.packRgb565Direct(66, 66, 66), 0, 16);
      this.painter.drawRectOutline(x + slot * slotPitch - 2, y - 2, slotSize + 3, slotSize + 3, this.painter.packRgb565Direct(255, 255, 255), 0, 16);
      this.painter.drawRectOutline(x + slot * slotPitch - 2, y - 3, slotSize + 3, 0, this.painter.packRgb565Direct(66, 66, 66), 0, 16);
      this.painter.drawRectOutline(x + slot * slotPitch - 3, y - 2, 0, slotSize + 3, this.painter.packRgb565Direct(66, 66, 66), 0, 16);
      this.painter.drawRectOutline(x + slot * slotPitch - 3 + slotSize + 5, y - 2, 0, slotSize + 3, this.painter.packRgb565Direct(66, 66, 66), 0, 16);
      this.painter.drawRectOutline(x + slot * slotPitch - 3, y - 3 + slotSize + 5, slotSize + 5, 0, this.painter.packRgb565Direct(66, 66, 66), 0, 16);

      this.painter.drawRectOutline(x + slot * slotPitch - 3 + slotSize + 6, y - 1, 0, slotSize + 3, 0, 0, 16);
      this.painter.drawRectOutline(x + slot * slotPitch - 2, y - 3 + slotSize + 6, slotSize + 4, 0, 0, 0, 16);
      // A negative equippedSkills entry marks an empty slot, which is drawn as a black square
      // with its slot marker.
      if (hero.equippedSkills[weapon][slot] >= 0) {
        // A skill on cooldown is shaded from the top by cooldown * 20 / its full cooldown pixels,
        // so 30 left of 60 gives a 10-pixel shade. Frame 36 of the HUD sprite is drawn over the
        // slot.
        if (hero.cooldowns[hero.equippedSkills[weapon][slot]] > 0) {
          // height of the cooldown shade over the slot
          short size = (short)(hero.cooldowns[hero.equippedSkills[weapon][slot]] * slotSize / this.actionHandler.getSkillCooldown(hero.equippedSkills[weapon][slot]));

          this.spriteLoader.drawFrameAt(this.characterStats.sprites.skillIconSprite, hero.equippedSkills[weapon][slot], 0, x + slot * slotPitch, y, false);
          this.painter.drawTintedRegion(x + slot * slotPitch, y, slotSize, size, 0, 0, 256);
          this.spriteLoader.drawFrameAt(this.characterStats.sprites.hudSprite, 36, this.characterStats.sprites.second.animation, x + slot * slotPitch - 1, y - 1, false);
        } else {
          this.spriteLoader.drawFrameAt(this.characterStats.sprites.skillIconSprite, hero.equippedSkills[weapon][slot], 0, x + slot * slotPitch, y, false);
          // A ready slot shows HUD frame 21 + slot (frames 21 to 23) in the lower-right corner of
          // its icon.
          this.spriteLoader.drawFrameAt(this.characterStats.sprites.hudSprite, 21 + slot, 0, x + slot * slotPitch + 12, y + 12, false);
        }
      } else {
        this.painter.fillRect(x + slot * slotPitch, y, slotSize, slotSize, 0);
        this.spriteLoader.drawFrameAt(this.characterStats.sprites.hudSprite, 21 + slot, 0, x + slot * slotPitch + 12, y + 12, false);
      }
    }
  }


  public void drawBars() {
    SaveData2 hero = (SaveData2)this.actionHandler.currentActor.data;
    short hp = this.actionHandler.currentActor.hp;
    short energy = hero.energy;
    short hpMax = this.actionHandler.currentActor.maxHp;
    short energyMax = hero.maxEnergy;
    // energy was read above, so with unlimitedEnergy the refilled value shows from the next call on,
    // not this one.
    if (GameCanvas.unlimitedEnergy) hero.energy = hero.maxEnergy;
    // The hp bar starts 112 px left of centre, and its icon (HUD frame 61) takes the first 25 px.
    // The energy bar starts 5 px right of centre, after frame 62.
    int x = (this.painter.getScreenWidth() >> 1) - 112; int y = this.painter.getScreenHeight() - 13; int barWidth = 83;
    // Fill widths scale to the 83-pixel bar, e.g. 50 hp of 100 gives 41 pixels. maxHp and maxEnergy
    // must be nonzero, or the integer division throws.
    int hpWidth = hp * barWidth / hpMax; int energyWidth = energy * barWidth / energyMax;
    // Negative values are clamped only after the widths are worked out. The hp > 0 and energy > 0
    // tests keep a negative width from being drawn this frame.
    if (this.actionHandler.currentActor.hp < 0) this.actionHandler.currentActor.hp = 0;
    if (hero.energy < 0) hero.energy = 0;
    this.spriteLoader.drawFrameAt(this.characterStats.sprites.hudSprite, 61, 0, x, y, false);
    x += 25; y++; this.painter.fillRect(x, y, barWidth, 6, this.painter.packRgb565Direct(182, 182, 171));
    if (hp > 0) this.painter.fillRect(x, y, hpWidth, 6, this.painter.packRgb565Direct(255, 0, 0));
    // Single pixels at the corners and the lines along the right and bottom edges shape the bar's
    // border. The energy bar below repeats them.
    this.painter.fillRect(x, y, 1, 1, this.painter.packRgb565Direct(66, 66, 66));
    this.painter.fillRect(x, y + 5, 1, 1, 0);
    this.painter.fillRect(x + barWidth - 1, y + 5, 2, 1, 0);
    this.painter.fillRect(x + barWidth - 1, y, 1, 1, 0);
    this.painter.fillRect(x + barWidth, y + 1, 1, 5, 0);
    this.painter.fillRect(x + 1, y + 6, barWidth - 1, 1, 0);
    y--;
    x = (this.painter.getScreenWidth() >> 1) + 5;
    this.spriteLoader.drawFrameAt(this.characterStats.sprites.hudSprite, 62, 0, x, y, false);
    x += 25; y++;
    this.painter.fillRect(x, y, barWidth, 6, this.painter.packRgb565Direct(182, 182, 171));
    if (energy > 0) this.painter.fillRect(x, y, energyWidth, 6, this.painter.packRgb565Direct(0, 0, 255));
    this.painter.fillRect(x, y, 1, 1, this.painter.packRgb565Direct(66, 66, 66));
    this.painter.fillRect(x, y + 5, 1, 1, 0);
    this.painter.fillRect(x + barWidth - 1, y + 5, 2, 1, 0);
    this.painter.fillRect(x + barWidth - 1, y, 1, 1, 0);
    this.painter.fillRect(x + barWidth, y + 1, 1, 5, 0);
    this.painter.fillRect(x + 1, y + 6, barWidth - 1, 1, 0);
  }


  public void drawOverlay(int layer)
  {
    // Draws the overlay for the current script command type. Types with no case draw nothing here.
    switch (this.game.commandType) {
      case 61:
        String text = this.game.label;
        CachedFrame frame5 = this.imageCache.getImage(225, true);
        this.painter.clearToBlack();
        // inputActive here comes from the last wrapped-text draw. Until it is true, the image is
        // drawn faded by indexHolder.index.
        if (this.game.inputActive) {
          this.textDrawer.drawAlignedImage(this.painter.getScreenWidth() / 2, this.painter.getScreenHeight() / 2, frame5.width, frame5.height, frame5, 0, 0, 0, 0, 0, 4);
          this.textDrawer.drawWrappedText(text, this.painter.getScreenWidth() / 2, this.painter.getScreenHeight() / 2 - 30, 18, 22, this.game.indexHolder, this.painter.packRgb565Direct(255, 255, 255), 0, 16, 0, false);
        } else {
          this.textDrawer.drawAlignedImage(this.painter.getScreenWidth() / 2, this.painter.getScreenHeight() / 2, frame5.width, frame5.height, frame5, 0, 0, this.painter.packRgb565Direct(0, 0, 0), this.game.indexHolder.index, 32, 4);
          this.textDrawer.drawWrappedText(text, this.painter.getScreenWidth() / 2, this.painter.getScreenHeight() / 2 - 30, 18, 22, this.game.indexHolder, this.painter.packRgb565Direct(255, 255, 255), 0, 16, 0, false);
        }
        break;
      // Type 60 shows only the text, and its return value becomes inputActive for the key handler.
      case 60:
        text = this.game.label;
        this.game.inputActive = this.textDrawer.drawWrappedText(text, this.painter.getScreenWidth() / 2, this.painter.getScreenHeight() / 2 - 30, 18, 22, this.game.indexHolder, this.painter.packRgb565Direct(255, 255, 255), 0, 16, 0, false);
        break;
      // Types 59 and 39 tint the whole screen, using indexHolder.index as the amount.
      case 59:
        this.painter.drawTintedRegion(0, 0, this.painter.getScreenWidth(), this.painter.getScreenHeight(), this.painter.packRgb565Direct(0, 0, 0), this.game.indexHolder.index, 16);
        break;
      case 58:
        this.painter.clearToBlack();
        // This argument is 32 minus state.fadeStep, so it falls as fadeStep advances.
        this.textDrawer.drawAlignedText(this.painter.getScreenWidth() / 2, this.painter.getScreenHeight() / 2 - 30, "然而战争才刚刚开始", this.painter.packRgb565Direct(255, 255, 255), 32 - this.state.fadeStep, 32, 1, false);
        break;
      case 56:
        // Type 56 draws the sliding title band, driven by state.fadeStep.
        drawTitle();
        break;
      case 50:
      case 20:
        // Types 50 and 20 show the speaker dialog, and type 25 the centred text box. Both add the
        // cursor icon.
        drawSpeakerDialog();
        drawCursor();
        break;
      case 39:
        this.painter.drawTintedRegion(0, 0, this.painter.getScreenWidth(), this.painter.getScreenHeight(), this.painter.packRgb565Direct(0, 0, 0), this.game.indexHolder.index, 16);
        break;
      case 25:
        drawDialogText();
        drawCursor();
        break;
      case 37:
        // Type 37 prints game.scoreText in a 50 by 20 box right of centre.
        this.painter.fillRect(this.mapRenderer.layout.originX + (this.painter.getScreenWidth() >> 1), this.mapRenderer.layout.originY + 50, 50, 20, 0);
        String s = new StringBuffer().append(this.game.scoreText).toString();
        this.painter.drawText(this.mapRenderer.layout.originX + (this.painter.getScreenWidth() >> 1), this.mapRenderer.layout.originY + 50, s, this.painter.packRgb565Direct(0, 255, 0), 0, 16);
        break;
      case 33:
        // Type 33 fades image 225 by indexHolder.index, with no text.
        CachedFrame frame6 = this.imageCache.getImage(225, true);
        this.painter.clearToBlack();
        this.textDrawer.drawAlignedImage(this.painter.getScreenWidth() / 2, this.painter.getScreenHeight() / 2, frame6.width, frame6.height, frame6, 0, 0, this.painter.packRgb565Direct(0, 0, 0), this.game.indexHolder.index, 32, 4);
    }
  }


  /**
   * Applies an item by its 1-based id. It posts a pickup message, counts the purchase, marks
   * unlocks[item - 1] (so item must be at least 1), then runs the item's effect. Items 1 to 10 and
   * 52 to 58 select a menu panel entry, 11 to 30 restore hp and energy, and most others check
   * achievements.
   */
  public void applyItem(short item)
  {
    SaveData2 hero = (SaveData2)this.actionHandler.currentActor.data;
    int hpGain = 0;
    int energyGain = 0;
    // Message type 2 makes drawMessages show infos[item - 1].name.
    pushMessage(2, item);

    this.state.purchases += 1;
    // Item 58 and above add nothing to totalCost, and actorBehavior2.infos is read only below 58.
    if (item < 58) {
      this.textDrawer.progress.totalCost += this.actorBehavior2.infos[item].size;
    }
    this.textDrawer.options.unlocks[(item - 1)] = true;
    switch (item) {
      case 1:
        this.menuPanel = this.game.getMenuPanel();
        this.menuPanel.selectEntry(0);
        break;
      case 2:
        this.menuPanel = this.game.getMenuPanel();
        this.menuPanel.selectEntry(1);
        break;
      case 3:
        // Item 3 raises maxHp by 100 and refills hp, so 600 becomes 700 with hp at 700. Item 4
        // does the same for energy with 50.
        this.menuPanel = this.game.getMenuPanel();
        this.menuPanel.selectEntry(2);
        this.actionHandler.currentActor.maxHp += 100;
        this.actionHandler.currentActor.hp = this.actionHandler.currentActor.maxHp;
        break;
      case 4:
        this.menuPanel = this.game.getMenuPanel();
        this.menuPanel.selectEntry(3);
        hero.maxEnergy += 50;
        hero.energy = hero.maxEnergy;
        break;
      case 5:
        this.menuPanel = this.game.getMenuPanel();
        this.menuPanel.selectEntry(4);
        // Item 5 adds 400 coins.
        hero.coins += 400;
        break;
      case 6:
        // Items 6 to 10 share panel entry 5. Each checks its own achievement, sets equippedItem to
        // the item, and sets equipLevel to 4, 13, 18, 25 or 36.
        this.menuPanel = this.game.getMenuPanel();
        this.menuPanel.selectEntry(5);
        this.achievementTracker.checkAchievement(15, 0);
        this.textDrawer.progress.equippedItem = (byte) item;
        this.textDrawer.progress.equipLevel = 4;
        break;
      case 7:
        this.menuPanel = this.game.getMenuPanel();
        this.menuPanel.selectEntry(5);
        this.achievementTracker.checkAchievement(17, 0);
        this.textDrawer.progress.equippedItem = (byte) item;
        this.textDrawer.progress.equipLevel = 13;
        break;
      case 8:
        this.menuPanel = this.game.getMenuPanel();
        this.menuPanel.selectEntry(5);
        this.achievementTracker.checkAchievement(19, 0);
        this.textDrawer.progress.equipLevel = 18;
        this.textDrawer.progress.equippedItem = (byte) item;
        break;
      case 9:
        this.menuPanel = this.game.getMenuPanel();
        this.menuPanel.selectEntry(5);
        this.achievementTracker.checkAchievement(21, 0);
        this.textDrawer.progress.equippedItem = (byte) item;
        this.textDrawer.progress.equipLevel = 25;
        break;
      case 10:
        this.menuPanel = this.game.getMenuPanel();
        this.menuPanel.selectEntry(5);
        this.achievementTracker.checkAchievement(23, 0);
        this.textDrawer.progress.equippedItem = (byte) item;
        this.textDrawer.progress.equipLevel = 36;
        break;
      case 11:
        // Items 11 to 30 set hpGain and energyGain, which are added after the switch.
        hpGain = 20;
        this.achievementTracker.checkAchievement(47, 0);
        break;
      case 12:
        hpGain = 30;
        break;
      case 13:
        hpGain = 40;
        break;
      case 14:
        hpGain = 15;
        break;
      case 15:
        hpGain = 50;
        break;
      case 16:
        hpGain = 200;
        break;
      case 17:
        hpGain = 300;
        this.achievementTracker.checkAchievement(12, 0);
        break;
      case 18:
        energyGain = 20;
        break;
      case 19:
        energyGain = 80;
        break;
      case 20:
        energyGain = 140;
        break;
      case 21:
        hpGain = 80;
        energyGain = 100;
        break;
      case 22:
        hpGain = 120;
        energyGain = 120;
        break;
      case 23:
        hpGain = 30;
        energyGain = 30;
        break;
      case 24:
        hpGain = 200;
        energyGain = 200;
        this.achievementTracker.checkAchievement(14, 0);
        break;
      case 25:
        hpGain = 100;
        break;
      case 26:
        energyGain = 100;
        break;
      case 27:
        hpGain = 130;
        this.achievementTracker.checkAchievement(46, 0);
        break;
      case 28:
        energyGain = 130;
        break;
      case 29:
        energyGain = 15;
        break;
      case 30:
        energyGain = 25;
        break;
      case 31:
        // Items 31 to 33 pass their own id to achievement 7.
        this.achievementTracker.checkAchievement(7, 31);
        break;
      case 32:
        this.achievementTracker.checkAchievement(7, 32);
        break;
      case 33:
        this.achievementTracker.checkAchievement(7, 33);
        break;
      case 34:
        this.achievementTracker.checkAchievement(35, 0);
        break;
      case 35:
        this.achievementTracker.checkAchievement(36, 0);
        break;
      case 36:
        this.achievementTracker.checkAchievement(37, 0);
        break;
      case 37:
        this.achievementTracker.checkAchievement(38, 0);
        break;
      case 38:
        this.achievementTracker.checkAchievement(8, 0);
        break;
      case 39:
        this.achievementTracker.checkAchievement(11, 0);
        break;
      case 40:
        this.achievementTracker.checkAchievement(9, 0);
        this.achievementTracker.checkAchievement(3, 0);
        break;
      case 44:
        this.achievementTracker.checkAchievement(41, 0);
        break;
      case 48:
        this.achievementTracker.checkAchievement(42, 0);
        break;
      case 49:
        this.achievementTracker.checkAchievement(10, 0);
        break;
      case 50:
        this.achievementTracker.checkAchievement(40, 0);
        break;
      case 52:
        this.menuPanel = this.game.getMenuPanel();
        this.menuPanel.selectEntry(6);
        // Items 52 to 56 select panel entries 6 to 10 and set bonusFlags 0 to 4.
        this.textDrawer.options.bonusFlags[0] = true;
        break;
      case 53:
        this.menuPanel = this.game.getMenuPanel();
        this.menuPanel.selectEntry(7);
        this.textDrawer.options.bonusFlags[1] = true;
        break;
      case 54:
        this.menuPanel = this.game.getMenuPanel();
        this.menuPanel.selectEntry(8);
        this.textDrawer.options.bonusFlags[2] = true;
        break;
      case 55:
        this.menuPanel = this.game.getMenuPanel();
        this.menuPanel.selectEntry(9);
        this.textDrawer.options.bonusFlags[3] = true;
        break;
      case 56:
        this.menuPanel = this.game.getMenuPanel();
        this.menuPanel.selectEntry(10);
        this.textDrawer.options.bonusFlags[4] = true;
        break;
      case 57:
        // Item 57 raises progress.counter by one and selects entry 11. Item 58 selects entry 12.
        this.textDrawer.progress.counter += 1;
        this.menuPanel = this.game.getMenuPanel();
        this.menuPanel.selectEntry(11);
        break;
      case 58:
        this.menuPanel = this.game.getMenuPanel();
        this.menuPanel.selectEntry(12);
        break;
      default:
        break;
    }

    // Gains are capped after adding. hp 550 of 600 with item 16's 200 ends at 600, yet the effect
    // still shows the full 200.
    this.actionHandler.currentActor.hp += hpGain;
    if (this.actionHandler.currentActor.hp > this.actionHandler.currentActor.maxHp)
      this.actionHandler.currentActor.hp = this.actionHandler.currentActor.maxHp;
    hero.energy += energyGain;
    if (hero.energy > hero.maxEnergy) hero.energy = hero.maxEnergy;
    if (hpGain > 0) this.actionHandler.showEffectOverHero(0, hpGain);
    if (energyGain > 0) this.actionHandler.showEffectOverHero(1, energyGain);
  }


  /**
   * Counts a hit into the combo. The first hit after a reset only starts the streak. Later hits
   * reset anim and slot, feed the four combo achievements and pay milestone bonuses. A critical
   * hit sets bonus image 273 and adds 2 through addBonusScore.
   */
  public void addComboHit(boolean critical) {
    // The shared random generator is reseeded from state.seed on every hit.
    this.game.seedRandom(this.state.seed);
    if (critical) {
      this.state.effectImage = 273;
      addBonusScore(2);
    }
    if (!this.state.started) {
      this.state.started = true;
      this.state.hits += 1;
      this.state.anim = 0;
    } else {
      this.state.hits += 1;
      this.state.anim = 0;
      // slot 0 places the bonus image 60 px right of centre in drawResults.
      this.state.slot = 0;
      // The four combo achievements receive the running hit count.
      this.achievementTracker.checkAchievement(2, this.state.hits);
      this.achievementTracker.checkAchievement(32, this.state.hits);
      this.achievementTracker.checkAchievement(33, this.state.hits);
      this.achievementTracker.checkAchievement(34, this.state.hits);
      // Milestones fire on exact counts, and hits rises by one per call here. A milestone image
      // replaces the critical-hit image 273 set above.
      if (this.state.hits == 10) {
        addBonusScore(5);
        this.state.effectImage = 271;
      } else if (this.state.hits == 20) {
        addBonusScore(15);
        this.state.effectImage = 269;
      } else if (this.state.hits == 50) {
        addBonusScore(40);
        this.state.effectImage = 268;
        this.textDrawer.progress.counter += 1;
      } else if (this.state.hits == 80) {
        addBonusScore(70);
        this.state.effectImage = 272;
        this.textDrawer.progress.counter += 2;
      }
    }
  }


  /**
   * Draws the combo counter and the bonus image. pulse stays 0 here, so each size term reduces to
   * the image's own size, and the digit width is one tenth of the digit image's width.
   */
  public void drawResults() {
    int pulse = 0;
    this.imageCache.getImage(231, true);
    CachedFrame digits = this.imageCache.getImage(232, true);
    int midX = this.painter.getScreenWidth() >> 1;
    int midY = this.painter.getScreenHeight() >> 1;
    int screenW = this.painter.getScreenWidth();
    if (this.state.started) {
      CachedFrame label;
      CachedFrame bigDigits;
      pulse = 0;
      // anim steps 0 to 3 while the streak runs, moving the counter left from screenW - 31 to
      // screenW - 84. The value 4 marks a streak that updateStreak has ended.
      switch (this.state.anim) {
        case 0:
          label = this.imageCache.getImage(231, true);
          this.textDrawer.drawAlignedRegion(screenW - 31, midY, label.width, label.height, label, 0, 0, label.width, label.height, 0, 8, 32, 0);
          this.textDrawer.drawNumberWide(this.state.hits, screenW - 24, midY + 2, digits.width / 10 + digits.width * pulse / 100, digits.height + digits.height * pulse / 10, digits, null, 0, 2, 0, 8, 32);
          break;
        case 1:
          label = this.imageCache.getImage(231, true);
          bigDigits = this.imageCache.getImage(232, true);
          this.textDrawer.drawAlignedRegion(screenW - 67, midY, label.width, label.height, label, 0, 0, label.width, label.height, 0, 16, 268435488, 0);
          this.textDrawer.drawNumberWide(this.state.hits, screenW - 50, midY + 2, bigDigits.width / 10 + bigDigits.width * pulse / 100, bigDigits.height + bigDigits.height * pulse / 10, bigDigits, null, 0, 2, 0, 16, 268435488);
          break;
        case 2:
          label = this.imageCache.getImage(231, true);
          bigDigits = this.imageCache.getImage(232, true);
          this.textDrawer.drawAlignedRegion(screenW - 84, midY, label.width, label.height, label, 0, 0, label.width, label.height, 0, 0, 0, 0);
          this.textDrawer.drawNumberWide(this.state.hits, screenW - 68, midY + 2, bigDigits.width / 10 + bigDigits.width * pulse / 100, bigDigits.height + bigDigits.height * pulse / 10, bigDigits, null, 0, 2, 0, 0, 0);
          break;
        case 3:
          label = this.imageCache.getImage(231, true);
          bigDigits = this.imageCache.getImage(232, true);
          this.textDrawer.drawAlignedRegion(screenW - 84, midY, label.width, label.height, label, 0, 0, label.width, label.height, this.painter.packRgb565Direct(255, 255, 255), 32, 16, 0);
          this.textDrawer.drawNumberWide(this.state.hits, screenW - 68, midY + 2, bigDigits.width / 10 + bigDigits.width * pulse / 100, bigDigits.height + bigDigits.height * pulse / 10, bigDigits, null, 0, 2, this.painter.packRgb565Direct(255, 255, 255), 32, 16);
          break;
        case 4:
          label = this.imageCache.getImage(231, true);
          bigDigits = this.imageCache.getImage(232, true);
          this.textDrawer.drawAlignedRegion(screenW - 84, midY, label.width, label.height, label, 0, 0, label.width, label.height, 0, 0, 0, 0);
          this.textDrawer.drawNumberWide(this.state.hits, screenW - 68, midY + 2, bigDigits.width / 10 + bigDigits.width * pulse / 100, bigDigits.height + bigDigits.height * pulse / 10, bigDigits, null, 0, 2, 0, 0, 0);
      }

    }

    // The bonus image is placed by state.slot, 15 px further left per slot, from midX + 60 at 0 to
    // midX - 75 at 9. Any other slot clears effectImage, which ends the display.
    if (this.state.effectImage > 0) {
      CachedFrame bonus = this.imageCache.getImage(this.state.effectImage, true);
      switch (this.state.slot) {
        case 0:
          this.textDrawer.drawAlignedRegion(midX + 60, midY - 30, bonus.width + bonus.width * pulse / 10, bonus.height + bonus.height * pulse / 10, bonus, 0, 0, bonus.width, bonus.height, 0, 16, 268435488, 1);
          break;
        case 1:
          this.textDrawer.drawAlignedRegion(midX + 45, midY - 30, bonus.width + bonus.width * pulse / 10, bonus.height + bonus.height * pulse / 10, bonus, 0, 0, bonus.width, bonus.height, 0, 16, 268435488, 1);
          break;
        case 2:
          this.textDrawer.drawAlignedRegion(midX + 30, midY - 30, bonus.width + bonus.width * pulse / 10, bonus.height + bonus.height * pulse / 10, bonus, 0, 0, bonus.width, bonus.height, 0, 16, 268435488, 7);
          break;
        case 3:
          this.textDrawer.drawAlignedRegion(midX + 15, midY - 30, bonus.width + bonus.width * pulse / 10, bonus.height + bonus.height * pulse / 10, bonus, 0, 0, bonus.width, bonus.height, 0, 16, 268435488, 7);
          break;
        case 4:
          this.textDrawer.drawAlignedRegion(midX, midY - 30, bonus.width + bonus.width * pulse / 10, bonus.height + bonus.height * pulse / 10, bonus, 0, 0, bonus.width, bonus.height, 0, 0, 0, 7);
          break;
        case 5:
          this.textDrawer.drawAlignedRegion(midX - 15, midY - 30, bonus.width + bonus.width * pulse / 10, bonus.height + bonus.height * pulse / 10, bonus, 0, 0, bonus.width, bonus.height, 0, 0, 0, 7);
          break;
        case 6:
          this.textDrawer.drawAlignedRegion(midX - 30, midY - 30, bonus.width + bonus.width * pulse / 10, bonus.height + bonus.height * pulse / 10, bonus, 0, 0, bonus.width, bonus.height, 0, 16, 268435488, 7);
          break;
        case 7:
          this.textDrawer.drawAlignedRegion(midX - 45, midY - 30, bonus.width + bonus.width * pulse / 10, bonus.height + bonus.height * pulse / 10, bonus, 0, 0, bonus.width, bonus.height, 0, 16, 268435488, 7);
          break;
        case 8:
          this.textDrawer.drawAlignedRegion(midX - 60, midY - 30, bonus.width + bonus.width * pulse / 10, bonus.height + bonus.height * pulse / 10, bonus, 0, 0, bonus.width, bonus.height, 0, 16, 268435488, 7);
          break;
        case 9:
          this.textDrawer.drawAlignedRegion(midX - 75, midY - 30, bonus.width + bonus.width * pulse / 10, bonus.height + bonus.height * pulse / 10, bonus, 0, 0, bonus.width, bonus.height, 0, 16, 268435488, 7);
          break;
        default:
          this.state.effectImage = 0;
      }
    }
  }

    // Battle screen: pool of on-screen effects, combo and bonus counters, the game-over screen,
    // item drops and the per-frame drawing of the map.

    public Coefficients bgm;


    public void updateStreak()
    {
        if (state.started)
        {
            // After 2000 since state.timer with no reset, the streak ends. Its points are then
            // compared with the stored best score and the best combo before being cleared.
            if (game.checkTimer(state.timer, 2000))
            {
                state.anim = 4;
                state.started = false;

                // A streak longer than the saved record replaces options.score. It also resets
                // anim to 0, restarts comboAge with banner image 270 in comboAnim, and adds 15 to
                // the pool.
                if (state.hits > textDrawer.options.score)
                {
                    state.anim = 0;
                    state.comboAge = 0;
                    state.comboAnim = 270;
                    textDrawer.options.score = state.hits;
                    addBonusScore(15);
                }

                if (state.hits > state.bestCombo)
                {
                    state.bestCombo = state.hits;
                }

                state.hits = 0;
            }
            else
            {
                // anim rises once per call while the streak is live and is held at 3. The
                // value 4 marks a streak that has ended.
                state.anim++;

                if (state.anim > 3)
                {
                    state.anim = 3;
                }
            }
        }

        // comboAge counts ticks while comboAnim is positive. resetStreak sets comboAnim to -1,
        // which stops the count.
        if (state.comboAnim > 0)
        {
            state.comboAge++;
        }
    }


    /**
     * enterMap calls this on each area change, so a combo does not carry over to the new area.
     */
    public void resetStreak()
    {
        state.anim = 0;
        state.hits = 0;
        state.started = false;
        state.comboAnim = -1;
    }


    /**
     * Adds experience to the current actor's pool, which the allocation screen later spends on
     * weapons.
     */
    public void addBonusScore(int amount)
    {
        SaveData2 save = (SaveData2)actionHandler.currentActor.data;

        if (actionHandler.hasPassive(2))
        {
            // Passive 2 adds a percentage on top, read from passive table 2 at the passive's
            // level. Multiplying before dividing keeps precision: 15 at 20% gives 15 +
            // 300/100 = 18, while 15 at 5% gives 15 + 75/100 = 15.
            save.expPool += amount + amount * actionHandler.passives[2].values[textDrawer.options.counters[2]] / 100;
        }
        else
        {
            save.expPool += amount;
        }
    }


    public void loadEffectSprites()
    {
        // Loads each of the 8 effect sprites at most once. effectLoaded guards against a second
        // load, and unloadEffectSprites clears it again.
        for (int i = 0; i < 8; i++)
        {
            if (!state.effectLoaded[i])
            {
                state.effectLoaded[i] = true;
                spriteLoader.loadSprite("effect", i, state.effectSprites[i]);
            }
        }
    }


    /**
     * Takes the first of the 64 slots not in use and marks it in use. If all 64 are in use,
     * nothing is spawned.
     */
    public void spawnEffect(int kind, int x, int y, int value, boolean active)
    {
        // Take the first slot that is not in use
        for (int i = 0; i < 64; i++)
        {
            if (state.effects[i].inUse)
            {
                continue;
            }

            GameState2 effect = state.effects[i];
            effect.reset();
            effect.inUse = true;
            // Kinds 0 and 1 are number popups. Kinds 2 and up index state.effectSprites, of which
            // loadEffectSprites loads 8.
            effect.kind = kind;
            effect.value = value;
            effect.position.first = x;
            effect.position.second = y;
            effect.active = active;
            spriteLoader.resetCursor(effect.cursor);
            // Queues group 0. The first updateSpriteEffect call moves it into
            // cursor.group and then sets nextGroup back to -1.
            effect.cursor.nextGroup = 0;
            break;
        }
    }


    public void updateEffects()
    {
        for (int i = 0; i < 64; i++)
        {
            if (state.effects[i].inUse)
            {
                GameState2 effect = state.effects[i];

                // kind picks the effect. Kinds 0 and 1 are number popups that only step
                // a phase counter. Other kinds index state.effectSprites and end when that sprite's
                // animation finishes.
                switch (effect.kind)
                {
                    case 0:
                    case 1:

                        advanceEffectFrame(effect);
                        break;

                    default:

                        updateSpriteEffect(effect);
                        break;
                }
            }
        }
    }


    public void unloadEffectSprites()
    {
        // Clears the in-use flag of slots 0-7 and unloads any effect sprite that loadEffectSprites
        // loaded.
        for (int i = 0; i < 8; i++)
        {
            state.effects[i].inUse = false;

            if (state.effectLoaded[i])
            {
                state.effectLoaded[i] = false;
                spriteLoader.unloadSprite(state.effectSprites[i]);
            }
        }
    }


    /**
     * Frees effect slots 0 to 7 of the 64 without unloading any sprite, as unloadEffectSprites
     * also does.
     */
    public void clearEffectSlots()
    {
        for (int i = 0; i < 8; i++)
        {
            state.effects[i].inUse = false;
        }
    }


    public void drawEffects()
    {
        for (int i = 0; i < 64; i++)
        {
            if (state.effects[i].inUse)
            {
                GameState2 effect = state.effects[i];

                // The dispatch here must match updateEffects: kinds 0 and 1 are popups, and 2 and
                // above draw from state.effectSprites[kind].
                switch (effect.kind)
                {
                    case 0:
                    case 1:

                        drawNumberEffect(effect);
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


    /**
     * colorPending makes drawPlayfield fill the screen with pendingColor instead of the background
     * for one frame. That frame also skips the second layer and the HUD.
     */
    public void setPendingColor(int color)
    {
        state.colorPending = true;
        state.pendingColor = color;
    }


    /**
     * fillPending shares pendingColor with setPendingColor. drawPlayfield skips the HUD while it
     * is set.
     */
    public void setPendingFill(int color)
    {
        state.fillPending = true;
        state.pendingColor = color;
    }


    public void applyPendingColor()
    {
        // 0 and the packed white value use the painter's own clears, and any other colour goes
        // through clearScreen.
        if (state.pendingColor == 0)
        {
            painter.clearToBlack();
        }
        else if (state.pendingColor == painter.packRgb565Direct(255, 255, 255))
        {
            painter.clearToWhite();
        }
        else
        {
            painter.clearScreen(state.pendingColor);
        }
    }


    /**
     * Draws a number popup, using image 233 for kind 1 and 234 otherwise. phase rises once per
     * tick in advanceEffectFrame, and this draw frees the slot once phase passes its last case: 8
     * for active popups, 7 for others. An active popup therefore draws for phases 0 to 8.
     */
    public void drawNumberEffect(GameState2 effect)
    {
        // World position to screen position
        int x = effect.position.first - mapRenderer.layout.firstColumn * mapRenderer.layout.cellWidth - mapRenderer.layout.scrollOffsetX + mapRenderer.layout.originX;
        int y = effect.position.second - mapRenderer.layout.firstRow * mapRenderer.layout.cellHeight - mapRenderer.layout.scrollOffsetY + mapRenderer.layout.originY;
        CachedFrame image;

        if (effect.kind == 1)
        {
            image = imageCache.getImage(233, true);
        }
        else
        {
            image = imageCache.getImage(234, true);
        }

        // Without GameCanvas.highRes, every row uses 1 as the fourth argument. With it, active
        // popups use 3 before phase 8, and inactive ones use 2 in phases 2 to 7.
        if (!GameCanvas.highRes)
        {
            if (effect.active)
            {
                switch (effect.phase)
                {
                    case 0:
                    case 1:
                        textDrawer.drawNumberRow(effect.value, x, y, 1, image, null, 0, 7, painter.packRgb565Direct(255, 255, 255), 32, 16);
                        break;

                    case 2:
                        textDrawer.drawNumberRow(effect.value, x, y, 1, image, null, 0, 7, 0, 0, 0);
                        break;

                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        textDrawer.drawNumberRow(effect.value, x, y, 1, image, null, 0, 7, 0, 0, 0);
                        break;

                    case 8:
                        // At phase 8 the number is drawn 2 px higher.
                        textDrawer.drawNumberRow(effect.value, x, y - 2, 1, image, null, 0, 7, 0, 0, 0);
                        break;

                    default:
                        effect.inUse = false;
                        break;
                }
            }
            else
            {
                switch (effect.phase)
                {
                    case 0:
                    case 1:
                        textDrawer.drawNumberRow(effect.value, x, y, 1, image, null, 0, 7, 0, 16, 268435488);
                        break;

                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        textDrawer.drawNumberRow(effect.value, x, y, 1, image, null, 0, 7, 0, 16, 268435488);
                        break;

                    case 7:
                        textDrawer.drawNumberRow(effect.value, x, y, 1, image, null, 0, 7, 0, 16, 268435488);
                        break;

                    default:
                        effect.inUse = false;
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
                    textDrawer.drawNumberRow(effect.value, x, y, 3, image, null, 0, 7, painter.packRgb565Direct(255, 255, 255), 32, 16);
                    break;

                case 2:
                    textDrawer.drawNumberRow(effect.value, x, y, 3, image, null, 0, 7, 0, 0, 0);
                    break;

                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    textDrawer.drawNumberRow(effect.value, x, y, 3, image, null, 0, 7, 0, 0, 0);
                    break;

                case 8:
                    textDrawer.drawNumberRow(effect.value, x, y - 2, 1, image, null, 0, 7, 0, 0, 0);
                    break;

                default:
                    effect.inUse = false;
                    break;
            }
        }
        else
        {
            switch (effect.phase)
            {
                case 0:
                case 1:
                    textDrawer.drawNumberRow(effect.value, x, y, 1, image, null, 0, 7, 0, 16, 268435488);
                    break;

                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    textDrawer.drawNumberRow(effect.value, x, y, 2, image, null, 0, 7, 0, 0, 0);
                    break;

                case 7:
                    textDrawer.drawNumberRow(effect.value, x, y, 2, image, null, 0, 7, 0, 16, 268435488);
                    break;

                default:
                    effect.inUse = false;
                    break;
            }
        }
    }


    /**
     * Popups are freed by drawNumberEffect, not here, so phase keeps rising until the next draw.
     */
    public void advanceEffectFrame(GameState2 effect)
    {
        effect.phase++;
    }


    /**
     * Kind 2 effects. Active ones go through drawFramesVariant with 2 and inactive ones through
     * drawFramesStatic, both at the converted screen position.
     */
    public void drawEffectOverlay(GameState2 effect)
    {
        int x = effect.position.first - mapRenderer.layout.firstColumn * mapRenderer.layout.cellWidth - mapRenderer.layout.scrollOffsetX + mapRenderer.layout.originX;
        int y = effect.position.second - mapRenderer.layout.firstRow * mapRenderer.layout.cellHeight - mapRenderer.layout.scrollOffsetY + mapRenderer.layout.originY;

        if (effect.active)
        {
            spriteLoader.drawFramesVariant(state.effectSprites[effect.kind], effect.cursor.group, effect.cursor.animation, x, y, 2, false, 0, 32, 64);
        }
        else
        {
            spriteLoader.drawFramesStatic(state.effectSprites[effect.kind], effect.cursor.group, effect.cursor.animation, x, y, false, 0, 32, 64);
        }
    }


    /**
     * Kinds 3 and up. Active ones use drawFramesShort with 1 and inactive ones drawFramesStatic.
     */
    public void drawEffectOverlayAlt(GameState2 effect)
    {
        int x = effect.position.first - mapRenderer.layout.firstColumn * mapRenderer.layout.cellWidth - mapRenderer.layout.scrollOffsetX + mapRenderer.layout.originX;
        int y = effect.position.second - mapRenderer.layout.firstRow * mapRenderer.layout.cellHeight - mapRenderer.layout.scrollOffsetY + mapRenderer.layout.originY;

        if (effect.active)
        {
            spriteLoader.drawFramesShort(state.effectSprites[effect.kind], effect.cursor.group, effect.cursor.animation, x, y, 1, false, 0, 32, 64);
        }
        else
        {
            spriteLoader.drawFramesStatic(state.effectSprites[effect.kind], effect.cursor.group, effect.cursor.animation, x, y, false, 0, 32, 64);
        }
    }


    public void updateSpriteEffect(GameState2 effect)
    {
        // advanceCursorOnce reports the end of the animation, which frees the slot. A pending
        // group is still applied afterwards.
        if (spriteLoader.advanceCursorOnce(state.effectSprites[effect.kind], effect.cursor))
        {
            effect.inUse = false;
        }

        // nextGroup is a pending value, and -1 means there is none. It is applied once, on the next
        // update.
        if (effect.cursor.nextGroup >= 0)
        {
            effect.cursor.group = effect.cursor.nextGroup;
            effect.cursor.nextGroup = -1;
        }
    }


    public void drawActiveBuffs()
    {
        SaveData2 hero = (SaveData2)actionHandler.currentActor.data;
        // Icons are laid out right to left from 11 pixels inside the right edge, 17 pixels apart.
        // Only buffs with active set take a place, so hidden ones leave no gap.
        int x = mapRenderer.layout.originX + painter.getScreenWidth() - 11;
        int y = painter.getScreenHeight() - 50;

        for (int buff = 0; buff < 11; buff++)
        {
            if (hero.buffs[buff].active)
            {
                // Buff b uses frame 26+b, so the 11 buffs use frames 26 to 36.
                spriteLoader.drawFrameAt(characterStats.sprites.hudSprite, 26 + buff, 0, x, y, false);
                x -= 17;
            }
        }
    }


    /**
     * Starts the game-over sequence for the given hero. It resets difficulty and the kill count,
     * unlocks the game, takes the start position from the hero, sets gameOverStep 0 with 32 as its
     * fade value, and resets the three game-over cursors.
     */
    public void beginGameOver(FrameContext hero)
    {
        achievementTracker.checkAchievement(48, 0);
        textDrawer.options.difficulty = 0;
        game.locked = false;
        textDrawer.options.kills = -1;
        state.stepTicks = 4;
        state.transitionFrames = 4;
        state.hero = hero;
        textDrawer.options.difficulty = 0;
        // The starting point is the hero's screen position, converted the same way as
        // effects, with the hero's depth added to y.
        state.fromX = (short)(hero.pixelPos.first - mapRenderer.layout.firstColumn * mapRenderer.layout.cellWidth - mapRenderer.layout.scrollOffsetX + mapRenderer.layout.originX);
        state.fromY = (short)(hero.pixelPos.second - mapRenderer.layout.firstRow * mapRenderer.layout.cellHeight - mapRenderer.layout.scrollOffsetY + mapRenderer.layout.originY + hero.depth);
        state.posX = state.fromX;
        state.posY = state.fromY;
        // camX starts at the right edge of the screen, level with the hero.
        state.camX = (short)(mapRenderer.layout.originX + painter.getScreenWidth());
        state.camY = state.fromY;
        state.phase = 1;
        // Stage 0 starts from 32. updateGameOver takes 3 off per call, so the value goes below 0
        // after 11 calls and the game-over screen moves to stage 1.
        state.transitionFrames = 32;
        state.gameOverStep = 0;

        for (int i = 0; i < 3; i++)
        {
            spriteLoader.resetCursor(state.gameOverCursors[i]);
            // Each marker records its own index in group.
            state.gameOverCursors[i].group = (byte)i;
        }

        // The speed level from progress.width is applied again.
        setGameSpeed(textDrawer.progress.width);
    }


    /**
     * Draws the game-over screen. In step 0 the playfield is tinted by transitionFrames. In step 1
     * the hero is drawn on black at posX, posY + 40 while it moves to the centre. Once the move
     * ends, the game-over sprite groups appear 15 px below and 20 px above.
     */
    public void drawIntro()
    {
        if (state.gameOverStep == 0)
        {
            drawPlayfield();
            // transitionFrames falls by 3 per tick from 32 during this step, so the tint amount
            // shrinks as the step ends.
            painter.drawTintedRegion(0, 0, painter.getScreenWidth(), painter.getScreenHeight(), 0, state.transitionFrames, 16);
        }
        else
        {
            painter.fillRect(0, 0, painter.getScreenWidth(), painter.getScreenHeight(), painter.packRgb565Direct(0, 0, 0));

            if (state.stepTicks == 0 && state.transitionFrames == 0)
            {
                if (state.variant == 0)
                {
                    // variant 0 shows group 0 of the game-over sprite. After marker 0's animation
                    // ends, group 1 takes its place.
                    spriteLoader.drawFrames(state.gameOverSprite, 0, state.gameOverCursors[0].animation, state.posX, state.posY + 15, false);
                }
                else
                {
                    spriteLoader.drawFrames(state.gameOverSprite, 1, state.gameOverCursors[0].animation, state.posX, state.posY + 15, false);
                }

                spriteLoader.drawFrames(state.gameOverSprite, 2, state.gameOverCursors[2].animation, state.posX, state.posY - 20, false);
            }

            // Screens 32 and 33 skip the unit sprite. It is drawn mirrored when the hero does not
            // face right.
            if (textDrawer.options.stage != 32 && textDrawer.options.stage != 33)
            {
                spriteLoader.drawFrames(battleField.units.sprites[state.hero.typeId], state.hero.cursor.group, state.hero.cursor.animation, state.posX, state.posY + 40, !state.hero.facingRight);
            }
        }
    }


    /**
     * Step 0 counts transitionFrames down by 3 per tick. Step 1 first waits while stepTicks runs
     * from 4 past 0, then lowers transitionFrames from 4 by one per tick, moving the hero from
     * (fromX, fromY) to the centre. After that it loops the game-over animations.
     */
    public void updateGameOver()
    {
        if (state.gameOverStep == 0)
        {
            state.transitionFrames -= 3;

            if (state.transitionFrames < 0)
            {
                // Step 1 begins with stepTicks and transitionFrames both at 4.
                state.stepTicks = 4;
                state.transitionFrames = 4;
                state.gameOverStep++;
            }
        }
        else
        {
            int centerX = mapRenderer.layout.originX + (painter.getScreenWidth() >> 1);
            int centerY = mapRenderer.layout.originY + (painter.getScreenHeight() >> 1);
            state.stepTicks--;

            if (state.stepTicks < 0)
            {
                state.stepTicks = 0;
                state.transitionFrames--;

                if (state.transitionFrames < 0)
                {
                    state.transitionFrames = 0;

                    // Once marker 0's animation is done, variant moves from 0 to 1 and then stays
                    // there. Marker 2's sprite advances on every call after the move.
                    if (spriteLoader.advanceCursorOnce(state.gameOverSprite, state.gameOverCursors[0]))
                    {
                        if (state.variant == 0)
                        {
                            state.variant++;
                        }
                    }

                    spriteLoader.advanceCursor(state.gameOverSprite, state.gameOverCursors[2]);
                }
                else
                {
                    // Move from the hero's position towards the screen centre
                    state.posX = (short)(centerX + (state.fromX - centerX) * state.transitionFrames / 4);
                    // posY follows the same formula: fromY 200, centerY 160 and transitionFrames 2
                    // give 160 + 40 * 2 / 4 = 180. At 0, both coordinates equal the centre.
                    state.posY = (short)(centerY + (state.fromY - centerY) * state.transitionFrames / 4);
                    state.camX = state.posX;
                    state.camY = state.posY;
                }
            }
            else
            {
                // During the first wait, camX leads posX by (centerX - fromX) * stepTicks / 4.
                state.camX = (short)(state.posX + (centerX - state.fromX) * state.stepTicks / 4);
            }
        }
    }


    /**
     * Rolls a drop for a defeated encounter and places it at the encounter's tilePos. The table
     * roll comes from nextRandomBelow(99), and each type compares it with its thresholds in order,
     * so the first test that holds picks the item.
     */
    public void dropEncounterItem(FrameContext encounter)
    {
        int roll = game.nextRandomBelow(99);

        // A separate roll below 10 from nextRandomBelow(100000) drops item 57 on any stage but 38
        // and skips the table.
        if (game.nextRandomBelow(100000) < 10 && textDrawer.options.stage != 38)
        {
            actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 57);
            return;
        }

label0:
        {
            // typeId selects the encounter's drop table, and values with no case drop nothing.
            // Drops appear at the encounter's tilePos.
            switch (encounter.typeId)
            {
                // Type 25 drops item 50 on a roll below 7 and nothing otherwise.
                case 25:
                    if (roll < 7)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 50);
                    }

                    break;

                case 1:
                    if (roll < 30)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 18);
                    }
                    else if (roll < 15)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 38);
                    }
                    else if (roll < 7)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 50);
                    }

                    break;

                case 2:
                    if (roll < 30)
                    {
                        // nextRandomInRange(0, 2) picks among three items: 0 gives 13, 1 gives 29
                        // and anything else 30.
                        int choice = game.nextRandomInRange(0, 2);

                        if (choice == 0)
                        {
                            actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 13);
                        }
                        else if (choice == 1)
                        {
                            actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 29);
                        }
                        else
                        {
                            actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 30);
                        }
                    }
                    else if (roll < 15)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 38);
                    }
                    else if (roll < 7)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 50);
                    }

                    break;

                case 3:
                    if (roll < 3)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 40);
                    }
                    else if (roll < 15)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 38);
                    }
                    else if (roll < 7)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 50);
                    }

                    break;

                case 4:
                    if (roll < 20)
                    {
                        int choice = game.nextRandomInRange(0, 2);

                        if (choice == 0)
                        {
                            actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 13);
                        }
                        else if (choice == 1)
                        {
                            actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 29);
                        }
                        else
                        {
                            actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 30);
                        }
                    }
                    else if (roll < 7)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 50);
                    }

                    break;

                case 5:
                    if (roll < 25)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 23);
                    }
                    else if (roll < 5)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 39);
                    }
                    else if (roll < 7)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 50);
                    }

                    break;

                case 6:
                    if (roll < 30)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 23);
                    }
                    else if (roll < 7)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 50);
                    }

                    break;

                case 7:
                    // Type 7 shows how the ranges stack: a roll below 20 drops item 32, 20 to 26
                    // drops item 50, and a higher roll drops nothing.
                    if (roll < 20)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 32);
                    }
                    else if (roll < 27)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 50);
                    }

                    break;

                case 8:
                    if (roll < 40)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 32);
                    }
                    else if (roll < 47)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 50);
                    }

                    break;

                case 9:
                    if (roll < 10)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 25);
                    }
                    else if (roll < 40)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 42);
                    }
                    else if (roll < 7)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 50);
                    }

                    break;

                case 10:
                    if (roll < 20)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 25);
                    }
                    else if (roll < 30)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 43);
                    }
                    else if (roll < 7)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 50);
                    }

                    break;

                case 11:
                    if (roll < 10)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 44);
                    }
                    else if (roll < 7)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 50);
                    }

                    break;

                case 12:
                    if (roll < 30)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 15);
                    }
                    else if (roll < 40)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 37);
                    }
                    else if (roll < 7)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 50);
                    }

                    break;

                case 13:
                    if (roll < 30)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 15);
                    }
                    else if (roll < 40)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 48);
                    }
                    else if (roll < 5)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 49);
                    }
                    else if (roll < 7)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 50);
                    }

                    break;

                case 14:
                    if (roll < 30)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 19);
                    }
                    else if (roll < 40)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 34);
                    }
                    else if (roll < 7)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 50);
                    }

                    break;

                case 15:
                    if (roll < 40)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 36);
                    }
                    else if (roll < 5)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 47);
                    }
                    else if (roll < 7)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 50);
                    }

                    break;

                case 16:
                    if (roll < 30)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 19);
                    }
                    else if (roll < 50)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 35);
                    }
                    else if (roll < 7)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 50);
                    }

                    break;

                case 17:
                    if (roll < 7)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 50);
                    }

                    break;

                case 18:
                    if (roll < 20)
                    {
                        // Here a result of 1 from nextRandomInRange(0, 1) picks item 16, and any
                        // other result picks 20.
                        if (game.nextRandomInRange(0, 1) == 1)
                        {
                            actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 16);
                        }
                        else
                        {
                            actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 20);
                        }
                    }
                    else if (roll < 40)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 31);
                    }
                    else if (roll < 7)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 50);
                    }

                    break;

                case 19:
                    if (roll < 20)
                    {
                        if (game.nextRandomInRange(0, 1) == 1)
                        {
                            actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 16);
                        }
                        else
                        {
                            actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 27);
                        }
                    }
                    else if (roll < 30)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 20);
                    }
                    else if (roll < 10)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 33);
                    }
                    else if (roll < 7)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 50);
                    }

                    break;

                case 20:
                    if (roll < 30)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 11);
                    }
                    else if (roll < 20)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 45);
                    }
                    else if (roll < 7)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 50);
                    }

                    break;

                case 21:
                    if (roll < 40)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 45);
                    }
                    else if (roll < 7)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 50);
                    }

                    break;

                case 22:
                    if (roll < 10)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 12);
                    }
                    else if (roll < 30)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 46);
                    }
                    else if (roll < 7)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 50);
                    }

                    break;

                case 23:
                    if (roll < 30)
                    {
                        if (game.nextRandomInRange(0, 1) == 1)
                        {
                            actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 12);
                        }
                        else
                        {
                            actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 46);
                        }
                    }
                    else if (roll < 7)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 50);
                    }

                    break;

                case 24:
                    if (roll < 33)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 41);
                    }
                    else if (roll < 7)
                    {
                        actorBehavior2.spawnPickup(encounter.tilePos.first, encounter.tilePos.second, 50);
                    }

                    break;
            }
        }
    }


    /**
     * Lays out the map and centres the camera on its target, then draws back to front. The order
     * is background or pending colour, kind 3 units, other units, pickups, effects, the second map
     * layer, type 10 and 11 units, and the transition bands, with the HUD last.
     */
    public void drawPlayfield()
    {
        // mapMode 0 to 3 use the compact layout, and any other value, including -1, uses the full
        // one.
        if (game.mapMode == 0 || game.mapMode == 3 || game.mapMode == 2 || game.mapMode == 1)
        {
            mapRenderer.computeCompactLayout();
            mapRenderer.centerCamera(mapRenderer.layout.cameraX, mapRenderer.layout.cameraY);
        }
        else
        {
            mapRenderer.computeLayout();
            mapRenderer.centerCamera(mapRenderer.layout.cameraX, mapRenderer.layout.cameraY);
        }

        // Screens 37 and 38 draw in their own order: the screen is cleared to black and the second
        // layer is drawn before the units and the effects.
        if (textDrawer.options.stage != 37 && textDrawer.options.stage != 38)
        {
            if (!state.colorPending)
            {
                mapRenderer.drawBackground();
            }
            else
            {
                applyPendingColor();
            }

            battleField.drawKind3Units();
            battleField.drawUnits();
            battleField.drawPickups();
            drawEffects();

            // The second layer is drawn after drawEffects, so it covers effects. It is skipped on
            // a pending-colour frame and when the level is 2 or more, unless the node group is 2.
            if (!state.colorPending && (textDrawer.progress.height < 2 || getNodeGroup(textDrawer.options.stage) == 2))
            {
                mapLoader.drawSecondLayer(mapRenderer.layout.originX - mapRenderer.layout.scrollOffsetX, mapRenderer.layout.originY - mapRenderer.layout.scrollOffsetY, mapRenderer.layout, mapRenderer.layout.firstColumn, mapRenderer.layout.firstRow, mapRenderer.layout.drawColumns, mapRenderer.layout.drawRows);
            }

            battleField.drawType10And11Units();

            // drawMapTransition covers parts of the view according to game.phase, on top of
            // everything except the HUD.
            if (game.mapMode > -1)
            {
                drawMapTransition();
            }
        }
        else
        {
            // On stages 37 and 38 a pending colour replaces the clear, the background, the type 71
            // units and the second layer, and the flag is cleared here.
            if (!state.colorPending)
            {
                painter.clearToBlack();
                mapRenderer.drawBackground();
                battleField.drawType71Units();
                mapLoader.drawSecondLayer(mapRenderer.layout.originX - mapRenderer.layout.scrollOffsetX, mapRenderer.layout.originY - mapRenderer.layout.scrollOffsetY, mapRenderer.layout, mapRenderer.layout.firstColumn, mapRenderer.layout.firstRow, mapRenderer.layout.drawColumns, mapRenderer.layout.drawRows);
            }
            else
            {
                applyPendingColor();
                state.colorPending = false;
            }

            battleField.drawKind3Units();
            battleField.drawUnits();
            battleField.drawPickups();
            drawEffects();
            battleField.drawType10And11Units();

            if (game.mapMode > -1)
            {
                drawMapTransition();
            }
        }

        // The HUD is left out while the game is busy or while a pending colour or fill is in
        // effect.
        if (!game.busy && !state.colorPending && !state.fillPending)
        {
            drawHud();
        }

        if (state.colorPending)
        {
            state.colorPending = false;
        }
    }



    boolean initialized;


    static boolean sharedFlag = false;


    /**
     * Raised once per title tick by update and held at 10.
     */
    public int fadeTicks;


    /**
     * Changed by 10 per settings press on row 4 and kept from going below 0.
     */
    public int coinCount;


    /**
     * Shared by two timers. update counts it 0 to 7 as the title's opening delay, and paintIntro
     * counts it 0 to 239 through the story pages before resetting it.
     */
    public int introTimer;


    /**
     * Raised once per title tick. animTick % 3 picks the arrow distance 12, 17 or 13.
     */
    public int animTick;


    /**
     * Held at 4 or below by update; load sets 4 and enterSplash sets 0. drawChoiceButtons shifts
     * the label 10 px left at 1 and 10 px right at 2, and draws it tinted with 14 by 7 arrows at 1
     * to 3. Otherwise it draws the label plain with 13 by 18 arrows.
     */
    public int delayFrames;


    public boolean flag;


    public int pageIndex;


    /**
     * Draws the current intro step from game.indexHolder.index. It needs loadDialogTexts to have run
     * first, because steps 1 to 4, 6 and 7 read dialogLines.
     */
    public void renderPhase() {
        // tick is a copy of the index, handed to the text draws of steps 1 to 3 in place of the
        // shared holder.
        IndexHolder tick = new IndexHolder(this.game.indexHolder.index);
        if (this.game.phase == 0) {
            this.drawPlayfield();
            // Step 0 tints the playfield with indexHolder.index, which updatePhase counts from 0
            // to 16.
            this.painter.drawTintedRegion(0, 0, this.painter.getScreenWidth(), this.painter.getScreenHeight(),
                    this.painter.packRgb565Direct(0, 0, 0), this.game.indexHolder.index, 48);
        } else if (this.game.phase == 1) {
            String line = this.dialogLines[0];
            this.painter.clearToBlack();
            this.textDrawer.drawWrappedText(line, this.painter.getScreenWidth() / 2,
                    this.painter.getScreenHeight() / 2 - 30, 18, 22, tick,
                    this.painter.packRgb565Direct(255, 255, 255), 0, 16, 1, false);
        } else if (this.game.phase == 2) {
            String line = this.dialogLines[1];
            this.painter.clearToBlack();
            this.textDrawer.drawWrappedText(line, this.painter.getScreenWidth() / 2,
                    this.painter.getScreenHeight() / 2 - 30, 18, 22, tick,
                    this.painter.packRgb565Direct(255, 255, 255), 0, 16, 1, false);
        } else if (this.game.phase == 3) {
            String line = this.dialogLines[2];
            this.painter.clearToBlack();
            this.textDrawer.drawWrappedText(line, this.painter.getScreenWidth() / 2,
                    this.painter.getScreenHeight() / 2 - 30, 18, 22, tick,
                    this.painter.packRgb565Direct(255, 255, 255), 0, 16, 1, false);
        } else if (this.game.phase == 4) {
            CachedFrame logo = this.imageCache.getImage(225, true);
            String line = this.dialogLines[3];
            this.painter.clearToBlack();
            if (this.game.inputActive) {
                this.textDrawer.drawAlignedImage(this.painter.getScreenWidth() / 2,
                        this.painter.getScreenHeight() / 2 - 20, logo.width, logo.height, logo, 0, 0, 0,
                        this.game.indexHolder.index, 32, 4);
                this.textDrawer.drawWrappedText(line, this.painter.getScreenWidth() / 2,
                        this.painter.getScreenHeight() / 2 + 60, 18, 22, null,
                        this.painter.packRgb565Direct(255, 255, 255), 32 - this.game.indexHolder.index, 32, 1, false);
            } else {
                this.textDrawer.drawAlignedImage(this.painter.getScreenWidth() / 2,
                        this.painter.getScreenHeight() / 2 - 20, logo.width, logo.height, logo, 0, 0,
                        this.painter.packRgb565Direct(0, 0, 0), this.game.indexHolder.index, 32, 4);
                this.textDrawer.drawWrappedText(line, this.painter.getScreenWidth() / 2,
                        this.painter.getScreenHeight() / 2 + 60, 18, 22, null,
                        this.painter.packRgb565Direct(255, 255, 255), 32 - this.game.indexHolder.index, 32, 1, false);
            }
        } else if (this.game.phase == 5) {
            this.painter.clearToBlack();
        } else if (this.game.phase == 6 || this.game.phase == 7) {
            CachedFrame logo = this.imageCache.getImage(225, true);
            this.painter.clearToBlack();
            this.textDrawer.drawWrappedText(this.dialogLines[4], this.painter.getScreenWidth() / 2,
                    this.painter.getScreenHeight() - this.game.indexHolder.index, 18, 22, null,
                    this.painter.packRgb565Direct(255, 255, 255), 0, 16, 1, false);
            this.painter.fillRect(0, 0, this.painter.getScreenWidth(), this.painter.getScreenHeight() / 2 + 10,
                    this.painter.packRgb565Direct(0, 0, 0));
            this.textDrawer.drawAlignedImage(this.painter.getScreenWidth() / 2,
                    this.painter.getScreenHeight() / 2 - 50, logo.width, logo.height, logo, 0, 0,
                    this.painter.packRgb565Direct(0, 0, 0), this.game.indexHolder.index, 0, 4);
        }

    }


    /**
     * Advances the sequence renderPhase draws. Step 0 counts 0 to 16, and steps 1 to 3 each last
     * their line's length plus 20 ticks, so a 30-character line takes 50. Step 4 counts to 32
     * while inputActive is set and back to 0, step 5 lasts 16 ticks, and step 6 runs until the
     * index passes 620.
     */
    public void updatePhase() {
        if (this.game.phase == 0) {
            if (this.game.indexHolder.index < 16) {
                ++this.game.indexHolder.index;
            } else {
                this.game.indexHolder.index = 0;
                ++this.game.phase;
            }
        } else {
            int textLength;
            if (this.game.phase == 1) {
                textLength = this.dialogLines[0].length();
                ++this.game.indexHolder.index;
                if (this.game.indexHolder.index >= textLength + 20) {
                    this.game.indexHolder.index = 0;
                    ++this.game.phase;
                }
            } else if (this.game.phase == 2) {
                textLength = this.dialogLines[1].length();
                ++this.game.indexHolder.index;
                if (this.game.indexHolder.index >= textLength + 20) {
                    this.game.indexHolder.index = 0;
                    ++this.game.phase;
                }
            } else if (this.game.phase == 3) {
                textLength = this.dialogLines[2].length();
                ++this.game.indexHolder.index;
                if (this.game.indexHolder.index >= textLength + 20) {
                    this.game.indexHolder.index = 0;
                    ++this.game.phase;
                }
            } else if (this.game.phase == 4) {
                // Step 4 counts upward only if inputActive is already true when it begins, as
                // handleMainKey sets it. Otherwise it counts straight down.
                if (this.game.inputActive) {
                    ++this.game.indexHolder.index;
                    if (this.game.indexHolder.index > 32) {
                        this.game.inputActive = false;
                        this.game.indexHolder.index = 32;
                    }
                } else {
                    --this.game.indexHolder.index;
                    if (this.game.indexHolder.index < 0) {
                        this.game.indexHolder.index = 0;
                        ++this.game.phase;
                    }
                }
            } else if (this.game.phase == 5) {
                ++this.game.indexHolder.index;
                if (this.game.indexHolder.index > 15) {
                    this.game.indexHolder.index = 0;
                    ++this.game.phase;
                }
            } else if (this.game.phase == 6) {
                ++this.game.indexHolder.index;
                // There is no branch for step 7, so once reached the intro stays there until
                // something outside this method changes game.phase.
                if (this.game.indexHolder.index > 620) {
                    ++this.game.phase;
                }
            }
        }

    }


    /**
     * Reading starts at offset 2, past the entry's first two bytes. Lines of 10 and 14 bytes leave
     * the offset at 2 + 12 + 16 = 30 after two entries.
     */
    public void loadDialogTexts() {
        byte[] data = this.resourceLoader.loadDatEntry(0);
        int offset = 2;

        // Each entry: a 2-byte length followed by the string bytes
        for (int lineIndex = 0; lineIndex < 5; ++lineIndex) {
            int length = ResourceLoader.readUnsigned(data, offset, 2);
            offset += 2;
            this.dialogLines[lineIndex] = ResourceLoader.readString(data, offset, length);
            offset += length;
        }
    }


    public void clearDialogTexts() {
        for (int lineIndex = 0; lineIndex < 5; ++lineIndex) {
            this.dialogLines[lineIndex] = null;
        }

    }


    /**
     * Draws up to two messages from the bottom up, 15 px apart, starting 34 px above the bottom.
     * Each message ages by one per draw and is cleared after its 21st draw. Types 0 and 1 are
     * fixed texts, type 2 an item name and type 3 a terrain name.
     */
    public void drawMessages() {
        String message = "";
        int x = 4;
        int y = this.painter.getScreenHeight() - 34;

        for (int slot = 0; slot < 2; ++slot) {
            if (this.state.messageArgs[slot] > -1) {
                switch (this.state.messageTypes[slot]) {
                    case 0:
                        message = "魔法不足.";
                        break;
                    case 1:
                        message = "现在还不能使用.";
                        break;
                    case 2:
                        message = new StringBuffer("获得[")
                                .append(this.actorBehavior2.infos[this.state.messageArgs[slot] - 1].name)
                                .append("]").toString();
                        break;
                    case 3:
                        message = this.mapRenderer.terrainNames[this.state.messageArgs[slot]];
                }

                this.textDrawer.drawAlignedText(x + 1, y + 1, message,
                        this.painter.packRgb565Direct(255, 255, 255), 0, 16, 0, false);
                ++this.state.messageAges[slot];
                if (this.state.messageAges[slot] > 20) {
                    this.state.messageAges[slot] = 0;
                    this.state.messageArgs[slot] = -1;
                }

                y -= 15;
            }
        }

    }


    /**
     * Slot 0 holds the newest message and slot 1 the one before it, so the older slot 1 message is
     * overwritten. messageCount is held at 2 at most.
     */
    public void pushMessage(int type, int value) {
        ++this.state.messageCount;
        if (this.state.messageCount >= 2) {
            this.state.messageCount = 2;
        }

        byte slot = 0;

        // Shift the older message down one slot
        while (slot < 2 - 1) {
            this.state.messageArgs[slot + 1] = this.state.messageArgs[slot];
            this.state.messageTypes[slot + 1] = this.state.messageTypes[slot];
            this.state.messageAges[slot + 1] = this.state.messageAges[slot];
            ++slot;
        }

        // Stored as a byte, so value must be 0 to 127 to show. A value of 128 becomes -128, which
        // drawMessages treats as empty.
        this.state.messageArgs[0] = (byte) value;
        this.state.messageTypes[0] = (short) type;
        this.state.messageAges[0] = 0;
    }


    /**
     * Anchored to the top of the map layout's last row, 20 px lower on stage 25. With originY 40,
     * viewRows 5 and cellHeight 20 the anchor is 120: the line is at 109, the black block covers
     * 110 to 119 and the icon sits at 111.
     */
    public void drawCursor() {
        CachedFrame icon = this.imageCache.getImage(297, true);

        int offset = 0;

        if (this.textDrawer.options.stage == 25) {
            offset = 20;
        }
        this.painter.fillRect(0,
                this.mapRenderer.layout.originY + (this.mapRenderer.layout.viewRows - 1) * this.mapRenderer.layout.cellHeight - 11 + offset, 36, 1,
                0);
        this.painter.fillRect(0,
                this.mapRenderer.layout.originY + (this.mapRenderer.layout.viewRows - 1) * this.mapRenderer.layout.cellHeight - 10 + offset, 37,
                10, 0);

        this.textDrawer.drawAlignedImage(1,
                this.mapRenderer.layout.originY + (this.mapRenderer.layout.viewRows - 1) * this.mapRenderer.layout.cellHeight - 9 + offset,
                icon.width, icon.height, icon, 0, 0, 0, 0, 0, 0);
    }


    /**
     * Drawn while screenMode is 5. Fire or '5' in handleMainKey closes it.
     */
    public void drawDialogBox() {
        int centerX = this.painter.getScreenWidth() >> 1;
        int centerY = this.painter.getScreenHeight() >> 1;

        this.painter.drawRectOutline(centerX - 61 - 14, centerY - 63, 150, 145,
                this.painter.packRgb565Direct(89, 46, 30), 0, 16);
        this.painter.drawRectOutline(centerX - 60 - 14, centerY - 62, 148, 143,
                this.painter.packRgb565Direct(255, 255, 255), 0, 16);

        this.painter.fillRect(centerX - 59 - 14, centerY - 61, 147, 142, this.painter.packRgb565Direct(255, 216, 139));

        this.painter.drawRectOutline(centerX - 57 - 14, centerY - 59, 142, 118,
                this.painter.packRgb565Direct(176, 131, 108), 0, 16);

        this.painter.fillRect(centerX - 56 - 14, centerY - 58, 141, 117, this.painter.packRgb565Direct(254, 249, 157));
        // Revive notice showing textDrawer.options.lives, framed by nested one-pixel
        // outlines offset 14 px left of centre.
        String message = new StringBuffer("还能复活").append(this.textDrawer.options.lives)
                .append("次。暂时变为无敌状态。").toString();
        this.textDrawer.drawWrappedText(message, centerX - 47 - 12, centerY - 50, 18, 20, null, 0, 0, 0,
                0, false);
        this.painter.drawRectOutline(centerX - 21, centerY + 62, 42, 19, this.painter.packRgb565Direct(176, 131, 108),
                0, 16);
        this.painter.fillRect(centerX - 20, centerY + 63, 41, 18, this.painter.packRgb565Direct(254, 249, 157));

        this.textDrawer.drawAlignedText(centerX, centerY + 65, this.characterStats.continueText,
                this.painter.packRgb565Direct(89, 46, 30), 0, 16, 1, true);
    }


    /**
     * Sets a 240x320 logical area. centerX and centerY become its centre (120, 160), which
     * drawChoiceButtons uses as its origin.
     */
    public void initScreen() {
        this.textDrawer.screenWidth = 240;
        this.textDrawer.screenHeight = 320;
        this.textDrawer.centerX = this.textDrawer.screenWidth / 2;
        this.textDrawer.centerY = this.textDrawer.screenHeight / 2;

        this.imageCache.clear(324);
        // Music starts before loadProgress runs, so it follows the musicLevel held before loading,
        // which the sound prompt sets.
        if (this.textDrawer.progress.musicLevel > 0) {
            this.startMusic();
        }

        // No saved progress yet: write the defaults
        if (!this.textDrawer.loadProgress()) {
            this.textDrawer.progress.enabled = true;
            this.textDrawer.progress.musicLevel = 3;
            this.textDrawer.progress.height = 1;
            this.textDrawer.progress.width = 2;
            this.textDrawer.progress.flags = 0;

            this.textDrawer.saveProgress();
        }

        this.spriteLoader.loadSprite("bi", 0, this.dialog);
        this.spriteLoader.resetCursor(this.lastCombo);
        // Speed is applied from progress.width after loading, so the default 2 gives a
        // minFrameTime of 60.
        this.setGameSpeed(this.textDrawer.progress.width);

        this.battleField.loadUnitTable();
        // bootState 3 makes updateBoot request slot 1 on the first tick.
        this.bootState = 3;
        this.painter.pixelBuffer = null;
        this.game.pixelCache = null;
    }


    /**
     * setGameSpeed(3) leaves minFrameTime at 100 - 60 = 40.
     */
    public void destroyScreen() {
        this.spriteLoader.unloadSprite(this.dialog);

        this.imageCache.releaseAll();
        this.setGameSpeed(3);
    }


    public boolean handleBootKeyRelease(IndexHolder key) {
        return false;
    }


    /**
     * Key 0 means no key. Any other key moves bootState 2 to 1 and is consumed.
     */
    public boolean handleBootKey(IndexHolder key) {
        if (key.index == 0) {
            return false;
        } else {
            if (this.bootState == 2) {
                this.bootState = 1;
            }

            key.index = 0;
            return false;
        }
    }


    public void updateBoot() {
        if (this.bootState != 2) {
            this.cache.setSlot(1);
        }
    }


    public void drawBoot(int frameTime) {
        this.painter.clearToWhite();
    }


    public void pauseBoot() {
        
    }


    public void resumeBoot() {
        
    }


    /**
     * Enters the title screen. It resets the menu state with subState -1 for the opening delay,
     * loads images 224 to 227, the soft-key images and the item table. It then also runs
     * enterWorldMap, so the world-map image and sprites are loaded together with the title.
     */
    public void load() {
        this.subState = -1;
        this.choiceIndex = 0;
        this.titleFrames = 0;
        this.titleTicks = 0;
        this.selection = 0;
        this.dialogMode = 0;
        this.imageCache.getImage(226, false);
        this.imageCache.getImage(227, false);
        this.titleBackground = this.imageCache.getImage(224, true);
        this.hasSave = this.textDrawer.loadOptions();

        if (this.softKeyImages == null) {
            try {
                this.softKeyImages = new Image[2];

                // An IOException stops the loop and is printed, leaving the later entries null.
                for (int index = 0; index < this.softKeyImages.length; ++index) {
                    this.softKeyImages[index] = Image
                            .createImage(new StringBuffer("/r/logo/0").append(index).append(".png").toString());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Group 3 makes paint force animation 4.
        this.cursor.group = 3;
        this.cursor.animation = 0;
        this.delayFrames = 4;
        this.spriteLoader.loadSprite("game_hotmenu", 0, this.characterStats.sprites.hudSprite);
        // loadItems fills the 13-entry item table that unload releases.
        this.loadItems();
        this.flag = false;

        this.enterWorldMap();

        this.setGameSpeed(this.textDrawer.progress.width);
        this.imageCache.getImage(290, false);
        this.painter.pixelBuffer = null;
        this.game.pixelCache = null;
    }


    /**
     * unload draws with the messageDialog stored last. releaseItems needs loadItems to have run.
     */
    public void unload() {
        this.messageDialog.drawDialog();
        this.imageCache.releaseAll();

        this.spriteLoader.unloadSprite(this.characterStats.sprites.hudSprite);

        this.titleBackground = null;
        this.releaseItems();
        if (this.softKeyImages != null) {
            this.softKeyImages = null;
        }

    }


    public boolean handleTitleKeyRelease(IndexHolder key) {
        return false;
    }


    /**
     * Key 0 means no key. -10 toggles game.soundOn in any sub-screen, and the key then goes to the
     * handler for subState. During the opening delay (subState -1), keys are consumed.
     */
    public boolean handleInput(IndexHolder key) {
        if (key.index == 0) {
            return false;
        } else {
            if (key.index == -10) {
                this.game.soundOn = !this.game.soundOn;
            }

            switch (this.subState) {
                case 0:
                    return this.handleMainKeys(key);
                case 1:
                    return this.handleIntroKeys(key);
                case 2:
                    return this.handleSettingsKeys(key);
                case 3:
                    return this.handleAboutKeys(key);
                case 4:
                    return this.handleExitKeys(key);
                default:
                    key.index = 0;
                    return false;
            }
        }
    }


    /**
     * Title tick. introTimer counts while subState is -1, and once it passes 7 the menu opens.
     * delayFrames climbs back toward 4.
     */
    public void update() {
        this.onReset();
        ++this.fadeTicks;
        if (this.fadeTicks > 10) {
            this.fadeTicks = 10;
        }

        if (this.subState == -1) {
            ++this.introTimer;
            if (this.introTimer > 7) {
                this.introTimer = 7;
                this.subState = 0;
            }
        }

        ++this.animTick;

        ++this.delayFrames;

        if (this.delayFrames > 4) {
            this.delayFrames = 4;
        }

    }


    public void paint(int frameTime) {
        this.painter.clearToBlack();

        if (this.cursor.group == 3) {
            this.cursor.animation = 4;
        }

        // The background image is drawn first so the band and menu layers paint over it.
        this.painter.drawImageClipped(0, 0, this.titleBackground.width, this.titleBackground.height, this.titleBackground, 0, 0, 0);

        // The letterbox bands are drawn by rowIndex. subState 4 adds no panel here.
        this.drawBackground();
        switch (this.subState) {
            case 0:
                this.drawChoiceButtons();
                break;
            case 1:
                this.drawIntro(false, true);
                break;
            case 2:
                this.drawSettings(false, true);
                break;
            case 3:
                this.showAbout();
                break;
        }

        // advanceCounter updates the count through the holder, so the value is copied back into
        // titleFrames afterwards.
        IndexHolder counter = new IndexHolder(this.titleFrames);
        boolean advanced = this.textDrawer.advanceCounter(counter, 30, frameTime);
        if (advanced) {
            this.titleTicks = (this.titleTicks + 1) % 1000000;
        }

        this.titleFrames = counter.index;

    }


    /**
     * Draws the menu label at the bottom with wobbling arrows on either side. dialogMode 1 shows
     * the start choice as label row choiceIndex + 7, and 2 draws the reset confirmation box. 0
     * shows the selected menu row, where selection 4 uses row 6. Labels are 14-pixel rows of image
     * 226.
     */
    public void drawChoiceButtons() {
        int wobble = 0;
        CachedFrame buttons = this.imageCache.getImage(226, true);

        // Arrow distance from the label pulses over three frames
        switch (this.animTick % 3) {
            case 0:
                wobble = 12;
                break;
            case 1:
                wobble = 17;
                break;
            case 2:
                wobble = 13;
        }

        int rowOffset = 0;
        if (this.dialogMode == 1) {
            if (this.delayFrames == 1) {
                this.textDrawer.drawAlignedImage(this.textDrawer.centerX - 10, this.painter.getScreenHeight() - 50 + rowOffset, 60, 14,
                        buttons, 0, (this.choiceIndex + 7) * 14, this.painter.packRgb565Direct(128, 128, 128), 32, 256, 4);
                this.textDrawer.drawAlignedImage(this.textDrawer.centerX - 25 - wobble,
                        this.painter.getScreenHeight() - 50 + rowOffset, 14, 7, buttons, 16, 147, 0, 0, 0, 5);
                this.textDrawer.drawAlignedImage(this.textDrawer.centerX + 25 + wobble,
                        this.painter.getScreenHeight() - 50 + rowOffset, 14, 7, buttons, 16, 147, 0, 0, 2048, 3);
            } else if (this.delayFrames == 2) {
                this.textDrawer.drawAlignedImage(this.textDrawer.centerX + 10, this.painter.getScreenHeight() - 50 + rowOffset, 60, 14,
                        buttons, 0, (this.choiceIndex + 7) * 14, this.painter.packRgb565Direct(128, 128, 128), 32, 256, 4);
                this.textDrawer.drawAlignedImage(this.textDrawer.centerX - 25 - wobble,
                        this.painter.getScreenHeight() - 50 + rowOffset, 14, 7, buttons, 16, 147, 0, 0, 0, 5);
                this.textDrawer.drawAlignedImage(this.textDrawer.centerX + 25 + wobble,
                        this.painter.getScreenHeight() - 50 + rowOffset, 14, 7, buttons, 16, 147, 0, 0, 2048, 3);
            } else if (this.delayFrames == 3) {
                this.textDrawer.drawAlignedImage(this.textDrawer.centerX, this.painter.getScreenHeight() - 50 + rowOffset, 60, 14, buttons,
                        0, (this.choiceIndex + 7) * 14, this.painter.packRgb565Direct(128, 128, 128), 32, 256, 4);
                this.textDrawer.drawAlignedImage(this.textDrawer.centerX - 25 - wobble,
                        this.painter.getScreenHeight() - 50 + rowOffset, 14, 7, buttons, 16, 147, 0, 0, 0, 5);
                this.textDrawer.drawAlignedImage(this.textDrawer.centerX + 25 + wobble,
                        this.painter.getScreenHeight() - 50 + rowOffset, 14, 7, buttons, 16, 147, 0, 0, 2048, 3);
            } else {
                this.textDrawer.drawAlignedImage(this.textDrawer.centerX, this.painter.getScreenHeight() - 50 + rowOffset, 60, 14, buttons,
                        0, (this.choiceIndex + 7) * 14, 0, 0, 0, 4);
                this.textDrawer.drawAlignedImage(this.textDrawer.centerX - 25 - wobble,
                        this.painter.getScreenHeight() - 50 + rowOffset, 13, 18, buttons, 0, 141, 0, 0, 0, 5);
                this.textDrawer.drawAlignedImage(this.textDrawer.centerX + 25 + wobble,
                        this.painter.getScreenHeight() - 50 + rowOffset, 13, 18, buttons, 0, 141, 0, 0, 2048, 3);
            }
        } else if (this.dialogMode == 2) {
            // dialogMode 2 draws the confirmation panel. The highlight box follows choiceIndex: 0
            // puts it under the left answer and 1 under the right.
            this.painter.drawRectOutline(this.textDrawer.centerX - 68, this.textDrawer.centerY - 73, 136, 164,
                    this.painter.packRgb565Direct(89, 46, 30), 0, 16);
            this.painter.drawRectOutline(this.textDrawer.centerX - 67, this.textDrawer.centerY - 72, 134, 162,
                    this.painter.packRgb565Direct(89, 46, 30), 0, 16);
            this.painter.drawRectOutline(this.textDrawer.centerX - 66, this.textDrawer.centerY - 71, 132, 160,
                    this.painter.packRgb565Direct(89, 46, 30), 0, 16);

            this.painter.fillRect(this.textDrawer.centerX - 66, this.textDrawer.centerY - 71, 133, 161,
                    this.painter.packRgb565Direct(203, 160, 98));

            this.painter.drawRectOutline(this.textDrawer.centerX - 64, this.textDrawer.centerY - 69, 128, 136,
                    this.painter.packRgb565Direct(89, 46, 30), 0, 16);

            this.painter.fillRect(this.textDrawer.centerX - 63, this.textDrawer.centerY - 68, 127, 135,
                    this.painter.packRgb565Direct(255, 216, 139));

            this.textDrawer.drawAlignedText(this.textDrawer.centerX, this.textDrawer.centerY - 31, "游戏会被初始化",
                    this.painter.packRgb565Direct(89, 46, 30), 0, 16, 1, false);
            this.textDrawer.drawAlignedText(this.textDrawer.centerX, this.textDrawer.centerY - 31 + 20, "是否进入教学关",
                    this.painter.packRgb565Direct(89, 46, 30), 0, 16, 1, false);
            this.textDrawer.drawAlignedText(this.textDrawer.centerX, this.textDrawer.centerY - 31 + 40, "卡？",
                    this.painter.packRgb565Direct(89, 46, 30), 0, 16, 1, false);
            if (this.choiceIndex == 0) {
                this.painter.drawRectOutline(this.textDrawer.centerX - 55 + 7 - 7, this.textDrawer.centerY + 62 + 8, 42,
                        19, this.painter.packRgb565Direct(89, 46, 30), 0, 16);
                this.painter.fillRect(this.textDrawer.centerX - 54 + 7 - 7, this.textDrawer.centerY + 63 + 8, 41, 18,
                        this.painter.packRgb565Direct(254, 249, 157));
            } else {
                this.painter.drawRectOutline(this.textDrawer.centerX + 19 - 7, this.textDrawer.centerY + 62 + 8, 42,
                        19, this.painter.packRgb565Direct(89, 46, 30), 0, 16);
                this.painter.fillRect(this.textDrawer.centerX + 20 - 7, this.textDrawer.centerY + 63 + 8, 41, 18,
                        this.painter.packRgb565Direct(254, 249, 157));
            }

            this.textDrawer.drawAlignedText(this.textDrawer.centerX - 27 - 7, this.textDrawer.centerY + 65 + 8,
                    "是", this.painter.packRgb565Direct(89, 46, 30), 0, 16, 1, this.choiceIndex == 0);

            this.textDrawer.drawAlignedText(this.textDrawer.centerX + 40 - 7, this.textDrawer.centerY + 65 + 8,
                    "否", this.painter.packRgb565Direct(89, 46, 30), 0, 16, 1, this.choiceIndex != 0);

            // The back label sits at (220, 300) on the 240 by 320 area.
            this.textDrawer.drawAlignedText(220, 300, "返回", this.painter.packRgb565Direct(255, 255, 255), 0, 16, 1, false);
        } else {
            int labelIndex = this.selection;
            // Selection 4 draws label row 6 of the image instead of row 4.
            if (labelIndex == 4) {
                labelIndex = 6;
            }

            if (this.delayFrames == 1) {
                this.textDrawer.drawAlignedImage(this.textDrawer.centerX - 10, this.painter.getScreenHeight() - 50 + rowOffset, 60, 14,
                        buttons, 0, labelIndex * 14, this.painter.packRgb565Direct(128, 128, 128), 32, 256, 4);
                this.textDrawer.drawAlignedImage(this.textDrawer.centerX - 25 - wobble,
                        this.painter.getScreenHeight() - 50 + rowOffset, 14, 7, buttons, 16, 147, 0, 0, 0, 5);
                this.textDrawer.drawAlignedImage(this.textDrawer.centerX + 25 + wobble,
                        this.painter.getScreenHeight() - 50 + rowOffset, 14, 7, buttons, 16, 147, 0, 0, 2048, 3);
            } else if (this.delayFrames == 2) {
                this.textDrawer.drawAlignedImage(this.textDrawer.centerX + 10, this.painter.getScreenHeight() - 50 + rowOffset, 60, 14,
                        buttons, 0, labelIndex * 14, this.painter.packRgb565Direct(128, 128, 128), 32, 256, 4);
                this.textDrawer.drawAlignedImage(this.textDrawer.centerX - 25 - wobble,
                        this.painter.getScreenHeight() - 50 + rowOffset, 14, 7, buttons, 16, 147, 0, 0, 0, 5);
                this.textDrawer.drawAlignedImage(this.textDrawer.centerX + 25 + wobble,
                        this.painter.getScreenHeight() - 50 + rowOffset, 14, 7, buttons, 16, 147, 0, 0, 2048, 3);
            } else if (this.delayFrames == 3) {
                this.textDrawer.drawAlignedImage(this.textDrawer.centerX, this.painter.getScreenHeight() - 50 + rowOffset, 60, 14, buttons,
                        0, labelIndex * 14, this.painter.packRgb565Direct(128, 128, 128), 32, 256, 4);
                this.textDrawer.drawAlignedImage(this.textDrawer.centerX - 25 - wobble,
                        this.painter.getScreenHeight() - 50 + rowOffset, 14, 7, buttons, 16, 147, 0, 0, 0, 5);
                this.textDrawer.drawAlignedImage(this.textDrawer.centerX + 25 + wobble,
                        this.painter.getScreenHeight() - 50 + rowOffset, 14, 7, buttons, 16, 147, 0, 0, 2048, 3);
            } else {
                this.textDrawer.drawAlignedImage(this.textDrawer.centerX, this.painter.getScreenHeight() - 50 + rowOffset, 60, 14, buttons,
                        0, labelIndex * 14, 0, 0, 0, 4);
                this.textDrawer.drawAlignedImage(this.textDrawer.centerX - 25 - wobble,
                        this.painter.getScreenHeight() - 50 + rowOffset, 13, 18, buttons, 0, 141, 0, 0, 0, 5);
                this.textDrawer.drawAlignedImage(this.textDrawer.centerX + 25 + wobble,
                        this.painter.getScreenHeight() - 50 + rowOffset, 13, 18, buttons, 0, 141, 0, 0, 2048, 3);
            }
        }

    }

	
    /**
     * Draws one help page, with the title from categoryTexts and the body from aboutTexts at
     * choiceIndex. Each character takes a 16-pixel cell on 17-pixel rows, and '|' starts the next
     * row. embedded skips the panel and tab, shifting the text 10 right and 4 up, and showPager
     * adds "< n - 13 >".
     */
    public void drawIntro(boolean embedded, boolean showPager) {
		int xOffset = 0;
		int yOffset;
		if (!embedded) {
            this.drawPanel();
            yOffset = 37;
			this.painter.drawRectOutline(this.textDrawer.centerX - 36, this.textDrawer.centerY - 69, 72, 19, this.painter.packRgb565Direct(255, 216, 139), 0, 16);
			this.painter.fillRect(this.textDrawer.centerX - 35, this.textDrawer.centerY - 68, 71, 18, this.painter.packRgb565Direct(207, 129, 90));
			this.painter.drawText(this.textDrawer.centerX - 35, this.textDrawer.centerY - 66, "\u6e38\u620f\u4ecb\u7ecd", this.painter.packRgb565Direct(254, 249, 157), 0, 16);
			this.textDrawer.drawAlignedText(220, 300, "\u8fd4\u56de", this.painter.packRgb565Direct(255, 255, 255), 0, 16, 1, false);
        }
        else {
            this.painter.drawRectOutline(this.textDrawer.centerX - 57, this.textDrawer.centerY - 59, 128, 127, this.painter.packRgb565Direct(176, 131, 108), 0, 16);
			this.painter.fillRect(this.textDrawer.centerX - 56, this.textDrawer.centerY - 58, 127, 126, this.painter.packRgb565Direct(254, 249, 157));
            xOffset = 10;
            yOffset = 33;
        }
		this.game.offscreen.setColor(89, 46, 30);
		// Anchor 17, HCENTER | TOP, centres the title on x 120.
		this.game.offscreen.drawString(this.categoryTexts[this.choiceIndex], 120, this.textDrawer.centerY + yOffset - 85, 17);
        if (this.choiceIndex != 15) {
            int row = 0;
            int column = 0;
            // '|' starts a new line of the intro text
            for (int i = 0; i < this.aboutTexts[this.choiceIndex].length(); ++i) {
				final char ch = this.aboutTexts[this.choiceIndex].charAt(i);
                if (ch == '|') {
                    ++row;
                    // column becomes 0 after the increment below, so the next character starts its
                    // row. The third character of row 2 lands at x centerX + xOffset - 62 + 32 and
                    // y centerY + yOffset - 65 + 34.
                    column = -1;
                }
                else {
					final String s = new String(new char[] { ch });
					this.game.offscreen.drawString(s, this.textDrawer.centerX + xOffset - 62 + column * 16, this.textDrawer.centerY + yOffset - 65 + row * 17, 0);
                }
                ++column;
            }
        }
        if (showPager) {
			final String pagerText = "< " + (this.choiceIndex + 1) + " - " + 13 + " >";
			this.textDrawer.drawAlignedText(this.textDrawer.centerX + xOffset, this.textDrawer.centerY + yOffset + 36, pagerText, this.painter.packRgb565Direct(89, 46, 30), 0, 0, 1, true);
		}
    }

    
    /**
     * Draws count stepped bars 4 px apart, each 3 px taller and 3 px higher than the one before.
     * Bar i is 5 + 3i tall, so bar 4 is 17. The 2-pixel inner fill uses one colour when filled is
     * true and another when it is false.
     */
    public void drawBars(final int x, final int y, final int count, final boolean filled) {
        for (int i = 0; i < count; ++i) {
			this.painter.fillRect(x + i * 4, y - i * 3, 4, 5 + i * 3, this.painter.packRgb565Direct(51, 51, 51));
            if (!filled) {
				this.painter.fillRect(x + 1 + i * 4, y + 1 - i * 3, 2, 3 + i * 3, this.painter.packRgb565Direct(153, 153, 153));
            }
            else {
				this.painter.fillRect(x + 1 + i * 4, y + 1 - i * 3, 2, 3 + i * 3, this.painter.packRgb565Direct(255, 255, 255));
            }
        }
    }

    
    /**
     * Draws the settings panel: label rows from image 227 on 18-pixel steps, then two rows of 5
     * bars. The music-level bars sit at y - 30 and the speed-level bars 33 px lower. Empty bars
     * are drawn first and the lit count over them. The arrows sit on the row of choiceIndex, 32 px
     * apart.
     */
    public void drawSettings(final boolean embedded, final boolean showArrows) {
		final CachedFrame arrowImage = this.imageCache.getImage(226, true);
		final CachedFrame labelImage = this.imageCache.getImage(227, true);
        int xOffset = 0;
        int yOffset = 17;
        int arrowShift = 0;
        if (this.dirty) {
            this.drawFrame();
            return;
        }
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
			this.painter.fillRect(this.textDrawer.centerX - 35 + 7, this.textDrawer.centerY - 68 + 8, 71, 18, this.painter.packRgb565Direct(207, 129, 90));
			this.painter.drawBoldText(this.textDrawer.centerX - 35 + 7, this.textDrawer.centerY - 66 + 8, "\u6e38\u620f\u8bbe\u7f6e", this.painter.packRgb565Direct(254, 249, 157), 0, 16);
        } else {
            this.drawPanel();
			this.painter.drawRectOutline(this.textDrawer.centerX - 36, this.textDrawer.centerY - 69, 72, 19, this.painter.packRgb565Direct(255, 216, 139), 0, 16);
			this.painter.fillRect(this.textDrawer.centerX - 35, this.textDrawer.centerY - 68, 71, 18, this.painter.packRgb565Direct(207, 129, 90));
			this.painter.drawBoldText(this.textDrawer.centerX - 35, this.textDrawer.centerY - 66, "\u6e38\u620f\u8bbe\u7f6e", this.painter.packRgb565Direct(254, 249, 157), 0, 16);
			this.textDrawer.drawAlignedText(220, 300, "\u8fd4\u56de", this.painter.packRgb565Direct(255, 255, 255), 0, 16, 1, false);
        }
        for (int i = 0; i < 3; ++i) {
            if (this.choiceIndex == i && i != 1) {
				this.painter.drawImageClipped(this.textDrawer.centerX + xOffset - 40, this.textDrawer.centerY + yOffset - 40 + i * 18, 42, 14, labelImage, 0, i * 14, 0);
            }
            else if (i != 1) {
				this.painter.drawImageClipped(this.textDrawer.centerX + xOffset - 40, this.textDrawer.centerY + yOffset - 40 + i * 18, 42, 14, labelImage, 0, i * 14, 0);
            }
        }
		this.drawBars(this.textDrawer.centerX + xOffset + 4, this.textDrawer.centerY + yOffset - 30, 5, false);
		this.drawBars(this.textDrawer.centerX + xOffset + 4, this.textDrawer.centerY + yOffset - 30, this.textDrawer.progress.musicLevel, true);
		this.drawBars(this.textDrawer.centerX + xOffset + 4, this.textDrawer.centerY + yOffset + 2 + 1, 5, false);
		// Speed bars are filled to the speed level (width) + 1, so level 0 still lights one bar. Music bars
		// above are filled to the music level (musicLevel) itself, so music level 0 shows none.
		this.drawBars(this.textDrawer.centerX + xOffset + 4, this.textDrawer.centerY + yOffset + 2 + 1, this.textDrawer.progress.width + 1, true);
        if (showArrows) {
            if (this.animStep == 1) {
				this.textDrawer.drawAlignedImage(this.textDrawer.centerX + xOffset - 30 - arrowShift, this.textDrawer.centerY + yOffset - 30 + this.choiceIndex * 32, 14, 7, arrowImage, 16, 147, 0, 0, 0, 5);
				this.textDrawer.drawAlignedImage(this.textDrawer.centerX + xOffset + 35 + arrowShift, this.textDrawer.centerY + yOffset - 30 + this.choiceIndex * 32, 14, 7, arrowImage, 16, 147, 0, 0, 2048, 3);
            }
            else if (this.animStep == 2) {
				this.textDrawer.drawAlignedImage(this.textDrawer.centerX + xOffset - 30 - arrowShift, this.textDrawer.centerY + yOffset - 30 + this.choiceIndex * 32, 14, 7, arrowImage, 16, 147, 0, 0, 0, 5);
				this.textDrawer.drawAlignedImage(this.textDrawer.centerX + xOffset + 35 + arrowShift, this.textDrawer.centerY + yOffset - 30 + this.choiceIndex * 32, 14, 7, arrowImage, 16, 147, 0, 0, 2048, 3);
            }
            else if (this.animStep == 3) {
				this.textDrawer.drawAlignedImage(this.textDrawer.centerX + xOffset - 30 - arrowShift, this.textDrawer.centerY + yOffset - 30 + this.choiceIndex * 32, 14, 7, arrowImage, 16, 147, 0, 0, 0, 5);
				this.textDrawer.drawAlignedImage(this.textDrawer.centerX + xOffset + 35 + arrowShift, this.textDrawer.centerY + yOffset - 30 + this.choiceIndex * 32, 14, 7, arrowImage, 16, 147, 0, 0, 2048, 3);
            }
            else {
				this.textDrawer.drawAlignedImage(this.textDrawer.centerX + xOffset - 30 - arrowShift, this.textDrawer.centerY + yOffset - 30 + this.choiceIndex * 32, 13, 18, arrowImage, 0, 141, 0, 0, 0, 5);
				this.textDrawer.drawAlignedImage(this.textDrawer.centerX + xOffset + 35 + arrowShift, this.textDrawer.centerY + yOffset - 30 + this.choiceIndex * 32, 13, 18, arrowImage, 0, 141, 0, 0, 2048, 3);
            }
        }
    }

    
    public void showAbout() {
		final String[] lines = { "本应用", "感谢您的支持!", "中国大陆地区", "由示例公司", "中国公司", "(EXAMPLE)发行", "开发商:", "示例工作室", "客服邮箱:", "service@publisher.example", "", "", "" };
        this.drawPanel();
		this.painter.drawRectOutline(this.textDrawer.centerX - 36, this.textDrawer.centerY - 69, 72, 19, this.painter.packRgb565Direct(255, 216, 139), 0, 16);
		this.painter.fillRect(this.textDrawer.centerX - 35, this.textDrawer.centerY - 68, 71, 18, this.painter.packRgb565Direct(207, 129, 90));
		this.painter.drawText(this.textDrawer.centerX - 35, this.textDrawer.centerY - 66, "\u6e38\u620f\u5173\u4e8e", this.painter.packRgb565Direct(254, 249, 157), 0, 16);
		this.game.offscreen.setColor(89, 46, 30);
		// The clip keeps the lines inside a 128 by 136 box at (56, 110). The full 240 by 320 clip
		// is restored afterwards.
		this.game.offscreen.setClip(56, 110, 128, 136);
		// scroll the lines upward inside the clipped box, wrapping around
		for (int i = 0; i < lines.length; ++i) {
			this.game.offscreen.drawString(lines[i], 120, 246 + ((this.game.offscreen.getFont().getHeight() + 5) * i - this.scrollOffset) % (((this.game.offscreen.getFont().getHeight() + 5) * lines.length >= 136) ? ((this.game.offscreen.getFont().getHeight() + 5) * lines.length) : 136), 17);
		}
		this.scrollOffset += 2;
        if (this.scrollOffset > 60000) {
			this.scrollOffset = 0;
        }
		this.game.offscreen.setClip(0, 0, 240, 320);
		this.textDrawer.drawAlignedText(220, 300, "\u8fd4\u56de", this.painter.packRgb565Direct(255, 255, 255), 0, 16, 1, false);
    }

    
    /**
     * Draws the same panel frame as drawPanel but with the inner box starting at centerY - 69,
     * then the notice text below it. drawSettings shows this frame while dirty is set.
     */
    public void drawFrame() {
		this.painter.drawRectOutline(this.textDrawer.centerX - 68, this.textDrawer.centerY - 73, 136, 164, this.painter.packRgb565Direct(89, 46, 30), 0, 16);
		this.painter.drawRectOutline(this.textDrawer.centerX - 67, this.textDrawer.centerY - 72, 134, 162, this.painter.packRgb565Direct(89, 46, 30), 0, 16);
		this.painter.drawRectOutline(this.textDrawer.centerX - 66, this.textDrawer.centerY - 71, 132, 160, this.painter.packRgb565Direct(89, 46, 30), 0, 16);
		this.painter.fillRect(this.textDrawer.centerX - 66, this.textDrawer.centerY - 71, 133, 161, this.painter.packRgb565Direct(203, 160, 98));
		this.painter.drawRectOutline(this.textDrawer.centerX - 64, this.textDrawer.centerY - 69, 128, 136, this.painter.packRgb565Direct(89, 46, 30), 0, 16);
		this.painter.fillRect(this.textDrawer.centerX - 63, this.textDrawer.centerY - 68, 127, 135, this.painter.packRgb565Direct(255, 216, 139));
		// The notice text sits centred 73 pixels below centerY, under the inner box.
		this.textDrawer.drawAlignedText(this.textDrawer.centerX, this.textDrawer.centerY + 73, this.characterStats.noticeText, this.painter.packRgb565Direct(89, 46, 30), 0, 16, 1, true);
    }


	public int rowIndex;

	public int tickCount;

    public StringPairB[] items;


	/**
	 * Title menu keys. The right soft key backs out one dialog level, and fire or '5' acts on the
	 * selection. Left and right move the selection or toggle the dialog choice.
	 */
	public boolean handleMainKeys(final IndexHolder keyEvent) {
        switch (keyEvent.index) {
            case -7: {
                if (this.dialogMode > 0) {
                    this.dialogMode--;
                }
                // Backing out to the confirm dialog puts the cursor on the default for hasSave: 0
                // when it is set, otherwise 1.
                if (this.dialogMode == 1) {
                    if (this.hasSave) {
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
                // On the start entry, dialogMode 0 opens the start choice. In mode 1, choice 1
                // opens the reset confirmation and choice 0 continues: stage 38 goes into slot 3
                // as a new game and other stages into slot 4. In mode 2 the game is reset and
                // started on stage 20 for choice 1, or on stage 38 for choice 0.
                if (this.selection == 0) {
                    if (this.dialogMode == 0) {
                        this.dialogMode = 1;
                        this.animStep = 0;
                        if (this.hasSave) {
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
                        else if (this.textDrawer.options.stage == 38) {
                            this.game.newGame = true;
                            this.cache.setSlot(3);
                        }
                        else {
                            this.game.newGame = false;
                            this.cache.setSlot(4);
                        }
                        this.choiceIndex = 1;
                        break;
                    }
                    if (this.choiceIndex == 1) {
                        // Without GameCanvas.unlocked, choice 1 falls back to the start choice.
                        if (!GameCanvas.unlocked) {
                            this.dialogMode = 1;
                            break;
                        }
                        this.game.gameStarted = true;
                        this.game.newGame = true;
                        this.textDrawer.options.reset();
                        // A new game starts on stage 20 in slot 0, chapter 1, with kills -1, after
                        // options and achievements are reset.
                        this.textDrawer.options.stage = 20;
                        this.textDrawer.options.slot = 0;
                        this.achievementTracker.resetAchievements();
                        this.textDrawer.options.chapter = 1;
                        this.textDrawer.options.kills = -1;
                        // Options are saved and then loaded back before the scene is created, so
                        // the scene starts from what was just stored.
                        this.textDrawer.saveOptions();
                        this.textDrawer.loadOptions();
                        this.messageDialog = this.game.getMessageDialog();
                        this.messageDialog.showDialog();
                        this.cache.setSlot(3);
                        this.game.releaseMessageDialog();
                        // Stage 20 also loads the four story images and sets screenMode 6, which
                        // renderScene draws through paintIntro.
                        this.introImages = new CachedFrame[4];
                        this.introImages[0] = this.imageCache.getImage(320, true);
                        this.introImages[1] = this.imageCache.getImage(321, true);
                        this.introImages[2] = this.imageCache.getImage(322, true);
                        this.introImages[3] = this.imageCache.getImage(323, true);
                        this.state.screenMode = 6;
                        return true;
                    }
                    this.game.gameStarted = true;
                    this.game.newGame = true;
                    this.textDrawer.options.reset();
                    this.textDrawer.options.stage = 38;
                    this.textDrawer.options.slot = 0;
                    this.achievementTracker.resetAchievements();
                    this.textDrawer.options.chapter = 1;
                    this.textDrawer.options.kills = -1;
                    this.textDrawer.saveOptions();
                    this.textDrawer.loadOptions();
                    this.messageDialog = this.game.getMessageDialog();
                    this.messageDialog.showDialog();
                    this.cache.setSlot(3);
                    this.game.releaseMessageDialog();
                    return true;
                }
                if (this.selection == 4) {
                    this.cache.switchSlot(6);
                    return true;
                }
                // Entries 1 to 3 open the sub-screen with the same number. Help and about start at
                // their first entry, while settings keeps choiceIndex.
                this.subState = this.selection;
                this.changed = true;
                if (this.subState != 2 && (this.subState == 3 || this.subState == 2 || this.subState == 1)) {
                    this.choiceIndex = 0;
                }
                break;
            }
            case -4:
            case 54: {
                // In the plain menu, left and right wrap the selection over 5 entries.
                if (this.dialogMode == 0) {
                    this.selection = this.textDrawer.wrapIndex(this.selection, 5, true);
                    this.animStep = 0;
                    break;
                }
                if (this.dialogMode == 1) {
                    // With hasSave clear, the confirm dialog cannot be toggled, and choiceIndex
                    // stays where the dialog opened it, at 1.
                    if (this.hasSave) {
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
                    this.selection = this.textDrawer.wrapIndex(this.selection, 5, false);
                    this.animStep = 0;
                    break;
                }
                if (this.dialogMode == 1) {
                    if (this.hasSave) {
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


    /**
     * Help page keys. The right soft key returns to the menu, and left and right wrap choiceIndex
     * over the 13 pages.
     */
    public boolean handleIntroKeys(final IndexHolder keyEvent) {
        switch (keyEvent.index) {
            case -7: {
                this.subState = 0;
                this.choiceIndex = 0;
                break;
            }
            case -4:
            case 54: {
                this.choiceIndex = this.textDrawer.wrapIndex(this.choiceIndex, 13, true);
                break;
            }
            case -3:
            case 52: {
                this.choiceIndex = this.textDrawer.wrapIndex(this.choiceIndex, 13, false);
                break;
            }
        }
        keyEvent.index = 0;
        return false;
    }


	public void startMusic() {
		try {
			// The player and its VolumeControl are created once, with an endless loop count. Later
			// calls only set the volume again and restart playback. The player is kept only once
			// it is set up, so a failed setup is tried again on the next call.
			if (this.player == null) {
				Player created = Manager.createPlayer(this.getClass().getResourceAsStream("/r/sound/title_bgm.mid"), "audio/midi");
				created.prefetch();
				this.volumeControl = (VolumeControl)((Controllable)created).getControl("VolumeControl");
				created.setLoopCount(-1);
				this.player = created;
			}
			// musicLevel 0 to 5 maps to volume 0 to 100 in steps of 20, so level 3 gives 60.
			this.volumeControl.setLevel(this.textDrawer.progress.musicLevel * 20);
			this.player.start();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (MediaException ex2) {
			ex2.printStackTrace();
		}
	}


	public void stopMusic() {
		// 400 is Player.STARTED, so only a playing player is stopped, closed and dropped. The next
		// startMusic then builds a new one.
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


    /**
     * Settings keys. Right and left change the row under choiceIndex and save progress after every
     * press. Row 0 steps musicLevel through 0 to 5 with wrap, stopping the music at 0 and
     * restarting it otherwise. Row 1 wraps the speed level over 0 to 4 and applies it. Up and down
     * wrap choiceIndex over two rows.
     */
    public boolean handleSettingsKeys(final IndexHolder keyEvent) {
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
					++this.textDrawer.progress.musicLevel;
                    // Going up from 5 wraps to 0, which stops the music. Going down from 0 wraps
                    // to 5 and restarts it.
                    if (this.textDrawer.progress.musicLevel > 5) {
						this.textDrawer.progress.musicLevel = 0;
                    }
                    if (this.textDrawer.progress.musicLevel == 0) {
                        this.stopMusic();
                    }
                    else {
                        this.startMusic();
                    }
                }
                if (this.choiceIndex == 1) {
					this.textDrawer.progress.width = this.textDrawer.wrapIndex(this.textDrawer.progress.width, 5, true);
					this.setGameSpeed(this.textDrawer.progress.width);
                }
                else if (this.choiceIndex == 3) {
					this.textDrawer.progress.height = this.textDrawer.wrapIndex(this.textDrawer.progress.height, 3, true);
					this.setGameSpeed(this.textDrawer.progress.width);
                }
                else if (this.choiceIndex == 4) {
                    this.coinCount += 10;
                    if (this.coinCount > 1000) {
                        this.coinCount = 10000;
                    }
                }
				this.textDrawer.saveProgress();
                break;
            }
            case -3:
            case 52: {
				this.animStep = 0;
                if (this.choiceIndex == 0) {
					--this.textDrawer.progress.musicLevel;
                    if (this.textDrawer.progress.musicLevel < 0) {
						this.textDrawer.progress.musicLevel = 5;
                    }
                    if (this.textDrawer.progress.musicLevel == 0) {
                        this.stopMusic();
                    }
                    else {
                        this.startMusic();
                    }
                }
                if (this.choiceIndex == 1) {
					this.textDrawer.progress.width = this.textDrawer.wrapIndex(this.textDrawer.progress.width, 5, false);
					this.setGameSpeed(this.textDrawer.progress.width);
                }
                else if (this.choiceIndex == 3) {
					this.textDrawer.progress.height = this.textDrawer.wrapIndex(this.textDrawer.progress.height, 3, false);
					this.setGameSpeed(this.textDrawer.progress.width);
                }
                else if (this.choiceIndex == 4) {
                    this.coinCount -= 10;
                    if (this.coinCount < 0) {
                        this.coinCount = 0;
                    }
                }
				this.textDrawer.saveProgress();
                break;
            }
            case -2:
            case 56: {
				this.choiceIndex = this.textDrawer.wrapIndex(this.choiceIndex, 2, true);
				this.animStep = 0;
                break;
            }
            case -1:
            case 50: {
				this.choiceIndex = this.textDrawer.wrapIndex(this.choiceIndex, 2, false);
				this.animStep = 0;
                break;
            }
        }
        keyEvent.index = 0;
        return false;
    }


    /**
     * About keys, by dialogMode. At 0 the right soft key returns to the menu, and mode 1 ignores
     * keys. Mode 2 moves choiceIndex over 6 entries and fire enters mode 5. Modes 3 and 4 return
     * to the menu, and mode 5 goes back to 2.
     */
    public boolean handleAboutKeys(final IndexHolder keyEvent) {
        if (keyEvent.index == 0) {
            return false;
        }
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
                    this.choiceIndex = this.textDrawer.wrapIndex(this.choiceIndex, 6, false);
                    break;
                }
                case -2:
                case 56: {
                    this.choiceIndex = this.textDrawer.wrapIndex(this.choiceIndex, 6, true);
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


    
    /**
     * Only fire clears dirty, and every key is consumed.
     */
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

    
    public void pauseTitle() {
    }

    
    public void resumeTitle() {
    }

    
    public void drawPanel() {
		this.painter.drawRectOutline(this.textDrawer.centerX - 68, this.textDrawer.centerY - 73, 136, 164, this.painter.packRgb565Direct(89, 46, 30), 0, 16);
		this.painter.drawRectOutline(this.textDrawer.centerX - 67, this.textDrawer.centerY - 72, 134, 162, this.painter.packRgb565Direct(89, 46, 30), 0, 16);
		this.painter.drawRectOutline(this.textDrawer.centerX - 66, this.textDrawer.centerY - 71, 132, 160, this.painter.packRgb565Direct(89, 46, 30), 0, 16);
		this.painter.fillRect(this.textDrawer.centerX - 66, this.textDrawer.centerY - 71, 133, 161, this.painter.packRgb565Direct(203, 160, 98));
		// The inner box here starts at centerY - 50. The one in drawFrame starts at centerY - 69,
		// which leaves room for the title tab above it.
		this.painter.drawRectOutline(this.textDrawer.centerX - 64, this.textDrawer.centerY - 50, 128, 136, this.painter.packRgb565Direct(89, 46, 30), 0, 16);
		this.painter.fillRect(this.textDrawer.centerX - 63, this.textDrawer.centerY - 49, 127, 135, this.painter.packRgb565Direct(255, 216, 139));
    }


    /**
     * Reading starts at offset 2, past the entry's first two bytes. An entry whose value is 20
     * bytes moves the offset 16 + 1 + 20 = 37 bytes on.
     */
    public void loadItems() {
        final byte[] data = this.resourceLoader.loadDatEntry(2);
        this.items = new StringPairB[13];
        int offset = 2;
        // each entry: 16-byte key, 1-byte length, then the value
        for (int i = 0; i < 13; ++i) {
            (this.items[i] = new StringPairB()).key = ResourceLoader.readString(data, offset, 16);
            offset += 16;
            final short length = (short)ResourceLoader.readUnsigned(data, offset, 1);
            ++offset;
            this.items[i].value = ResourceLoader.readString(data, offset, length);
            offset += length;
        }
    }

    
    /**
     * items must have been loaded, because all 13 entries are read.
     */
    public void releaseItems() {
        for (int i = 0; i < 13; ++i) {
            this.items[i].key = null;
			this.items[i].value = null;
			this.items[i] = null;
        }
		this.items = null;
    }

    
    /**
     * minFrameTime is 160, 140, 120, 100 and 80 for levels 0 to 4, and 80 for any other level; 60
     * is then taken off. Level 2, the default, gives 60, and level 4 gives 20.
     */
    public void setGameSpeed(final int level) {
        switch (level) {
            case 0: {
				this.cache.minFrameTime = 160;
                break;
            }
            case 1: {
				this.cache.minFrameTime = 140;
                break;
            }
            case 2: {
				this.cache.minFrameTime = 120;
                break;
            }
            case 3: {
				this.cache.minFrameTime = 100;
                break;
            }
            case 4: {
				this.cache.minFrameTime = 80;
                break;
            }
            default: {
				this.cache.minFrameTime = 80;
                break;
            }
        }
		this.cache.minFrameTime -= 60;
    }

    
    public void onReset() {
    }

    
    /**
     * Draws filled bands rowIndex * 10 px tall at the top and bottom. Each band is followed toward
     * the centre by two tinted 10-pixel strips with tint arguments 16 and 28. At rowIndex 0, only
     * the tinted strips at the edges show.
     */
    public void drawBackground() {
        this.painter.fillRect(0, 0, this.painter.getScreenWidth(), this.rowIndex * 10, 0);
		this.painter.drawTintedRegion(0, this.rowIndex * 10, this.painter.getScreenWidth(), 10, 0, 16, 16);
		this.painter.drawTintedRegion(0, (this.rowIndex + 1) * 10, this.painter.getScreenWidth(), 10, 0, 28, 16);
		this.painter.drawTintedRegion(0, this.painter.getScreenHeight() - this.rowIndex * 10 - 20, this.painter.getScreenWidth(), 10, 0, 28, 16);
		this.painter.drawTintedRegion(0, this.painter.getScreenHeight() - this.rowIndex * 10 - 10, this.painter.getScreenWidth(), 10, 0, 16, 16);
		this.painter.fillRect(0, this.painter.getScreenHeight() - this.rowIndex * 10, this.painter.getScreenWidth(), this.rowIndex * 10, 0);
    }

    
    /**
     * Exit sub-screen keys. The right soft key returns to the menu, and left or right toggle
     * between the two choices.
     */
    public boolean handleExitKeys(final IndexHolder keyEvent) {
        switch (keyEvent.index) {
            case -7: {
                this.subState = 0;
                break;
            }
            case -4:
            case 54: {
				this.choiceIndex = this.textDrawer.wrapIndex(this.choiceIndex, 2, true);
                break;
            }
            case -3:
            case 52: {
				this.choiceIndex = this.textDrawer.wrapIndex(this.choiceIndex, 2, false);
                break;
            }
            case -5:
            case 53: {
                // Choice 0 quits. Choice 1 swaps the cache slot instead. Both return true without
                // consuming the key.
                if (this.choiceIndex == 0) {
                    this.game.exitGame();
                    return true;
                }
                this.cache.swapSlot();
                return true;
            }
        }
        keyEvent.index = 0;
        return false;
    }

    
    /**
     * Prepares the splash: images 224 and 225, cursor group 0 as the waiting step, and elapsed and
     * delayFrames reset.
     */
    public void enterSplash() {
		this.elapsed = 0;
        this.splashImages = new CachedFrame[2];
        // Image 224 is the same id that load uses as the title background.
        this.splashImages[0] = this.imageCache.getImage(224, true);
        this.splashImages[1] = this.imageCache.getImage(225, true);
		this.spriteLoader.resetCursor(this.cursor);
		this.cursor.group = 0;
		this.cursor.animation = 0;
		this.delayFrames = 0;
		this.imageCache.getImage(290, false);
		this.painter.pixelBuffer = null;
		this.game.pixelCache = null;
    }

    
    /**
     * Must follow enterSplash, since splashImages is created there.
     */
    public void exitSplash() {
		this.imageCache.releaseAll();
		this.splashImages[0] = null;
		this.splashImages[1] = null;
    }

    
    public boolean handleSplashKeyRelease(final IndexHolder keyEvent) {
        return false;
    }

    
    /**
     * Fire leaves the splash for slot 2 once activateCursor has set group 1, returning true with
     * the key left set. Before that, the key is consumed with no effect.
     */
    public boolean handleSplashKey(final IndexHolder keyEvent) {
        if (keyEvent.index == 0) {
            return false;
        }
        switch (keyEvent.index) {
			case -5:
                if (this.cursor.group == 1) {
                    this.delayFrames = 0;
                    this.cursor.group = 1;
                    this.cursor.animation = 0;
                    this.cache.setSlot(2);
                    return true;
                }
                break;
        }
        keyEvent.index = 0;
        return false;
    }

    
    /**
     * Splash tick. It moves the cursor from group 0 to 1 on the first tick after entry, and again
     * after pauseSplash or resumeSplash set it to 0.
     */
    public void activateCursor() {
        if (this.cursor.group == 0) {
            this.cursor.group = 1;
            this.cursor.animation = 0;
        }
    }

    /**
     * Width of the top row of the intro's colour sweep. drawIntroText resets it at each sweep
     * start and adds 24 per call.
     */
    int sweepWidth;


    public void drawSplash(int tick) {
        drawBackground(elapsed, false);
        // Image 290 blinks at the bottom centre while group is 1 and animStep is 0, on elapsed % 8
        // values 0 to 4.
        if (cursor.group == 1 && animStep == 0 && elapsed % 8 < 5) {
            CachedFrame frame = imageCache.getImage(290, true);
            textDrawer.drawAlignedImage(textDrawer.centerX, painter.getScreenHeight() - 13, frame.width, frame.height, frame, 0, 0, 0, 0, 0, 7);
        }
        // the frame count is passed in a holder, which the call updates
        IndexHolder counter = new IndexHolder(splashFrames);
        if (textDrawer.advanceCounter(counter, 100, tick)) {
            elapsed = (elapsed + 1) % 1000000;
        }
        splashFrames = counter.index;
    }


    /**
     * Draws image 224 at the top-left and image 225 at (10, 180) over a black clear.
     */
    public void drawBackground(int phase, boolean fullRedraw) {
        painter.clearToBlack();
        painter.drawImageClipped(0, 0, splashImages[0].width, splashImages[0].height, splashImages[0], 0, 0, 0);
        painter.drawImageClipped(10, 180, splashImages[1].width, splashImages[1].height, splashImages[1], 0, 0, 0);
    }


    public void pauseSplash() {
        cursor.group = 0;
    }


    public void resumeSplash() {
        cursor.group = 0;
    }


    /**
     * Loads the world map: image 214 centred on the screen, the 5 world-map sprites, and fresh
     * cursors for all 39 node slots, the map cursor and the target. Unless GameCanvas.firstRun is
     * set, group 0 nodes are cleared without animation. mode 4 starts the fade step.
     */
    public void enterWorldMap() {
        CachedFrame frame = imageCache.getImage(214, false);
        messageDialog = game.getMessageDialog();
        messageDialog.showDialog();
        messageDialog.drawDialog();
        imageCache.getImage(214, false);
        // The top-left that centres the map image on screen; every map drawing adds the scroll in
        // scrollX and scrollY to it.
        worldMap.mapX = (short)(painter.getScreenWidth() - frame.width >> 1);
        // With a 300 by 400 map on a 240 by 320 screen, mapX is -30 and mapY is -40.
        worldMap.mapY = (short)(painter.getScreenHeight() - frame.height >> 1);
        messageDialog.drawDialog();
        worldMap.mode = 4;
        for (int i = 0; i < 5; i++) {
            // Sprites 0 to 4 of set "worldmap": column 8 of nodeLinks picks among 0 to 2, 3 is the
            // map cursor and 4 holds the path frames.
            spriteLoader.loadSprite("worldmap", i, worldMap.sprites[i]);
        }

        messageDialog.drawDialog();
        for (int i = 0; i < 39; i++) {
            spriteLoader.resetCursor(worldMap.nodeCursors[i]);
        }

        spriteLoader.resetCursor(worldMap.cursor);
        spriteLoader.resetCursor(worldMap.target);
        if (!GameCanvas.firstRun) {
            unlockNodesFor((short)0);
        }

        messageDialog.drawDialog();
        game.releaseMessageDialog();
        painter.pixelBuffer = null;
        game.pixelCache = null;
    }


    /**
     * Options are saved first, keeping the stage, visited, cleared and achievement flags changed
     * on the map. The sprites and images are released after that.
     */
    public void exitWorldMap() {
        messageDialog = game.getMessageDialog();
        messageDialog.showDialog();
        messageDialog.drawDialog();
        textDrawer.saveOptions();
        messageDialog.drawDialog();
        for (int i = 0; i < 5; i++) {
            spriteLoader.unloadSprite(worldMap.sprites[i]);
        }

        messageDialog.drawDialog();
        imageCache.releaseAll();
        messageDialog.drawDialog();
        messageDialog.drawDialog();
        game.releaseMessageDialog();
    }


    public boolean handleWorldMapKeyRelease(IndexHolder key) {
        return false;
    }


    /**
     * Map keys by worldMap.mode. Other modes ignore keys, and no key is cleared here. Columns 2,
     * 3, 4 and 5 of nodeLinks hold the up, right, down and left neighbours, with -1 for none.
     */
    public boolean handleWorldMapKeys(IndexHolder key) {
        switch (worldMap.mode) {
            case 0: // world map browsing
                switch (key.index) {
                    case -10: // toggle debug display
                        game.showDebug = !game.showDebug;
                        break;
                    case -7: /* SOFT_RIGHT -> confirm exit */
                        worldMap.mode = 6;
                        break;
                    case -5: // joypad_center / Fire
                    case '5': // '5'
                        // Fire starts the fade-out of mode 5, after which updateWorldMap requests
                        // slot 3.
                        game.exitTimer = 0;
                        worldMap.fade = 32;
                        worldMap.mode = 5; // enter fade-out state
                        break;
                    case -4: // right
                    case '6': // '6'
                        // A move needs a neighbour that is cleared. That neighbour must have a
                        // kind other than 2 in column 8 or have the achievement flag of its group
                        // (column 7) set, and either the current node or the neighbour must be
                        // visited. From node 3, right leads to node 5.
                        short rightNode = nodeLinks[textDrawer.options.stage][3];
                        if (rightNode > -1 && (nodeLinks[rightNode][8] != 2 || textDrawer.options.achievements[nodeLinks[rightNode][7]]) && (textDrawer.options.visited[textDrawer.options.stage] || textDrawer.options.visited[rightNode]) && textDrawer.options.cleared[rightNode]) {
                            textDrawer.options.stage = (byte)rightNode;
                        }
                        break;
                    case -3: // left
                    case '4': // '4'
                        short leftNode = nodeLinks[textDrawer.options.stage][5];
                        if (leftNode > -1 && (nodeLinks[leftNode][8] != 2 || textDrawer.options.achievements[nodeLinks[leftNode][7]]) && (textDrawer.options.visited[textDrawer.options.stage] || textDrawer.options.visited[leftNode]) && textDrawer.options.cleared[leftNode]) {
                            textDrawer.options.stage = (byte)leftNode;
                        }
                        break;
                    case -2: // down
                    case '8': // '8'
                        short downNode = nodeLinks[textDrawer.options.stage][4];
                        if (downNode > -1 && (nodeLinks[downNode][8] != 2 || textDrawer.options.achievements[nodeLinks[downNode][7]]) && (textDrawer.options.visited[textDrawer.options.stage] || textDrawer.options.visited[downNode]) && textDrawer.options.cleared[downNode]) {
                            textDrawer.options.stage = (byte)downNode;
                        }
                        break;
                    case -1: // up
                    case '2': // '2'
                        short upNode = nodeLinks[textDrawer.options.stage][2];
                        if (upNode > -1 && (nodeLinks[upNode][8] != 2 || textDrawer.options.achievements[nodeLinks[upNode][7]]) && (textDrawer.options.visited[textDrawer.options.stage] || textDrawer.options.visited[upNode]) && textDrawer.options.cleared[upNode]) {
                            textDrawer.options.stage = (byte)upNode;
                        }
                        break;
                }
                break;

            case 6: // exit confirmation
                switch (key.index) {
                    case -7: // SOFT_RIGHT -> cancel, back to map
                        worldMap.mode = 0;
                        break;
                    case -5: // joypad_center / Fire -> confirm
                    case '5': // '5'
                        // Exit choice 0 requests slot 2 and returns true. Choice 1 returns to
                        // browsing.
                        if (worldMap.exitChoice == 0) {
                            // chose "是" (Yes)
                            cache.setSlot(2);
                            return true;
                        }
                        // chose "否" (No)
                        worldMap.mode = 0;
                        break;
                    case -4: // right -> toggle
                    case '6': // '6'
                        worldMap.exitChoice = textDrawer.wrapIndex(worldMap.exitChoice, 2, true);
                        break;
                    case -3: // left -> toggle
                    case '4': // '4'
                        worldMap.exitChoice = textDrawer.wrapIndex(worldMap.exitChoice, 2, false);
                        break;
                }
                break;
        }
        return false;
    }


    /**
     * Centres the map on the current node every tick, then runs the mode. Modes 0, 1 and 3 animate
     * the nodes and cursor, and mode 2 also unlocks the pending group. Mode 4 raises the fade by 5
     * and, once past 32, marks the entered node visited; mode 5 lowers it by 5 and requests slot 3
     * once it is below 0.
     */
    public void updateWorldMap() {
        centerCamera(nodeLinks[textDrawer.options.stage][0], nodeLinks[textDrawer.options.stage][1]);
        switch (worldMap.mode) {
            case 0: // world map browsing
            case 1:
                updateNodeSelection();
                break;

            case 2: // world map event check
                updateNodeSelection();
                if (tryUnlockNode(worldMap.unlockGroup)) {
                    worldMap.unlockGroup = -1;
                    worldMap.mode = 0;
                    enterCursorMode();
                }
                break;

            case 3: // cursor moving to the focus node
                updateNodeSelection();
                break;

            case 4: // fade, then mark the entered node visited
                worldMap.fade += 5;
                if (worldMap.fade > 32) {
                    // A stage just won (canEnterNode) is marked visited. Otherwise a pending
                    // cursor walk may start.
                    if (textDrawer.options.stage < 39 && game.canEnterNode) {
                        setNodeVisited(textDrawer.options.stage);
                        worldMap.mode = 0;
                    } else {
                        worldMap.mode = 0;
                        enterCursorMode();
                    }
                }
                break;

            case 5: // fade, then leave the world map
                worldMap.fade -= 5;
                if (worldMap.fade < 0) {
                    messageDialog = game.getMessageDialog();
                    messageDialog.showDialog();
                    cache.setSlot(3);
                    game.releaseMessageDialog();
                }
                break;
        }

        blinkTick++;
        if (blinkTick >= 32) blinkTick = 0;
    }


    public void paintMap(int layer) {
        CachedFrame frame = imageCache.getImage(214, true);
        CachedFrame banner = imageCache.getImage(319, true);
        int centerX = painter.getScreenWidth() >> 1;
        int centerY = painter.getScreenHeight() >> 1;
        // padY is half the map height beyond 240, so 80 for a 400-pixel map. Node y values are
        // offset by it and by 10.
        int padY = frame.height - 240 >> 1;
        painter.clearToBlack();
        textDrawer.drawAlignedImage(worldMap.mapX + worldMap.scrollX, worldMap.mapY + worldMap.scrollY, frame.width, frame.height, frame, 0, 0, 0, 0, 0, 0);
        // The name banner goes to the top when the current node is drawn below centerY - 20, and
        // near the bottom otherwise.
        if (nodeLinks[textDrawer.options.stage][1] + worldMap.mapY + worldMap.scrollY + 10 + padY > centerY - 20) {
            painter.drawImageClipped((240 - banner.width) / 2, 20, banner.width, banner.height, banner, 0, 0, 0);
            textDrawer.drawAlignedText(centerX, 24, mapRenderer.terrainNames[textDrawer.options.stage], painter.packRgb565Direct(255, 255, 255), 0, 16, 1, false);
        } else {
            painter.drawImageClipped((240 - banner.width) / 2, painter.getScreenHeight() - 50, banner.width, banner.height, banner, 0, 0, 0);
            textDrawer.drawAlignedText(centerX, painter.getScreenHeight() - 50 + 4, mapRenderer.terrainNames[textDrawer.options.stage], painter.packRgb565Direct(255, 255, 255), 0, 16, 1, false);
        }

        drawNodes();
        drawMapCursor();
        // Modes 4 and 5 add the fade tint, and mode 6 adds the exit confirmation.
        switch (worldMap.mode) {
            case 4:
            case 5:
                drawFade();
                break;
            case 6:
                drawExitConfirm();
                break;
        }
    }


    public void pauseWorldMap() {
    }


    public void resumeWorldMap() {
    }


    public void startGroupUnlock(short group) {
        worldMap.mode = 2; // event check stage
        // The group is stored as a byte, so groups must stay within 0 to 127.
        worldMap.unlockGroup = (byte)group;
    }


    /**
     * Returns true once the group has no locked node left, after moving stage forward along
     * visited nodes to higher-numbered reachable neighbours.
     */
    public boolean tryUnlockNode(short group) {
        // unlockTick makes the unlock step run only on every second call, which gives each unlock
        // animation time to show.
        worldMap.unlockTick++;
        if (worldMap.unlockTick > 1) {
            worldMap.unlockTick = 0;
            // unlock the first still locked node with a matching group
            for (int i = 0; i < 38; i++) {
                if (nodeLinks[i][7] == group && !textDrawer.options.cleared[i]) {
                    textDrawer.options.cleared[i] = true;
                    spriteLoader.setCursorAnimation(worldMap.sprites[nodeLinks[i][8]], worldMap.nodeCursors[i], 2);
                    return false;
                }
            }
            // no new node to unlock, update current to furthest reachable visited node
            for (int i = textDrawer.options.stage; i < 38; i++) {
                if (textDrawer.options.visited[i]) {
                    for (int dir = 2; dir <= 5; dir++) {
                        short next = nodeLinks[i][dir];
                        if (next > i && (nodeLinks[next][8] != 2 || textDrawer.options.achievements[nodeLinks[next][7]])) {
                            textDrawer.options.stage = (byte)next;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }


    /**
     * Clears every node of the group at once with idle animation 0, while tryUnlockNode clears
     * them one at a time with animation 2.
     */
    public void unlockNodesFor(short group) {
        for (int i = 0; i < 38; i++) {
            if (nodeLinks[i][7] == group && !textDrawer.options.cleared[i]) {
                textDrawer.options.cleared[i] = true;
                spriteLoader.setCursorAnimation(worldMap.sprites[nodeLinks[i][8]], worldMap.nodeCursors[i], 0);
            }
        }
    }


    /**
     * Draws each cleared node at its nodeLinks position. For a visited node it first draws the
     * path frames of worldMap.sprites[4], one per higher-numbered cleared neighbour. Each path
     * frame uses the neighbour's index as its frame number and is anchored at the map image
     * centre, 10 px lower.
     */
    public void drawNodes() {
        CachedFrame frame = imageCache.getImage(214, true);
        int padX = frame.width - 240 >> 1;
        int padY = frame.height - 240 >> 1;
        for (int nodeIndex = 0; nodeIndex < 38; nodeIndex++) {
            if (textDrawer.options.cleared[nodeIndex]) {
                if (textDrawer.options.visited[nodeIndex]) {
                    for (int linkIndex = 2; linkIndex <= 5; linkIndex++) {
                        // A -1 link stays -1 after the byte cast and fails the > nodeIndex test.
                        byte linked = (byte)nodeLinks[nodeIndex][linkIndex];
                        if (linked > nodeIndex && textDrawer.options.cleared[linked] && (nodeLinks[linked][8] != 2 || textDrawer.options.achievements[nodeLinks[linked][7]])) {
                            spriteLoader.drawFrameAt(worldMap.sprites[4], linked, 0, worldMap.mapX + worldMap.scrollX + (frame.width >> 1), worldMap.mapY + worldMap.scrollY + (frame.height >> 1) + 10, false);
                        }
                    }
                }

                spriteLoader.drawCursorFrame(worldMap.sprites[nodeLinks[nodeIndex][8]], worldMap.nodeCursors[nodeIndex], nodeLinks[nodeIndex][0] + worldMap.mapX + worldMap.scrollX + padX, nodeLinks[nodeIndex][1] + worldMap.mapY + worldMap.scrollY + 10 + padY, false);
            }
        }
    }


    public void drawMapCursor() {
        CachedFrame frame = imageCache.getImage(214, true);
        int padX = frame.width - 240 >> 1;
        int padY = frame.height - 240 >> 1;
        // The cursor sits 5 px below the node's position, while nodes are drawn 10 px below it.
        spriteLoader.drawCursorFrame(worldMap.sprites[3], worldMap.cursor, nodeLinks[textDrawer.options.stage][0] + worldMap.mapX + worldMap.scrollX + padX, nodeLinks[textDrawer.options.stage][1] + worldMap.mapY + worldMap.scrollY + padY + 5, false);
    }


    /**
     * With GameCanvas.unlockAllNodes, node 19 stays unvisited. Animation 3 plays, and when it ends
     * updateNodeSelection may start the next group's unlock.
     */
    public void setNodeVisited(short node) {
        if (GameCanvas.unlockAllNodes && node == 19) {
            textDrawer.options.visited[node] = false;
        } else {
            textDrawer.options.visited[node] = true;
        }
        spriteLoader.setCursorAnimation(worldMap.sprites[nodeLinks[node][8]], worldMap.nodeCursors[node], 3);
        game.canEnterNode = false;
    }


    /**
     * options.mode holds a focus node, with 0 for none. If the focus node's group achievement flag
     * is clear, the map enters mode 3 and the cursor plays animation 1; updateNodeSelection
     * finishes the walk.
     */
    public void enterCursorMode() {
        if (textDrawer.options.mode != 0 && !textDrawer.options.achievements[nodeLinks[textDrawer.options.mode][7]]) {
            worldMap.mode = 3;
            spriteLoader.setCursorAnimation(worldMap.sprites[3], worldMap.cursor, 1);
        }
    }


    /**
     * Steps the animation of each cleared node. An ended group 2 animation returns to idle 0. An
     * ended group 3 animation goes to 1 and tries to start the next group's unlock.
     */
    public void updateNodeSelection() {
        for (int i = 0; i < 38; i++) {
            if (textDrawer.options.cleared[i]) {
                if (spriteLoader.advanceCursor(worldMap.sprites[nodeLinks[i][8]], worldMap.nodeCursors[i])) {
                    switch (worldMap.nodeCursors[i].group) {
                        case 2:
                            spriteLoader.setCursorAnimation(worldMap.sprites[nodeLinks[i][8]], worldMap.nodeCursors[i], 0);
                            break;
                        case 3:
                            spriteLoader.setCursorAnimation(worldMap.sprites[nodeLinks[i][8]], worldMap.nodeCursors[i], 1);
                            if (!tryAdvanceTo((short)i)) {
                                // mode (the focus node) 0 means no cursor walk is pending, so the selection
                                // jumps ahead along visited nodes instead.
                                if (textDrawer.options.mode == 0) {
                                    textDrawer.options.stage = (byte)i;
                                    for (int nodeIdx = i; nodeIdx < 38; nodeIdx++) {
                                        if (textDrawer.options.visited[nodeIdx]) {
                                            for (int dir = 2; dir <= 5; dir++) {
                                                short nextNode = nodeLinks[nodeIdx][dir];
                                                if (nextNode > nodeIdx && (nodeLinks[nextNode][8] != 2 || textDrawer.options.achievements[nodeLinks[nextNode][7]])) {
                                                    textDrawer.options.stage = (byte)nextNode;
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

        // When the cursor's group 1 animation ends, stage moves to the focus node and its group's
        // achievement flag is set. The focus is then cleared and browsing resumes.
        if (spriteLoader.advanceCursor(worldMap.sprites[3], worldMap.cursor) && worldMap.cursor.group == 1) {
            textDrawer.options.stage = textDrawer.options.mode;
            textDrawer.options.achievements[nodeLinks[textDrawer.options.mode][7]] = true;
            textDrawer.options.mode = 0;
            spriteLoader.setCursorAnimation(worldMap.sprites[3], worldMap.cursor, 0);
            worldMap.mode = 0;
        }
    }


    public void drawFade() {
        painter.drawTintedRegion(0, 0, painter.getScreenWidth(), painter.getScreenHeight(), painter.packRgb565Direct(0, 0, 0), worldMap.fade, 16);
    }


    /**
     * Starts the unlock of the next group after the given node. Example: node 5 is in group 1,
     * node 6 has column 8 equal to 2 and is skipped, and node 7 is in group 2, so this calls
     * startGroupUnlock(2) and returns true.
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

            // An equal or lower group on the next node means nothing new is to be unlocked, so this
            // returns false.
            if (nodeLinks[node][7] < nodeLinks[next][7]) {
                startGroupUnlock(nodeLinks[next][7]);
                return true;
            }
        }
        return false;
    }


    /**
     * Column 7 of nodeLinks is the node's group, which also serves as the index into
     * options.achievements.
     */
    public short getNodeGroup(short node) {
        return nodeLinks[node][7];
    }


    public void drawExitConfirm() {
        int buttonOffsetY = 8, buttonOffsetX = -7;
        int centerX = painter.getScreenWidth() >> 1;
        int centerY = painter.getScreenHeight() >> 1;
        painter.drawRectOutline(centerX - 68, centerY - 73, 136, 164, painter.packRgb565Direct(89, 46, 30), 0, 16);
        painter.drawRectOutline(centerX - 67, centerY - 72, 134, 162, painter.packRgb565Direct(89, 46, 30), 0, 16);
        painter.drawRectOutline(centerX - 66, centerY - 71, 132, 160, painter.packRgb565Direct(89, 46, 30), 0, 16);
        painter.fillRect(centerX - 66, centerY - 71, 133, 161, painter.packRgb565Direct(203, 160, 98));
        painter.drawRectOutline(centerX - 64, centerY - 69, 128, 136, painter.packRgb565Direct(89, 46, 30), 0, 16);
        painter.fillRect(centerX - 63, centerY - 68, 127, 135, painter.packRgb565Direct(255, 216, 139));
        textDrawer.drawAlignedText(centerX, centerY - 30, "返回到", painter.packRgb565Direct(89, 46, 30), 0, 0, 1, false);
        textDrawer.drawAlignedText(centerX, centerY - 30 + 20, "主菜单吗？", painter.packRgb565Direct(89, 46, 30), 0, 0, 1, false);
        // The highlight box sits under "是" when exitChoice is 0 and under "否" otherwise, matching
        // the choice that Fire confirms.
        if (worldMap.exitChoice == 0) {
            painter.drawRectOutline(centerX - 55 + 7 + buttonOffsetX, centerY + 62 + buttonOffsetY, 42, 19, painter.packRgb565Direct(89, 46, 30), 0, 16);
            painter.fillRect(centerX - 54 + 7 + buttonOffsetX, centerY + 63 + buttonOffsetY, 41, 18, painter.packRgb565Direct(254, 249, 157));
        } else {
            painter.drawRectOutline(centerX + 19 + buttonOffsetX, centerY + 62 + buttonOffsetY, 42, 19, painter.packRgb565Direct(89, 46, 30), 0, 16);
            painter.fillRect(centerX + 20 + buttonOffsetX, centerY + 63 + buttonOffsetY, 41, 18, painter.packRgb565Direct(254, 249, 157));
        }
        textDrawer.drawAlignedText(centerX - 27 + buttonOffsetX, centerY + 65 + buttonOffsetY, "是", painter.packRgb565Direct(89, 46, 30), 0, 16, 1, worldMap.exitChoice == 0);
        textDrawer.drawAlignedText(centerX + 40 + buttonOffsetX, centerY + 65 + buttonOffsetY, "否", painter.packRgb565Direct(89, 46, 30), 0, 16, 1, worldMap.exitChoice != 0);
    }


    // scrolls the map so the given point is centred, without scrolling past the map's edges
    public void centerCamera(short x, short y) {
        // With a 300-pixel-wide map on a 240-pixel screen, maxX is 30. A node at x 50 gives
        // scrollX 120 - 50 = 70, which is clamped to 30.
        CachedFrame frame = imageCache.getImage(214, true);
        short maxX = (short)(frame.width - painter.getScreenWidth() >> 1);
        short maxY = (short)(frame.height - painter.getScreenHeight() >> 1);
        int centerX = painter.getScreenWidth() >> 1;
        int centerY = painter.getScreenHeight() >> 1;
        if (maxX < 0) maxX = 0;
        if (maxY < 0) maxY = 0;
        worldMap.scrollX = (short)(centerX - x);
        worldMap.scrollY = (short)(centerY - y);
        if (worldMap.scrollX < -maxX) worldMap.scrollX = (short)(-maxX);
        if (worldMap.scrollX > maxX) worldMap.scrollX = maxX;
        if (worldMap.scrollY < -maxY) worldMap.scrollY = (short)(-maxY);
        if (worldMap.scrollY > maxY) worldMap.scrollY = maxY;
    }


    public void paintIntro() {
        // The four pages last 40, 40, 80 and 80 ticks; at 240 the intro ends and state.screenMode
        // returns to 0.
        if (introTimer < 40) {
            painter.drawImageClipped(0, 0, introImages[0].width, introImages[0].height, introImages[0], 0, 0, 0);
        } else if (introTimer < 80) {
            painter.drawImageClipped(0, 0, introImages[1].width, introImages[1].height, introImages[1], 0, 0, 0);
        } else if (introTimer < 160) {
            painter.drawImageClipped(0, 0, introImages[2].width, introImages[2].height, introImages[2], 0, 0, 0);
        } else if (introTimer < 240) {
            painter.drawImageClipped(0, 0, introImages[3].width, introImages[3].height, introImages[3], 0, 0, 0);
        }

        // The caption and sweep bars are drawn over the page image before the timer advances.
        drawIntroText();
        introTimer++;
        if (introTimer >= 240) {
            introTimer = 0;
            state.screenMode = 0;
        }
    }


    // draws the sweeping colour bars and the story caption for the current intro page
    public void drawIntroText() {
        int rowH = 20;
        int stepY = 24;
        int originY = 120;
        String[] introTexts = {"100年前人族大军入侵魔界。魔王拉因哈特凭借一己之力打败了人族大军，魔界的救世主。", "从此人类与魔族维持了一百多年的和平。魔王也放弃了对力量的追求。变成了一个喜欢养花的大叔。", "但是人类从未放弃对魔族的征讨。终于在人类的大法师和英雄的领导下又开始了与魔界的战争。", "就在人类大军进攻魔界的时候，魔族王子继承了魔王的力量，击败了人类的先锋军。", "人类最强的大法师也败在了魔族王子的手上。", "然而战争才刚刚开始。"};
        // The first colour sweeps during ticks 40 to 59, 120 to 139 and 200 to 219, and the second
        // during 0 to 19, 80 to 99 and 160 to 179. In the remaining ticks the first branch draws
        // nothing.
        if (introTimer >= 20 && (introTimer < 80 || introTimer >= 100) && (introTimer < 160 || introTimer >= 180)) {
            if ((introTimer >= 40 && introTimer < 60) || (introTimer >= 120 && introTimer < 140) || (introTimer >= 200 && introTimer < 220)) {
                if (introTimer == 40 || introTimer == 120 || introTimer == 200) {
                    sweepWidth = 0;
                }

                // Row r is 24*r pixels shorter than row 0, so lower rows trail behind and the
                // sweep runs diagonally. On the last sweep tick sweepWidth is 456, so row 9 is
                // 456 - 216 = 240 wide, the full screen. The ten rows of 20 pixels cover y 120 to
                // 320.
                painter.fillRect(0, 0 + originY, sweepWidth - stepY * 0, rowH, 1120435);
                painter.fillRect(0, rowH + originY, sweepWidth - stepY * 1, rowH, 1120435);
                painter.fillRect(0, rowH * 2 + originY, sweepWidth - stepY * 2, rowH, 1120435);
                painter.fillRect(0, rowH * 3 + originY, sweepWidth - stepY * 3, rowH, 1120435);
                painter.fillRect(0, rowH * 4 + originY, sweepWidth - stepY * 4, rowH, 1120435);
                painter.fillRect(0, rowH * 5 + originY, sweepWidth - stepY * 5, rowH, 1120435);
                painter.fillRect(0, rowH * 6 + originY, sweepWidth - stepY * 6, rowH, 1120435);
                painter.fillRect(0, rowH * 7 + originY, sweepWidth - stepY * 7, rowH, 1120435);
                painter.fillRect(0, rowH * 8 + originY, sweepWidth - stepY * 8, rowH, 1120435);
                painter.fillRect(0, rowH * 9 + originY, sweepWidth - stepY * 9, rowH, 1120435);
                sweepWidth += stepY;
            }
        } else {
            if (introTimer == 0 || introTimer == 80 || introTimer == 160) {
                sweepWidth = 0;
            }

            painter.fillRect(0, 0 + originY, sweepWidth - stepY * 0, rowH, 5339315);
            painter.fillRect(0, rowH + originY, sweepWidth - stepY * 1, rowH, 5339315);
            painter.fillRect(0, rowH * 2 + originY, sweepWidth - stepY * 2, rowH, 5339315);
            painter.fillRect(0, rowH * 3 + originY, sweepWidth - stepY * 3, rowH, 5339315);
            painter.fillRect(0, rowH * 4 + originY, sweepWidth - stepY * 4, rowH, 5339315);
            painter.fillRect(0, rowH * 5 + originY, sweepWidth - stepY * 5, rowH, 5339315);
            painter.fillRect(0, rowH * 6 + originY, sweepWidth - stepY * 6, rowH, 5339315);
            painter.fillRect(0, rowH * 7 + originY, sweepWidth - stepY * 7, rowH, 5339315);
            painter.fillRect(0, rowH * 8 + originY, sweepWidth - stepY * 8, rowH, 5339315);
            painter.fillRect(0, rowH * 9 + originY, sweepWidth - stepY * 9, rowH, 5339315);
            sweepWidth += stepY;
        }

        // The caption changes every 40 ticks, with texts 0 to 5 starting at ticks 0, 40, 80, 120,
        // 160 and 200.
        int textIndex = 0;
        if (introTimer >= 0) textIndex = 0;
        if (introTimer >= 40) textIndex = 1;
        if (introTimer >= 80) textIndex = 2;
        if (introTimer >= 120) textIndex = 3;
        if (introTimer >= 160) textIndex = 4;
        if (introTimer >= 200) textIndex = 5;
        // Captions show in ticks 21 to 39 of each 40-tick block, after the sweep has crossed.
        if ((introTimer > 20 && introTimer < 40) || (introTimer > 60 && introTimer < 80) || (introTimer > 100 && introTimer < 120) || (introTimer > 140 && introTimer < 160) || (introTimer > 180 && introTimer < 200) || (introTimer > 220 && introTimer < 240)) {
            textDrawer.drawWrappedText(introTexts[textIndex], painter.getScreenWidth() / 2, 180, 18, 22, null, painter.packRgb565Direct(255, 255, 255), 0, 16, 1, false);
        }
    }


    int viewWidth = 320;

    public short turn;


    /**
     * Draws the stage result panel; what shows grows with state.stepCount, which tickCountdown
     * advances. Rows 0 to 4 appear one per round, rounds 5 and 6 add the restore amounts, round 7
     * the total.
     */
    public void drawResultPanel() {
        SaveData2 act = (SaveData2) this.actionHandler.currentActor.data;
        Rect font = this.spriteLoader.getFrameBounds(this.characterStats.sprites.hudSprite, 7, 0, 0);
        int total = 0;
        int[] values = new int[5];
        // seconds is the clock difference divided by 1000 and truncated, so 65432 gives 65.
        // values[2] is 1000 - seconds, so once seconds passes 1000 it turns negative and lowers
        // the total: 1200 gives -200.
        int seconds = (int) ((this.state.endTime - this.state.startTime) / 1000);
        // values[0] is (game.level + 1) * 1000, so 3000 at level 2.
        values[0] = (this.game.level + 1) * 1000;
        values[1] = seconds;
        values[2] = 1000 - seconds;
        values[3] = this.textDrawer.options.score;
        values[4] = this.state.bonus;
        int x = this.painter.getScreenWidth() >> 1;
        int y = this.painter.getScreenHeight() >> 1;
        // The panel has an outer frame of three 1-pixel outlines, a title tab above, a value area
        // for the five rows, and a lower box for the restore amounts and the total.
        this.painter.drawRectOutline(x - 80, y - 85, 160, 164, this.painter.packRgb565Direct(89, 46, 30), 0, 16);
        this.painter.drawRectOutline(x - 79, y - 84, 158, 162, this.painter.packRgb565Direct(89, 46, 30), 0, 16);
        this.painter.drawRectOutline(x - 78, y - 83, 156, 160, this.painter.packRgb565Direct(89, 46, 30), 0, 16);
        this.painter.fillRect(x - 77, y - 82, 155, 159, this.painter.packRgb565Direct(203, 160, 98));
        this.painter.drawRectOutline(x - 24, (y - 69) - 12, 48, 16, this.painter.packRgb565Direct(255, 216, 139), 0, 16);
        this.painter.fillRect(x - 23, (y - 68) - 12, 47, 15, this.painter.packRgb565Direct(207, 129, 90));
        this.painter.drawRectOutline(x - 72, (y - 82) + 19, 144, 87, this.painter.packRgb565Direct(89, 46, 30), 0, 16);
        this.painter.fillRect(x - 71, (y - 81) + 19, 143, 86, this.painter.packRgb565Direct(176, 131, 108));
        this.painter.drawRectOutline(x - 72, (y + 35) - 9, 144, 32, this.painter.packRgb565Direct(255, 216, 139), 0, 16);
        this.painter.fillRect(x - 71, (y + 36) - 9, 143, 31, this.painter.packRgb565Direct(207, 129, 90));
        // Rounds 5 and 6 show the amounts applyRewards adds back: the bonus percentage of maxHp
        // and of maxEnergy, truncated. maxHp 600 with bonus 25 gives 150.
        if (this.state.stepCount >= 5) {
            this.textDrawer.drawNumber((this.actionHandler.currentActor.maxHp * values[4]) / 100, x + 68, y + 30, this.imageCache.getImage(278, true), font, 0, 2);
        }
        if (this.state.stepCount >= 6) {
            this.textDrawer.drawNumber((act.maxEnergy * values[4]) / 100, x + 68, y + 46, this.imageCache.getImage(278, true), font, 0, 2);
        }
        this.painter.fillRect(x - 72, y + 61, 145, 14, this.painter.packRgb565Direct(255, 216, 139));
        this.spriteLoader.drawFrameAt(this.characterStats.sprites.hudSprite, 47, 0, x + 12, y - 2, false);
        for (int i = 0; i < 5; i++) {
            // Each of the five value rows gets its own 51 by 14 backing, 17 px apart.
            this.painter.fillRect(x + 13, ((y - 82) + 22) + (i * 17), 51, 14, this.painter.packRgb565Direct(236, 171, 107));
            if (this.state.stepCount == i && this.state.holdTimer > 0) {
                // While a row is the current round, its value counts up by dividing by the
                // remaining timer. With 3000 it shows 300 at timer 10, 600 at 5 and 3000 at 1. The
                // holdTimer > 0 test also keeps the division away from zero, so on the tick where
                // the timer is 0 the current row draws nothing.
                this.textDrawer.drawNumber(values[i] / this.state.holdTimer, x + 61, ((y - 82) + 24) + (i * 17), this.imageCache.getImage(278, true), font, 0, 2);
            } else if (this.state.stepCount > i) {
                this.textDrawer.drawNumber(values[i], x + 61, ((y - 82) + 24) + (i * 17), this.imageCache.getImage(278, true), font, 0, 2);
            }
            total += values[i];
        }
        if (this.state.stepCount >= 7) {
            // The total uses digit image 252 and no font box.
            this.textDrawer.drawNumber(total, x + 68, y + 63, this.imageCache.getImage(252, true), null, 0, 2);
        }
    }


    /**
     * Each round lasts 11 ticks, because holdTimer counts from 10 down to -1 before stepCount
     * advances. Counting stops at 7.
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


    public void spawnHero() {
        // Stages 32 and 33 put hero sprite 3 straight on units.sprites[0] and use effect set 57
        // instead of 1. Stage 38 uses hero sprites 4 to 6 instead of 0 to 2.
        if (this.textDrawer.options.stage != 32 && this.textDrawer.options.stage != 33) {
            if (this.textDrawer.options.stage == 38) {
                for (int i = 0; i < 3; i++) {
                    this.spriteLoader.loadSprite("hero", i + 4, this.actionHandler.weaponSprites[i]);
                }
            } else {
                for (int i = 0; i < 3; i++) {
                    this.spriteLoader.loadSprite("hero", i, this.actionHandler.weaponSprites[i]);
                }
            }
        } else {
            this.spriteLoader.loadSprite("hero", 3, this.battleField.units.sprites[0]);
        }
        // spawnEntity(0, 0, 0) creates the hero actor, which the rest of the battle reaches as
        // actionHandler.currentActor.
        this.actionHandler.currentActor = this.battleField.spawnEntity(0, 0, 0);
        // A new game (or a continue) into stage 38 saves the fresh data instead of loading it;
        // every other start loads saved data and clears newGame.
        if (this.game.newGame && this.textDrawer.options.stage == 38) {
            this.textDrawer.saveAllData();
        } else {
            this.textDrawer.loadAllData();
            this.game.newGame = false;
        }
        SaveData2 act = (SaveData2) this.actionHandler.currentActor.data;
        act.paused = false;
        if (this.textDrawer.options.stage != 32 && this.textDrawer.options.stage != 33) {
            if (this.textDrawer.options.stage == 38) {
                // Stage 38 sets fixed hp and energy of 2000 and three level-3 skills on each
                // weapon, in place of the loaded stats.
                this.actionHandler.currentActor.hp = 2000;
                this.actionHandler.currentActor.maxHp = 2000;
                act.energy = 2000;
                act.maxEnergy = 2000;
                act.skillLevels[0] = 3;
                act.skillLevels[2] = 3;
                act.skillLevels[5] = 3;
                act.equippedSkills[0][0] = 0;
                act.equippedSkills[0][1] = 2;
                act.equippedSkills[0][2] = 5;
                act.skillLevels[14] = 3;
                act.skillLevels[13] = 3;
                act.skillLevels[12] = 3;
                act.equippedSkills[1][0] = 14;
                act.equippedSkills[1][1] = 13;
                act.equippedSkills[1][2] = 12;
                act.skillLevels[21] = 3;
                act.skillLevels[28] = 3;
                act.skillLevels[25] = 3;
                act.equippedSkills[2][0] = 21;
                act.equippedSkills[2][1] = 28;
                act.equippedSkills[2][2] = 25;
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        SaveData2 hero = (SaveData2) this.actionHandler.currentActor.data;
                        // -1 marks an empty skill slot, and without this test it would be used as
                        // an index into skillSprites. Stage 38 loads the sprite at skill id + 30
                        // into the effect slot of the skill id itself.
                        if (hero.equippedSkills[i][j] >= 0) {
                            this.spriteLoader.loadSprite("heroskill", hero.equippedSkills[i][j] + 30, this.actionHandler.skillSprites[hero.equippedSkills[i][j]]);
                        }
                    }
                }
                act = (SaveData2) this.actionHandler.currentActor.data;
                this.actionHandler.setWeapon(act.weapon);
                this.effectDispatcher.changeState(this.actionHandler.currentActor.category, this.actionHandler.currentActor.stateSlot, 1);
                // Only weaponSprites slots 0 to 2 are loaded by this method, so weapon has to stay
                // in that range for copySprite to copy a loaded sprite.
                this.spriteLoader.copySprite(this.actionHandler.weaponSprites[act.weapon], this.battleField.units.sprites[0]);
            } else if (GameCanvas.freshStartMode && this.textDrawer.options.stage == 20 && !this.textDrawer.options.cleared[20]) {
                // Stage 20 played for the first time starts from the base hero stats
                SaveData2 starter = (SaveData2) this.actionHandler.currentActor.data;
                this.actionHandler.currentActor.hp = 600;
                this.actionHandler.currentActor.maxHp = 600;
                starter.energy = 600;
                starter.maxEnergy = 600;
                starter.expPool = 10000;
                // All three weaponProgress entries and all 30 skill levels are cleared before the
                // starter loadout is written, so nothing from saved data carries over.
                for (int i = 0; i < 3; i++) {
                    starter.weaponProgress[i].key0 = 0;
                    starter.weaponProgress[i].level = 0;
                    starter.weaponProgress[i].exp = 0;
                    starter.weaponProgress[i].totalExp = 0;
                }
                for (int i = 0; i < 30; i++) {
                    starter.skillLevels[i] = 0;
                }
                if (GameCanvas.altStart) {
                    starter.skillLevels[0] = 3;
                    starter.skillLevels[2] = 3;
                    starter.equippedSkills[0][0] = 0;
                    starter.equippedSkills[0][1] = 2;
                    starter.equippedSkills[0][2] = -1;
                } else {
                    starter.skillLevels[0] = 1;
                    starter.equippedSkills[0][0] = 0;
                    starter.equippedSkills[0][1] = -1;
                    starter.equippedSkills[0][2] = -1;
                }
                starter.skillLevels[10] = 1;
                starter.equippedSkills[1][0] = 10;
                starter.equippedSkills[1][1] = -1;
                starter.equippedSkills[1][2] = -1;
                starter.skillLevels[20] = 1;
                starter.equippedSkills[2][0] = 20;
                starter.equippedSkills[2][1] = -1;
                starter.equippedSkills[2][2] = -1;
                for (int i = 0; i < 3; i++) {
                    this.spriteLoader.loadSprite("hero", i, this.actionHandler.weaponSprites[i]);
                }
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        SaveData2 hero = (SaveData2) this.actionHandler.currentActor.data;
                        if (hero.equippedSkills[i][j] >= 0) {
                            this.spriteLoader.loadSprite("heroskill", hero.equippedSkills[i][j], this.actionHandler.skillSprites[hero.equippedSkills[i][j]]);
                        }
                    }
                }
                this.actionHandler.initWeapon(0);
                act = (SaveData2) this.actionHandler.currentActor.data;
                this.actionHandler.setWeapon(act.weapon);
                this.effectDispatcher.changeState(this.actionHandler.currentActor.category, this.actionHandler.currentActor.stateSlot, 1);
                this.spriteLoader.copySprite(this.actionHandler.weaponSprites[act.weapon], this.battleField.units.sprites[0]);
            } else {
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        SaveData2 hero = (SaveData2) this.actionHandler.currentActor.data;
                        if (hero.equippedSkills[i][j] >= 0) {
                            this.spriteLoader.loadSprite("heroskill", hero.equippedSkills[i][j], this.actionHandler.skillSprites[hero.equippedSkills[i][j]]);
                        }
                    }
                }
                act = (SaveData2) this.actionHandler.currentActor.data;
                this.actionHandler.setWeapon(act.weapon);
                this.effectDispatcher.changeState(this.actionHandler.currentActor.category, this.actionHandler.currentActor.stateSlot, 1);
                this.spriteLoader.copySprite(this.actionHandler.weaponSprites[act.weapon], this.battleField.units.sprites[0]);
            }
        } else {
            // Stages 32 and 33 set actor state 57 instead of loading skills.
            this.effectDispatcher.changeState(this.actionHandler.currentActor.category, this.actionHandler.currentActor.stateSlot, 57);
        }
        // With GameCanvas.altStart, all three tags are set to 100.
        if (GameCanvas.altStart) {
            act.tags[0] = 100;
            act.tags[1] = 100;
            act.tags[2] = 100;
        }
        // loadSkillTable runs after every branch, so it sees the final loadout.
        this.actionHandler.loadSkillTable(this.actionHandler.currentActor);
        act = (SaveData2) this.actionHandler.currentActor.data;
        // carryHp is read after every branch and loadSkillTable, so it sees the final expPool,
        // which is 10000 on a first stage 20 start.
        this.game.carryHp = act.expPool;
        this.actionHandler.showEffectOverHero(this.actionHandler.currentActor.kind, this.textDrawer.options.lives);
    }


    /**
     * Returns without unloading when there is no actor or no actor data, so it may run before any
     * game start. It unloads all 3 attack and all 30 skill slots, covering every slot spawnHero
     * can load; units.sprites[0] is only hidden.
     */
    public void resetHeroes() {
        if (this.actionHandler.currentActor == null) {
            return;
        }
        SaveData2 act = (SaveData2) this.actionHandler.currentActor.data;
        if (act == null) {
            return;
        }
        this.actionHandler.unloadSkillTable(this.actionHandler.currentActor);
        for (int i = 0; i < 3; i++) {
            this.spriteLoader.unloadSprite(this.actionHandler.weaponSprites[i]);
        }
        this.battleField.units.sprites[0].loaded = false;
        for (int i = 0; i < 30; i++) {
            this.spriteLoader.unloadSprite(this.actionHandler.skillSprites[i]);
        }
    }


    /**
     * Starts play in the current area at entryPoint. It loads unit sprite 70, centres the camera
     * on the hero, applies the speed level, and clears the key and pending state.
     */
    public void beginBattle(int entryPoint) {
        this.battleField.loadUnitSprite(70);
        this.mapRenderer.setCameraTarget(this.actionHandler.currentActor.pixelPos.first, this.actionHandler.currentActor.pixelPos.second);
        this.battleField.stepCameraToUnit(this.actionHandler.currentActor);
        setGameSpeed(this.textDrawer.progress.width);
        this.state.lastKey = 0;
        this.state.entryPoint = (short) entryPoint;
        this.state.adVisible = false;
        this.state.pending[0] = -1;
        this.state.pending[1] = -1;
        this.state.dirty = false;
        // The stage script loads only on the first entry to an uncleared stage, that is entry 0
        // not yet visited. A cleared stage or a revisited entry spawns static objects instead, and
        // other entries rerun the loaded script from entryPoint.
        if (!this.textDrawer.options.cleared[this.textDrawer.options.stage] && entryPoint == 0 && !this.game.visitedEntries[entryPoint]) {
            this.scriptRunner = this.game.getScriptRunner();
            this.scriptRunner.loadScript(this.textDrawer.options.stage);
        }
        if (this.textDrawer.options.cleared[this.textDrawer.options.stage] || this.game.visitedEntries[entryPoint]) {
            this.mapRenderer.spawnStaticObjects();
        } else if (this.scriptRunner != null) {
            this.scriptRunner.runCommands(entryPoint, -1, false);
        }
        if (this.textDrawer.options.stage == 14) {
            // On stage 14 the hero is moved to column + 1, row - 1 from its current cell.
            this.battleField.setPosition(this.actionHandler.currentActor, this.actionHandler.currentActor.tilePos.first + 1, this.actionHandler.currentActor.tilePos.second - 1);
            this.actionHandler.moveActor(this.actionHandler.currentActor);
        }
        FlagStore counters = this.achievementTracker.counters;
        // Adds the time since game.startTime to the running playTime, narrowed back to int, and
        // checks achievement 39 against the accumulated value.
        counters.playTime = (int) (counters.playTime + (this.cache.getLastTime() - this.game.startTime));
        this.achievementTracker.checkAchievement(39, this.achievementTracker.counters.playTime);
    }


    /**
     * Moves to another area of the stage. It marks the current entry visited and clears effects,
     * the combo, units, sprites, triggers and images. It then loads the area for entryPoint,
     * passes the hero and direction to activateTrigger, and runs beginBattle again.
     */
    public void enterMap(int entryPoint, int direction) {
        this.messageDialog = this.game.getMessageDialog();
        this.messageDialog.showDialog();
        this.messageDialog.drawDialog();
        clearEffectSlots();
        resetStreak();
        this.game.phase = -1;
        this.game.visibleMarkers = false;
        this.game.phaseTimer = 0;
        // state.entryPoint still holds the area being left, so this must run before beginBattle
        // stores the new one.
        this.game.visitedEntries[this.state.entryPoint] = true;
        this.battleField.clearUnits(this.actionHandler.currentActor);
        this.battleField.unloadOtherSprites(0);
        this.mapRenderer.clearTriggers();
        this.mapLoader.unloadArea(this.mapRenderer.layout);
        this.imageCache.releaseAll();
        // The area for the current stage and entryPoint is loaded into the same layout the
        // renderer draws from.
        this.mapLoader.loadArea(this.textDrawer.options.stage, entryPoint, this.mapRenderer.layout);
        this.messageDialog.drawDialog();
        this.mapRenderer.spawnObjects();
        this.mapRenderer.collectTriggers();
        this.mapRenderer.computeLayout();
        this.mapRenderer.activateTrigger(this.actionHandler.currentActor, direction);
        beginBattle(entryPoint);
        // After beginBattle, stages 32 and 33 set actor state 57. The other stages set state 1 and
        // step the hero's cursor once.
        if (this.textDrawer.options.stage != 32 && this.textDrawer.options.stage != 33) {
            this.effectDispatcher.changeState(this.actionHandler.currentActor.category, this.actionHandler.currentActor.stateSlot, 1);
            this.spriteLoader.advanceCursor(this.battleField.units.sprites[this.actionHandler.currentActor.typeId], this.actionHandler.currentActor.cursor);
        } else {
            this.effectDispatcher.changeState(this.actionHandler.currentActor.category, this.actionHandler.currentActor.stateSlot, 57);
        }
        this.messageDialog.drawDialog();
        this.actionHandler.showEffectOverHero(this.actionHandler.currentActor.kind, this.textDrawer.options.lives);
        this.actionHandler.moveActor(this.actionHandler.currentActor);
        this.game.releaseMessageDialog();
        this.painter.pixelBuffer = null;
        this.game.pixelCache = null;
    }


    /**
     * Applies the result panel's values, computed as in drawResultPanel. The bonus percentage
     * restores hp and energy up to their maxima, and the five-value sum is stored per stage in
     * nodeValues. Some stages then check achievements.
     */
    public void applyRewards() {
        SaveData2 act = (SaveData2) this.actionHandler.currentActor.data;
        int seconds = (int) ((this.state.endTime - this.state.startTime) / 1000);
        int[] values = {(this.game.level + 1) * 1000, seconds, 1000 - seconds, this.textDrawer.options.score, this.state.bonus};
        int sum = 0;
        for (int i = 0; i < 5; i++) {
            sum += values[i];
        }
        // maxHp 600 with bonus 25 adds 150, capped at maxHp.
        this.actionHandler.currentActor.hp += (this.actionHandler.currentActor.maxHp * values[4]) / 100;
        if (this.actionHandler.currentActor.hp > this.actionHandler.currentActor.maxHp) {
            this.actionHandler.currentActor.hp = this.actionHandler.currentActor.maxHp;
        }
        act.energy += (act.maxEnergy * values[4]) / 100;
        if (act.energy > act.maxEnergy) {
            act.energy = act.maxEnergy;
        }
        // nodeValues keeps the latest sum for the stage, replacing any earlier one.
        this.textDrawer.options.nodeValues[this.textDrawer.options.stage] = sum;
        switch (this.textDrawer.options.stage) {
            case 3:
                this.achievementTracker.checkAchievement(26, 0);
                return;
            case 4:
                // Stages 4, 17 and 27 pass the clear time in seconds to their achievements.
                this.achievementTracker.checkAchievement(29, seconds);
                this.achievementTracker.checkAchievement(16, 0);
                return;
            case 13:
                this.achievementTracker.checkAchievement(28, 0);
                this.achievementTracker.checkAchievement(18, 0);
                return;
            case 15:
                this.achievementTracker.checkAchievement(27, 0);
                return;
            case 17:
                this.achievementTracker.checkAchievement(30, seconds);
                return;
            case 18:
                this.achievementTracker.checkAchievement(20, 0);
                return;
            case 25:
                this.achievementTracker.checkAchievement(22, 0);
                return;
            case 27:
                this.achievementTracker.checkAchievement(31, seconds);
                return;
            case 32:
                this.achievementTracker.checkAchievement(45, 0);
                return;
            case 36:
                this.achievementTracker.checkAchievement(24, 0);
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
        SaveData2 act = (SaveData2) this.actionHandler.currentActor.data;
        Rect font = this.spriteLoader.getFrameBounds(this.characterStats.sprites.hudSprite, 7, 0, 0);
        int x = this.painter.getScreenWidth() >> 1;
        int y = this.painter.getScreenHeight() >> 1;
        this.painter.drawRectOutline(x - 80, y - 85, 160, 179, this.painter.packRgb565Direct(89, 46, 30), 0, 16);
        this.painter.drawRectOutline(x - 79, y - 84, 158, 177, this.painter.packRgb565Direct(89, 46, 30), 0, 16);
        this.painter.drawRectOutline(x - 78, y - 83, 156, 175, this.painter.packRgb565Direct(89, 46, 30), 0, 16);
        this.painter.fillRect(x - 77, y - 82, 155, 174, this.painter.packRgb565Direct(203, 160, 98));
        this.painter.drawRectOutline(x - 24, (y - 69) - 12, 48, 16, this.painter.packRgb565Direct(255, 216, 139), 0, 16);
        this.painter.fillRect(x - 23, (y - 68) - 12, 47, 15, this.painter.packRgb565Direct(207, 129, 90));
        this.painter.drawRectOutline(x - 72, (y - 82) + 19, 144, 152, this.painter.packRgb565Direct(89, 46, 30), 0, 16);
        this.painter.fillRect(x - 71, (y - 81) + 19, 143, 151, this.painter.packRgb565Direct(176, 131, 108));
        this.textDrawer.drawWrappedText("分配经验值提高武器熟练度", (x + 2) - 0, y - 60, 18, 12, null, this.painter.packRgb565Direct(255, 255, 255), 0, 16, 1, false);
        this.painter.fillRect((((x - 54) - 15) + 2) + 4, y - 25, 127, 13, this.painter.packRgb565Direct(206, 212, 123));
        this.textDrawer.drawNumber(act.expPool, x + 59, y - 22, this.imageCache.getImage(278, true), font, 0, 2);
        for (int i = 0; i < 3; i++) {
            if (this.state.menuChoice == i) {
                this.painter.drawRectOutline((x - 70) - 1, (y - 12) + (i * 27), 142, 25, this.painter.packRgb565Direct(255, 255, 171), 0, 16);
                this.painter.fillRect((x - 68) - 1, ((y - 12) + (i * 27)) + 2, 139, 22, this.painter.packRgb565Direct(255, 255, 171));
                this.painter.fillRect((x - 48) - 1, ((y - 12) + (i * 27)) + 14, 112, 8, this.painter.packRgb565Direct(76, 26, 20));
                // The bar fill is exp * 112 / the level requirement, so 125 of 250 gives 56 px.
                this.painter.fillRect((x - 48) - 1, ((y - 12) + (i * 27)) + 14, (act.weaponProgress[i].exp * 112) / this.actionHandler.getExpForLevel(i), 8, this.painter.packRgb565Direct(255, 109, 0));
            } else {
                this.painter.drawRectOutline((x - 70) - 1, (y - 12) + (i * 27), 142, 25, this.painter.packRgb565Direct(89, 46, 30), 0, 16);
                this.painter.fillRect((x - 68) - 1, ((y - 12) + (i * 27)) + 2, 139, 22, this.painter.packRgb565Direct(89, 46, 30));
                this.painter.fillRect((x - 48) - 1, ((y - 12) + (i * 27)) + 14, 112, 8, this.painter.packRgb565Direct(76, 26, 20));
                this.painter.fillRect((x - 48) - 1, ((y - 12) + (i * 27)) + 14, (act.weaponProgress[i].exp * 112) / this.actionHandler.getExpForLevel(i), 8, this.painter.packRgb565Direct(255, 255, 85));
            }
            // Levels are stored from 0 and shown from 1.
            this.textDrawer.drawNumber(act.weaponProgress[i].level + 1, x - 20, (y - 12) + (i * 27) + 4, this.imageCache.getImage(278, true), font, 0, 0);
            this.textDrawer.drawNumber(act.weaponProgress[i].exp, x + 28, (y - 12) + (i * 27) + 4, this.imageCache.getImage(278, true), font, 0, 2);
            this.textDrawer.drawNumber(this.actionHandler.getExpForLevel(i), x + 63, (y - 12) + (i * 27) + 4, this.imageCache.getImage(278, true), font, 0, 2);
            this.painter.fillRect((((x - 71) + 2) + 5) - 0, (((y - 13) + (i * 27)) + 8) - 0, 11, 13, this.painter.packRgb565Direct(206, 160, 99));
            this.painter.fillRect((((x - 71) + 1) + 5) - 0, ((((y - 13) + (i * 27)) + 8) + 1) - 0, 13, 11, this.painter.packRgb565Direct(206, 160, 99));
        }
        // The return button is highlighted when menuChoice is 3, with its colours swapped.
        if (this.state.menuChoice != 3) {
            this.painter.drawRectOutline((x - 70) - 1, (y + 61) + 8, 142, 21, this.painter.packRgb565Direct(89, 46, 30), 0, 16);
            this.painter.fillRect((x - 68) - 1, (y + 63) + 8, 139, 18, this.painter.packRgb565Direct(89, 46, 30));
            this.textDrawer.drawAlignedText(x, (y + 65) + 6, "返回", this.painter.packRgb565Direct(255, 255, 171), 0, 16, 1, true);
        } else {
            this.painter.drawRectOutline((x - 70) - 1, (y + 61) + 8, 142, 21, this.painter.packRgb565Direct(255, 255, 171), 0, 16);
            this.painter.fillRect((x - 68) - 1, (y + 63) + 8, 139, 18, this.painter.packRgb565Direct(255, 255, 171));
            this.textDrawer.drawAlignedText(x, (y + 65) + 6, "返回", this.painter.packRgb565Direct(89, 46, 30), 0, 16, 1, true);
        }
        this.spriteLoader.drawFrameAt(this.characterStats.sprites.hudSprite, 58, 0, x, y - 2, false);
    }


    /**
     * Draws a marker for each trigger whose tile type is not 10000, 30 px above its cell. Except
     * on stages 32 and 33, the marker is clamped into the screen. Markers whose entry was visited,
     * on tiles not of type 20000, use the coloured draw; the rest use the animated cursor.
     */
    public void drawEnemyMarkers() {
        if (this.game.hidden || !this.game.visibleMarkers) {
            return;
        }
        if (this.mapRenderer.layout.triggers == null) {
            return;
        }
        int count = this.mapRenderer.layout.triggers.count;
        for (int i = 0; i < count; i++) {
            ActorState entity = (ActorState) this.mapRenderer.layout.triggers.valueAt(i);
            if (this.mapLoader.getTileType(this.mapRenderer.layout, entity.column, entity.row) != 10000) {
                // Trigger cells convert to screen coordinates like actors do, from column and row
                // times the cell size.
                int screenX = entity.column * this.mapRenderer.layout.cellWidth - this.mapRenderer.layout.firstColumn * this.mapRenderer.layout.cellWidth - this.mapRenderer.layout.scrollOffsetX + this.mapRenderer.layout.originX;
                int screenY = entity.row * this.mapRenderer.layout.cellHeight - this.mapRenderer.layout.firstRow * this.mapRenderer.layout.cellHeight - this.mapRenderer.layout.scrollOffsetY + this.mapRenderer.layout.originY - 30;
                if (this.textDrawer.options.stage != 32 && this.textDrawer.options.stage != 33) {
                    // x is kept between 0 and the screen width, and y between 20 and 60 px above
                    // the bottom.
                    screenX = Math.max(0, screenX);
                    screenX = Math.min(this.painter.getScreenWidth(), screenX);
                    screenY = Math.max(20, screenY);
                    screenY = Math.min(this.painter.getScreenHeight() - 60, screenY);
                }
                // The marker faces toward the screen centre
                if (screenX < this.painter.getScreenWidth() / 2) {
                    // sprites.markerCursor.group is written on the shared marker cursor, so it
                    // keeps the last marker's value after this method.
                    this.characterStats.sprites.markerCursor.group = 60;
                } else {
                    this.characterStats.sprites.markerCursor.group = 59;
                }
                if (this.game.visitedEntries[entity.hitX] && this.mapLoader.getTileType(this.mapRenderer.layout, entity.column, entity.row) != 20000) {
                    this.spriteLoader.drawFramesColored(this.characterStats.sprites.hudSprite, this.characterStats.sprites.markerCursor.group, this.characterStats.sprites.markerCursor.animation, screenX, screenY, false, 0, 16, 268435712);
                } else {
                    this.spriteLoader.drawCursorFrame(this.characterStats.sprites.hudSprite, this.characterStats.sprites.markerCursor, screenX, screenY, false);
                }
            }
        }
    }


    /**
     * Phase 1 draws two black bands split at the map middle, originY + 8 * viewRows, leaving
     * phaseStep * 16 open on each side. With originY 20, viewRows 10 and step 2 the gap runs from
     * 68 to 132.
     * Phase 2 blacks out above the map and from one row above its bottom, phase 3 exactly outside
     * it.
     */
    public void drawMapTransition() {
        if (this.game.phase == 0) {
            this.painter.clearToBlack();
        } else if (this.game.phase == 1) {
            this.painter.fillRect(this.mapRenderer.layout.originX, 0, this.painter.getScreenWidth(), (this.mapRenderer.layout.originY + (((16 * this.mapRenderer.layout.viewRows) / 2) - 0)) - (this.game.phaseStep * 16), 0);
            this.painter.fillRect(this.mapRenderer.layout.originX, (this.mapRenderer.layout.originY + (((16 * this.mapRenderer.layout.viewRows) / 2) - 0)) + (this.game.phaseStep * 16), this.painter.getScreenWidth(), (this.painter.getScreenHeight() - this.mapRenderer.layout.originY) + (((16 * this.mapRenderer.layout.viewRows) / 2) - 0) + (this.game.phaseStep * 16), 0);
        } else if (this.game.phase == 2) {
            this.painter.fillRect(this.mapRenderer.layout.originX, 0, this.painter.getScreenWidth(), this.mapRenderer.layout.originY, 0);
            this.painter.fillRect(this.mapRenderer.layout.originX, (this.mapRenderer.layout.originY + (16 * this.mapRenderer.layout.viewRows)) - 16, this.painter.getScreenWidth(), (this.painter.getScreenHeight() - this.mapRenderer.layout.originY) + (16 * this.mapRenderer.layout.viewRows) + 16, 0);
        } else if (this.game.phase == 3) {
            this.painter.fillRect(this.mapRenderer.layout.originX, 0, this.painter.getScreenWidth(), this.mapRenderer.layout.originY, 0);
            this.painter.fillRect(this.mapRenderer.layout.originX, this.mapRenderer.layout.originY + (16 * this.mapRenderer.layout.viewRows), this.painter.getScreenWidth(), (this.painter.getScreenHeight() - this.mapRenderer.layout.originY) + (16 * this.mapRenderer.layout.viewRows), 0);
        } else if (this.game.phase == 4) {
            this.painter.clearToBlack();
        }
    }


    /**
     * Steps the phases drawn by drawMapTransition. Phase 0 jumps to 2, and phase 1 widens the gap
     * by one step per tick up to 5 and then goes to 2. Phase 3 waits for phaseTimer to run out and
     * returns to -1 with the camera on the hero, and phase 4 returns to -1 at once. Phase 2 is not
     * changed here.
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
                this.mapRenderer.setCameraTarget(this.actionHandler.currentActor.pixelPos.first, this.actionHandler.currentActor.pixelPos.second);
            }
        } else if (this.game.phase == 4) {
            this.game.phase = -1;
        }
    }
}
