package com.bumptech.glide.request.k;

import android.graphics.drawable.Drawable;

/**
 * Applies an animation when a resource is set on a view, using a
 * {@link com.bumptech.glide.request.k.Transition.ViewAdapter}.
 *
 * @param <R> The type of the loaded resource that will be transitioned to.
 */
public interface Transition<R> {

  /**
   * Gives a transition access to the view's current drawable and lets it set a new one.
   */
  interface ViewAdapter {

    /**
     * Return the current {@link android.graphics.drawable.Drawable} set on the view or null if
     * no drawable has been set.
     */
    Drawable getCurrentDrawable();

    /**
     * DrawableCrossFadeTransition passes the TransitionDrawable here, wrapping the previous and
     * new drawables.
     */
    void setDrawable(Drawable drawable);
  }

  /**
   * @return {@code true} if an animation was run or {@code false} if no animation
   * was run.
   */
  boolean transition(R current, ViewAdapter adapter);
}
