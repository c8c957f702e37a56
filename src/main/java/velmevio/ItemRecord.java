package velmevio;

/**
 * GameState keeps eight of these, plus a separate held item.
 */
class ItemRecord {
    short id;
    short level;
    boolean equipped;
    boolean enabled = false;
    short[] values;
    ItemSlot[] slots;
}
