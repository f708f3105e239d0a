/*
 * Drives the SDK end to end in one Robolectric test, in the order a user meets it: consent on the
 * launcher, the game starting the SDK, sign-in from the choice screen, one order, then the
 * floating ball. Each step feeds the next. The launcher's intent starts the game, and the game's
 * intent starts the choice screen. Background replies reach the game through the main looper, so
 * waitFor idles that looper while it polls the game's log tag. The shown counter is shared by
 * every step call, so each printout lists only log entries added since the previous step.
 */
package qyhx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSplashActivity;
import com.melredor.sdk.YSDKChooseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

/**
 * Starts the SDK as a user meets it, under Robolectric with the stand-ins: the launcher's consent
 * dialog, the example game, sign-in from the choice screen, one order and the floating ball,
 * printing what each step did. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Index in ShadowLog.getLogs of the first entry step has not printed yet; it only grows.
     */
    private int shown;

    @Test
    public void start() throws Exception {
        // Started before any activity, ahead of the sign-in and order steps that post to it.
        SdkServer.start();
        // setup() runs the splash through create, start and resume, so the consent dialog is
        // already up when it is read next.
        Activity splash = Robolectric.buildActivity(MLSplashActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        step("MLSplashActivity launched; consent dialog showing: " + consent.isShowing());

        click(consent, "btn_ok");
        // The intent the accept listener started; it is handed to buildActivity below so the game
        // starts as the splash asked.
        Intent game = shadowOf(splash).getNextStartedActivity();
        step("consent accepted: isAllowService=" + splash.getSharedPreferences("AccountVists", 0).getBoolean("isAllowService", false)
                + "; opening " + game.getComponent().getClassName());

        // MainActivity.onCreate calls MLSDK.init, so the settings read on the next line exist only
        // from here on; getCurrChannel would give 0 for a missing or non-numeric ML_CHANNEL.
        Activity main = Robolectric.buildActivity(MainActivity.class, game).setup().get();
        step("game started the SDK: ML_URL=" + MLSDK.getInstance().getMainURL() + ", channel " + MLSDK.getInstance().getCurrChannel());

        MLSDK.getInstance().login();
        // MLSDK.login started this screen from the SDK's current activity, the game, so the game's
        // next started intent is the one to build.
        Activity choose = Robolectric.buildActivity(YSDKChooseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The button id is looked up by name in the app's package; clicking it sets
        // YSDK.activeLogin and calls YSDKApi.login.
        choose.findViewById(choose.getResources().getIdentifier("ysdk_btn_qq", "id", choose.getPackageName())).performClick();
        waitFor("signed in");
        step("signed in with QQ from the choice screen");

        MLPayParams order = new MLPayParams();
        order.setOrderID("order-" + System.currentTimeMillis());
        // 600 fen is 6 yuan.
        order.setPrice(600);
        order.setExtension("gem_60");
        MLSDK.getInstance().pay(order);
        // A prefix match, so a logged "result 10: ..." or "result 11: ..." also ends the wait.
        waitFor("result 1");
        step("ordered " + order.getOrderID() + " for 600 fen through YSDK billing");

        ViewGroup content = main.findViewById(android.R.id.content);
        // FloatingView.show put the ball in the content frame with addContentView, which appends,
        // so it is read as the last child.
        View ball = content.getChildAt(content.getChildCount() - 1);
        step("floating ball " + ball.getClass().getSimpleName() + " shown at x=" + ball.getX() + ", y=" + ball.getY());
    }

    /**
     * Resolves the button id by name, clicks it, then idles the main looper so work the click
     * posted has run before the caller looks at its effects.
     */
    private void click(Dialog dialog, String id) {
        dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 seconds. It idles the main looper each
     * round because runOnMainThread posts replies there, and it fails with an AssertionError if no
     * game log line starts with gameLog.
     */
    private static void waitFor(String gameLog) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainActivity.TAG)) {
                if (item.msg.startsWith(gameLog)) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the game never heard: " + gameLog);
    }

    /** Prints the step and what the GDTAction stand-in and the game logged since the last step. */
    private void step(String what) {
        System.out.println("== " + what);
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; shown < logs.size(); shown++) {
            ShadowLog.LogItem item = logs.get(shown);
            if (item.tag.equals("GDTAction") || item.tag.equals(MainActivity.TAG)) {
                System.out.println("   " + item.tag + ": " + item.msg);
            }
        }
    }
}
