/*
 * A BaseRecord subtype with two flags, two ints and two Coefficients created at construction.
 */
package velmevio;

class ToggleRecord extends BaseRecord {
    boolean enabled;
    boolean visible;
    int group;
    int order;
    Coefficients coeffA = new Coefficients();
    Coefficients coeffB = new Coefficients();
}
