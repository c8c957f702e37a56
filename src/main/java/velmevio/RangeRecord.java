package velmevio;

/**
 * RangeRecord extends Base with a start, an end, indexes and a label.
 */
class RangeRecord extends Base {
    int start;
    int end;
    int[] indexes;
    String label;

    /**
     * Returns to the constructed state: zero bounds and null indexes and label.
     */
    void reset() {
        start = 0;
        end = 0;
        indexes = null;
        label = null;
    }
}
