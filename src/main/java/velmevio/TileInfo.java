package velmevio;

/**
 * Plain field holder with no methods. Its byte fields are signed Java bytes, holding -128 to 127.
 */
class TileInfo
{
    /// <summary>
    /// X相对大地图中位置
    /// </summary>
    short mapX;
    /// <summary>
    /// Y相对大地图中位置
    /// </summary>
    short mapY;
    /// <summary>
    /// 地形
    /// </summary>
    byte terrain;
    /// <summary>
    /// 移动消耗
    /// </summary>
    byte cost;
    /// <summary>
    /// 高程
    /// </summary>
    byte height;
    /// <summary>
    /// 图层
    /// </summary>
    byte layer;
    /// <summary>
    /// 标志位
    /// </summary>
    byte flags;
    /// <summary>
    /// 遮挡type
    /// </summary>
    byte cover;
    /// <summary>
    /// 格子是否可见
    /// </summary>
    boolean visible;
    /// <summary>
    /// 图块类型
    /// </summary>
    byte tileKind;
    /// <summary>
    /// Tile类型描述
    /// </summary>
    String label;
}
