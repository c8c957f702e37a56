package velmevio;

/**
 * One hitbox: its kind and its rectangle.
 */
class ScaleRecord {
    short kind;
    /**
     * Allocated with the record, so rect starts out non-null.
     */
    Rect rect = new Rect();
}
