package velmevio;

/**
 * PaddingRecord extends BaseRecord with no additions.
 */
class PaddingRecord extends BaseRecord {
}
