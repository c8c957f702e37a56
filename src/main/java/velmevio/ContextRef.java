package velmevio;

/// <summary>
/// 上下文引用
/// </summary>
class ContextRef
{
    /// <summary>
    /// 上下文对象
    /// </summary>
    Base context;

    /// <summary>
    /// 上下文引用
    /// </summary>
    /// <param name="value">上下文对象</param>
    public ContextRef(Base value)
    {
        // Stores the reference exactly as passed, with no null check.
        context = value;
    }
}
