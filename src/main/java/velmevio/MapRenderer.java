package velmevio;

/// <summary>
/// 地图更新，渲染
/// </summary>
public class MapRenderer
{
    private GameCanvas game;
    private TextDrawer level;
    private MapLoader renderer;
    private ImageCache tileSet;
    private Renderer screen;
    private ActorBehavior2 trapDrawer;
    private BattleField eventHandler;
    public final int kindPlayer = 3;

    public final int kindEmpty = 0;

    public final int kindGoal = 1;

    public final int kindNone = 0;

    public final int kindStart = 1;

    public final int kindDoor = 2;

    public final int kindTrap = 3;

    public final int kindExit = 4;

    public final int idTrapMin = 10000;

    public final int idTrapMax = 20000;

    public final int idSpecial = 30001;

    public LevelData2 layout = new LevelData2();

    /**
     * One entry per stage, 39 in all, in the same order as terrainNames. -1 means the area has
     * no such layer. Every other value is an image key and needs a case in drawLowerTile's color
     * switch, or the fill above the strip is color 0.
     */
    public final short topTiles[] = new short[]
    {
        184,
        184,
        184,
        188,
        188,
        188,
        188,
        184,
        184,
        184,
        190,
        190,
        190,
        190,
        190,
        187,
        187,
        187,
        187,
        187,
        187,
        187,
        188,
        188,
        188,
        188,
        188,
        188,
        188,
        188,
        188,
        188,
        188,
        188,
        187,
        187,
        187,
        -1,
        -1,
    };

    /**
     * Same indexing as topTiles. This key is the far layer drawn by drawOverlay, and -1 skips it.
     */
    public final short bottomTiles[] = new short[]
    {
        153,
        153,
        153,
        156,
        156,
        156,
        156,
        153,
        153,
        153,
        166,
        166,
        166,
        166,
        166,
        158,
        158,
        158,
        158,
        158,
        158,
        156,
        163,
        163,
        163,
        163,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1,
        161,
        161,
        161,
        -1,
        -1,
    };

    /**
     * Indexed by stage like the two tile tables, so all three must keep the same length and
     * order.
     */
    public final String terrainNames[] = new String[]
    {
        "草丛入口",
        "草丛深处",
        "草丛出口",
        "平原北部",
        "灌木丛",
        "平原南部",
        "远古高地",
        "沼泽入口",
        "暗黑沼泽",
        "沼泽出口",
        "江边上游",
        "江边中游",
        "江边下游",
        "艾兰特江",
        "艾珀斯江",
        "港口正门",
        "港口广场",
        "港口中心",
        "后街",
        "港口仓库",
        "港口码头",
        "卡迪的梦",
        "北海西部",
        "北海",
        "北海东部",
        "寒波警戒线",
        "哈纳山脚",
        "哈纳山腰",
        "哈纳山顶",
        "西峰入口",
        "西峰中部",
        "龙之巢",
        "北海上空",
        "王城上空",
        "北部城墙",
        "南部城墙",
        "王城秘道",
        "魔王城",
        "练习模式",
    };

    /// <summary>
    /// 初始化
    /// </summary>
    public MapRenderer()
    {
        // Only the canvas is taken here. bindServices must run before any other method, because
        // the other service fields stay null until then.
        game = GameCanvas.instance;
    }

    /// <summary>
    /// 绑定服务
    /// </summary>
    public void bindServices()
    {
        level = game.textDrawer;
        renderer = game.mapLoader;
        tileSet = game.imageCache;
        screen = game.painter;
        trapDrawer = game.actorBehavior2;
        eventHandler = game.battleField;
    }

    /// <summary>
    /// 加载关卡地图
    /// </summary>
    /// <param name="levelId">关卡ID</param>
    public void loadLevel(short levelId)
    {
        game.levelId = levelId;

        // loadArea fills layout, and every following step reads it, so this call must come first.
        renderer.loadArea(level.options.stage, levelId, layout);
        // addCell appends to extraInfo, so unloadLevel has to run between loads or trigger entries
        // pile up.
        drawCells();
        // Spawns only kinds 38 and up. Kinds 37 and below come from drawStatic, which is not
        // called here.
        drawItems();
        computeLayout();
        setTileIds();
    }


    /// <summary>
    /// 设置层图块ID到图块缓存（不同层次的地形）
    /// </summary>
    public void setTileIds()
    {
        // Both keys stay in layout until unloadLevel releases them. A second setTileIds before
        // that overwrites them without a release.
        layout.lives = topTiles[level.options.stage];

        layout.speed = bottomTiles[level.options.stage];

        // Negative entries are skipped here and in unloadLevel alike, so each getImage is matched
        // by exactly one releaseByKey.
        if (layout.lives >= 0)
            tileSet.getImage(layout.lives, false);

        if (layout.speed >= 0)
            tileSet.getImage(layout.speed, false);
    }

    /// <summary>
    /// 释放地图资源
    /// </summary>
    public void unloadLevel()
    {
        if (layout.lives >= 0)
            tileSet.releaseByKey(layout.lives);

        if (layout.speed >= 0)
            tileSet.releaseByKey(layout.speed);

        // Trigger entries are dropped before the area data is unloaded.
        clearCells();

        renderer.unloadArea(layout);
    }

    /// <summary>
    /// 地图容器，计算可视图块大小，窗口大小
    /// 地图偏移量
    /// </summary>
    public void computeLayout()
    {
        //计算可见Cell数量
        int cols = ((screen.getScreenWidth() + (layout.gravity - 1)) / layout.gravity);
        // Rounded up to an even count so that fileOffset >> 1 in centerCamera splits the view into
        // equal halves. Example: 240 px wide with gravity 16 gives 15, raised to 16.
        if (cols % 2 != 0)
        {
            cols++;
        }


        layout.fileOffset = cols;
        int rows = ((screen.getScreenHeight() + (layout.friction - 1)) / layout.friction);

        if (rows % 2 != 0)
        {
            rows++;
        }


        layout.fileSize = rows;
        layout.endX = 0;
        layout.endY = 0;
        if (screen.getScreenWidth() > layout.fileOffset * layout.gravity)
        {
            layout.spawnX = ((short)(screen.getScreenWidth() - layout.fileOffset * layout.gravity >> 1));

        }

        // Zero or negative: half of the rounded-up overhang. Example: height 200 with friction 16
        // gives 13 rows, raised to 14, so (200 - 224) >> 1 = -12.
        layout.spawnY = ((short)(screen.getScreenHeight() - layout.fileSize * layout.friction >> 1));
        // The 19 px left off here is the bottom strip that drawLowerTile draws at screenHeight -
        // 19.
        layout.rows = ((short)((screen.getScreenHeight() - layout.fileSize * layout.friction) - 19));
        layout.columns = 0;
        // When the map is narrower than the view, columns centres it and fileOffset shrinks to the
        // map width. Example: a 256 px screen with gravity 16 and jumpPower 10 gives columns =
        // (256 - 160) >> 1 = 48.
        if (layout.fileOffset > layout.jumpPower)
        {
            layout.columns = ((short)(screen.getScreenWidth() - layout.jumpPower * layout.gravity >> 1));
            layout.fileOffset = layout.jumpPower;
        }
        // When the map is shorter than the view, only the vertical offset is recomputed and
        // fileSize is clamped. There is no centring term.
        if (layout.fileSize > layout.maxEnemies)
        {
            layout.rows = ((short)((screen.getScreenHeight() - layout.maxEnemies * layout.friction) - 19));
            layout.fileSize = layout.maxEnemies;
        }
    }

    /// <summary>
    /// 绑定怪物对象
    /// </summary>
    public void drawItems()
    {
        Object obj = null;
        ColorRecord cell = null;
        // scoreLimit is taken as the number of used entries in objectDefs.
        int k = layout.scoreLimit;
        if (layout.objectDefs == null)
        {
            return;
        }
        for (int j = 0; j < k; j++)
        {
            cell = layout.objectDefs[j];
            if (cell.red >= 30000)
            {
                // Kinds from 30000 up carry a code above 30000. Example: 30053 gives code 53.
                byte code = (byte)(cell.red - 30000);
                // Codes 12 and up, except 52 to 56, always spawn. Lower codes and 52 to 56 spawn
                // only while their cleared flag is unset.
                if (code >= 12 && (code < 52 || code > 56))
                {
                    trapDrawer.createPickup(cell.green, cell.blue, code);

                }
                else
                {
                    // The flag index is code - 1, so code 53 reads unlocks[52].
                    if (!level.options.unlocks[code - 1])
                    {
                        trapDrawer.createPickup(cell.green, cell.blue, code);
                    }
                }
            }
            else if (cell.red >= 38)
            {
                // Kinds 38 to 29999 are spawned here, and drawStatic takes 37 and below, so the
                // two methods never spawn the same kind.
                eventHandler.spawnEntity(cell.red, cell.green, cell.blue);
            }
        }

    }

    /// <summary>
    /// 生成编号不大于37的实体
    /// </summary>
    public void drawStatic()
    {
        Object obj = null;
        ColorRecord cell = null;
        int k = layout.scoreLimit;
        if (layout.objectDefs == null)
        {
            return;
        }
        for (int j = 0; j < k; j++)
        {
            cell = layout.objectDefs[j];
            // Covers the range drawItems leaves out: kinds 37 and below, including any negative
            // kind.
            if (cell.red <= 37)
            {
                eventHandler.spawnEntity(cell.red, cell.green, cell.blue);
            }
        }

    }

    /// <summary>
    /// 取地图数据
    /// </summary>
    public void drawCells()
    {
        // tileDefs is row-major, with jumpPower cells per row and maxEnemies rows.
        for (short row = 0; row < layout.maxEnemies; row++)
        {
            for (short col = 0; col < layout.jumpPower; col++)
            {
                HistoryBuffer tempTile = layout.tileDefs[row * layout.jumpPower + col];
                // This range is inclusive, while decodeCell accepts only 10001 to 19999. Tiles
                // 10000 and 20000 are therefore still listed, but without decoded hit fields.
                if (tempTile.head >= 10000 && tempTile.head <= 20000)
                {
                    // These three level and cell pairs are never added to the trigger list.
                    if (layout.timeLimit == 1301 && col == 39 && row == 18)
                    {
                    }
                    else if (layout.timeLimit == 1400 && col == 49 && row == 18)
                    {
                    }
                    else if (layout.timeLimit == 1401 && col == 39 && row == 18)
                    {
                    }
                    else
                    {
                        addCell(((short)tempTile.head), col,
                                row);
                    }
                }
            }


        }

    }

    /// <summary>
    /// 将场景对象移到编号匹配的地形位置
    /// </summary>
    /// <param name="cxt">场景对象</param>
    /// <param name="rowIndex">匹配的编号</param>
    public void activateTrigger(FrameContext cxt, int rowIndex)
    {
        Object obj = null;
        ActorState tempState = null;
        if (layout.extraInfo == null)
        {
            return;
        }
        int k = layout.extraInfo.count;
        for (int j = 0; j < k; j++)
        {
            tempState = (ActorState)layout.extraInfo.valueAt(j);
            // The first match wins. Entries whose cell now reads 20000 are passed over, and with
            // no match cxt is left unchanged.
            if (tempState.hitX == rowIndex && renderer.getTileType(layout, tempState.frameIndex, tempState.frameTime) != 20000)
            {
                cxt.rightChannel.first = tempState.frameIndex;
                cxt.rightChannel.second = tempState.frameTime;
                eventHandler.setPosition(cxt, cxt.rightChannel.first, cxt.rightChannel.second);
                return;
            }
        }
    }

    /// <summary>
    /// 添加地图信息
    /// </summary>
    /// <param name="cell">地形扩展码</param>
    /// <param name="col">地形列位置</param>
    /// <param name="row">地形行位置</param>
    public void addCell(short cell, short col, short row)
    {
        Object obj = null;
        ActorState actor = new ActorState();
        ActorState tempState = actor;
        decodeCell(cell, tempState);
        // frameIndex holds the column and frameTime the row. activateTrigger reads them back the
        // same way.
        tempState.frameIndex = (col);
        tempState.frameTime = row;
        layout.extraInfo = ListNode.append(layout.extraInfo, actor);
    }

    /// <summary>
    /// 清除地图信息
    /// </summary>
    public void clearCells()
    {
        if (layout.extraInfo != null)
        {
            layout.extraInfo = layout.extraInfo.clear();
        }
    }

    /// <summary>
    /// 绘制地图的下边框
    /// </summary>
    public void drawLowerTile()
    {
        if (layout.lives >= 0)
        {
            Object obj = null;
            short color = 0;
            CachedFrame tile = tileSet.getImage(layout.lives,
                 true);
            // One extra tile covers the part-tile left over by integer division.
            for (int i1 = 0; i1 < screen.getScreenWidth() / tile.x + 1; i1++)
            {
                level.drawAlignedImage(layout.columns + i1 * tile.x, screen.getScreenHeight() - 19, tile.x,
                                        tile.y, tile, 0, 0, 0, 0, 0, 6);
            }

            // The cases match the keys used in topTiles. Any other key fills with 0.
            switch (layout.lives)
            {
                case 184:
                    color = ((short)screen.packRgb565Direct(141, 201, 177));
                    break;
                case 188:
                    color = ((short)screen.packRgb565Direct(90, 116, 189));
                    break;
                case 190:
                    color = ((short)screen.packRgb565Direct(247, 240, 198));
                    break;
                case 187:
                    color = ((short)screen.packRgb565Direct(107, 44, 156));
                    break;
                default:
                    break;
            }
            screen.fillRect(layout.columns, 0, screen.getScreenWidth(),
                    screen.getScreenHeight() - 19 - tile.y, color);
        }
    }

    /// <summary>
    /// 渲染地图
    /// </summary>
    public void drawOverlay()
    {
        Object obj = null;
        int i = 0;
        int j = 20;
        drawLowerTile();
        // The far layer is drawn only when the mode level (progress.height) is below 1.
        if (layout.speed >= 0 && level.progress.height < 1)
        {
            // 远景按 j% 的比例随视口滚动
            i = layout.gravity * layout.jumpPower * j / 100;
            // k is the far layer's scroll offset in pixels. Example: gravity 16, tileWidth 50 and
            // j 20 give k = 160.
            int k = layout.gravity * layout.tileWidth * j / 100;
            int l = layout.friction * (layout.maxEnemies - layout.tileHeight - 3) + 8;
            CachedFrame image = tileSet.getImage(layout.speed,
                    true);
            for (int i1 = 0; i1 < screen.getScreenWidth() / i + 1; i1++)
            {
                level.drawAlignedImage(layout.columns - k + i1 * image.x,
                        (layout.rows - layout.endY) + l, image.x, image.y, image, 0, 0, 0, 0, 0, 6);
            }
        }

        renderer.drawFirstLayer(layout.columns - layout.endX, layout.rows - layout.endY, layout,
                layout.tileWidth, layout.tileHeight, layout.startX, layout.startY);
    }

    /// <summary>
    /// 计算指定列中第一个可行走的Y坐标，即地形Y轴起始位置
    /// </summary>
    /// <param name="col">地形横轴位置</param>
    /// <param name="row">起始行</param>
    public int findBlockedRow(int col, int row)
    {
        int k;
        // Stops at the first walkable tile at or below row, or returns maxEnemies when the column
        // has none. col must lie within 0 to jumpPower - 1.
        for (k = row; k < layout.maxEnemies && !isWalkable(layout.tileDefs[k * layout.jumpPower + col].head);
                k++)
            ;
        return k;
    }

    /// <summary>
    /// 设置相机渐变目标
    /// </summary>
    /// <param name="targetBgColor">渐变色</param>
    /// <param name="targetMusicId">渐变音乐ID</param>
    public void setCameraTarget(int targetBgColor, int targetMusicId)
    {
        // difficulty is the step counter that stepCamera advances from 0.
        layout.difficulty = 0;
        layout.bgColor = ((short)targetBgColor);
        layout.musicId = ((short)targetMusicId);
        storeCameraPos(targetBgColor, targetMusicId);
    }

    /// <summary>
    /// 相机向目标转化
    /// </summary>
    /// <param name="targetBgColor">渐变色</param>
    /// <param name="targetMusicId">渐变音乐ID</param>
    /// <param name="tweenSteps">步长</param>
    public boolean stepCamera(int targetBgColor, int targetMusicId, int tweenSteps)
    {
        if (layout.bgColor == targetBgColor && layout.musicId == targetMusicId)
        {
            return true;
        }
        // Once the counter passes tweenSteps, snap to the target and store it.
        if (((int)(layout.difficulty)) > tweenSteps)
        {
            layout.difficulty = ((byte)tweenSteps);
            layout.bgColor = ((short)targetBgColor);
            layout.musicId = ((short)targetMusicId);
            storeCameraPos(targetBgColor, targetMusicId);
            return true;
        }
        else
        {
            // Each step moves by gap * difficulty / tweenSteps. On the step where difficulty
            // equals tweenSteps the whole remaining gap is added, so the value lands exactly on
            // target. Example: 0 toward 100 in 4 steps goes 0, 25, 62, 90, 100.
            layout.bgColor += (short)((targetBgColor - layout.bgColor) * ((int)(layout.difficulty)) / tweenSteps);
            layout.musicId += (short)((targetMusicId - layout.musicId) * ((int)(layout.difficulty)) / tweenSteps);
            layout.difficulty += ((byte)1);
            return false;
        }
    }

    /// <summary>
    /// 将视口居中到目标点
    /// </summary>
    /// <param name="targetPx">目标点X</param>
    /// <param name="targetPy">目标点Y</param>
    public void centerCamera(int targetPx, int targetPy)
    {
        // tileWidth is the first visible column, half a view left of the target. Example: gravity
        // 16, fileOffset 16 and targetPx 500 give 31 - 8 = 23, with endX = 4.
        layout.tileWidth = ((short)(targetPx / layout.gravity - (layout.fileOffset >> 1)));
        layout.endX = ((short)(targetPx % layout.gravity));
        layout.startX = ((short)layout.fileOffset);
        if (layout.tileWidth < 0)
        {
            layout.tileWidth = 0;
            layout.endX = 0;
        }
        // Clamped so the view never runs past the last column. Using >= also zeroes endX when the
        // view ends exactly at the edge.
        if (layout.tileWidth + layout.fileOffset >= layout.jumpPower)
        {
            layout.tileWidth = ((short)(layout.jumpPower - layout.fileOffset));
            layout.endX = 0;
        }
        // A partly scrolled cell leaves part of one more column visible, so one extra column is
        // drawn.
        if (layout.endX > 0)
        {
            layout.startX++;
        }
        layout.tileHeight = ((short)(targetPy / layout.friction - layout.fileSize / 2));
        layout.endY = ((short)(targetPy % layout.friction));
        layout.startY = ((short)layout.fileSize);
        if (layout.tileHeight < 0)
        {
            layout.tileHeight = 0;
            layout.endY = 0;
        }
        if (layout.tileHeight + layout.fileSize >= layout.maxEnemies)
        {
            layout.tileHeight = ((short)(layout.maxEnemies - layout.fileSize));
            layout.endY = 0;
        }
        if (layout.endY > 0)
        {
            layout.startY++;
        }
    }

    /// <summary>
    /// 存储相机渐变目标
    /// </summary>
    /// <param name="targetBgColor">渐变色</param>
    /// <param name="targetMusicId">渐变音乐ID</param>
    public void storeCameraPos(int targetBgColor, int targetMusicId)
    {
        layout.soundId = ((short)targetBgColor);
        layout.cameraMode = ((short)targetMusicId);
    }

    /// <summary>
    /// 解码ID到位置属性上
    /// </summary>
    /// <param name="tileId">ID</param>
    /// <param name="actor">实体</param>
    /// <returns>是否生效</returns>
    public boolean decodeCell(short tileId, ActorState actor)
    {
        // Both bounds are exclusive, so 10000 and 20000 leave actor untouched and return false.
        if (tileId > 10000 && tileId < 20000)
        {
            // Example: 12345 gives hitX 2, hitY 34 and hitFlags 5. hitY takes the hundreds and
            // tens digits, and hitFlags the units digit.
            short code = ((short)(tileId - 10000));
            actor.hitX = ((short)(code / 1000));
            code %= 1000;
            actor.hitY = ((short)(code / 10));
            code %= 100;
            actor.hitFlags = ((short)((short)code % 10));
            return true;
        }
        return false;
    }

    /// <summary>
    /// 判断图块是否可站立
    /// </summary>
    /// <param name="tileType">图块类型</param>
    public boolean isWalkable(int tileType)
    {
        // Walkable means type 1, 3 or 4, or any trigger code of 10000 and up.
        if (tileType != 1 && tileType != 3 && tileType != 4 && tileType < 10000)
        {
            return false;
        }
        return true;
    }

    /// <summary>
    /// 判断图块是否可移动
    /// 在可站立图块之外还包括类型0
    /// </summary>
    /// <param name="tileType">图块类型</param>
    public boolean isSolid(int tileType)
    {
        // Same set as isWalkable, plus type 0.
        if (tileType != 0 && tileType != 1 && tileType != 3 && tileType != 4 && tileType < 10000)
        {
            return false;
        }
        return true;
    }

    /// <summary>
    /// 紧凑布局计算
    /// </summary>
    public void computeCompactLayout()
    {
        int cols = ((screen.getScreenWidth() + (layout.gravity - 1)) / layout.gravity);
        if (cols % 2 != 0)
        {
            cols++;
        }
        layout.fileOffset = cols;
        int rows = ((screen.getScreenHeight() + (layout.friction - 1)) / layout.friction);
        // Fixed at 12 rows whatever the screen height.
        layout.fileSize = 12;
        layout.endX = 0;
        layout.endY = 0;
        if (screen.getScreenWidth() > layout.fileOffset * layout.gravity)
        {
            layout.spawnX = ((short)(screen.getScreenWidth() - layout.fileOffset * layout.gravity >> 1));
        }
        layout.spawnY = ((short)(screen.getScreenHeight() - layout.fileSize * layout.friction >> 1));
        layout.rows = ((short)((screen.getScreenHeight() - layout.fileSize * layout.friction) - 19));
        // Lifts the map by 16 px per rowShift. Example: rowShift 2 raises it 32 px.
        layout.rows = ((short)(layout.rows - (game.rowShift * 16)));
        layout.columns = 0;
        if (layout.fileOffset > layout.jumpPower)
        {
            layout.columns = ((short)(screen.getScreenWidth() - layout.jumpPower * layout.gravity >> 1));
            layout.fileOffset = layout.jumpPower;
        }
        if (layout.fileSize > layout.maxEnemies)
        {
            layout.rows = ((short)((screen.getScreenHeight() - layout.maxEnemies * layout.friction) - 19));
            layout.fileSize = layout.maxEnemies;
        }
    }

}
