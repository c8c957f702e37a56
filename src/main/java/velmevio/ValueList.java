package velmevio;

/**
 * ValueList extends BaseRecord. It stores integer values and a count.
 */
class ValueList extends BaseRecord {
    /**
     * values starts null, and count is a separate field from the array length.
     */
    int[] values;
    int count;
}
