/*
 * Pairs an LCDUI Image with an integer width and height; the image starts null.
 */
package velmevio;

import javax.microedition.lcdui.Image;

class CachedFrame {
  int width;
  int height;
  Image image;
}
