/*
 * Resolves the launch screen entirely at runtime: the layout, the image and the next activity come
 * from resource names and a developer parameter, not compiled references. onCreate reads the
 * target class name and sets the view, appendAnimation attaches the fade and its end listener, and
 * startGameActivity runs from that listener.
 */
package com.gs.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gs.sdk.utils.LogUtils;

/**
 * Fades in the splash image over two seconds, then starts the activity class named by
 * FENLETIX_Welcome_Screen and closes itself.
 */
public class SplashActivity extends Activity {
    private String mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system sets this flag when an existing task is brought forward; finishing here keeps
        // the splash from replaying over a running game.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // 被带到前台时直接关闭
            LogUtils.d("[init] SplashActivity fin  ished from game.");
            finish();
            return;
        }
        mainActivity = FENLETIX.getInstance().getDevelopParams().getString("FENLETIX_Welcome_Screen","");
        setContentView(getResources().getIdentifier("fenletix_splash","layout",getPackageName()));
        appendAnimation();
    }

    private void appendAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        // With a repeat count of 0 the fade runs once, so the reverse mode never takes effect.
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(0);
        alphaAnimation.setDuration(2000);
        ImageView imageView = findViewById(getResources().getIdentifier("fenletix_splash_img","id",getPackageName()));
        // As a fallback, the first child of the fenletix_splash_layout RelativeLayout is used; it
        // must be an ImageView, or the cast throws.
        if (imageView == null) {
            int fenletix_splash = getResources().getIdentifier("fenletix_splash_layout","id",getPackageName());
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = findViewById(fenletix_splash);
            imageView = (ImageView) ((RelativeLayout) view).getChildAt(0);
        }
        // setAnimation starts the fade when the view is next drawn, and its end triggers the
        // launch.
        imageView.setAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startGameActivity();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void startGameActivity() {
        try {
            // If the class cannot be loaded or started, the error is only logged and the splash
            // stays on screen; finish runs only after startActivity succeeds.
            Class<?> targetClazz = Class.forName(mainActivity);
            startActivity(new Intent(SplashActivity.this, targetClazz));
            finish();
        } catch (Exception e) {
            LogUtils.eF("[init] start game activity failed: %s", e.getMessage());
        }
    }
}
