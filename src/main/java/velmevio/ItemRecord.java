package velmevio;

/**
 * GameState keeps eight of these, plus the game-over sprite.
 */
class ItemRecord {
    short textureCount;
    short groupCount;
    boolean mirrored;
    boolean loaded = false;
    short[] textureIds;
    ItemSlot[] groups;
}
