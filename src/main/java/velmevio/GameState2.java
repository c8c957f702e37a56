package velmevio;

class GameState2
{
    /// <summary>
    /// World position (first = x, second = y).
    /// </summary>
    Pair position = new Pair();

    /// <summary>
    /// Animation cursor of the effect's sprite.
    /// </summary>
    Coefficients cursor = new Coefficients();

    /// <summary>
    /// 初始化
    /// </summary>
    GameState2()
    {
        // Field initializers run before this body, so position and cursor already exist when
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

        // Resets the existing position and cursor objects in place rather than replacing them.
        position.reset();
        cursor.reset();
    }

    /// <summary>
    /// 数据是否有变化
    /// </summary>
    boolean dirty;

    /// <summary>
    /// The slot holds a live effect.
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
    /// Effect kind: 0 and 1 number popups, 2 and above effect sprite index.
    /// </summary>
    int kind;

    /// <summary>
    /// The number a popup shows.
    /// </summary>
    int value;
}
