/*
 * Robolectric tests of sign-in, registration reporting and HttpReportTask's reply handling, run
 * against the local SdkServer. GDTAction log lines are counted through TestGame.logs, and
 * server-side events are read from SdkServer.events. Some tests build objects directly, a separate
 * GDTSDK through reflection or a bare HttpReportTask, to exercise one step of the flow on its own.
 */
package com.melredor.sdk;

import static com.melredor.sdk.TestGame.logs;
import static com.melredor.sdk.TestGame.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import qyhx.MainActivity;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static boolean eventLogged(String eventName, String userId) {
        // Reads the list under its own lock, so a writer that locks the same list cannot change it
        // mid-loop.
        synchronized (SdkServer.events) {
            for (Map<String, String> event : SdkServer.events) {
                if (eventName.equals(event.get("eventName")) && userId.equals(event.get("userId"))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void startReportsAndANewUserSignsInFromTheChoiceScreen() throws Exception {
        SdkServer.start();
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        // Starting the game is expected to log START_APP twice, and a pause and resume to log it
        // once more.
        assertEquals(2, logs("GDTAction", "logAction START_APP").size());
        game.pause().resume();
        assertEquals(3, logs("GDTAction", "logAction START_APP").size());

        // A first sign-in counts as a registration: one REGISTER, one mobile login, and a reply
        // with regFlag 1 and the signed-in userId.
        TestGame.signIn(game.get());
        assertEquals(1, logs("GDTAction", "logAction REGISTER").size());
        assertEquals(1, logs("GDTAction", "onLogin Mobile true").size());
        String reply = logs("Game", "signed in: ").get(0);
        assertTrue(reply.contains("\"regFlag\":1") && reply.contains("\"userId\":\"" + GDTSDK.userId + "\""));
        // Waits until the server has recorded a logRegister event for this user.
        waitUntil(() -> eventLogged("logRegister", GDTSDK.userId));
    }

    @Test
    public void aReturningUserGetsNoRegister() throws Exception {
        Activity game = TestGame.start();
        TestGame.signIn(game);
        TestGame.signIn(game);
        // The same user's second sign-in replies with regFlag 0 and adds a login but no second
        // REGISTER.
        assertTrue(logs("Game", "signed in: ").get(1).contains("\"regFlag\":0"));
        assertEquals(1, logs("GDTAction", "logAction REGISTER").size());
        assertEquals(2, logs("GDTAction", "onLogin").size());
    }

    @Test
    public void incompleteGdtKeysTurnReportingOff() throws Exception {
        TestGame.start();
        int before = logs("GDTAction", "").size();
        Properties settings = new Properties();
        // Only two GDT keys are given, and the test expects this incomplete set to stop all
        // GDTAction logging, even for a registering login.
        settings.setProperty("GDT_USER_ACTION_SET_ID", "1110000001");
        settings.setProperty("GDT_APP_SECRET_KEY", "abc");
        // The constructor is private, so it is opened by reflection to get an instance apart from
        // the shared one.
        Constructor<GDTSDK> constructor = GDTSDK.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        GDTSDK gdt = constructor.newInstance();
        gdt.onApplicationCreate(new MLSDKParams(settings));
        gdt.initSDK(new MLSDKParams(settings));
        gdt.loginResponse("{\"userId\":\"u1\",\"regFlag\":1}");
        assertEquals(before, logs("GDTAction", "").size());
    }

    @Test
    public void eachFailedSignInLogsOutOnce() throws Exception {
        TestGame.start();
        int[] failures = {1001, 1002, 2002, 2004, 2003};
        // Each failure flag must sign the game out exactly once, checked against the running count
        // after every call.
        for (int i = 0; i < failures.length; i++) {
            UserLoginRet ret = new UserLoginRet();
            ret.flag = failures[i];
            new YSDKCallback().OnLoginNotify(ret);
            assertEquals(i + 1, logs("Game", "signed out").size());
        }
    }

    @Test
    public void reportRepliesCacheExtDataOnAny2xxButConfirmOnlyPaid200() throws Exception {
        TestGame.start();
        HttpReportTask task = new HttpReportTask();
        // A 201 reply still caches extData entries under an ext_ prefix, with seq becoming
        // ext_seq, but makes no purchase report. At 200, an amount of 0 is skipped and only the
        // 300 reply is reported.
        task.http_Report("{\"result\":201,\"extData\":{\"seq\":\"7\"},\"data\":{\"amount\":300,\"recordId\":\"r1\",\"orderId\":\"o1\"}}");
        assertEquals("7", GDTSDK.extCache.get("ext_seq"));
        task.http_Report("{\"result\":200,\"data\":{\"amount\":0,\"recordId\":\"r1\",\"orderId\":\"o1\"}}");
        assertEquals(0, logs("GDTAction", "logAction PURCHASE").size());
        task.http_Report("{\"result\":200,\"data\":{\"amount\":300,\"recordId\":\"r1\",\"orderId\":\"o1\"}}");
        assertEquals("[logAction PURCHASE {\"value\":300}]", logs("GDTAction", "logAction PURCHASE").toString());
    }

    @Test
    public void recordCallbackTriesAgainAfterAFailedReply() throws Exception {
        TestGame.start();
        AtomicInteger calls = new AtomicInteger();
        // Port 0 lets the system choose a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The first reply carries result 500 and later ones 200, all with HTTP status 200, so
            // any retry must come from the body's result and not the status.
            byte[] body = (calls.incrementAndGet() == 1 ? "{\"result\":500}" : "{\"result\":200}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            new HttpReportTask().dealCallBackResponse("http://127.0.0.1:" + server.getAddress().getPort() + "/r1", new HashMap<>(), new HashMap<>());
        } finally {
            server.stop(0);
        }
        // Exactly two calls are expected: the failed reply, then one retry that succeeds and stops
        // the loop.
        assertEquals(2, calls.get());
    }
}
