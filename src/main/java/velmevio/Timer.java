/*
 * Interval state that GameCanvas.checkTimer and resetTimer read and write. Times are
 * currentTimeMillis values.
 */
package velmevio;

class Timer {
    long startTime;
    long lastTime;
    int interval;
}
