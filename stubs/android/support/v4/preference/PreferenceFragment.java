/*
 * Stand-in for the support-v4 PreferenceFragment, which no registry here serves: a support
 * Fragment that shows a preference screen in a list. The framework's PreferenceFragment, added as
 * a child without a view, holds the preferences; their screen is bound to this fragment's list.
 */
package android.support.v4.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class PreferenceFragment extends Fragment {

    private final Holder holder = new Holder();
    private ListView listView;

    /** the framework fragment that keeps the preferences */
    public static class Holder extends android.preference.PreferenceFragment {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getChildFragmentManager().beginTransaction().add(holder, "preferences").commitNow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getContext());
        listView.setId(android.R.id.list);
        holder.getPreferenceScreen().bind(listView);
        return listView;
    }

    public void addPreferencesFromResource(int preferencesResId) {
        holder.addPreferencesFromResource(preferencesResId);
    }

    public Preference findPreference(CharSequence key) {
        return holder.findPreference(key);
    }

    public ListView getListView() {
        return listView;
    }
}
