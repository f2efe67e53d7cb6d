/*
 * Shows the notification preferences from R.xml.preference_notification and starts
 * CustomeTipActivity when the custom-tip entry is clicked. onCreate loads the preferences and
 * attaches this fragment as that entry's click listener. onActivityCreated, which runs after the
 * list view exists, sets the row divider height.
 */
package com.zennora.sheday.ui.settings.notification;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.sheday.R;

public class NotificationFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    private Preference customTipPreference;

    /**
     * Converts density-independent pixels to whole pixels, truncating. For example, 0.5 dp at
     * density 2.0 gives 1 px, and at density 1.0 gives 0 px, so the divider takes at least 1 px.
     */
    protected int dpToPx(float dp) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because getListView needs the view that onCreateView
        // has already created.
        getListView().setDividerHeight(Math.max(1, dpToPx(0.5f)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_notification);
        // The preference XML must contain an entry with this key, since the result is used on the
        // next line without a check; the same key string is compared in onPreferenceClick.
        customTipPreference = findPreference(getString(R.string.pref_key_custom_tip));
        customTipPreference.setOnPreferenceClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Compares keys, so the listener could be shared with other preferences; only the
        // custom-tip key starts the tip editor.
        if (preference.getKey().equals(getString(R.string.pref_key_custom_tip))) {
            Intent intent = new Intent(getContext(), CustomeTipActivity.class);
            getContext().startActivity(intent);
        }
        // Returning false reports the click as not handled, which leaves the preference's default
        // click handling in place.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
