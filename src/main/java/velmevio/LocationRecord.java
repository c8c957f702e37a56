package velmevio;

class LocationRecord extends BaseRecord {
  Rect location;
  int width;
  int height;
  short depth;

  LocationRecord() {
    // Created eagerly, so location is never null after construction.
    location = new Rect();
  }
}
