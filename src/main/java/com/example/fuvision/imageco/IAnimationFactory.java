package com.example.fuvision.imageco;

import android.graphics.Point;
import android.view.View;

/**
 * An interface for the animation factory, allows for easy
 * reuse
 */
public interface IAnimationFactory {

    /**
     * Interface to allow an action to occur upon starting an animation using the
     * {@link IAnimationFactory}
     */
    public interface AnimationStartListener {

        /**
         * Called when the animation starts
         */
        void onAnimationStart();

    }

    /**
     * Interface to allow an action to occur upon ending an animation using the
     * {@link IAnimationFactory}
     */
    public interface AnimationEndListener {

        /**
         * Called when the animation ends
         */
        void onAnimationEnd();

    }

    /**
     * Fade the view in.
     *
     * @param view          {@link View} to be faded
     * @param duration      length of time
     * @param startListener return method for when the animation starts
     */
    void fadeInView(View view, long duration, AnimationStartListener startListener);

    /**
     * Fade the view out.
     *
     * @param view        {@link View} to be faded
     * @param duration    length of time
     * @param endListener return method for when the animation ends
     */
    void fadeOutView(View view, long duration, AnimationEndListener endListener);

    /**
     * Animates the target of the {@link MaterialShowcaseView} to the given point.
     *
     * @param showcaseView - {@link MaterialShowcaseView} to be revealed
     * @param point        - new location for the target
     */
    void animateTargetToPoint(MaterialShowcaseView showcaseView, Point point);

}
