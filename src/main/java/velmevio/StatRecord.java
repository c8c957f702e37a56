/*
 * A BaseRecord subtype that holds five bytes and four ints, with no behavior.
 */
package velmevio;

class StatRecord extends BaseRecord {
    byte byteA;
    byte byteB;
    byte byteC;
    byte byteD;
    byte byteE;
    int intA;
    int intB;
    int intC;
    int intD;
}
