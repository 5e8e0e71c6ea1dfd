package com.mitario.baseapp.util;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class AnimationUtil {
    /**
     * Spins the image one turn in 800 ms, starting at startAngle. When forever is set, each run
     * schedules the next one from onAnimationEnd, so the spinning never stops by itself.
     */
    public static void animate(final ImageView imageView, final  TextView progress, int startAngle, final String updateStatus, final boolean forever) {
        final Animation animation = new RotateAnimation(startAngle,(startAngle+360), Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(800);
        final AnimationSet animSet =  new AnimationSet(true);
        animSet.addAnimation(animation);
        imageView.setAnimation(animSet);

        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progress.post(new Runnable() {
                    @Override
                    public void run() {
                        if (forever) {
                            Long utc = System.currentTimeMillis();
                            // The dot count comes from the 800 ms slot number mod 4. For example,
                            // a time of 2400 ms is slot 3 and gives "...".
                            String dots = utc / 800 % 4 == 0 ? "" : utc / 800 % 4 == 1 ? "." : utc / 800 % 4 == 2 ? ".." : "...";
                            progress.setText(updateStatus + dots);
                            // The next turn starts at startAngle + 360, so the start angle grows
                            // with every loop.
                            animate(imageView, progress, startAngle + 360, updateStatus, forever);

                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
