package velmevio;

/**
 * One map cell: per-layer tile and image indexes and flags, the cell type and an unused word.
 */
class HistoryBuffer {
    /**
     * tileIndices, imageIndices and flags each have three slots, indexed 0 to 2.
     */
    int[] tileIndices = new int[3];
    int[] imageIndices = new int[3];
    int tail;
    int tileType;
    boolean[] flags = new boolean[3];

}
