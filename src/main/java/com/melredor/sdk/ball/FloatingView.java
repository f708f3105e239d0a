package com.melredor.sdk.ball;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows the floating ball on an activity and moves it. The spot where it last snapped is kept as
 * int_floatview_x and int_floatview_y in the AccountVists preferences.
 */
public class FloatingView {
    private static final int BALL_SIZE_DP = 50;
    private static final String DEFAULT_Y = "200";
    private static FloatingView instance;
    private FloatingMagnetView magnetView;

    public static FloatingView get(Context context) {
        if (instance == null) {
            instance = new FloatingView();
        }
        return instance;
    }

    /** Shows the ball on activity at the saved spot, or at the left edge when none is saved. */
    public void show(Activity activity) {
        if (magnetView != null && magnetView.getParent() != null) {
            ((ViewGroup) magnetView.getParent()).removeView(magnetView);
        }
        magnetView = new FloatingMagnetView(activity);
        SharedPreferences prefs = activity.getSharedPreferences("AccountVists", Activity.MODE_PRIVATE);
        magnetView.posX = Integer.parseInt(prefs.getString("int_floatview_x", "0"));
        magnetView.posY = Integer.parseInt(prefs.getString("int_floatview_y", DEFAULT_Y));
        int size = (int) (BALL_SIZE_DP * activity.getResources().getDisplayMetrics().density);
        activity.addContentView(magnetView, new FrameLayout.LayoutParams(size, size));
        magnetView.updatePosition();
    }

    public void updateX(int x) {
        magnetView.posX = x;
        magnetView.updatePosition();
    }

    public void updateY(int y) {
        magnetView.posY = y;
        magnetView.updatePosition();
    }

    public void setAlpha(float alpha) {
        magnetView.setAlpha(alpha);
    }
}
