/*
 * Holds a ConfigParser reference, given at construction or left null.
 */
package app.core;

public final class AppConfigHolder {

	public AppConfigHolder() {}
	
	public AppConfigHolder(ConfigParser config) {
		this.config = config;
	}
	
	private ConfigParser config;
}
