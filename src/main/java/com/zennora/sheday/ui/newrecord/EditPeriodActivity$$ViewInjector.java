/*
 * Binds EditPeriodActivity's mFlipper field to the required month_flipper view on inject and sets
 * it back to null on reset; ButterKnife.inject in onCreate runs the binding.
 */
package com.zennora.sheday.ui.newrecord;

import butterknife.ButterKnife;

import com.zennora.sheday.R;

public class EditPeriodActivity$$ViewInjector<T extends EditPeriodActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        target.mFlipper = finder.castView(finder.findRequiredView(source, R.id.month_flipper, "field 'mFlipper'"), R.id.month_flipper, "field 'mFlipper'");
    }

    @Override public void reset(T target) {
        target.mFlipper = null;
    }
}
