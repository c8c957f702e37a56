package velmevio;

/**
 * MarkerRecord extends BaseRecord with a single tag byte.
 */
class MarkerRecord extends BaseRecord {
    /**
     * Signed byte, so tag ranges from -128 to 127, starting at 0.
     */
    byte tag;
}
