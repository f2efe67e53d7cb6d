/*
 * Binds ActivityMonthAnalyse's mFlipper field to the required flipper view found in the source,
 * and clears that field again on reset.
 */
package com.zennora.sheday.ui.statistics;

import android.view.View;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.zennora.sheday.R;

public class ActivityMonthAnalyse$$ViewInjector<T extends ActivityMonthAnalyse> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.flipper, "field 'mFlipper'");
    target.mFlipper = finder.castView(view, R.id.flipper, "field 'mFlipper'");
  }

  @Override public void reset(T target) {
    target.mFlipper = null;
  }
}
