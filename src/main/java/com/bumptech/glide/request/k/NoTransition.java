package com.bumptech.glide.request.k;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.TransitionFactory;

/**
 * A {@link com.bumptech.glide.request.transition.Transition} that indicates no animation
 * should be performed and no animation should be set.
 *
 * @param <R> The type of the resource that will be transitioned into.
 */
public class NoTransition<R> implements Transition<R> {
  /**
   * One instance serves every resource type. The unchecked casts in the getters are harmless
   * because transition never touches the resource.
   */
  static final NoTransition<?> instance = new NoTransition<>();

  private static final TransitionFactory<?> factory = new Factory<>();

  public static <R> Transition<R> getInstance() {
    return (Transition<R>) instance;
  }

  public static <R> TransitionFactory<R> getFactory() {
    return (TransitionFactory<R>) factory;
  }

  /**
   * Reports that no animation ran and leaves the view's drawable unchanged.
   */
  @Override
  public boolean transition(Object current, ViewAdapter adapter) {
    // Do nothing.
    return false;
  }

  /**
   * A factory that produces a {@link com.bumptech.glide.request.k.NoTransition}.
   */
  public static class Factory<R> implements TransitionFactory<R> {
    @Override
    public Transition<R> build(DataSource dataSource, boolean isFirstResource) {
      return (Transition<R>) NoTransition.instance;
    }
  }
}
