/*
 * Chooses the animation for a newly loaded Drawable. Loads served from the memory cache get the
 * shared no-op transition. Every other load gets one DrawableCrossFadeTransition, which is built
 * on first use and then reused. The Builder fixes the duration and the cross-fade flag, and both
 * pass unchanged to that transition.
 */
package com.bumptech.glide.request.k;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.TransitionFactory;

/**
 * A factory that produces a {@link com.bumptech.glide.request.k.DrawableCrossFadeTransition},
 * or no transition for resources loaded from the memory cache.
 */
public class DrawableCrossFadeFactory implements TransitionFactory<Drawable> {
  private final int duration;
  private final boolean crossFadeEnabled;
  /**
   * Created lazily by getDefaultTransition and shared by every later non-memory-cache build call;
   * it holds only the final duration and flag.
   */
  private DrawableCrossFadeTransition transition;

  /**
   * A builder for {@link DrawableCrossFadeFactory}s.
   */
  public static class Builder {
    private final int duration;
    /**
     * Never set in the shown code, so build always passes false.
     */
    private boolean crossFadeEnabled;

    public Builder() {
      // Default duration of 300 milliseconds.
      this(300);
    }

    public Builder(int durationMillis) {
      this.duration = durationMillis;
    }

    public DrawableCrossFadeFactory build() {
      return new DrawableCrossFadeFactory(duration, crossFadeEnabled);
    }
  }

  protected DrawableCrossFadeFactory(int duration, boolean crossFadeEnabled) {
    this.duration = duration;
    this.crossFadeEnabled = crossFadeEnabled;
  }

  private Transition<Drawable> getDefaultTransition() {
    if (transition == null) {
      transition = new DrawableCrossFadeTransition(duration, crossFadeEnabled);
    }
    return transition;
  }

  @Override
  public Transition<Drawable> build(DataSource dataSource, boolean isFirstResource) {
    // isFirstResource is ignored; only the data source picks the result.
    return dataSource == DataSource.MEMORY_CACHE ? NoTransition.<Drawable>getInstance()
        : getDefaultTransition();
  }
}
