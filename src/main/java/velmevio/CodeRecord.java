/*
 * BaseRecord subtype carrying one byte code, which stays zero until set.
 */
package velmevio;

class CodeRecord extends BaseRecord {
  byte code;

  CodeRecord() {}
}
