/*
 * Robolectric tests of MLCoreV3Helper methods that take their arguments as a JSONArray. They cover
 * placing and hiding the EngView page, signing, alerts, the loading dialog, the cache and the
 * device bundle. Each test starts the example game first, so the helper has a live activity.
 */
package com.melredor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebHelperTest {
    private static final String PAGE = "http://127.0.0.1:8765/v3/uc/agreement";

    @Test
    public void showpagePlacesThePageViewAndClosePageHidesIt() throws Exception {
        MLCoreV3Helper helper = new MLCoreV3Helper(TestGame.start());
        // A JSON string argument sets the url, size and position. The title bar takes the page's
        // width and the same x and y.
        helper.showpage(new JSONArray().put("{\"url\":\"" + PAGE + "\",\"width\":300,\"height\":200,\"x\":10,\"y\":20}"));
        WebView web = EngView.getInstance().getuiWebView();
        View title = EngView.getInstance().getTitleLayout();
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals(300, web.getLayoutParams().width);
        assertEquals(200, web.getLayoutParams().height);
        assertEquals(300, title.getLayoutParams().width);
        assertEquals("10.0 20.0 10.0 20.0", web.getX() + " " + web.getY() + " " + title.getX() + " " + title.getY());
        // The WebView's parent is the view that showpage shows and closePage hides.
        View page = (View) web.getParent();
        assertEquals(View.VISIBLE, page.getVisibility());

        helper.closePage(new JSONArray());
        assertEquals(View.GONE, page.getVisibility());
        // A bare url string also works as the argument, and showpage makes the hidden page visible
        // again.
        helper.showpage(new JSONArray().put(PAGE + "?bar=1"));
        assertEquals(PAGE + "?bar=1", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void calcSignSignsTheSortedParamsWithXAppKeysAsHeaders() throws Exception {
        MLCoreV3Helper helper = new MLCoreV3Helper(TestGame.start());
        // The object mixes plain params, an x-app- key and an "undefined" value, so it exercises
        // both the header split and the value filter.
        JSONObject page = new JSONObject("{\"b\":\"2\",\"a\":\"1\",\"x-app-time\":\"9\",\"e\":\"\",\"u\":\"undefined\"}");
        // calcSign with the object and key "k" must give the same digest as splitting the object
        // by hand and signing through MLHttpUtils.Sign.
        assertEquals("4f37ac13998f36abec2c94ee035b6783", helper.calcSign(new JSONArray().put(page).put("k")));

        Map<String, String> data = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        helper.getMapParams(page, data, headers);
        assertEquals("{x-app-time=9}", headers.toString());
        // getMapParams moves x-app- keys into headers and drops values that are the text
        // "undefined".
        assertFalse(data.containsKey("u") || data.containsKey("x-app-time"));
        // The key is renamed to the capitalized form that getHeaderParams uses. Since the digest
        // must still match, the case of the header name cannot affect the signature.
        headers.put("X-App-Time", headers.remove("x-app-time"));
        assertEquals("4f37ac13998f36abec2c94ee035b6783", MLHttpUtils.Sign(data, headers, "k"));
    }

    @Test
    public void showAlertWithThreeOrFourArguments() throws Exception {
        Activity game = TestGame.start();
        MLCoreV3Helper helper = new MLCoreV3Helper(game);
        // Three arguments give a title, a message and one positive button, and clicking it
        // dismisses the alert.
        helper.showAlert(new JSONArray().put("提示").put("余额不足").put("知道了"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("余额不足", shadowOf(alert).getMessage().toString());
        assertEquals("知道了", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());

        helper.showpage(new JSONArray().put(PAGE));
        // A fourth argument adds a negative button. With a page shown, the positive button reloads
        // the page's WebView once.
        helper.showAlert(new JSONArray().put("提示").put("重新加载？").put("是").put("否"));
        alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("否", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(EngView.getInstance().getuiWebView()).getReloadInvocations());
    }

    @Test
    public void showLoadingShowsAndHidesItsDialog() throws Exception {
        MLCoreV3Helper helper = new MLCoreV3Helper(TestGame.start());
        helper.showLoading(new JSONArray().put("加载中"));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // A second argument of 1 hides the dialog that the first call showed.
        helper.showLoading(new JSONArray().put("加载中").put(1));
        assertFalse(loading.isShowing());
    }

    @Test
    public void setCacheThenGetCacheGivesTheValueBack() throws Exception {
        MLCoreV3Helper helper = new MLCoreV3Helper(TestGame.start());
        // setCache takes a key and a value, and getCache with the same key returns that value.
        helper.setCache(new JSONArray().put("server").put("s12"));
        assertEquals("s12", helper.getCache(new JSONArray().put("server")));
    }

    @Test
    public void getBundleIdJoinsTwoDifferentImeis() throws Exception {
        Activity game = TestGame.start();
        TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        // Two different IMEIs are joined with | under the IEMI key. packId is expected to equal
        // ml_qyhx_android, the bid the pay tests set back, and AdId must not be empty.
        shadowOf(telephony).setImei(0, "860000000000001");
        shadowOf(telephony).setImei(1, "860000000000002");
        JSONObject bundle = new JSONObject(new MLCoreV3Helper(game).getBundleId());
        assertEquals("860000000000001|860000000000002", bundle.getString("IEMI"));
        assertEquals("ml_qyhx_android", bundle.getString("packId"));
        assertFalse(bundle.getString("AdId").isEmpty());
    }
}
