package velmevio;

/**
 * Plain field holder with no methods. Its byte fields are signed Java bytes, holding -128 to 127.
 */
class TileInfo
{
    /// <summary>
    /// X相对大地图中位置
    /// </summary>
    short health;
    /// <summary>
    /// Y相对大地图中位置
    /// </summary>
    short score;
    /// <summary>
    /// 地形
    /// </summary>
    byte terrain;
    /// <summary>
    /// 移动消耗
    /// </summary>
    byte speed;
    /// <summary>
    /// 高程
    /// </summary>
    byte side;
    /// <summary>
    /// 图层
    /// </summary>
    byte maxRange;
    /// <summary>
    /// 标志位
    /// </summary>
    byte attackDelay;
    /// <summary>
    /// 遮挡type
    /// </summary>
    byte cover;
    /// <summary>
    /// 格子是否可见
    /// </summary>
    boolean flipped;
    /// <summary>
    /// 图块类型
    /// </summary>
    byte kind;
    /// <summary>
    /// Tile类型描述
    /// </summary>
    String name;
}
