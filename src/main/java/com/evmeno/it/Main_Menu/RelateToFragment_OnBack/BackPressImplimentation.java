package com.evmeno.it.Main_Menu.RelateToFragment_OnBack;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Pops the given fragment's child back stack, and says whether there was anything to pop.
 */
public class BackPressImplimentation implements OnBackPressListener {

    private Fragment parentFragment;

    public BackPressImplimentation(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public boolean onBackPressed() {
        FragmentManager childFragmentManager = parentFragment.getChildFragmentManager();
        if (childFragmentManager.getBackStackEntryCount() > 0) {
            // The pop is queued, not immediate. Returning true tells the caller that the press was
            // handled.
            childFragmentManager.popBackStack();
            return true;
        }
        return false;
    }
}
