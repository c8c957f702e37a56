package velmevio;

class ColorRecord {
  short red;
  short green;
  short blue;

  ColorRecord() {}
}
