/*
 * Empty abstract base type, extended by RecordEntry.
 */
package velmevio;

abstract class BaseRecord
{
}
