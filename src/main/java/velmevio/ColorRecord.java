package velmevio;

/**
 * Plain holder of three shorts, kind, column and row, outside the BaseRecord hierarchy.
 */
class ColorRecord {
  short kind;
  short column;
  short row;

  ColorRecord() {}
}
