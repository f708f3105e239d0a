package com.melredor.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import qyhx.MainActivity;
import sdkserver.SdkServer;

/** The steps the tests share: the example game started with the SDK server stand-in, sign-in, and waits. */
public final class TestGame {

    public static Activity start() throws Exception {
        SdkServer.start();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Signs in with QQ from the choice screen and waits until the game is told. */
    static void signIn(Activity game) {
        final int before = logs("Game", "signed in").size();
        MLSDK.getInstance().login();
        Activity choose = Robolectric.buildActivity(YSDKChooseActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        view(choose, "ysdk_btn_qq").performClick();
        waitUntil(() -> logs("Game", "signed in").size() > before);
        assertTrue(choose.isFinishing());
    }

    public static View view(Activity activity, String id) {
        return activity.findViewById(id(activity, id));
    }

    public static View view(Dialog dialog, String id) {
        return dialog.findViewById(id(dialog.getContext(), id));
    }

    private static int id(Context context, String id) {
        return context.getResources().getIdentifier(id, "id", context.getPackageName());
    }

    /** What was logged under tag so far, the messages that start with prefix. */
    public static List<String> logs(String tag, String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg);
            }
        }
        return found;
    }

    /** Runs the main looper until condition holds, for up to a minute of real time. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
