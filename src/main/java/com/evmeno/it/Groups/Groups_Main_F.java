/*
 * Hosts the group tabs: a TabLayout tied to a ViewPager whose pages are list fragments. The
 * adapter creates a new page fragment by position and keeps a sparse map of the pages currently
 * live. The tab labels come from getPageTitle through setupWithViewPager.
 */
package com.evmeno.it.Groups;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmeno.it.Main_Menu.RelateToFragment_OnBack.RootFragment;
import com.evmeno.it.R;

public class Groups_Main_F extends RootFragment {

    Context context;
    private ViewPagerAdapter adapter;
    View view;

    protected ViewPager pager;
    protected TabLayout tablayout;


    public Groups_Main_F() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_groups_main, container, false);

        context = getContext();

        tablayout = (TabLayout) view.findViewById(R.id.groups_tab);
        pager = (ViewPager) view.findViewById(R.id.viewpager);
        // Keeps up to two pages on each side in memory, so with the two pages in use, both stay
        // created while the user swipes.
        pager.setOffscreenPageLimit(2);
        // The child fragment manager nests the pages inside this fragment, so they share its
        // lifecycle.
        adapter = new ViewPagerAdapter(getResources(), getChildFragmentManager());
        pager.setAdapter(adapter);
        tablayout.setupWithViewPager(pager);


        return view;
    }


    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Position-to-fragment map of the pages that are instantiated right now, kept in step by
         * instantiateItem and destroyItem.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        public ViewPagerAdapter(Resources resources, FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            RootFragment myFragment = null;
            switch (position) {
                case 0:
                    myFragment = new Trending_Group_F();
                    break;
                case 1:
                    myFragment = new Popular_Group_F();
                    break;

                case 2:
                    myFragment = new Trending_Group_F();
                    break;

                case 3:
                    myFragment = new Trending_Group_F();
                    break;

            }
            return myFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The super call may hand back a fragment the manager restored rather than one made by
            // getItem, so the map records whichever instance is actually used.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the entry before the super call keeps the map from holding a page that is
            // being torn down.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getRegisteredFragment(int position) {
            // Returns null for a position with no live page.
            return registeredFragments.get(position);
        }


        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Trending";
                case 1:
                    return "Popular";
                case 2:
                    return "Active";
                case 3:
                    return "Recent";
                default:
                    break;
            }
            return null;
        }
    }

}
