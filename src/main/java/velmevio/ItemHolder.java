package velmevio;

class ItemHolder {
  Rect clip;

  ItemHolder() {
    // Created eagerly, so items is never null after construction.
    clip = new Rect();
  }
}
