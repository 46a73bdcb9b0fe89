/*
 * Fragment base whose back handling goes to a new BackPressImplimentation wrapping this fragment,
 * and whose result is that object's boolean.
 */
package com.evmeno.it.Main_Menu.RelateToFragment_OnBack;

import android.support.v4.app.Fragment;

public class RootFragment extends Fragment implements OnBackPressListener {

    @Override
    public boolean onBackPressed() {
        return new BackPressImplimentation(this).onBackPressed();
    }

}
