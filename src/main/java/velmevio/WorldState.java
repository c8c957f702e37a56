/*
 * Bundles map position, scroll, mode, fade and unlock fields with five ItemRecord sprites and
 * several Coefficients objects. The constructor also builds cursor and target, so callers can
 * write into any of these without null checks.
 */
package velmevio;

class WorldState {
  ItemRecord[] sprites;
  Coefficients cursor;
  Coefficients target;
  Coefficients[] nodeCursors;
  int exitChoice;
  short mapX;
  short mapY;
  short scrollX;
  short scrollY;
  short mode;
  byte unlockGroup;
  byte unlockTick;
  byte fade;

  /**
   * All 5 sprites and 39 node cursors are created here, so no element is null.
   */
  WorldState() {
    sprites = new ItemRecord[5];
    cursor = new Coefficients();
    target = new Coefficients();
    nodeCursors = new Coefficients[39];
    for (int i = 0; i < sprites.length; i++) {
      sprites[i] = new ItemRecord();
    }
    for (int i = 0; i < nodeCursors.length; i++) {
      nodeCursors[i] = new Coefficients();
    }
  }
}
