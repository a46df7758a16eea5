package app.core;

/**
 * A plugin registered under a name in PluginManager.plugins. The plugin object is made on its first
 * call and kept, so a plugin that waits for an activity result still exists when it arrives.
 */
public final class PluginEntry {

	private final Class<? extends BridgeActionHandler> pluginClass;
	private BridgeActionHandler plugin;

	public PluginEntry(Class<? extends BridgeActionHandler> pluginClass) {
		this.pluginClass = pluginClass;
	}

	final BridgeActionHandler getPlugin(PluginManager manager) throws Exception {
		if (plugin == null) {
			BridgeActionHandler created = pluginClass.newInstance();
			created.pluginManager = manager;
			created.host = manager.host;
			plugin = created;
		}
		return plugin;
	}
}
