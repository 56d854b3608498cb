package util.transition;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
    @Nullable Animator onDisappear(@NonNull ViewGroup sceneRoot, @NonNull View view);

    /**
     * Returns an Animator which will play when a View appears.
     *
     * @param sceneRoot the view group which has a transition
     * @param view the view which is appearing
     * @return An Animator to play when the View appears from layout tree, or null for none.
     */
    @Nullable Animator onAppear(@NonNull ViewGroup sceneRoot, @NonNull View view);

}
