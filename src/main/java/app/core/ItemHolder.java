/*
 * Mutable box holding one LocationHelper2 reference that can be replaced later.
 */
package app.core;

public final class ItemHolder {

	public LocationHelper2 item;
	
	public ItemHolder(LocationHelper2 item) {
		this.item = item;
	}
}
