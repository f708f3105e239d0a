/*
 * Reports app start, registration, login and purchase events to GDTAction and to the SDK's own
 * servers. onApplicationCreate checks the key and secret and either calls GDTAction.init or sets
 * isIgnoreReport, which makes initSDK, loginResponse and pay return early. loginResponse stores
 * the user id and registration time, then starts a repeating ping after three minutes. pay queues
 * orders, and a background thread polls checkorder until each order is confirmed or given up. A
 * confirmed order goes through mhandler to dealPayResult, which picks per bid whether a PURCHASE
 * is logged. initSDK must run before loginResponse or pay, since they use its preferences and
 * main-thread handler.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.melredor.sdk.manling.OrderFind;
import com.melredor.sdk.utils.MLHttpUtils;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GDTSDK {
    private static GDTSDK instance = null;
    private SharedPreferences preferences;

    private String TAG = "GDTSDK";
    private String gdt_AppKey;
    private String gdt_AppSecret;

    /**
     * Set by loginResponse to the server userId, or to "default" when that is empty. It is read by
     * HttpReportTask pings and logEvent, and used as a preference key suffix for the registration
     * time and the charge totals.
     */
    public static String userId;
    /**
     * Gates START_APP, REGISTER, the login report and the PURCHASE reports after the server report
     * in dealPayResult; the _MCFF_ purchase branch does not check it.
     */
    public static boolean APP_GET_PERMESSION = true;
    /**
     * While true, dealPayResult stops after sending the paySuc server report and logs no PURCHASE
     * itself for bids other than _MCFF_. HttpReportTask sets it to true on any 2xx ping reply.
     */
    public static boolean isServcePayReport=true;

    /**
     * Delay in ms between repeated pings, 40000 ms or 40 s.
     */
    public static long nextPing=40000L;
    Runnable timeRunnable;

    private GDTSDK() {
    }

//读取参数
    private void parseSDKParams(MLSDKParams params){
    }

    public static GDTSDK getInstance(){
        if (instance == null) {
            instance = new GDTSDK();
        }
        return instance;
    }

    /**
     * Runs before initSDK. A missing action-set id, a missing secret or a secret under 4
     * characters skips GDTAction.init and sets isIgnoreReport, so every later entry point returns
     * at once.
     */
    public void onApplicationCreate(MLSDKParams params) {
        gdt_AppKey=params.getString("GDT_USER_ACTION_SET_ID");
        gdt_AppSecret=params.getString("GDT_APP_SECRET_KEY");

        if (TextUtils.isEmpty(gdt_AppKey)||TextUtils.isEmpty(gdt_AppSecret) || gdt_AppSecret.length()<4){
            Log.e(TAG,"广点通参数不完整，"+ MLSDK.getInstance().getApplication()+"\ngdt_AppKey:"+gdt_AppKey);
            isIgnoreReport=true;
            return ;
        }
        Log.e(TAG, MLSDK.getInstance().getApplication()+"\ngdt_AppKey:"+gdt_AppKey);
        GDTAction.init(MLSDK.getInstance().getApplication(), gdt_AppKey, gdt_AppSecret);

    }

    private Handler mainThreadHandler;
    private Timer timer;
    /**
     * Logs START_APP here and again on each resume. The onDestroy hook removes the pending ping
     * and cancels the login timer, so neither fires after the activity is gone.
     */
    public void initSDK(MLSDKParams params) {
        if(isIgnoreReport) return;

        parseSDKParams(params);
        Log.e("GDT_YY",APP_GET_PERMESSION+"");
        mainThreadHandler = new Handler(Looper.getMainLooper());

        if(APP_GET_PERMESSION) {
            GDTAction.logAction("START_APP");
        }
        // Assign activity lifecycle callbacks.
        MLSDK.getInstance().setActivityCallback(new MLActivityCallbackAdapter() {
            @Override
            public void onResume() {
                super.onResume();
                Log.e(TAG,"onResume");
                if( APP_GET_PERMESSION ) {
                    GDTAction.logAction("START_APP");
                }
            }

            @Override
            public void onDestroy() {
                if(timeRunnable!=null) {
                    mainThreadHandler.removeCallbacks(timeRunnable);
                }
                if(timer!=null) {
                    timer.cancel();
                    timer=null;
                }
             }
        });
        // loginResponse and dealPayResult read and write registerTime and the charge totals here,
        // so they need initSDK to have run first.
        preferences= MLSDK.getInstance().getContext().getSharedPreferences("AccountVists",Activity.MODE_PRIVATE);
        mainThreadHandler = new Handler(Looper.getMainLooper());
        // Only this line moves state off StateDefault.
        state = SDKState.StateInited;
        Log.e(TAG,"YSDK init");
    }

    public void login() {

    }

    /**
     * Expects JSON with regFlag and userId. When regFlag is 1, the account is new and its
     * registration time in seconds is stored under "registerTime"+userId. dealPayResult later
     * compares that time with the pay time.
     */
    public void loginResponse(String data) {
        Log.d(TAG,"loginResponse");
        if(isIgnoreReport) return;

        try {
            JSONObject json = new JSONObject(data);

            int newFlag = json.optInt("regFlag");
            String id = json.optString("userId");
            if (id != null && id.length() > 0) {
                userId = id;
            } else {
                userId = "default";
            }

            // The unique id is set before REGISTER and the login report, so those events carry
            // this user.
            GDTAction.setUserUniqueId(userId);
            if (newFlag == 1) {
                long time = System.currentTimeMillis()/1000;
                preferences.edit().putLong("registerTime"+userId, time).commit();
                if (APP_GET_PERMESSION) {
                    logEvent("logRegister",0);
                    JSONObject actionParam = new JSONObject();
                    GDTAction.logAction("REGISTER", actionParam);
                }
            }
            if (APP_GET_PERMESSION) {
                ActionUtils.onLogin("Mobile", true);

                // Any earlier ping chain and timer are cancelled first, so repeated logins leave
                // only one ping loop running.
                if (timeRunnable!=null){
                    mainThreadHandler.removeCallbacks(timeRunnable);
                }
                if(timer!=null){
                    timer.cancel();
                    timer=null;
                }

                TimerTask timerTask=new TimerTask() {
                    @Override
                    public void run() {
                        setRequest(0);
                    }
                };
                timer = new Timer();
                // After 180000 ms (3 min) the timer thread calls setRequest(0). That posts the
                // first ping at once on the main thread, and later pings follow every nextPing ms.
                timer.schedule(timerTask, 180000);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Amount of the last order handled by dealPayResult. dealSixTTData reports this value, since
     * its own response carries only cumulative charges.
     */
    private int payPrice;

    private SDKState state = SDKState.StateDefault;

    /**
     * Message code used by the polling thread to hand a confirmed order to mhandler.
     */
    private final int PAY_FINISH =1112;

    /**
     * Orders still waiting for server confirmation. pay appends to it, and the polling thread
     * removes confirmed orders and orders that ran out of polls.
     */
    private List<OrderFind> list=new ArrayList<>();
    public void pay(MLPayParams params) {
        Log.d(TAG,"pay(PayParams data)"+" extension="+ params.getExtension()+";orderId="+ params.getOrderID());
        if(isIgnoreReport) return;


        // Orders priced below 100 are neither polled nor reported.
        if (params.getPrice() < 100) {
            //不足1元的订单不做查询上报
            return;
        }
        final String orderId = params.getOrderID();

        OrderFind mOrderFind=new OrderFind(orderId);
        list.add(mOrderFind);

        // Only the call that brings the list to size 1 starts a poller. Later orders join the
        // running thread's list, and after that thread empties the list and exits, the next pay
        // starts a new one.
        if(list.size()==1) {
            Thread payThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The first poll round starts 25 s after the order.
                        Thread.sleep(25*1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    while (true) {
                        for (int m = 0; m < list.size(); m++) {
                            OrderFind mOrderFind = list.get(m);
                            // Each round adds one to every pending order's poll count, and the
                            // cleanup loop below reads that count.
                            mOrderFind.setCount(mOrderFind.getCount() + 1);

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("orderId", mOrderFind.getOrderId());
                            map.put("channelId", MLSDK.getInstance().getCurrChannel() + "");

                            Map<String, String> paramHeader = MLHttpUtils.getHeaderParams();
                            // The signature covers both the body map and the header params under
                            // the app key, so it is computed before X-App-Sign is added to the
                            // headers.
                            String sign = MLHttpUtils.Sign(map, paramHeader, MLSDK.getInstance().getAppKey());
                            paramHeader.put("X-App-Sign", sign);

                            String result = MLHttpUtils.sendPost(MLSDK.getInstance().getMainURL() + "/payment/pay/checkorder", map, paramHeader);
                            if (result != null) {
                                try {
                                    JSONObject objMain = new JSONObject(result);
                                    int iresult = objMain.optInt("result");
                                    // A result of 200 means the server saw the payment. The raw
                                    // reply is sent to mhandler so dealPayResult runs on that
                                    // handler's thread, and extOrderId keeps the id as a fallback.
                                    if (iresult == 200) {
                                        extOrderId=mOrderFind.getOrderId();
                                        Message msg=new Message();
                                        msg.what=PAY_FINISH;
                                        msg.obj=result;
                                        if (mhandler!= null) {
                                            mhandler.sendMessage(msg);
                                        }

                                        mOrderFind.setPayState(true);
                                        list.remove(m);
                                        // Stepping back keeps the loop on the element that shifted
                                        // down into slot m after the removal.
                                        m--;
                                    }
                                }catch (JSONException e){
                                }
                            }
                        }

                        for(int i=0;i<list.size();i++){
                            OrderFind orderFind=list.get(i);
                            // An order is dropped after its 25th unconfirmed poll. Polls run at 25
                            // s and then every 20 s, so the last one comes at 25 + 24 × 20 = 505
                            // s, about 8.4 minutes.
                            if(orderFind.getCount()==25){
                                list.remove(i);
                                i--;
                            }
                        }

                        if(list.size()==0){
                            // The thread ends once no orders remain.
                            return;
                        }

                        try {
                            Thread.sleep(20*1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            payThread.start();
        }
    }

    /**
     * Id of the last order the poller confirmed. dealPayResult uses it when the reply's data has
     * no orderId.
     */
    private String extOrderId;

    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance, so
     * dealPayResult and its delayed SixTTReporting post run there.
     */
    Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAY_FINISH:
                    dealPayResult(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     *服务端上报广点通回调
     */

    private void dealPayResult(String result){
        try {
            // The checkorder reply nests a JSON string at data.data, so the string is parsed a
            // second time to reach amount, productId and orderId.
            String dataStr=new JSONObject(result).getJSONObject("data").getString("data");
            JSONObject data = new JSONObject(dataStr);
            int price = data.optInt("amount");
            payPrice=price;
            Log.d(TAG,"price:"+price);
            String bid = MLSDK.getInstance().getBid();
            // A missing registerTime gives 0, which getCurDayDate and getDayCount treat as the
            // epoch start.
            long regTimes = preferences.getLong("registerTime"+userId,0);
            long curTimes = System.currentTimeMillis()/1000;

            int date=getCurDayDate(regTimes  * 1000);
            int curDate=getCurDayDate(curTimes * 1000);

            // Calendar days counted inclusively: registering and paying on the same day gives 1,
            // so days < 8 covers the first seven calendar days.
            long days = getDayCount(regTimes, curTimes);
            // Bids with _MCFF_ log PURCHASE directly inside that window and send no server report.
            if(bid.contains("_MCFF_")){
                if (days<8) {
                    JSONObject actionParam = new JSONObject();
                    actionParam.put("productID",data.optString("productId"));
                    actionParam.put("value", price);
                    GDTAction.logAction("PURCHASE", actionParam);
                    logEvent("logPay",price);
                    Log.d(TAG,"GDTAction REPORT");
                }
                return;
            }

            // Every other bid first sends a paySuc report to the report server, whatever happens
            // with the client-side PURCHASE below.
            HttpReportTask httpTask=new HttpReportTask();
            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("cmd", "paySuc");
            dataMap.put("amount", price+"");
            if (data.optString("orderId")!=null && data.optString("orderId").length()>0) {
                dataMap.put("orderId", data.optString("orderId"));
            }else{
                dataMap.put("orderId", extOrderId);
            }
            httpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataMap);

            if(isServcePayReport){
                return;
            }

            if (APP_GET_PERMESSION) {
                // Bids with _qtsb_ use the same seven-day window as _MCFF_, without a productID.
                if (bid!=null && bid.contains("_qtsb_")) {
                    if (days < 8) {
                        JSONObject actionParam = new JSONObject();
                        actionParam.put("value", price);
                        GDTAction.logAction("PURCHASE", actionParam);
                        logEvent("logPay", price);
                    }
                } else if (bid!=null && bid.contains("_sbxg")) {
                    // Bids with _sbxg compare the cumulative Charge1 stored by dealSixTTData with
                    // the limit encoded in the bid.
                    int Charge= preferences.getInt(userId,0);
                    int Charge1 = preferences.getInt("Charge1",0);
                    int LimitPrice = getLeiChongPrice(MLSDK.getInstance().getBid());

                    // PURCHASE is logged at once only when the cached Charge1 is above the limit
                    // and registration was today. Otherwise the totals are fetched again after 85
                    // s by SixTTReporting, and dealSixTTData decides.
                    if ((Charge1 > LimitPrice && date == curDate)){
                        if (!MLSDK.getInstance().getMainURL().contains("altgame")) {
                            JSONObject actionParam = new JSONObject();
                            actionParam.put("value", price);
                            GDTAction.logAction("PURCHASE", actionParam);
                            logEvent("logPay", price);
                        }else{
                            if (date == curDate) {
                                JSONObject actionParam = new JSONObject();
                                actionParam.put("value", price);
                                GDTAction.logAction("PURCHASE", actionParam);
                                logEvent("logPay", price);
                            }
                        }
                    }else{
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SixTTReporting task = new SixTTReporting();
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }, 85000);
                    }

                }  else {
                    // Every other bid reports only when registration and payment fall on the same
                    // local day.
                    if (date == curDate) {
                        JSONObject actionParam = new JSONObject();
                        actionParam.put("productID",data.optString("productId"));
                        actionParam.put("value", price);
                        GDTAction.logAction("PURCHASE", actionParam);
                        logEvent("logPay", price);

                        Log.d(TAG,"GDTAction REPORT");
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the access token to tfuserdata on the thread pool. It returns null when the main URL
     * is missing or any exception occurs, and onPostExecute passes the body to dealSixTTData on
     * the main thread.
     */
    private class SixTTReporting extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... arg) {
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accessToken", MLSDK.getInstance().getAccessToken());

                Map<String, String> paramHeader = new HashMap<String, String>();
                String url = MLSDK.getInstance().getMainURL();

                if(url == null){
                    return null;
                }
                url = url + "/Adm/IData/API/tfuserdata";

                String body = MLHttpUtils.sendPost(url, params, paramHeader);
                Log.d(TAG, body);
                return body;

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String data) {
            dealSixTTData(data);
        }
    }


    /**
     * Reads the number after "_sbxg" up to the next "_" and multiplies it by 100. For example,
     * "a_sbxg30_b" gives "30_b", then "30", then 3000. It returns 1000 when an underscore follows
     * directly, as in "a_sbxg_b", or when parsing throws, for example if no "_" follows the
     * number.
     */
    private int getLeiChongPrice(String bid){
        int leichong = 1000 ;
        try {
            int index  = bid.indexOf("_sbxg");
            String subPrice = bid.substring(index + 5);

            if(subPrice.startsWith("_")){
                return leichong;
            }

            int index1 = subPrice.indexOf("_");
            String sub1 = subPrice.substring(0 , index1);

            leichong = Integer.valueOf(sub1);
            leichong = leichong*100;

        }catch (Exception e){
            return leichong;
        }

        return leichong;
    }

    /**
     * Builds the event for LogTask. packId is the bid after its first "_": "ab_cd_ef" gives
     * "cd_ef", and a bid without "_" is kept whole because indexOf returns -1. amount is added
     * only for logPay.
     */
    void logEvent(String type,int price) {
        try {

            Map<String, String> map = new HashMap<String, String>();
            map.put("channelId", MLSDK.getInstance().getCurrChannel() + "");
            String bid = MLSDK.getInstance().getBid();
            if(bid!=null) {
                int index = bid.indexOf("_");
                bid = bid.substring(index + 1);
            }
            map.put("imei", MLSDK.getInstance().getImei(MLSDK.getInstance().getContext()));
            map.put("packId", bid);

            if(type.equals("logPay")) {
                map.put("amount", price+"");
            }

            map.put("userId", userId);
            map.put("eventName",type);

            LogTask task = new LogTask(MLSDK.getInstance().getContext(), map);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips null, empty and "null" bodies. Only a result of 200 stores the totals for the next
     * dealPayResult check.
     */
    public void dealSixTTData(String body){
        if(body != null && !body.isEmpty() && !"null".equals(body)) {
            try {
                JSONObject jsonObj = new JSONObject(body);
                int ret = jsonObj.getInt("result");
                if(200==ret){
                    JSONObject json = jsonObj.getJSONObject("data");
                    int price = json.optInt("Charge");
                    // RegDate is compared with getCurDayDate as an integer, so the server value
                    // must use the same yyyyMMdd form for the same-day check to match.
                    int regTime = json.optInt("RegDate");
                    int Charge1 = json.optInt("Charge1");
                    // Charge goes under both userId and "Charge", and Charge1 under "Charge1",
                    // which dealPayResult reads for _sbxg bids.
                    preferences.edit().putInt(userId, price).commit();
                    preferences.edit().putInt("Charge", price).commit();
                    preferences.edit().putInt("Charge1", Charge1).commit();

                    int LimitPrice = getLeiChongPrice(MLSDK.getInstance().getBid());

                    int curTime=getCurDayDate(System.currentTimeMillis());

                    if ((Charge1 > LimitPrice&&regTime==curTime )) {
                        if (!MLSDK.getInstance().getMainURL().contains("altgame")) {
                            JSONObject actionParam = new JSONObject();
                            // The GDTAction value is payPrice, the amount of the last order, while
                            // logEvent is given the cumulative Charge.
                            actionParam.put("value", payPrice);
                            GDTAction.logAction("PURCHASE", actionParam);
                            logEvent("logPay", price);
                        }else{
                            long regTimes = preferences.getLong("registerTime"+userId,0);
                            int date=getCurDayDate(regTimes  * 1000);
                            int curDate=getCurDayDate(System.currentTimeMillis());
                            if (date == curDate) {
                                JSONObject actionParam = new JSONObject();
                                actionParam.put("value", payPrice);
                                GDTAction.logAction("PURCHASE", actionParam);
                                logEvent("logPay", price);
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Posts the Toast through MLSDK so it can be called from any thread.
     */
    public void showTip(final String tip) {
        MLSDK.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(MLSDK.getInstance().getContext(), tip, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Empty and never filled here, so every repeated ping carries no cmd and HttpReportTask sends
     * a plain ping.
     */
    private Map<String, String> pingParams=new HashMap<String,String>();


    /**
     * One Runnable is created and reused so removeCallbacks in onDestroy and loginResponse can
     * cancel it. It re-posts itself every nextPing ms (40000, or 40 s) until removed. pingParams has
     * no cmd, so each run is a plain ping.
     */
    private void setRequest(final long time){

        if(timeRunnable==null){
            timeRunnable=new Runnable() {
                @Override
                public void run() {
                    HttpReportTask http=new HttpReportTask();
                    http.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,pingParams);
                    mainThreadHandler.postDelayed(this,nextPing);
                }
            };
        }
        // time is the delay before the first ping, and loginResponse passes 0.
        mainThreadHandler.postDelayed(timeRunnable,time);
    }


    /**
     * Set only by onApplicationCreate when the GDTAction key or secret is unusable.
     */
    private boolean isIgnoreReport=false;

    /**
     * Takes seconds, not ms. Both times are cut back to local midnight, and the difference in days
     * gets 1 added. For example, registering at 23:50 and paying at 00:10 the next day gives 1 + 1
     * = 2. Any exception returns 0.
     */
    private long getDayCount(long startTime,long endTime) {

        try {
            Calendar fromCalendar = Calendar.getInstance();
            Date time1 = new Date(startTime * 1000);
            fromCalendar.setTime(time1);
            fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
            fromCalendar.set(Calendar.MINUTE, 0);
            fromCalendar.set(Calendar.SECOND, 0);
            fromCalendar.set(Calendar.MILLISECOND, 0);
            Calendar toCalendar = Calendar.getInstance();
            Date time2 = new Date(endTime * 1000);
            toCalendar.setTime(time2);
            toCalendar.set(Calendar.HOUR_OF_DAY, 0);
            toCalendar.set(Calendar.MINUTE, 0);
            toCalendar.set(Calendar.SECOND, 0);
            toCalendar.set(Calendar.MILLISECOND, 0);
            long betweenDays = (toCalendar.getTime().getTime() - fromCalendar.getTime().getTime()) / (1000 * 60 * 60 * 24);
            return betweenDays + 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }




    /**
     * Turns ms into a yyyyMMdd integer in the default time zone, so two times on the same local
     * day compare equal with ==.
     */
    private int getCurDayDate(long time) {
        //设置时间显示格式
        SimpleDateFormat formatters = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(time);
        return Integer.parseInt(formatters.format(date));
    }

    enum SDKState
    {
        StateDefault,
        StateIniting,
        StateInited,
        StateLogin,
        StateLogined,
    }

    /**
     * Holds "ext_"-prefixed values from server extData. HttpReportTask copies every non-empty
     * entry into each request's params.
     */
    public static Map<String, String> extCache = new HashMap<>();

}
