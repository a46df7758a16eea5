/*
 * Holds one lazily created IWXAPI for the app and sends webpage shares through it, either to a
 * chat session or to the timeline.
 */
package app.core;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;


public class WeChatShare {

    private static IWXAPI api = null;

    /**
     * The first call creates and registers the API inside a lock on the class; the second null
     * check stops two threads that both passed the unlocked check from creating two instances.
     */
    public static IWXAPI getApi(){
        if(api != null) return api;

        synchronized (WeChatShare.class){
            if(api == null){
                api = WXAPIFactory.createWXAPI(AppConfig.getInstance(), "YOUR_WECHAT_APP_ID", true);
                api.registerApp("YOUR_WECHAT_APP_ID");
            }
        }

        return api;
    }

    public static void shareWebpage(boolean toTimeLine, ShareInfo shareInfo){
        if(shareInfo == null) return;

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareInfo.link;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareInfo.title;
        msg.description = shareInfo.text;
        msg.thumbData = shareInfo.thumbnail ;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current time in milliseconds gives each request its own transaction tag.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // toTimeLine true posts to the timeline; false sends to a chat session.
        req.scene = toTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        getApi().sendReq(req);
    }
}
