/*
 * Plain key and value strings using the implicit constructor; both start null.
 */
package velmevio;

class StringPairA {
  String key;
  String value;
}
