package util.transition;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import util.annotation.NonNull2;
import util.annotation.Nullable2;

/**
 * Can be used to add animations to views when they appear or disappear from the layout tree during
 * a scene transition.
 */
public interface TransitionAnimator {

    /**
     * Returns an Animator which will play when a View disappears.
     *
     * @param sceneRoot the view group which has a transition
     * @param view the view which is disappearing
     * @return An Animator to play when the View disappears from layout tree, or null for none.
     */
    @Nullable2 Animator onDisappear(@NonNull2 ViewGroup sceneRoot, @NonNull2 View view);

    /**
     * Returns an Animator which will play when a View appears.
     *
     * @param sceneRoot the view group which has a transition
     * @param view the view which is appearing
     * @return An Animator to play when the View appears from layout tree, or null for none.
     */
    @Nullable2 Animator onAppear(@NonNull2 ViewGroup sceneRoot, @NonNull2 View view);

}
