package velmevio;

/**
 * GameState keeps eight of these, plus a separate held item.
 */
class ItemRecord {
    short textureCount;
    short groupCount;
    boolean mirrored;
    boolean loaded = false;
    short[] textureIds;
    ItemSlot[] groups;
}
