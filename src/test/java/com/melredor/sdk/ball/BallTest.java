/*
 * Robolectric tests that drag the floating ball with synthetic touches and let the main looper
 * run. They then check where the ball comes to rest, its alpha and the coordinates stored in
 * shared preferences. The tests cover portrait, landscape, and a press that interrupts the move.
 */
package com.melredor.sdk.ball;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.melredor.sdk.TestGame;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BallTest {

    /**
     * Assumes the ball is the last view added to the activity's content frame, so this stops
     * finding it if anything is added after the ball.
     */
    private static FloatingMagnetView ball(Activity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        return (FloatingMagnetView) content.getChildAt(content.getChildCount() - 1);
    }

    private static void touch(FloatingMagnetView ball, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0. The event goes straight to
        // the ball, bypassing the activity's dispatch.
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Drags the ball so that its corner ends at (x, y) and lets it go. */
    private static FloatingMagnetView drag(Activity game, float x, float y) {
        FloatingMagnetView ball = ball(game);
        // Pressing 5 px inside the ball's current corner and releasing with the same 5 px offset
        // at (x, y) puts the corner at (x, y), provided the ball follows the finger.
        touch(ball, MotionEvent.ACTION_DOWN, ball.getX() + 5, ball.getY() + 5);
        touch(ball, MotionEvent.ACTION_MOVE, x + 5, y + 5);
        touch(ball, MotionEvent.ACTION_UP, x + 5, y + 5);
        return ball;
    }

    private static void settle() {
        // Advances the paused main looper clock by one second, so anything posted within that time
        // runs before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String saved(Activity game) {
        // Missing keys give null, so a ball that was never saved reads as "null,null".
        return game.getSharedPreferences("AccountVists", 0).getString("int_floatview_x", null) + ","
                + game.getSharedPreferences("AccountVists", 0).getString("int_floatview_y", null);
    }

    private static void assertAt(String where, FloatingMagnetView ball) {
        // Positions are truncated to whole pixels before comparing, so fractional offsets from the
        // settle don't fail the match.
        assertEquals(where, (int) ball.getX() + "," + (int) ball.getY());
    }

    @Test
    public void aDragLetGoNearTheLeftEdgeSnapsHalfOffItDimsItAndSavesTheSpot() throws Exception {
        Activity game = TestGame.start();
        FloatingMagnetView ball = drag(game, 30, 300);
        settle();
        assertAt("-25,300", ball);
        assertEquals(0.5f, ball.getAlpha(), 0f);
        assertEquals("-25,300", saved(game));

        // The ball is looked up again after show, so the check is on whatever view is now last,
        // placed from the saved spot.
        FloatingView.get(game).show(game);
        assertAt("-25,300", ball(game));
    }

    @Test
    public void portraitSnapsToTheRightEdgeTheTopEdgeAndUpFromTheBottom() throws Exception {
        Activity game = TestGame.start();
        FloatingMagnetView ball = drag(game, 250, 200);
        settle();
        assertAt("295,200", ball);
        drag(game, 150, 50);
        settle();
        assertAt("56,-25", ball);
        drag(game, 30, 400);
        settle();
        assertAt("-25,376", ball);
        assertEquals("-25,376", saved(game));
    }

    @Test
    public void landscapeMovesABallInTheMiddleThirdUpToAQuarterOfTheHeight() throws Exception {
        // The qualifier must be set before the activity starts so it is created in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        Activity game = TestGame.start();
        FloatingMagnetView ball = drag(game, 30, 150);
        settle();
        assertAt("-25,80", ball);
        assertEquals("-25,80", saved(game));
    }

    @Test
    public void aCancelledMoveIsNeitherSnappedNorSaved() throws Exception {
        Activity game = TestGame.start();
        FloatingMagnetView ball = drag(game, 30, 300);
        // The new press lands before settle runs the looper. The test expects the ball to stay at
        // the release point and nothing to be stored.
        touch(ball, MotionEvent.ACTION_DOWN, 35, 305);
        settle();
        assertAt("30,300", ball);
        assertEquals("null,null", saved(game));
    }
}
