/*
 * Snaps a floating view to a screen edge once its move animation ends, then saves where it landed.
 * A cancelled animation has every listener removed from the view's animator and the view's
 * position refreshed. A finished animation refreshes the screen sizes and picks a target from the
 * orientation and from where posX and posY sit relative to the screen's halves and the status bar.
 * It then pushes that X and Y to the FloatingView obtained from the SDK context, dims it to half
 * opacity, and caches both values as strings. All coordinates and sizes are read from, and posY is
 * partly written back to, the FloatingMagnetView passed in.
 */
package com.melredor.sdk.ball;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.pm.ActivityInfo;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.log.LogUtil;

/**
 * Listens to the animator owned by the given view and reads every position and size from that same
 * view.
 */
final class MagnetSnapListener extends AnimatorListenerAdapter {
    final FloatingMagnetView view;

    MagnetSnapListener(FloatingMagnetView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        // This listener is removed too, so the animator has no listeners left to call on this
        // object afterwards.
        view.animator.removeAllUpdateListeners();
        view.animator.removeAllListeners();
        view.updatePosition();
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        // Every branch below assigns both values, so these zeros are never the final result.
        int mFloatViewX = 0;
        int mFloatViewY = 0;
        view.getScreenSize();
        LogUtil.d("imgHeight:" + view.imgHeight);
        LogUtil.d("mStatusBarHeight:" + view.statusBarHeight);
        LogUtil.d("navigationHeight:" + view.navigationHeight);
        LogUtil.d("mScreenWidth:" + view.mScreenWidth);
        LogUtil.d("mScreenHeight:" + view.mScreenHeight);
        LogUtil.d("screenWidth:" + view.screenWidth);
        LogUtil.d("screenHeight:" + view.screenHeight);
        int orientation = MLSDK.getInstance().getContext().getResources().getConfiguration().orientation;
        // A configuration gives portrait as 1, the same value as SCREEN_ORIENTATION_PORTRAIT, and
        // never 7, so every orientation but portrait uses this first set of rules.
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            // Left half, and more than 80 px below the status bar: the view goes to the left edge
            // with half its image width off screen, e.g. imgHeight 100 gives X = -50.
            if (view.posX < view.mScreenWidth / 2 && view.posY > view.statusBarHeight + 80) {
                mFloatViewX = -view.imgHeight / 2;
                mFloatViewY = (int) view.posY;
                // A Y in the middle third is moved up to a quarter of the height and written back
                // to posY. For example, with mScreenHeight 1080 the band is 360 to 720, so Y 500
                // becomes 270.
                if (mFloatViewY > view.mScreenHeight / 3 && mFloatViewY < (view.mScreenHeight * 2) / 3) {
                    view.posY = mFloatViewY = view.mScreenHeight / 4;
                    FloatingView.get(MLSDK.getInstance().getContext()).updateY((int) view.posY);
                }
                // A Y too close to the bottom drops to four fifths of the height, e.g. with height
                // 1080, status bar 60 and imgHeight 100 the limit is 920, so Y 950 becomes 864.
                if (mFloatViewY > view.mScreenHeight - view.statusBarHeight - view.imgHeight) {
                    mFloatViewY = (view.mScreenHeight * 4) / 5;
                    FloatingView.get(MLSDK.getInstance().getContext()).updateY(mFloatViewY);
                }
                FloatingView.get(MLSDK.getInstance().getContext()).updateX(mFloatViewX);
            } else if (view.posX > view.mScreenWidth / 2 && view.posY > view.statusBarHeight + 80) {
                // The half-width test uses mScreenWidth, while X here is taken from screenWidth,
                // leaving half the image past the right edge.
                mFloatViewX = view.screenWidth - view.imgHeight / 2;
                mFloatViewY = (int) view.posY;
                if (mFloatViewY > view.mScreenHeight / 3 && mFloatViewY < (view.mScreenHeight * 2) / 3) {
                    view.posY = mFloatViewY = view.mScreenHeight / 4;
                    FloatingView.get(MLSDK.getInstance().getContext()).updateY((int) view.posY);
                }
                // On this side, the bottom limit also subtracts the navigation bar height.
                if (mFloatViewY > (view.mScreenHeight - view.statusBarHeight) - view.imgHeight - view.navigationHeight) {
                    mFloatViewY = (view.mScreenHeight * 4) / 5;
                    FloatingView.get(MLSDK.getInstance().getContext()).updateY(mFloatViewY);
                }
                FloatingView.get(MLSDK.getInstance().getContext()).updateX(mFloatViewX);
            } else if (view.posY < view.statusBarHeight + 120) {
                mFloatViewX = (int) view.posX;
                if (view.posX < 40.0f || view.posX > view.mScreenWidth - 40) {
                    mFloatViewX = 80;
                }
                mFloatViewY = -view.getHeight() / 2;
                FloatingView.get(MLSDK.getInstance().getContext()).updateX(mFloatViewX);
                FloatingView.get(MLSDK.getInstance().getContext()).updateY(mFloatViewY);
            } else {
                // Remaining cases go to the left edge, shifted further left by the status bar
                // height, e.g. imgHeight 100 and status bar 60 give X = -110.
                mFloatViewX = -view.imgHeight / 2 - view.statusBarHeight;
                mFloatViewY = (int) view.posY;
                if (mFloatViewY > view.mScreenHeight / 3 && mFloatViewY < (view.mScreenHeight * 2) / 3) {
                    view.posY = mFloatViewY = view.mScreenHeight / 4;
                    FloatingView.get(MLSDK.getInstance().getContext()).updateY((int) view.posY);
                }
                if (mFloatViewY > view.mScreenHeight - view.statusBarHeight - view.imgHeight) {
                    mFloatViewY = (view.mScreenHeight * 4) / 5;
                    FloatingView.get(MLSDK.getInstance().getContext()).updateY(mFloatViewY);
                }
                FloatingView.get(MLSDK.getInstance().getContext()).updateX(mFloatViewX);
            }
        } else {
            // Portrait keeps only the bottom-limit rule for the sides; there is no middle-band
            // move.
            if (view.posX < view.mScreenWidth / 2 && view.posY > view.statusBarHeight + 80) {
                mFloatViewX = -view.imgHeight / 2;
                mFloatViewY = (int) view.posY;
                if (mFloatViewY > (view.mScreenHeight - view.statusBarHeight) - view.imgHeight - view.navigationHeight) {
                    mFloatViewY = (view.mScreenHeight * 4) / 5;
                }
            } else if (view.posX > view.mScreenWidth / 2 && view.posY > view.statusBarHeight + 80) {
                mFloatViewX = view.mScreenWidth - view.imgHeight / 2;
                mFloatViewY = (int) view.posY;
                if (mFloatViewY > (view.mScreenHeight - view.statusBarHeight) - view.imgHeight - view.navigationHeight) {
                    mFloatViewY = (view.mScreenHeight * 4) / 5;
                }
            } else {
                mFloatViewX = (int) view.posX;
                // An X in the middle third moves to one third minus imgHeight, e.g. width 1080 and
                // imgHeight 100 turn 500 into 260. An X within imgHeight of an edge is clamped to
                // imgHeight or to the width minus imgHeight.
                if (view.posX > view.mScreenWidth / 3 && view.posX < (view.mScreenWidth * 2) / 3) {
                    mFloatViewX = (view.mScreenWidth / 3) - view.imgHeight;
                } else if (view.posX < view.imgHeight || view.posX > view.mScreenWidth - view.imgHeight) {
                    if (view.posX < view.imgHeight) {
                        mFloatViewX = view.imgHeight;
                    }
                    if (view.posX > view.mScreenWidth - view.imgHeight) {
                        mFloatViewX = view.mScreenWidth - view.imgHeight;
                    }
                }
                mFloatViewY = -view.imgHeight / 2;
                FloatingView.get(MLSDK.getInstance().getContext()).updateX(mFloatViewX);
                FloatingView.get(MLSDK.getInstance().getContext()).updateY(mFloatViewY);
            }
            // The side branches only set local values, so these calls apply them; for the top case
            // they repeat the calls just made with the same values.
            FloatingView.get(MLSDK.getInstance().getContext()).updateX(mFloatViewX);
            FloatingView.get(MLSDK.getInstance().getContext()).updateY(mFloatViewY);
        }
        LogUtil.d("int_floatview_x:" + mFloatViewX);
        LogUtil.d("int_floatview_y:" + mFloatViewY);
        FloatingView.get(MLSDK.getInstance().getContext()).setAlpha(0.5f);
        // Both values are saved as strings under fixed keys after the view has been moved.
        MLSDK.getInstance().setCache("int_floatview_x", String.valueOf(mFloatViewX));
        MLSDK.getInstance().setCache("int_floatview_y", String.valueOf(mFloatViewY));
    }
}
