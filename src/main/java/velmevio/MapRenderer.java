package velmevio;

/// <summary>
/// 地图更新，渲染
/// </summary>
public class MapRenderer
{
    private GameCanvas game;
    private TextDrawer textDrawer;
    private MapLoader mapLoader;
    private ImageCache imageCache;
    private Renderer painter;
    private ActorBehavior2 actorBehavior2;
    private BattleField battleField;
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
     * Same indexing as topTiles. This key is the far layer drawn by drawBackground, and -1 skips
     * it.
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
        textDrawer = game.textDrawer;
        mapLoader = game.mapLoader;
        imageCache = game.imageCache;
        painter = game.painter;
        actorBehavior2 = game.actorBehavior2;
        battleField = game.battleField;
    }

    /// <summary>
    /// 加载关卡地图
    /// </summary>
    /// <param name="levelId">关卡ID</param>
    public void loadLevel(short levelId)
    {
        game.levelId = levelId;

        // loadArea fills layout, and every following step reads it, so this call must come first.
        mapLoader.loadArea(textDrawer.options.stage, levelId, layout);
        // addTrigger appends to triggers, so unloadLevel has to run between loads or trigger
        // entries pile up.
        collectTriggers();
        // Spawns only kinds 38 and up. Kinds 37 and below come from spawnStaticObjects, which is
        // not called here.
        spawnObjects();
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
        layout.stripImageId = topTiles[textDrawer.options.stage];

        layout.farImageId = bottomTiles[textDrawer.options.stage];

        // Negative entries are skipped here and in unloadLevel alike, so each getImage is matched
        // by exactly one releaseByKey.
        if (layout.stripImageId >= 0)
            imageCache.getImage(layout.stripImageId, false);

        if (layout.farImageId >= 0)
            imageCache.getImage(layout.farImageId, false);
    }

    /// <summary>
    /// 释放地图资源
    /// </summary>
    public void unloadLevel()
    {
        if (layout.stripImageId >= 0)
            imageCache.releaseByKey(layout.stripImageId);

        if (layout.farImageId >= 0)
            imageCache.releaseByKey(layout.farImageId);

        // Trigger entries are dropped before the area data is unloaded.
        clearTriggers();

        mapLoader.unloadArea(layout);
    }

    /// <summary>
    /// 地图容器，计算可视图块大小，窗口大小
    /// 地图偏移量
    /// </summary>
    public void computeLayout()
    {
        //计算可见Cell数量
        int cols = ((painter.getScreenWidth() + (layout.cellWidth - 1)) / layout.cellWidth);
        // Rounded up to an even count so that viewColumns >> 1 in centerCamera splits the view
        // into equal halves. Example: 240 px wide with cellWidth 16 gives 15, raised to 16.
        if (cols % 2 != 0)
        {
            cols++;
        }


        layout.viewColumns = cols;
        int rows = ((painter.getScreenHeight() + (layout.cellHeight - 1)) / layout.cellHeight);

        if (rows % 2 != 0)
        {
            rows++;
        }


        layout.viewRows = rows;
        layout.scrollOffsetX = 0;
        layout.scrollOffsetY = 0;
        if (painter.getScreenWidth() > layout.viewColumns * layout.cellWidth)
        {
            layout.marginX = ((short)(painter.getScreenWidth() - layout.viewColumns * layout.cellWidth >> 1));

        }

        // Zero or negative: half of the rounded-up overhang. Example: height 200 with cellHeight 16
        // gives 13 rows, raised to 14, so (200 - 224) >> 1 = -12.
        layout.marginY = ((short)(painter.getScreenHeight() - layout.viewRows * layout.cellHeight >> 1));
        // The 19 px left off here is the bottom strip that drawLowerTile draws at screenHeight -
        // 19.
        layout.originY = ((short)((painter.getScreenHeight() - layout.viewRows * layout.cellHeight) - 19));
        layout.originX = 0;
        // When the map is narrower than the view, originX centres it and viewColumns shrinks to
        // the map width. Example: a 256 px screen with cellWidth 16 and mapColumns 10 gives
        // originX = (256 - 160) >> 1 = 48.
        if (layout.viewColumns > layout.mapColumns)
        {
            layout.originX = ((short)(painter.getScreenWidth() - layout.mapColumns * layout.cellWidth >> 1));
            layout.viewColumns = layout.mapColumns;
        }
        // When the map is shorter than the view, only the vertical offset is recomputed and
        // viewRows is clamped. There is no centring term.
        if (layout.viewRows > layout.mapRows)
        {
            layout.originY = ((short)((painter.getScreenHeight() - layout.mapRows * layout.cellHeight) - 19));
            layout.viewRows = layout.mapRows;
        }
    }

    /// <summary>
    /// 绑定怪物对象
    /// </summary>
    public void spawnObjects()
    {
        ColorRecord cell = null;
        // objectCount is taken as the number of used entries in objectDefs.
        int k = layout.objectCount;
        if (layout.objectDefs == null)
        {
            return;
        }
        for (int j = 0; j < k; j++)
        {
            cell = layout.objectDefs[j];
            if (cell.kind >= 30000)
            {
                // Kinds from 30000 up carry a code above 30000. Example: 30053 gives code 53.
                byte code = (byte)(cell.kind - 30000);
                // Codes 12 and up, except 52 to 56, always spawn. Lower codes and 52 to 56 spawn
                // only while their cleared flag is unset.
                if (code >= 12 && (code < 52 || code > 56))
                {
                    actorBehavior2.createPickup(cell.column, cell.row, code);

                }
                else
                {
                    // The flag index is code - 1, so code 53 reads unlocks[52].
                    if (!textDrawer.options.unlocks[code - 1])
                    {
                        actorBehavior2.createPickup(cell.column, cell.row, code);
                    }
                }
            }
            else if (cell.kind >= 38)
            {
                // Kinds 38 to 29999 are spawned here, and spawnStaticObjects takes 37 and below, so
                // the two methods never spawn the same kind.
                battleField.spawnEntity(cell.kind, cell.column, cell.row);
            }
        }

    }

    /// <summary>
    /// 生成编号不大于37的实体
    /// </summary>
    public void spawnStaticObjects()
    {
        ColorRecord cell = null;
        int k = layout.objectCount;
        if (layout.objectDefs == null)
        {
            return;
        }
        for (int j = 0; j < k; j++)
        {
            cell = layout.objectDefs[j];
            // Covers the range spawnObjects leaves out: kinds 37 and below, including any negative
            // kind.
            if (cell.kind <= 37)
            {
                battleField.spawnEntity(cell.kind, cell.column, cell.row);
            }
        }

    }

    /// <summary>
    /// 取地图数据
    /// </summary>
    public void collectTriggers()
    {
        // tileDefs is row-major, with mapColumns cells per row and mapRows rows.
        for (short row = 0; row < layout.mapRows; row++)
        {
            for (short col = 0; col < layout.mapColumns; col++)
            {
                HistoryBuffer tileDef = layout.tileDefs[row * layout.mapColumns + col];
                // This range is inclusive, while decodeCell accepts only 10001 to 19999. Tiles
                // 10000 and 20000 are therefore still listed, but without decoded hit fields.
                if (tileDef.tileType >= 10000 && tileDef.tileType <= 20000)
                {
                    // These three level and cell pairs are never added to the trigger list.
                    if (layout.areaId == 1301 && col == 39 && row == 18)
                    {
                    }
                    else if (layout.areaId == 1400 && col == 49 && row == 18)
                    {
                    }
                    else if (layout.areaId == 1401 && col == 39 && row == 18)
                    {
                    }
                    else
                    {
                        addTrigger(((short)tileDef.tileType), col,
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
        ActorState trigger = null;
        if (layout.triggers == null)
        {
            return;
        }
        int k = layout.triggers.count;
        for (int j = 0; j < k; j++)
        {
            trigger = (ActorState)layout.triggers.valueAt(j);
            // The first match wins. Entries whose cell now reads 20000 are passed over, and with
            // no match cxt is left unchanged.
            if (trigger.hitX == rowIndex && mapLoader.getTileType(layout, trigger.column, trigger.row) != 20000)
            {
                cxt.tilePos.first = trigger.column;
                cxt.tilePos.second = trigger.row;
                battleField.setPosition(cxt, cxt.tilePos.first, cxt.tilePos.second);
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
    public void addTrigger(short cell, short col, short row)
    {
        ActorState actor = new ActorState();
        decodeCell(cell, actor);
        actor.column = col;
        actor.row = row;
        layout.triggers = ListNode.append(layout.triggers, actor);
    }

    /// <summary>
    /// 清除地图信息
    /// </summary>
    public void clearTriggers()
    {
        if (layout.triggers != null)
        {
            layout.triggers = layout.triggers.clear();
        }
    }

    /// <summary>
    /// 绘制地图的下边框
    /// </summary>
    public void drawLowerTile()
    {
        if (layout.stripImageId >= 0)
        {
            short color = 0;
            CachedFrame tile = imageCache.getImage(layout.stripImageId,
                 true);
            // One extra tile covers the part-tile left over by integer division.
            for (int i1 = 0; i1 < painter.getScreenWidth() / tile.width + 1; i1++)
            {
                textDrawer.drawAlignedImage(layout.originX + i1 * tile.width, painter.getScreenHeight() - 19, tile.width,
                                        tile.height, tile, 0, 0, 0, 0, 0, 6);
            }

            // The cases match the keys used in topTiles. Any other key fills with 0.
            switch (layout.stripImageId)
            {
                case 184:
                    color = ((short)painter.packRgb565Direct(141, 201, 177));
                    break;
                case 188:
                    color = ((short)painter.packRgb565Direct(90, 116, 189));
                    break;
                case 190:
                    color = ((short)painter.packRgb565Direct(247, 240, 198));
                    break;
                case 187:
                    color = ((short)painter.packRgb565Direct(107, 44, 156));
                    break;
                default:
                    break;
            }
            painter.fillRect(layout.originX, 0, painter.getScreenWidth(),
                    painter.getScreenHeight() - 19 - tile.height, color);
        }
    }

    /// <summary>
    /// 渲染地图
    /// </summary>
    public void drawBackground()
    {
        int i = 0;
        int parallaxPercent = 20;
        drawLowerTile();
        // The far layer is drawn only when the mode level (progress.height) is below 1.
        if (layout.farImageId >= 0 && textDrawer.progress.height < 1)
        {
            // 远景按 parallaxPercent% 的比例随视口滚动
            i = layout.cellWidth * layout.mapColumns * parallaxPercent / 100;
            // farScrollX is the far layer's scroll offset in pixels. Example: cellWidth 16,
            // firstColumn 50 and parallaxPercent 20 give farScrollX = 160.
            int farScrollX = layout.cellWidth * layout.firstColumn * parallaxPercent / 100;
            int l = layout.cellHeight * (layout.mapRows - layout.firstRow - 3) + 8;
            CachedFrame image = imageCache.getImage(layout.farImageId,
                    true);
            for (int i1 = 0; i1 < painter.getScreenWidth() / i + 1; i1++)
            {
                textDrawer.drawAlignedImage(layout.originX - farScrollX + i1 * image.width,
                        (layout.originY - layout.scrollOffsetY) + l, image.width, image.height, image, 0, 0, 0, 0, 0, 6);
            }
        }

        mapLoader.drawFirstLayer(layout.originX - layout.scrollOffsetX, layout.originY - layout.scrollOffsetY, layout,
                layout.firstColumn, layout.firstRow, layout.drawColumns, layout.drawRows);
    }

    /// <summary>
    /// 计算指定列中第一个可行走的Y坐标，即地形Y轴起始位置
    /// </summary>
    /// <param name="col">地形横轴位置</param>
    /// <param name="row">起始行</param>
    public int findBlockedRow(int col, int row)
    {
        int k;
        // Stops at the first walkable tile at or below row, or returns mapRows when the column
        // has none. col must lie within 0 to mapColumns - 1.
        for (k = row; k < layout.mapRows && !isWalkable(layout.tileDefs[k * layout.mapColumns + col].tileType);
                k++)
            ;
        return k;
    }

    /// <summary>
    /// 设置相机渐变目标
    /// </summary>
    /// <param name="targetX">目标点X</param>
    /// <param name="targetY">目标点Y</param>
    public void setCameraTarget(int targetX, int targetY)
    {
        // cameraStep is the step counter that stepCamera advances from 0.
        layout.cameraStep = 0;
        layout.cameraX = ((short)targetX);
        layout.cameraY = ((short)targetY);
        storeCameraPos(targetX, targetY);
    }

    /// <summary>
    /// 相机向目标转化
    /// </summary>
    /// <param name="targetX">目标点X</param>
    /// <param name="targetY">目标点Y</param>
    /// <param name="tweenSteps">步长</param>
    public boolean stepCamera(int targetX, int targetY, int tweenSteps)
    {
        if (layout.cameraX == targetX && layout.cameraY == targetY)
        {
            return true;
        }
        // Once the counter passes tweenSteps, snap to the target and store it.
        if (layout.cameraStep > tweenSteps)
        {
            layout.cameraStep = ((byte)tweenSteps);
            layout.cameraX = ((short)targetX);
            layout.cameraY = ((short)targetY);
            storeCameraPos(targetX, targetY);
            return true;
        }
        else
        {
            // Each step moves by gap * cameraStep / tweenSteps. On the step where cameraStep
            // equals tweenSteps the whole remaining gap is added, so the value lands exactly on
            // target. Example: 0 toward 100 in 4 steps goes 0, 25, 62, 90, 100.
            layout.cameraX += (short)((targetX - layout.cameraX) * layout.cameraStep / tweenSteps);
            layout.cameraY += (short)((targetY - layout.cameraY) * layout.cameraStep / tweenSteps);
            layout.cameraStep += 1;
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
        // firstColumn is the first visible column, half a view left of the target. Example:
        // cellWidth 16, viewColumns 16 and targetPx 500 give 31 - 8 = 23, with scrollOffsetX = 4.
        layout.firstColumn = ((short)(targetPx / layout.cellWidth - (layout.viewColumns >> 1)));
        layout.scrollOffsetX = ((short)(targetPx % layout.cellWidth));
        layout.drawColumns = ((short)layout.viewColumns);
        if (layout.firstColumn < 0)
        {
            layout.firstColumn = 0;
            layout.scrollOffsetX = 0;
        }
        // Clamped so the view never runs past the last column. Using >= also zeroes scrollOffsetX
        // when the view ends exactly at the edge.
        if (layout.firstColumn + layout.viewColumns >= layout.mapColumns)
        {
            layout.firstColumn = ((short)(layout.mapColumns - layout.viewColumns));
            layout.scrollOffsetX = 0;
        }
        // A partly scrolled cell leaves part of one more column visible, so one extra column is
        // drawn.
        if (layout.scrollOffsetX > 0)
        {
            layout.drawColumns++;
        }
        layout.firstRow = ((short)(targetPy / layout.cellHeight - layout.viewRows / 2));
        layout.scrollOffsetY = ((short)(targetPy % layout.cellHeight));
        layout.drawRows = ((short)layout.viewRows);
        if (layout.firstRow < 0)
        {
            layout.firstRow = 0;
            layout.scrollOffsetY = 0;
        }
        if (layout.firstRow + layout.viewRows >= layout.mapRows)
        {
            layout.firstRow = ((short)(layout.mapRows - layout.viewRows));
            layout.scrollOffsetY = 0;
        }
        if (layout.scrollOffsetY > 0)
        {
            layout.drawRows++;
        }
    }

    /// <summary>
    /// 存储相机渐变目标
    /// </summary>
    /// <param name="targetX">目标点X</param>
    /// <param name="targetY">目标点Y</param>
    public void storeCameraPos(int targetX, int targetY)
    {
        layout.cameraTargetX = ((short)targetX);
        layout.cameraTargetY = ((short)targetY);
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
            // Example: 12345 gives hitX 2, targetRegion 34 and hitFlags 5. targetRegion takes the
            // hundreds and tens digits, and hitFlags the units digit.
            short code = ((short)(tileId - 10000));
            actor.hitX = ((short)(code / 1000));
            code %= 1000;
            actor.targetRegion = ((short)(code / 10));
            code %= 100;
            actor.hitFlags = ((short)(code % 10));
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
        int cols = ((painter.getScreenWidth() + (layout.cellWidth - 1)) / layout.cellWidth);
        if (cols % 2 != 0)
        {
            cols++;
        }
        layout.viewColumns = cols;
        int rows = ((painter.getScreenHeight() + (layout.cellHeight - 1)) / layout.cellHeight);
        // Fixed at 12 rows whatever the screen height.
        layout.viewRows = 12;
        layout.scrollOffsetX = 0;
        layout.scrollOffsetY = 0;
        if (painter.getScreenWidth() > layout.viewColumns * layout.cellWidth)
        {
            layout.marginX = ((short)(painter.getScreenWidth() - layout.viewColumns * layout.cellWidth >> 1));
        }
        layout.marginY = ((short)(painter.getScreenHeight() - layout.viewRows * layout.cellHeight >> 1));
        layout.originY = ((short)((painter.getScreenHeight() - layout.viewRows * layout.cellHeight) - 19));
        // Lifts the map by 16 px per rowShift. Example: rowShift 2 raises it 32 px.
        layout.originY = ((short)(layout.originY - (game.rowShift * 16)));
        layout.originX = 0;
        if (layout.viewColumns > layout.mapColumns)
        {
            layout.originX = ((short)(painter.getScreenWidth() - layout.mapColumns * layout.cellWidth >> 1));
            layout.viewColumns = layout.mapColumns;
        }
        if (layout.viewRows > layout.mapRows)
        {
            layout.originY = ((short)((painter.getScreenHeight() - layout.mapRows * layout.cellHeight) - 19));
            layout.viewRows = layout.mapRows;
        }
    }

}
