package velmevio;

/// <summary>
/// 地编实体类
/// </summary>
class Building
{
    /// <summary>
    /// 位置X
    /// </summary>
    short textureIndex;
    /// <summary>
    /// 位置Y
    /// </summary>
    short alpha;
    /// <summary>
    /// 是否已建造
    /// </summary>
    boolean flipped;
    /// <summary>
    /// 数值数据
    /// </summary>
    Rect source = new Rect();
    /// <summary>
    /// 建造进度
    /// </summary>
    Pair offset = new Pair();
}
