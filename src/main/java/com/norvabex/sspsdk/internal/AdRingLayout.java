/*
 * Inflates a transparent layout with a ring view and four dot images, and plays a staggered
 * animation while it is attached to a window. On attach it posts a DotStartTask for each dot, 600
 * ms apart, starts any animated-vector drawables on the dots, and posts a RingStopTask after the
 * last dot. On detach it cancels every pending task on the shared handler and stops the dot
 * animations.
 */
package com.norvabex.sspsdk.internal;

import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.interaction.QyRingView;

public final class AdRingLayout extends ConstraintLayout {

    public final ImageView[] dots;

    public final QyRingView ring;

    /**
     * new Handler() binds to the looper of the thread that builds the layout, so every posted task
     * runs on that thread.
     */
    public final Handler handler = new Handler();

    public AdRingLayout(AppCompatActivity activity) {
        super(activity);

        LayoutInflater.from(activity).inflate(R.layout.w, this, true);
        setBackgroundColor(0);

        ring = findViewById(R.id.v1);

        dots = new ImageView[4];
        dots[0] = findViewById(R.id.l);
        dots[1] = findViewById(R.id.k);
        dots[2] = findViewById(R.id.i);
        dots[3] = findViewById(R.id.j);
    }

    /**
     * Slides the dot 25 px out and back over 600 ms along one axis chosen from its rotation. At 0
     * or 180 degrees it moves on X, otherwise on Y, and at 0 or 90 it moves in the negative
     * direction. For example, rotation 270 animates translationY through 0, 25, 0.
     */
    public static void shake(AdRingLayout layout, ImageView dot) {
        float rotation = dot.getRotation();

        // Removes whole turns, so 450 becomes 90. A negative rotation stays negative: -90 matches
        // none of the checks and moves along Y in the positive direction.
        rotation %= 360;
        int weight = 1;
        // Shaking direction.
        if (rotation == 0 || rotation == 90) {
            weight = -1;
        }

        float start = 0;
        float end = 25 * weight;

        String property;
        if (rotation == 0 || rotation == 180) {
            property = "translationX";
        } else {
            property = "translationY";
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(dot, property, start, end, 0);
        animator.setDuration(600);
        animator.start();
    }

    /**
     * With four dots the ring task fires at 600 + 600*4 = 3000 ms, which is 1200 ms after the last
     * dot task.
     */
    public void startAnimations() {
        // First of all, start all dots animations.
        for (int i = 0; i < dots.length; i++) {
            // Dot i's task fires at 600*i ms, so the four dots start at 0, 600, 1200 and 1800 ms.
            handler.postDelayed(new DotStartTask(this, i), 600 * i);
            Drawable drawable = dots[i].getDrawable();
            if (drawable instanceof AnimatedVectorDrawable) {
                AnimatedVectorDrawable avd = (AnimatedVectorDrawable) drawable;
                avd.start();
            }
        }
        // Runs once all dot animations are scheduled to be done.
        handler.postDelayed(new RingStopTask(this), 600 + 600 * dots.length);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimations();
        ring.a();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // A null token removes every callback and message on this handler, so no dot or ring task
        // runs after detach.
        handler.removeCallbacksAndMessages(null);

        for (ImageView dot : dots) {
            Drawable drawable = dot.getDrawable();
            if (drawable instanceof AnimatedVectorDrawable) {
                AnimatedVectorDrawable avd = (AnimatedVectorDrawable) drawable;
                avd.stop();
            }
            dot.clearAnimation();
        }
    }
}
