package velmevio;

/// <summary>
/// 精灵帧
/// </summary>
class Building
{
    /// <summary>
    /// 纹理索引
    /// </summary>
    short textureIndex;
    /// <summary>
    /// 透明度 0..32
    /// </summary>
    short alpha;
    /// <summary>
    /// 是否翻转
    /// </summary>
    boolean flipped;
    /// <summary>
    /// 源矩形
    /// </summary>
    Rect source = new Rect();
    /// <summary>
    /// 绘制偏移
    /// </summary>
    Pair offset = new Pair();
}
