/*
 * Applies two settings to the given view: labels always show, and items do not shift sideways when
 * one is selected. Call it after the view exists.
 */
package com.calvemex.betterleasing.utility;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

/**
 * Keeps every bottom navigation item labelled and in place.
 */
public class ShiftModeDisabler {
    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
