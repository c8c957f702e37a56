/*
 * A BaseRecord carrying an int index and short flags.
 */
package velmevio;

class RecordEntry extends BaseRecord
{
    int index;
    short flags;
}
