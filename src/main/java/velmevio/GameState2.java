package velmevio;

class GameState2
{
    /// <summary>
    /// 计时器
    /// </summary>
    Pair position = new Pair();

    /// <summary>
    /// 背包
    /// </summary>
    Coefficients cursor = new Coefficients();

    /// <summary>
    /// 初始化
    /// </summary>
    GameState2()
    {
        // Field initializers run before this body, so timer and inventory already exist when
        // reset() uses them.
        reset();
    }

    /// <summary>
    /// 重置游戏状态
    /// </summary>
    void reset()
    {
        dirty = false;
        inUse = false;
        phase = 0;
        active = false;
        kind = 0;
        value = 0;

        // Resets the existing timer and inventory objects in place rather than replacing them.
        position.reset();
        cursor.reset();
    }

    /// <summary>
    /// 数据是否有变化
    /// </summary>
    boolean dirty;

    /// <summary>
    /// 结束状态
    /// </summary>
    boolean inUse;

    /// <summary>
    /// 重新开始游戏阶段
    /// </summary>
    byte phase;

    /// <summary>
    /// 是否处于游戏中
    /// </summary>
    boolean active;

    /// <summary>
    /// 计时
    /// </summary>
    int kind;

    /// <summary>
    /// 累计帧数
    /// </summary>
    int value;
}
