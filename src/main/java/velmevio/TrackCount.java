package velmevio;

/**
 * TrackCount is a BaseRecord carrying a single tile type, saved so it can be restored.
 */
class TrackCount extends BaseRecord {
    /**
     * Defaults to 0; as an int it can also hold negative values.
     */
    int tileType;
}
