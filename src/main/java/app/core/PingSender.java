package app.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ping发送类，使用线程发送Ping数据
 */
public final class PingSender {

    public String url;
    HashMap<String, Object> params;
    JSONArray pingData;
    Handler handler;

    public PingSender() {
        // A Handler built without a Looper binds to the constructing thread's looper. PingSender
        // must therefore be created on a thread that has one.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                int what = msg.what;
                switch (what) {
                    case 0:
                        break;
                    case 1:
                        // A result that isn't JSON or lacks "errcode" is only logged.
                        String result = msg.getData().getString("result");
                        try {
                            JSONObject jsobj = new JSONObject(result);
                            String error = jsobj.getString("errcode");
                            "0".equals(error);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                }
                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
        });
    }

    public final void send(final JSONArray pingData, Context context) {
        if (AppSettings.instance == null) {
            AppSettings.instance = new AppSettings();
        }
        final HashMap<String, Object> sendParams = AppSettings.instance.getParams(context);
        // Each send starts a new thread that sets params and pingData from its own values and
        // runs requestTask while holding this sender's lock, so each post uses its own data.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (PingSender.this) {
                    params = sendParams;
                    PingSender.this.pingData = pingData;
                    requestTask.run();
                }
            }
        }).start();
    }

    Runnable requestTask = new Runnable() {
        @Override
        public void run() {

            try {
                Message msg = handler.obtainMessage();
                if (url == null) {
                    // The default is used only while url is unset, and it stays set for later
                    // sends.
                    url = "https://p.example/ping/0.0.1";
                }
                String result = ReportCallback.postReport(url, params, pingData);
                if (result != null) {
                    msg.what = 1;
                    Bundle data = new Bundle();
                    data.putString("result", result);
                    msg.setData(data);
                } else {
                    // A null result sends what 0, which the handler ignores.
                    msg.what = 0;
                }
                msg.sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
