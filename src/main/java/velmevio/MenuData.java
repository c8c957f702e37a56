package velmevio;

/**
 * A title, three parallel six-slot arrays of labels, ids and values, and a count.
 */
class MenuData {
    String title;
    String[] labels = new String[6];
    short[] ids = new short[6];
    short[] values = new short[6];
    short count;
}
