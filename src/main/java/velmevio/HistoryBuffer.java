package velmevio;

/**
 * HistoryBuffer stores three last and previous values, flags, and head/tail indexes.
 */
class HistoryBuffer {
    /**
     * lastValues, prevValues and flags each have three slots, indexed 0 to 2.
     */
    int[] tileIndices = new int[3];
    int[] imageIndices = new int[3];
    int tail;
    int tileType;
    boolean[] flags = new boolean[3];

}
