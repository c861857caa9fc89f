/*
 * Builds a checklist of one kind of category and keeps the stored hidden-id list in step with it.
 * onCreateView reads the kind's categories and hidden ids from preferences and turns them into
 * parallel name and checked arrays for HideCategoryRecyclerViewAdapter. Each toggle comes back
 * through FunctionDispatcher to onCategoryChecked. handleCategoryChecked edits hiddenIds, writes
 * it back for the same kind and then tells the listener. Create the fragment with newInstance, and
 * call setOnCategoryChangedListener before the first toggle.
 */
package com.pellatro.androidtv.dlgfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellatro.androidtv.R;
import com.pellatro.androidtv.activities.FunctionDispatcher;
import com.pellatro.androidtv.adapter.HideCategoryRecyclerViewAdapter;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.CategoryModel;
import com.pellatro.androidtv.models.WordModels;
import com.pellatro.androidtv.utils.Utils;

import java.util.List;

import kotlin.Unit;

/**
 * Full-screen checklist of the live, movie or series categories, by the HideDlgFragment button
 * passed to newInstance (btn_live, btn_movie, else series). A checked category is hidden: each
 * change stores that kind's hidden category ids at once and calls CategoryChanged.
 */
public class HideCategoryDlgFragment extends DialogFragment {
    public OnCategoryChanged categoryChangedListener;
    /**
     * Set only by newInstance; a fragment recreated through the empty constructor has it null.
     */
    public Context context;
    public int categoryType;
    public SharedPreferenceHelper preferenceHelper;
    public WordModels wordModels = new WordModels();
    /**
     * A hex colour from the focus colour at the stored item colour position, handed to the
     * adapter.
     */
    public String focusColor = "";
    public List<CategoryModel> categories;
    /**
     * Edited in place by handleCategoryChecked and written back whole after each change.
     */
    public List<String> hiddenIds;
    /**
     * Parallel to categories: index i of names, checkedStates and categories is the same category.
     */
    public String[] names;
    public boolean[] checkedStates;
    public HideCategoryRecyclerViewAdapter categoryAdapter;
    public TextView titleText;
    public RecyclerView categoryList;

    public interface OnCategoryChanged {
        void CategoryChanged();
    }

    public HideCategoryDlgFragment() {
        // Required empty public constructor
    }

    public static HideCategoryDlgFragment newInstance(Context context, int categoryType) {
        HideCategoryDlgFragment fragment = new HideCategoryDlgFragment();
        fragment.context = context;
        fragment.categoryType = categoryType;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hide_category, container, false);
        preferenceHelper = new SharedPreferenceHelper(context);
        wordModels = GetSharedInfo.getWordModel(context);
        // The list of focus colours is indexed by the stored item colour position.
        focusColor = Utils.rgbaToHex(preferenceHelper.getSharedPreferenceAppInfo().getBgFocusColors()
                .get(GetSharedInfo.getItemColorPosition(context)).getColor());

        titleText = view.findViewById(R.id.txt_title);
        categoryList = view.findViewById(R.id.recycler_category);

        if (categoryType == R.id.btn_live) {
            titleText.setText(wordModels.getHide_live_category());
            categories = preferenceHelper.getSharedLiveCategoryModels();
            hiddenIds = preferenceHelper.getSharedPreferenceInvisibleLiveCategories();
        } else if (categoryType == R.id.btn_movie) {
            titleText.setText(wordModels.getHide_vod_category());
            categories = preferenceHelper.getSharedPreferenceVodCategory();
            hiddenIds = preferenceHelper.getSharedPreferenceInvisibleVodCategories();
        } else {
            titleText.setText(wordModels.getHide_series_category());
            categories = preferenceHelper.getSharedPreferenceSeriesCategoryModel();
            hiddenIds = preferenceHelper.getSharedPreferenceInvisibleSeriesCategories();
        }

        // A category starts checked when its id is among the stored hidden ids.
        names = new String[categories.size()];
        // The checked array is sized like names, so the adapter sees one flag per row.
        checkedStates = new boolean[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            names[i] = categories.get(i).getName();
            // contains compares with equals, so an id counts as hidden only on an exact match.
            checkedStates[i] = hiddenIds.contains(categories.get(i).getId());
        }

        // Index 2 of FunctionDispatcher reports each toggle to onCategoryChecked.
        categoryAdapter = new HideCategoryRecyclerViewAdapter(context, names, checkedStates, focusColor, new FunctionDispatcher(2, this));
        categoryList.setLayoutManager(new LinearLayoutManager(context));
        categoryList.setAdapter(categoryAdapter);
        return view;
    }

    public Unit onCategoryChecked(Integer position, Boolean checked) {
        handleCategoryChecked(position, checked);
        return null;
    }

    /**
     * The new hidden list is stored before the listener is called, so a caller that reloads its
     * categories reads it back. A listener must be set through setOnCategoryChangedListener.
     */
    private void handleCategoryChecked(int position, boolean checked) {
        // position indexes categories in the same order the adapter got names, so it names the
        // toggled row's category.
        String id = categories.get(position).getId();
        if (checked) {
            // The contains check keeps an id from being added twice when a row is checked again.
            if (!hiddenIds.contains(id))
                hiddenIds.add(id);
        } else {
            // Drops the first equal id; nothing happens when it is absent.
            hiddenIds.remove(id);
        }

        // The same categoryType test as onCreateView picks where to store, so the list goes back
        // under the kind it was read from.
        if (categoryType == R.id.btn_live)
            preferenceHelper.setSharedPreferenceInvisibleLiveCategories(hiddenIds);
        else if (categoryType == R.id.btn_movie)
            preferenceHelper.setSharedPreferenceInvisibleVodCategories(hiddenIds);
        else
            preferenceHelper.setSharedPreferenceInvisibleSeriesCategories(hiddenIds);
        // Called after every toggle, even one that left hiddenIds unchanged.
        categoryChangedListener.CategoryChanged();
    }

    public void setOnCategoryChangedListener(OnCategoryChanged listener) {
        this.categoryChangedListener = listener;
    }
}
