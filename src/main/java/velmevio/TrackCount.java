package velmevio;

/**
 * TrackCount is a BaseRecord carrying a single length value.
 */
class TrackCount extends BaseRecord {
    /**
     * Defaults to 0; as an int it can also hold negative values.
     */
    int tileType;
}
