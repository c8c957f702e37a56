package velmevio;

/**
 * BlockRecord extends BaseRecord with no additions.
 */
class BlockRecord extends BaseRecord {
}
