/*
 * Adapts six callback handlers to the Kotlin Function2 interface. invoke casts the target and both
 * raw arguments according to the index fixed at construction, and returns whatever that handler
 * returns.
 */
package com.pellatro.androidtv.activities;

import com.pellatro.androidtv.dlgfragment.HideCategoryDlgFragment;
import com.pellatro.androidtv.dlgfragment.LockPlaylistDlgFragment;
import com.pellatro.androidtv.dlgfragment.SortingDlgFragment;
import com.pellatro.androidtv.dlgfragment.TimeFormatDlgFragment;
import com.pellatro.androidtv.models.CategoryModel;

import kotlin.jvm.functions.Function2;

// Routes a two-argument callback to the handler selected by index.
public final class FunctionDispatcher implements Function2 {
    public final int index;
    public final Object target;

    public FunctionDispatcher(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        switch (index) {
            case 0:
                // Indexes 0 and 1 expect a CategoryModel and an Integer; an argument of another
                // type fails with ClassCastException at these casts.
                return ((MovieActivity) target).onCategoryPicked((CategoryModel) arg0, (Integer) arg1);
            case 1:
                return ((SeriesActivity) target).selectCategory((CategoryModel) arg0, (Integer) arg1);
            case 2:
                // Indexes 2 to 4 and the default case all take an Integer first and a Boolean
                // second.
                return ((HideCategoryDlgFragment) target).onCategoryChecked((Integer) arg0, (Boolean) arg1);
            case 3:
                return ((LockPlaylistDlgFragment) target).handleOptionSelected((Integer) arg0, (Boolean) arg1);
            case 4:
                return ((SortingDlgFragment) target).onSortSelected((Integer) arg0, (Boolean) arg1);
            // Any index outside 0 to 4, negatives included, falls through to the time format
            // handler.
            default:
                return ((TimeFormatDlgFragment) target).onFormatSelected((Integer) arg0, (Boolean) arg1);
        }
    }
}
