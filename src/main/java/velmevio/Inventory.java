package velmevio;

class Inventory {
  ItemRecord[] sprites;
  ItemRecord[] effectSprites;
  ItemRecord emoticonSprite;
  boolean emoticonLoaded;
  ListNode list;
  int nextId;

  /**
   * Each of the 76 unit sprites, 8 effect sprites and the emoticon sprite gets its own ItemRecord,
   * so none is null.
   */
  Inventory() {
    sprites = new ItemRecord[76];
    effectSprites = new ItemRecord[8];
    emoticonSprite = new ItemRecord();
    for (int i = 0; i < sprites.length; i++) {
      sprites[i] = new ItemRecord();
    }
    for (int i = 0; i < effectSprites.length; i++) {
      effectSprites[i] = new ItemRecord();
    }
  }
}
