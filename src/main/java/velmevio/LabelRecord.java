/*
 * Plain holder of a single String label, null until assigned.
 */
package velmevio;

class LabelRecord {
  String label;

  LabelRecord() {}
}
