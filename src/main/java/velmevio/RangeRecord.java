package velmevio;

/**
 * One script command: RangeRecord extends Base with a type, an argument count, the arguments
 * and a label.
 */
class RangeRecord extends Base {
    int type;
    int argCount;
    int[] args;
    String label;

    /**
     * Returns to the constructed state: zero type and count, null args and label.
     */
    void reset() {
        type = 0;
        argCount = 0;
        args = null;
        label = null;
    }
}
