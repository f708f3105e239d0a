/*
 * Sends one report to the ML_REPORT_URL server off the main thread and acts on the reply. The
 * map's cmd picks the request: "callback" confirms a pay record at /api/callback/<recordId> with
 * retries, "paySuc" adds amount and orderId to a /ping post, and anything else is a plain ping.
 * onPostExecute hands the reply to http_Report, which caches extData into GDTSDK.extCache and sets
 * GDTSDK.isServcePayReport. For a server pay record, it starts a callback task and logs PURCHASE.
 */
package com.melredor.sdk;

import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.utils.MLHttpUtils;
import com.qq.gdt.action.GDTAction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class HttpReportTask extends AsyncTask<Map<String, String>, Void, String> {

    /**
     * Both URLs are built when the task object is constructed, so MLSDK params must be loaded
     * before any HttpReportTask is created.
     */
    private final String requestReportUrl = MLSDK.getInstance().getSDKParams().getString("ML_REPORT_URL") + "/ping";
    private final String requestCallBackUrl = MLSDK.getInstance().getSDKParams().getString("ML_REPORT_URL") + "/api/callback/";


    @Override
    protected String doInBackground(Map<String, String>... arg) {
        Map<String, String> map=arg[0];

        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> paramHeader = new HashMap<String, String>();

        try {
            if (MLSDK.getInstance().getContext() != null) {
                if(GDTSDK.extCache!=null) {
                    for (Map.Entry<String, String> entity : GDTSDK.extCache.entrySet()) {
                        if(entity.getValue()!=null && entity.getValue().length()>0) {
                            params.put(entity.getKey(), entity.getValue());
                        }
                    }
                }
            }

            if(map!=null && map.get("cmd")!=null&&map.get("cmd").equals("callback")){
                String ext_recordId=map.get("recordId");
                String orderId=map.get("orderId");
                params.put("ext_orderId", orderId);
                params.put("state","1");
                dealCallBackResponse(requestCallBackUrl + ext_recordId,params,paramHeader);
                // Returning "" makes http_Report ignore the callback reply.
                return "";
            }

            params.put("userId", GDTSDK.userId);
            params.put("channelId", MLSDK.getInstance().getCurrChannel() + "");
            params.put("bid", MLSDK.getInstance().getBid());
            params.put("optTime",System.currentTimeMillis()+"");

            if(map!=null && map.get("cmd")!=null&&map.get("cmd").equals("paySuc")){
                String price=map.get("amount");
                params.put("amount",price);
                params.put("orderId",map.get("orderId"));
            }

            String authResult = MLHttpUtils.sendPost(requestReportUrl, params,paramHeader);
            // A null reply becomes "", and an exception returns null; http_Report ignores both.
            if(authResult==null){
                return "";
            }
            LogUtil.d(" The auth result is " + authResult);
            return authResult;

        } catch(Exception e){
            return null;
        }
    }

    /**
     * A post succeeds only with a non-null reply that does not start with "sdkerror1" and has
     * result 200. After a failure, up to 5 more posts are made on this pool thread. Each failed
     * retry sleeps 20 s, so the worst case is 6 posts and 100 s of waiting. A reply that is not
     * JSON ends the retries through the catch.
     */
    public void dealCallBackResponse(String url, Map<String, String> params,Map<String, String> paramHeader){
      boolean isSuccessReport=true;
        try {

          String response=MLHttpUtils.sendPost(url,params,paramHeader);
          if(response!=null && !response.startsWith("sdkerror1")) {
              int code=new JSONObject(response).optInt("result");
              if (code!=200){
                  isSuccessReport=false;
              }
          }else{
              isSuccessReport=false;
          }

          if(!isSuccessReport) {
              for(int i=0;i<5;i++) {
                  String resp = MLHttpUtils.sendPost(url, params, paramHeader);
                  if (resp!= null && !resp.startsWith("sdkerror1")) {
                      int code = new JSONObject(resp).optInt("result");
                      if (code == 200) {
                          isSuccessReport=true;
                          break;
                      }
                  }
                  try{
                      Thread.sleep(20000);
                  }catch ( InterruptedException e){
                      e.printStackTrace();
                  }
              }
          }

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        http_Report(result);
    }


    public void http_Report(String result) {
        if (result == null||result.isEmpty()||result.startsWith("sdkerror")) {
         return;
        }

        try {
            JSONObject json = new JSONObject(result);
            int code=json.getInt("result");
            // Any result from 200 to 299 is accepted. isServcePayReport and the extData cache are
            // updated even for non-200 codes, before the return below.
            if(199<code&&code<300) {
                JSONObject data = json.optJSONObject("data");
                JSONObject extData=json.optJSONObject("extData");
                GDTSDK.isServcePayReport=true;
                HttpReportTask http=new HttpReportTask();
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("cmd", "callback");

                Log.d("test001","extData1:"+extData);
                if(extData!=null) {
                    Iterator<String> ite=extData.keys();
                    while(ite.hasNext()) {
                        String key=ite.next();
                        String value=extData.optString(key);
                        // Keys are stored with the "ext_" prefix and overwrite earlier values, so
                        // later requests send the newest value.
                        GDTSDK.extCache.put("ext_" + key, value);
                        Log.d("test001","extData:"+extData.toString());
                    }
                }
                if (code!=200) return;

                // A positive amount marks a server pay record. Its recordId and orderId go to a
                // callback task, and PURCHASE is logged here without checking APP_GET_PERMESSION.
                if (data != null && data.optInt("amount")>0){
                    dataMap.put("recordId",data.optString("recordId"));
                    dataMap.put("orderId",data.optString("orderId"));
                    http.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataMap);

                    int price = data.optInt("amount");
                    JSONObject actionParam = new JSONObject();
                    actionParam.put("value",price);
                    GDTAction.logAction("PURCHASE", actionParam);
                    GDTSDK.getInstance().logEvent("logPay",price);
                }
            }
        } catch (JSONException e) {
        }
    }
}
