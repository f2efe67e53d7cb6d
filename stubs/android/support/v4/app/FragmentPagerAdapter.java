/*
 * Stand-in for the support library's FragmentPagerAdapter, which no registry here serves: it
 * creates each page's fragment once and adds it to the pager's page container.
 */
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {

    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Adds the page's fragment to the container, which must have an id.
     */
    public Fragment instantiateItem(ViewGroup container, int position) {
        // Unlike the support adapter, never reuses a tagged fragment.
        Fragment fragment = getItem(position);
        fragmentManager.beginTransaction().add(container.getId(), fragment).commitAllowingStateLoss();
        return fragment;
    }
}
