package velmevio;

/**
 * RangeRecord extends Base with a start, an end, indexes and a label.
 */
class RangeRecord extends Base {
    int type;
    int argCount;
    int[] args;
    String label;

    /**
     * Returns to the constructed state: zero bounds and null indexes and label.
     */
    void reset() {
        type = 0;
        argCount = 0;
        args = null;
        label = null;
    }
}
