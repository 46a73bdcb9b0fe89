/*
 * Contract for objects that report whether they consumed a back press.
 */
package com.evmeno.it.Main_Menu.RelateToFragment_OnBack;

public interface OnBackPressListener {
    boolean onBackPressed();
}
