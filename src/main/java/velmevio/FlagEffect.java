/*
 * BaseRecord subtype that adds a single byte flag field.
 */
package velmevio;

class FlagEffect extends BaseRecord {

	byte flag;
}
