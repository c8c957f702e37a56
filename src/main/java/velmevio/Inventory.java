package velmevio;

class Inventory {
  ItemRecord[] slots;
  ItemRecord[] extraSlots;
  ItemRecord selected;
  boolean dirty;
  ListNode menu;
  int cursor;

  /**
   * Each of the 76 slots, 8 extra slots and the selection gets its own ItemRecord, so none is null.
   */
  Inventory() {
    slots = new ItemRecord[76];
    extraSlots = new ItemRecord[8];
    selected = new ItemRecord();
    for (int i = 0; i < slots.length; i++) {
      slots[i] = new ItemRecord();
    }
    for (int i = 0; i < extraSlots.length; i++) {
      extraSlots[i] = new ItemRecord();
    }
  }
}
