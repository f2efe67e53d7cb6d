/*
 * Binds one calendar cell's day label, period background and edit icon to a ViewHolder by view id,
 * and sets those fields back to null on reset.
 */
package com.zennora.sheday.ui.newrecord;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zennora.sheday.R;

public class EditPeriodCalendarAdapter$ViewHolder$$ViewInjector<T extends EditPeriodCalendarAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is required, so a layout missing any of the three ids fails here rather than
   * leaving a null field; only the background stays an uncast View.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.day_tv, "field 'dayTV'");
    target.dayTV = finder.castView(view, R.id.day_tv, "field 'dayTV'");
    view = finder.findRequiredView(source, R.id.planned_period_background_view, "field 'bg'");
    target.bg = view;
    view = finder.findRequiredView(source, R.id.edit_icon, "field 'iconEdit'");
    target.iconEdit = finder.castView(view, R.id.edit_icon, "field 'iconEdit'");
  }

  @Override public void reset(T target) {
    target.dayTV = null;
    target.bg = null;
    target.iconEdit = null;
  }
}
