package velmevio;

class ItemHolder {
  Rect clip;

  ItemHolder() {
    // Created eagerly, so clip is never null after construction.
    clip = new Rect();
  }
}
