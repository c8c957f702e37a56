package velmevio;

import javax.microedition.lcdui.Image;

class CachedFrame {
  int x;
  int y;
  Image image;
}
