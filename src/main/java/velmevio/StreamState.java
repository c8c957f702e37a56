package velmevio;

/**
 * StreamState is a BaseRecord holding a hit area rectangle and a tick counter.
 */
class StreamState extends BaseRecord {
    /**
     * Allocated with the record, so hitArea starts out non-null.
     */
    Rect hitArea = new Rect();
    int ticks;
}
