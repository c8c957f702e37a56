package velmevio;

class Inventory {
  Voice[] slots;
  Voice[] extraSlots;
  Voice selected;
  boolean dirty;
  ListNode menu;
  int cursor;

  /**
   * Each of the 76 slots, 8 extra slots and the selection gets its own Voice, so none is null.
   */
  Inventory() {
    slots = new Voice[76];
    extraSlots = new Voice[8];
    selected = new Voice();
    for (int i = 0; i < slots.length; i++) {
      slots[i] = new Voice();
    }
    for (int i = 0; i < extraSlots.length; i++) {
      extraSlots[i] = new Voice();
    }
  }
}
