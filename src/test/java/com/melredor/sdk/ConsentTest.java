/*
 * Robolectric tests of the first-launch consent flow in MLSplashActivity and YSDKSplashActivity,
 * and of the YSDKMessageActivity page that the consent links open. Consent is read back from the
 * isAllowService flag in the AccountVists shared preferences. Started activities come from
 * getNextStartedActivity, and dialogs from ShadowDialog.getLatestDialog, which returns the most
 * recently shown one. Views are looked up by resource id name through TestGame.view.
 */
package com.melredor.sdk;

import static com.melredor.sdk.TestGame.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.melredor.sdk.utils.YSDKSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    /**
     * Gives false when the flag was never written, so a fresh install counts as not having agreed.
     */
    private static boolean allowed(Activity activity) {
        return activity.getSharedPreferences("AccountVists", 0).getBoolean("isAllowService", false);
    }

    /**
     * Casts to TextView, so the named view must be a TextView or a subclass such as Button.
     */
    private static String label(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    @Test
    public void firstLaunchAskedAcceptOpensGameAndLaterLaunchesOpenItAtOnce() {
        // setup drives the activity through create, start and resume, so the consent dialog is
        // already showing when this returns.
        MLSplashActivity splash = Robolectric.buildActivity(MLSplashActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertEquals("同意", label(consent, "btn_ok"));
        assertEquals("不同意", label(consent, "btn_cancel"));
        assertEquals("《服务协议》", label(consent, "btn_textService"));
        assertEquals("《隐私政策》", label(consent, "btn_textPrivacy"));

        // Accepting must store the flag, start the game's MainActivity and finish the splash, all
        // from one click.
        view(consent, "btn_ok").performClick();
        assertTrue(allowed(splash));
        assertEquals("qyhx.MainActivity", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A second launch sees the stored flag, starts the game at once and shows no dialog, so
        // the latest dialog is still the first one.
        MLSplashActivity again = Robolectric.buildActivity(MLSplashActivity.class).setup().get();
        assertEquals("qyhx.MainActivity", shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
        assertSame(consent, ShadowDialog.getLatestDialog());
    }

    @Test
    public void declineShowsTheSimpleDialogWhoseAgreeOpensTheGame() {
        MLSplashActivity splash = Robolectric.buildActivity(MLSplashActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        // Declining must close the full dialog and show a different, simpler one without storing
        // consent.
        view(consent, "btn_cancel").performClick();
        assertFalse(consent.isShowing());
        Dialog simple = ShadowDialog.getLatestDialog();
        assertNotSame(consent, simple);
        assertTrue(simple.isShowing());
        assertEquals("取消", label(simple, "btn_cancel"));
        assertFalse(allowed(splash));

        // Agreeing in the simpler dialog stores the flag and opens the game just as the full
        // dialog does.
        view(simple, "btn_ok").performClick();
        assertTrue(allowed(splash));
        assertEquals("qyhx.MainActivity", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linksOpenTheAgreementAndPrivacyPages() {
        MLSplashActivity splash = Robolectric.buildActivity(MLSplashActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        // Each link starts YSDKMessageActivity with the page address in the "url" extra and the
        // heading in "title". The expected addresses carry channelId=1001 and bar=0.
        view(consent, "btn_textService").performClick();
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(YSDKMessageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/v3/uc/agreement?channelId=1001&bar=0", page.getStringExtra("url"));
        assertEquals("服务协议", page.getStringExtra("title"));

        view(consent, "btn_textPrivacy").performClick();
        page = shadowOf(splash).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8765/v3/uc/Privacy?channelId=1001&bar=0", page.getStringExtra("url"));
        assertEquals("隐私政策", page.getStringExtra("title"));
        // Opening either page leaves the consent dialog up, so the user can still answer it
        // afterwards.
        assertTrue(consent.isShowing());
    }

    @Test
    public void launchBroughtToFrontFinishesAtOnce() {
        // The system sets FLAG_ACTIVITY_BROUGHT_TO_FRONT when an existing activity is brought
        // forward instead of started, and the splash must then finish without showing any dialog.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MLSplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        MLSplashActivity splash = Robolectric.buildActivity(MLSplashActivity.class, intent).setup().get();
        assertTrue(splash.isFinishing());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void serviceSplashAcceptKeepsTheFlag() {
        // The YSDK splash uses the same dialog ids. Accepting stores the flag and dismisses the
        // dialog.
        YSDKSplashActivity splash = Robolectric.buildActivity(YSDKSplashActivity.class).setup().get();
        view(ShadowDialog.getLatestDialog(), "btn_ok").performClick();
        assertTrue(allowed(splash));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void messagePageLoadsUnderItsTitleAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YSDKMessageActivity.class)
                .putExtra("url", "http://127.0.0.1:8765/v3/uc/agreement").putExtra("title", "服务协议");
        YSDKMessageActivity page = Robolectric.buildActivity(YSDKMessageActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) view(page, "net_webview"));
        assertEquals("http://127.0.0.1:8765/v3/uc/agreement", web.getLastLoadedUrl());
        assertEquals("服务协议", ((TextView) view(page, "ml_pay_title_tips")).getText().toString());
        // The cancel button in the title bar must finish the page.
        view(page, "ml_btn_pay_cancel").performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void messagePageHandsOtherLinksToAnotherAppAndTellsThePageWhenNoneTakesThem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YSDKMessageActivity.class).putExtra("url", "http://127.0.0.1:8765/v3/uc/Privacy");
        YSDKMessageActivity page = Robolectric.buildActivity(YSDKMessageActivity.class, intent).setup().get();
        WebView webView = (WebView) view(page, "net_webview");
        ShadowWebView web = shadowOf(webView);
        // A tel: link must be claimed (true) and handed to another app as ACTION_VIEW with the
        // link as its data.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent other = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("tel:10086", other.getDataString());

        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents that
        // nothing resolves, so the page must fall back to loading a call to its webViewErr
        // JavaScript function with the link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        web.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086");
        assertEquals("javascript:webViewErr(\"tel:10086\")", web.getLastLoadedUrl());
    }
}
