package velmevio;

class LocationRecord extends BaseRecord {
  Rect hitArea;
  int width;
  int height;
  short depth;

  LocationRecord() {
    // Created eagerly, so hitArea is never null after construction.
    hitArea = new Rect();
  }
}
