package velmevio;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class BattleScreen {

    private Renderer graphics;

    private TextDrawer textRenderer;

    private CacheSlot audio;

    private SpriteLoader spriteRenderer;

    private ActorBehavior2 dropper;

    private AchievementTracker eventLog;

    private ActionHandler actors;

    private EffectController cursor2;

    private MapRenderer camera;

    private BattleField renderer;

    private ay imageLoader;

    private EffectHelper audio2;

    private GameCanvas game;

    private ce dataReader;

    private ScriptRunner battle;

    private EffectDispatcher settings;

    private ActorBehavior ui;

    private CharacterStats resources;

    private MessageDialog scene;

    private MapLoader collisionMap;

    private MenuPanel pendingItem;

    private Image logoImage;
    private Image titleImage;
    private Image backImage;

    private Image[] buttonImages2;

    /**
     * Defaults for a 240 by 320 screen; unlike the constants below, these can be reassigned.
     */
    int screenWidth = 240;
    int screenHeight = 320;

    final int baseX = 0;
    final int baseY = 1;

    int cursorIndex = 1;

    int animFrame = 0;

    /**
     * The screen starts out paused.
     */
    boolean paused = true;

    /**
     * Static, so one flag is shared by every BattleScreen instance.
     */
    static boolean debugMode = false;

    // 退出确认提示
    public final String[] menuLabels = {"\u8981\u7ed3\u675f", "\u6e38\u620f\u5417\uff1f"};

    /**
     * These four values are not consecutive (-1, 0, 2, 5), so code that steps through them by
     * adding 1 would land on unnamed values.
     */
    public final int maxHp = -1;
    public final int columnCount = 0;
    public final int baseLevel = 2;
    public final int baseHeight = 5;

    /**
     * Five slots, each null until a line is stored.
     */
    public String[] dialogLines = new String[5];

    public ItemRecord dialog = new ItemRecord();

    public final int columns = 0;
    public final int lifeLimit = 1;
    public final int mapHeight = 2;
    public final int actionLimit = 3;

    public short comboTier = 0;

    public short comboCount = 0;

    public GameState state = new GameState();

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

    public int selection;

    public int level = 0;

    public int difficulty;

    public int dialogMode;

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

    public int subState;

    public int elapsed;

    public int touchState;

    public int fadeTimer;

    public int animTimer;

    public int lastKeyCode;

    public boolean dirty;

    public boolean dirty2;

    public boolean active;

    public Entity[] entities;

    /**
     * These two are created up front, while overlayImage and the two CachedFrame arrays below
     * start null.
     */
    public CachedFrame backgroundImage = new CachedFrame();
    public CachedFrame enemyState = new CachedFrame();

    CachedFrame overlayImage;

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

    Player player;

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

    public int scrollOffset = 0;

    public Coefficients lastCombo = new Coefficients();

    CachedFrame[] introImages;

    /**
     * Several finals in this class repeat a value, such as optionHeight, choice0, phase0 and tier0
     * all being 0. A comparison against one of them also matches the others.
     */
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

    public short blinkTick;

    public WorldState skillRecord = new WorldState();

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

    int animStep = 0;

    CachedFrame[] buttonImages;

    int slideTimer = 0;

    /**
     * Only game is bound here, from the existing GameCanvas.instance; bindServices fills the other
     * collaborator fields. The Image fields, entities, overlayImage and player all stay null
     * after construction.
     */
    public BattleScreen() {
        game = GameCanvas.instance;
    }
}
