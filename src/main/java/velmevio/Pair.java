/*
 * Holds two int values; reset sets both back to zero.
 */
package velmevio;

class Pair {
    int first;
    int second;

    void reset() {
        first = 0;
        second = 0;
    }
}
