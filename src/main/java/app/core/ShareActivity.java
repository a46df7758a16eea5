/*
 * Runs one share through the Tencent SDK and then closes: onCreate reads the share type and a
 * serialized ShareInfo from the launching intent, builds a request bundle and calls shareToQQ or
 * shareToQzone. The SDK reports back through onActivityResult, and ShareListener finishes the
 * activity on completion, error or cancel.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class ShareActivity extends Activity {

    private ShareInfo shareInfo = null;
    private Tencent tencentApi;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        this.tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", this);

        // A missing type extra defaults to 10, which selects shareToQQ; any other value selects
        // shareToQzone.
        int type = getIntent().getIntExtra("type", 10);

        shareInfo = (ShareInfo) getIntent().getSerializableExtra("share_info");

        // Without an SDK instance or share data there is nothing to send, so the activity closes
        // at once.
        if (tencentApi == null || shareInfo == null) {
            finish();
            return;
        }

        if (type == 10) {
            Bundle bundle = new Bundle();
            bundle.putInt("req_type", 1);
            bundle.putString("title", shareInfo.title);
            bundle.putString("summary", shareInfo.text);
            bundle.putString("targetUrl", shareInfo.link);
            bundle.putString("imageUrl", shareInfo.imageUrl);
            bundle.putInt("cflag", 2);
            tencentApi.shareToQQ(this, bundle, new ShareListener());
        }
        else {
            Bundle bundle = new Bundle();
            // This branch passes the image as a one-element string list under the same imageUrl
            // key.
            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add(shareInfo.imageUrl);
            bundle.putInt("req_type", 1);
            bundle.putString("title", shareInfo.title);
            bundle.putString("summary", shareInfo.text);
            bundle.putString("targetUrl", shareInfo.link);
            bundle.putStringArrayList("imageUrl", imageUrls);
            tencentApi.shareToQzone(this, bundle, new ShareListener());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes each returned activity result to the SDK instance that started the share, so it
        // can report to the ShareListener.
        tencentApi.onActivityResult(requestCode, resultCode, data);
    }

    final class ShareListener implements IUiListener {

        private ShareActivity activity = ShareActivity.this;

        @Override
        public void onComplete(Object response) {
            this.activity.finish();
        }

        @Override
        public void onError(UiError error) {
            this.activity.finish();
        }

        @Override
        public void onCancel() {
            this.activity.finish();
        }

    }

}
