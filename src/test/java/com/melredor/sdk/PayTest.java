/*
 * Robolectric tests of payment completion and of the purchase reports that GDTSDK logs under the
 * GDTAction tag. Orders either go through MLSDK.pay and YSDKCallback.OnPayNotify, or reach
 * GDTSDK's handler as the poll's server answer. Outcomes are checked by counting log lines with
 * TestGame.logs. Several tests change ML_BID in the shared settings and set it back to
 * ml_qyhx_android at the end, and restore resets GDTSDK.isServcePayReport, because both are static
 * and outlive a test.
 */
package com.melredor.sdk;

import static com.melredor.sdk.TestGame.logs;
import static com.melredor.sdk.TestGame.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;

import com.melredor.sdk.utils.MLPropertiesUtils;
import com.tencent.ysdk.module.pay.PayRet;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The prefix of every purchase report line, used to pick those lines out of the log.
     */
    private static final String PURCHASE = "logAction PURCHASE";

    @After
    public void restore() {
        // The field is static, so a test that clears it would otherwise change every later test.
        GDTSDK.isServcePayReport = true;
    }

    private static MLPayParams order(String id, int price) {
        MLPayParams order = new MLPayParams();
        order.setOrderID(id);
        order.setPrice(price);
        order.setExtension("gem_" + price);
        return order;
    }

    private static void setBid(Activity game, String bid) {
        // initProperties returns the shared settings object, so this changes ML_BID for every
        // reader until it is set again.
        MLPropertiesUtils.initProperties(game).setProperty("ML_BID", bid);
    }

    /** Hands the pay server's answer for a paid order to GDTSDK as its order poll does. */
    private static void payFound(int amount) {
        Message msg = new Message();
        msg.what = 1112;
        // The order sits as a JSON string inside data.data, so its quotes are escaped twice. An
        // amount of 600 gives orderId o600 and productId gem.
        msg.obj = "{\"result\":200,\"data\":{\"data\":\"{\\\"amount\\\":" + amount + ",\\\"orderId\\\":\\\"o" + amount + "\\\",\\\"productId\\\":\\\"gem\\\"}\"}}";
        GDTSDK.getInstance().mhandler.sendMessage(msg);
        // Runs the queued message on the main looper so its effects are logged before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String totals(int charge1, int regDate) {
        // Charge and Charge1 carry the same value, and RegDate is a yyyyMMdd integer such as the
        // one today builds.
        return "{\"result\":200,\"data\":{\"Charge\":" + charge1 + ",\"Charge1\":" + charge1 + ",\"RegDate\":" + regDate + "}}";
    }

    private static int today(long offsetMillis) {
        // offsetMillis shifts the clock before formatting, so -86400000 gives yesterday's yyyyMMdd
        // as an int.
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + offsetMillis)));
    }

    @Test
    public void aPaidOrderIsChargedFoundByThePollAndReported() throws Exception {
        Activity game = TestGame.start();
        TestGame.signIn(game);
        String big = "big-" + System.nanoTime();
        // The 600 order has no pay notice yet, so the game must be told result 11 (unpaid) and no
        // charge may be made.
        MLSDK.getInstance().pay(order(big, 600));
        waitUntil(() -> logs("Game", "result 11: pay failed:unpaid").size() == 1);
        assertEquals(0, logs("YSDK", "charge").size());

        PayRet paid = new PayRet();
        // After a default PayRet notice, the test expects both the pending 600 order and a new 50
        // order to be charged, with two result 10 lines.
        new YSDKCallback().OnPayNotify(paid);
        MLSDK.getInstance().pay(order("small-" + System.nanoTime(), 50));
        new YSDKCallback().OnPayNotify(paid);
        waitUntil(() -> logs("YSDK", "charge").size() == 2);
        assertEquals(2, logs("Game", "result 10").size());

        waitUntil(() -> logs("GDTAction", PURCHASE).size() > 0);
        // Only the 600 order is reported, carrying just its value, and the one auth log must name
        // that order's id.
        assertEquals("[logAction PURCHASE {\"value\":600}]", logs("GDTAction", PURCHASE).toString());
        assertEquals(1, logs("MLSDK", " The auth result is").size());
        assertTrue(logs("MLSDK", " The auth result is").get(0).contains("\"orderId\":\"" + big + "\""));
    }

    @Test
    public void anMcffBidReportsPurchaseWithinSevenDaysOfRegistration() throws Exception {
        Activity game = TestGame.start();
        // A regFlag of 1 marks a newly registered user. With an MCFF bid, the found order is
        // reported together with its product id.
        GDTSDK.getInstance().loginResponse("{\"userId\":\"mcff\",\"regFlag\":1}");
        setBid(game, "qyhx_MCFF_1");
        payFound(600);
        assertEquals("[logAction PURCHASE {\"productID\":\"gem\",\"value\":600}]", logs("GDTAction", PURCHASE).toString());

        SharedPreferences prefs = game.getSharedPreferences("AccountVists", 0);
        // Moving the stored registration time back eight days, in seconds, puts the next purchase
        // outside the seven-day window, so the report count stays at one.
        prefs.edit().putLong("registerTime" + GDTSDK.userId, System.currentTimeMillis() / 1000 - 8 * 86400).commit();
        payFound(700);
        assertEquals(1, logs("GDTAction", PURCHASE).size());
        setBid(game, "ml_qyhx_android");
    }

    @Test
    public void chargeTotalsReportOnlyWhenCharge1BeatsTheBidLimitOnTheRegistrationDay() throws Exception {
        Activity game = TestGame.start();
        setBid(game, "a_sbxg50_b");
        // With bid a_sbxg50_b, a Charge1 of 4000 today stays under the limit and 6000 on
        // yesterday's date falls on the wrong day. Only 6000 today gives a report.
        GDTSDK.getInstance().dealSixTTData(totals(4000, today(0)));
        assertEquals(0, logs("GDTAction", PURCHASE).size());
        GDTSDK.getInstance().dealSixTTData(totals(6000, today(-86400000L)));
        assertEquals(0, logs("GDTAction", PURCHASE).size());
        GDTSDK.getInstance().dealSixTTData(totals(6000, today(0)));
        assertEquals(1, logs("GDTAction", PURCHASE).size());

        setBid(game, "a_sbxg_b");
        // With bid a_sbxg_b, the same 4000 total that was refused above is reported.
        GDTSDK.getInstance().dealSixTTData(totals(4000, today(0)));
        assertEquals(2, logs("GDTAction", PURCHASE).size());
        setBid(game, "ml_qyhx_android");
    }

    @Test
    public void anSbxgBidUnderItsLimitAsksForTheTotals85SecondsLater() throws Exception {
        Activity game = TestGame.start();
        TestGame.signIn(game);
        setBid(game, "a_sbxg50_b");
        // With server pay reporting off, the found order leads to a request for the charge totals,
        // whose reply is stored as Charge1.
        GDTSDK.isServcePayReport = false;
        payFound(600);
        SharedPreferences prefs = game.getSharedPreferences("AccountVists", 0);
        // Advancing the looper's clock 84 seconds leaves the delayed request unrun. The 85th
        // second triggers it, and the stored Charge1 shows the reply arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(84));
        assertFalse(prefs.contains("Charge1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> prefs.contains("Charge1"));
        setBid(game, "ml_qyhx_android");
    }

    @Test
    public void showTipShowsAToast() throws Exception {
        TestGame.start();
        GDTSDK.getInstance().showTip("充值成功");
        // idle runs any work posted to the main looper before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
    }
}
