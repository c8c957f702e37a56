package velmevio;

/// <summary>
/// 地编实体类
/// </summary>
class Building
{
    /// <summary>
    /// 位置X
    /// </summary>
    short x;
    /// <summary>
    /// 位置Y
    /// </summary>
    short y;
    /// <summary>
    /// 是否已建造
    /// </summary>
    boolean built;
    /// <summary>
    /// 数值数据
    /// </summary>
    Rect stats = new Rect();
    /// <summary>
    /// 建造进度
    /// </summary>
    Pair buildTimer = new Pair();
}
