package velmevio;

/**
 * HistoryBuffer stores three last and previous values, flags, and head/tail indexes.
 */
class HistoryBuffer {
    /**
     * lastValues, prevValues and flags each have three slots, indexed 0 to 2.
     */
    int[] lastValues = new int[3];
    int[] prevValues = new int[3];
    int tail;
    int head;
    boolean[] flags = new boolean[3];

}
