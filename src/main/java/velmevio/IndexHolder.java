/*
 * Entity subtype holding an int index set by its constructor.
 */
package velmevio;

class IndexHolder extends Entity {

	public int index;

	public IndexHolder(int value) {
		index = value;
	}
}
