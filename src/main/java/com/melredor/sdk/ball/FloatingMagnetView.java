package com.melredor.sdk.ball;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melredor.sdk.utils.ResourceHelper;

/**
 * The floating ball. It follows a drag; when let go it shrinks back from its pressed size, and
 * MagnetSnapListener snaps it to an edge once that animation ends. A new touch cancels it.
 */
public class FloatingMagnetView extends ImageView {
    ValueAnimator animator;
    /** The ball's position in its window. */
    float posX;
    float posY;
    int imgHeight;
    int statusBarHeight;
    int navigationHeight;
    /** The size of the window the ball is in. */
    int mScreenWidth;
    int mScreenHeight;
    /** The size of the whole display. */
    int screenWidth;
    int screenHeight;
    private float touchX;
    private float touchY;

    public FloatingMagnetView(Context context) {
        super(context);
        setImageResource(ResourceHelper.getIdentifier(context, "R.drawable.ml_float_ball"));
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null) {
                    animator.cancel();
                }
                setAlpha(1f);
                setScaleX(1.2f);
                setScaleY(1.2f);
                touchX = event.getRawX() - posX;
                touchY = event.getRawY() - posY;
                break;
            case MotionEvent.ACTION_MOVE:
                posX = event.getRawX() - touchX;
                posY = event.getRawY() - touchY;
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                animator = ValueAnimator.ofFloat(1.2f, 1f).setDuration(200);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        setScaleX((Float) animation.getAnimatedValue());
                        setScaleY((Float) animation.getAnimatedValue());
                    }
                });
                animator.addListener(new MagnetSnapListener(this));
                animator.start();
                break;
        }
        return true;
    }

    void updatePosition() {
        setX(posX);
        setY(posY);
    }

    /** Fills in the sizes that MagnetSnapListener's rules read. */
    void getScreenSize() {
        mScreenWidth = getRootView().getWidth();
        mScreenHeight = getRootView().getHeight();
        DisplayMetrics display = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(display);
        screenWidth = display.widthPixels;
        screenHeight = display.heightPixels;
        statusBarHeight = systemDimension("status_bar_height");
        navigationHeight = systemDimension("navigation_bar_height");
        imgHeight = getHeight();
    }

    private int systemDimension(String name) {
        int id = getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }
}
