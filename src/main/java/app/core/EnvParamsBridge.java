/*
 * Answers the callEnvParams bridge action by building a report from a SessionSnapshot of the
 * application and delivering it as a success result through the caller's callback. Missing
 * ClickTracker and AppSettings singletons are created on first use. If there is no application
 * instance, a success result with a null payload is sent instead. execute returns true for every
 * action, handled or not.
 */
package app.core;

import org.json.JSONObject;

public class EnvParamsBridge extends BridgeActionHandler {


    @Override
    public final boolean execute(String action, String callbackId, PluginCallback callbackContext) {
        if ("callEnvParams".equals(action)) {
            if (ClickTracker.instance == null) {
                ClickTracker.instance = new ClickTracker();
            }
            AppConfig application = AppConfig.getInstance();
            JSONObject jsonObject;
            if (application != null) {
                SessionSnapshot sessionSnapshot = new SessionSnapshot(application);
                if (AppSettings.instance == null) {
                    AppSettings.instance = new AppSettings();
                }
                jsonObject = SessionSnapshot.toJsonObject(AppSettings.instance.buildReport(sessionSnapshot.data));
            } else {
                jsonObject = null;
            }
            try {
                PluginResult pluginResult = new PluginResult(PluginResult.ResultStatus.SUCCESS, jsonObject, callbackContext.name);
                callbackContext.deliver(pluginResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
