/*
 * Key and value String pair with an explicit empty constructor; both start null.
 */
package velmevio;

class StringPairB {
  String key;
  String value;

  StringPairB() {}
}
