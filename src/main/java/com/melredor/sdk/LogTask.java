package com.melredor.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.Map;

/**
 * Posts one event, such as logRegister or logPay, to the SDK server's event log.
 */
public class LogTask extends AsyncTask<String, Void, String> {
    private final Map<String, String> params;

    public LogTask(Context context, Map<String, String> params) {
        this.params = params;
    }

    @Override
    protected String doInBackground(String... args) {
        return MLSDK.getInstance().post("/log/event", params);
    }

    @Override
    protected void onPostExecute(String result) {
        LogUtil.d("event " + params.get("eventName") + ": " + result);
    }
}
