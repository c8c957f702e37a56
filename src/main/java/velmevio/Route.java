package velmevio;

/**
 * Holds an int waypoint array with a count field kept apart from waypoints.length.
 */
class Route extends BaseRecord
{
    /// <summary>
    /// 途经点
    /// </summary>
    int[] waypoints;
    /// <summary>
    /// 数量
    /// </summary>
    int count;
}
