/*
 * BaseRecord subtype with a two-int data array, sizeX, sizeY and a mode byte.
 */
package velmevio;

class DataRecord extends BaseRecord {
  int[] data = new int[2];
  int sizeX;
  int sizeY;
  byte mode;

  DataRecord() {}
}
