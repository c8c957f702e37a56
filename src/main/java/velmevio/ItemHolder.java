package velmevio;

class ItemHolder {
  Rect items;

  ItemHolder() {
    // Created eagerly, so items is never null after construction.
    items = new Rect();
  }
}
