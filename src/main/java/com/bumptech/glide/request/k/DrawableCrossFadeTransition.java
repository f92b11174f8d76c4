/*
 * Animates a view from whatever Drawable it currently shows to the new one. Both drawables are
 * wrapped in a two-layer TransitionDrawable, which is started for the given number of milliseconds
 * and handed to the adapter. The duration and cross-fade flag are fixed at construction, so one
 * instance can serve many transitions.
 */
package com.bumptech.glide.request.k;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import com.bumptech.glide.request.transition.Transition;

/**
 * A {@link com.bumptech.glide.request.transition.Transition} that performs
 * a cross fade animation on {@link android.graphics.drawable.Drawable} resources from the
 * current drawable, if any, to the new resource.
 */
public class DrawableCrossFadeTransition implements Transition<Drawable> {
  private final int duration;
  private final boolean crossFadeEnabled;

  public DrawableCrossFadeTransition(int duration, boolean isCrossFadeEnabled) {
    this.duration = duration;
    this.crossFadeEnabled = isCrossFadeEnabled;
  }

  @Override
  public boolean transition(Drawable current, ViewAdapter adapter) {
    Drawable previous = adapter.getCurrentDrawable();
    if (previous == null) {
      // TransitionDrawable needs two layers, so an empty view fades in from a transparent layer.
      previous = new ColorDrawable(Color.TRANSPARENT);
    }

    TransitionDrawable transitionDrawable =
        new TransitionDrawable(new Drawable[] {
            previous,
            current
        });
    // With cross-fade off, the previous layer stays fully drawn while the new one fades in over
    // it; with it on, the previous layer also fades out.
    transitionDrawable.setCrossFadeEnabled(crossFadeEnabled);
    transitionDrawable.startTransition(duration);
    adapter.setDrawable(transitionDrawable);
    // Always reports that an animation ran.
    return true;
  }
}
