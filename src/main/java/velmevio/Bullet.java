package velmevio;

/**
 * Adds owner, kind and an enabled flag to the BaseRecord fields.
 */
class Bullet extends BaseRecord
{
    /// <summary>
    /// 所属者
    /// </summary>
    byte owner;
    /// <summary>
    /// 子弹种类
    /// </summary>
    byte kind;
    /// <summary>
    /// 是否启用
    /// </summary>
    boolean active;
}
