/*
 * Shows a movie browsing screen: a vertical list of categories beside a six-column grid of movies
 * loaded from Realm for the selected category, with a row of series, settings, sort and search
 * buttons above. Picking a category swaps the grid's data through updateData, but a category in
 * Constants.xxx_vod_categories, or an adult item opened from the first category, must pass the
 * parental PIN dialog first. dispatchKeyEvent moves D-pad focus between the grid, the category
 * list and the button row, using focusedPosition and the six-column layout. Settings is opened
 * through settingsLauncher, and its result either reloads the categories or closes this screen
 * with a "playlistChanged" result. The sort dialog stores a new order in preferences and reloads
 * the grid with it.
 */
package com.pellatro.androidtv.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellatro.androidtv.FragmentHelper;
import com.pellatro.androidtv.R;
import com.pellatro.androidtv.adapter.VodGroupRecyclerAdapter;
import com.pellatro.androidtv.adapter.VodRecyclerAdapter;
import com.pellatro.androidtv.apps.Constants;
import com.pellatro.androidtv.apps.LayoutType;
import com.pellatro.androidtv.apps.PellaTroApp;
import com.pellatro.androidtv.dlgfragment.LockDlgFragment;
import com.pellatro.androidtv.dlgfragment.SortingDlgFragment;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.RealmController;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.CategoryModel;
import com.pellatro.androidtv.models.MovieModel;
import com.pellatro.androidtv.models.WordModels;
import com.pellatro.androidtv.utils.Utils;
import com.pellatro.androidtv.view.LiveVerticalGridView;

import io.realm.RealmResults;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The lint warning is suppressed for the setHasFixedSize calls made in initView.
 */
@SuppressLint("InvalidSetHasFixedSize")
public class MovieActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These views are bound in initView, which onCreate calls before any other code reads them.
     */
    public RecyclerView groupsRecycler;
    public LiveVerticalGridView moviesGrid;
    public TextView categoryText;
    public LinearLayout seriesLayout;
    public LinearLayout settingLayout;
    public LinearLayout sortLayout;
    public TextView seriesText;
    public TextView settingsText;
    public ImageButton searchButton;
    public TextView sortText;

    /**
     * An index into categories, not a category id. It changes only after an unlocked pick or a
     * correct PIN, and index 0 turns on the per-item adult check in onItemClick.
     */
    public int selectedCategory = 0;

    /**
     * Created in onCreate before initView, which already reads the sort order from it.
     */
    public SharedPreferenceHelper prefHelper;
    public WordModels wordModels = new WordModels();

    public VodGroupRecyclerAdapter groupAdapter;
    public VodRecyclerAdapter movieAdapter;

    /**
     * The adapter index of the focused movie, reported by onFocusPosition. With six columns, index
     * < 6 means the first row and index % 6 == 0 means the first column; for example, 13 is row 2,
     * column 1 (13 % 6 = 1), so Left stays inside the grid.
     */
    public int focusedPosition = 0;

    /**
     * Assigned from PellaTroApp.vodGroupModels after each rebuild by Constants.getVodGroupModels.
     */
    public List<CategoryModel> categories;

    /**
     * Kept in fields so that their listeners can reach them, for example lockFragment.dismiss() in
     * OnPinCorrect.
     */
    public SortingDlgFragment sortingFragment;
    public LockDlgFragment lockFragment;

    /**
     * themePosition indexes the background lists in GetSharedInfo, and bgColorHex is the focus
     * colour handed to both adapters.
     */
    public int themePosition = 0;
    public String bgColorHex = "";

    /**
     * Registered in a field initializer because registerForActivityResult must run before the
     * activity reaches the STARTED state.
     */
    public final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A cancelled or data-less result leaves the screen unchanged, and words and
                    // theme are not refreshed in that case.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            String value = data.getStringExtra("value");
                            if (value.equals("categoryChanged")) {
                                // Rebuilds the category list without the categories now marked
                                // invisible, then re-reads the shared list.
                                Constants.getVodGroupModels(prefHelper.getSharedPreferenceInvisibleVodCategories(), MovieActivity.this);
                                categories = PellaTroApp.vodGroupModels;

                                // Hiding categories can shrink the list: if index 7 was selected
                                // and only 5 categories remain (last index 4), the selection falls
                                // back to 0.
                                if (selectedCategory > categories.size() - 1) {
                                    selectedCategory = 0;
                                }
                                // Movies are reloaded only when the category now at the selected
                                // index has a different name, so an unchanged category keeps its
                                // list and grid position. An adult category that moved to this
                                // index is not opened without the PIN: the first category is.
                                if (!categoryText.getText().toString().equalsIgnoreCase(categories.get(selectedCategory).getName())) {
                                    if (Constants.xxx_vod_categories.contains(categories.get(selectedCategory).getId())) {
                                        selectedCategory = 0;
                                    }
                                    categoryText.setText(categories.get(selectedCategory).getName());
                                    movieAdapter.updateData(RealmController.with().getMovieModelsByCategory(categories.get(selectedCategory), "",
                                            prefHelper.getSharedPreferenceISM3U(), prefHelper.getSharedPreferenceVodOrder()));
                                }
                                // The group adapter always gets the new list and selection, so its
                                // highlight matches even when the movies were not reloaded.
                                groupAdapter.setUpdateCategoryModels(categories, selectedCategory);
                            } else if (value.equals("playlistChanged")) {
                                // The "playlistChanged" value is passed back to the caller and
                                // this screen closes. finish() does not return early, so the word
                                // and theme refresh below still runs.
                                Intent intent = new Intent();
                                intent.putExtra("value", "playlistChanged");
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                            // Runs after either branch, since the settings screen may have changed
                            // the language words or the theme.
                            setWordsToText();
                            setThemeToView();
                        }
                    }
                }
            });

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);
        Utils.FullScreen(MovieActivity.this);

        prefHelper = new SharedPreferenceHelper(this);
        wordModels = GetSharedInfo.getWordModel(this);

        // Read before the adapters are built, because both adapters take bgColorHex in their
        // constructors.
        themePosition = prefHelper.getSharedPreferenceThemePosition();

        // The focus colour is picked from the app info's bg focus colour list at the stored item
        // colour index, then converted to hex.
        bgColorHex = Utils.rgbaToHex(prefHelper.getSharedPreferenceAppInfo().getBgFocusColors().get(GetSharedInfo.getItemColorPosition(MovieActivity.this)).getColor());

        initView();

        // This fills PellaTroApp.vodGroupModels, which is read on the next line. The list must be
        // non-empty because index 0 is read immediately.
        Constants.getVodGroupModels(prefHelper.getSharedPreferenceInvisibleVodCategories(), MovieActivity.this);
        this.categories = PellaTroApp.vodGroupModels;
        categoryText.setText(categories.get(selectedCategory).getName());
        // onCategoryPicked is passed as a Kotlin Function2 callback, which is why it returns Unit.
        groupAdapter = new VodGroupRecyclerAdapter(MovieActivity.this, categories, bgColorHex, this::onCategoryPicked);
        groupsRecycler.setAdapter(groupAdapter);

        // The arguments are the category, an empty search string, the M3U flag and the stored sort
        // order; every reload in this class uses the same form.
        RealmResults<MovieModel> mMovieModels = RealmController.with().getMovieModelsByCategory(categories.get(selectedCategory), "",
                prefHelper.getSharedPreferenceISM3U(), prefHelper.getSharedPreferenceVodOrder());
        movieAdapter = new VodRecyclerAdapter(MovieActivity.this, mMovieModels, LayoutType.grid, bgColorHex);
        movieAdapter.setItemClickListener(new VodRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(MovieModel movie, int position) {
                // Only index 0 checks each item's own category name. Selecting any other category
                // already went through the xxx_vod_categories PIN check. The name is
                // lower-cased, as for xxx_vod_categories, and needs "xxx" or "adult" in it.
                if (selectedCategory == 0 && (getCategoryName(movie.getCategory_id(), movie.getCategory_name()).toLowerCase().contains("xxx") ||
                        getCategoryName(movie.getCategory_id(), movie.getCategory_name()).toLowerCase().contains("adult")))
                    showPinDlgFragment(-1, null, movie.getName());
                else {
                    // The detail screen gets the movie's name and the selected category's name,
                    // not the item's own category name.
                    Intent intent = new Intent(MovieActivity.this, MovieInfoActivity.class);
                    intent.putExtra("name", movie.getName());
                    intent.putExtra("category_name", categories.get(selectedCategory).getName());
                    startActivity(intent);
                }
            }

            @Override
            public void onFavClick(MovieModel movie, int position) {
            }

            @Override
            public void onUnFavClick(MovieModel movie, int position) {
            }

            @Override
            public void onFocusPosition(int pos) {
                // Kept up to date so dispatchKeyEvent can tell whether the focus is in the first
                // row or the first column.
                focusedPosition = pos;
            }
        });
        moviesGrid.setAdapter(movieAdapter);
        // Columns take the width of their items.
        moviesGrid.setColumnWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        setWordsToText();

        // Theme backgrounds for the top row; setThemeToView repeats these calls after the settings
        // screen returns.
        seriesLayout.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(themePosition));
        settingLayout.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(themePosition));
        sortLayout.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(themePosition));
        searchButton.setBackgroundResource(GetSharedInfo.getCircleBackground().get(themePosition));
    }

    /**
     * Binds the views, sets labels and click listeners, and sets up the grid one way on a
     * television and another way elsewhere.
     */
    private void initView() {
        ConstraintLayout movieLayout = findViewById(R.id.fullContainer);
        groupsRecycler = findViewById(R.id.recyclerGroups);
        moviesGrid = findViewById(R.id.recyclerMovies);
        categoryText = findViewById(R.id.txt_category);
        seriesLayout = findViewById(R.id.ly_series);
        settingLayout = findViewById(R.id.ly_setting);
        sortLayout = findViewById(R.id.ly_sort);
        seriesText = findViewById(R.id.str_series);
        settingsText = findViewById(R.id.str_settings);
        searchButton = findViewById(R.id.btn_search);
        sortText = findViewById(R.id.str_sort);

        seriesText.setText(wordModels.getSeries());
        settingsText.setText(wordModels.getSettings());

        // The sort label is the entry of the localized sort list at the stored order index, so the
        // stored order must be a valid index in that list.
        sortText.setText(GetSharedInfo.getVodSortLists(wordModels).get(prefHelper.getSharedPreferenceVodOrder()));

        sortLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        seriesLayout.setOnClickListener(this);

        groupsRecycler.setLayoutManager(new LinearLayoutManager(this));
        groupsRecycler.setHasFixedSize(true);

        // Both branches use six columns, which matches the 6 that dispatchKeyEvent relies on. On a
        // television, loop is off so focus does not wrap, and focus is preserved across the
        // relayout that updateData causes.
        if (Utils.checkIsTelevision(MovieActivity.this)) {
            moviesGrid.setNumColumns(6);
            moviesGrid.setLoop(false);
            moviesGrid.setPreserveFocusAfterLayout(true);
            // A one-element array lets the anonymous listener replace the previously selected
            // view, because captured locals must be effectively final. The old view is unselected
            // before the new one is selected, so only one item stays marked.
            final View[] mScaleViewHolder = new View[1];
            mScaleViewHolder[0] = null;
            moviesGrid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);
                    if (mScaleViewHolder[0] != null) {
                        mScaleViewHolder[0].setSelected(false);
                    }
                    if (child != null) {
                        mScaleViewHolder[0] = child.itemView;
                        mScaleViewHolder[0].setSelected(true);
                    }
                }
            });
        } else {
            moviesGrid.setLayoutManager(new GridLayoutManager(this, 6));
            moviesGrid.setHasFixedSize(true);
        }
        // The top row starts unfocusable so D-pad moves stay inside the grid and the category list
        // until Up is pressed from the first row.
        searchButton.setFocusable(false);
        seriesLayout.setFocusable(false);
        settingLayout.setFocusable(false);
        sortLayout.setFocusable(false);
    }

    /**
     * With M3U the item's own category name is used. Otherwise the id is matched
     * case-insensitively against PellaTroApp.vodGroupModels, and "" is returned on no match, which
     * contains neither word, so such an item opens without the PIN.
     */
    private String getCategoryName(String category_id, String cus_category_name) {
        if (prefHelper.getSharedPreferenceISM3U()) return cus_category_name;
        else {
            for (CategoryModel item : PellaTroApp.vodGroupModels) {
                if (item.getId().equalsIgnoreCase(category_id))
                    return item.getName();
            }
        }
        return "";
    }

    public Unit onCategoryPicked(CategoryModel category, Integer position) {
        // Picking the category that is already selected does nothing.
        if (selectedCategory != position) {
            // Adult categories require the parental PIN before opening
            if (Constants.xxx_vod_categories.contains(category.getId()))
                showPinDlgFragment(position, category, "");
            else {
                selectedCategory = position;
                categoryText.setText(category.getName());
                // The grid selection goes back to the first item before the new data is loaded.
                moviesGrid.setSelectedPosition(0);
                movieAdapter.updateData(RealmController.with().getMovieModelsByCategory(category, "",
                        prefHelper.getSharedPreferenceISM3U(), prefHelper.getSharedPreferenceVodOrder()));
            }
        }
        return null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only ACTION_DOWN is handled. Focus moves that are handled return true so the default
        // focus search does not move focus again; the colour keys and Back still pass the event to
        // super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up from the first row (focusedPosition 0 to 5) makes the top row focusable
                    // and moves focus to the series button.
                    if (moviesGrid.hasFocus() && focusedPosition < 6) {
                        searchButton.setFocusable(true);
                        settingLayout.setFocusable(true);
                        seriesLayout.setFocusable(true);
                        sortLayout.setFocusable(true);

                        seriesLayout.requestFocus();

                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down from any top button makes the row unfocusable again and returns focus
                    // to the grid.
                    if (searchButton.hasFocus() || seriesLayout.hasFocus() || settingLayout.hasFocus() || sortLayout.hasFocus()) {
                        searchButton.setFocusable(false);
                        settingLayout.setFocusable(false);
                        seriesLayout.setFocusable(false);
                        sortLayout.setFocusable(false);

                        moviesGrid.requestFocus();

                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left from a first-column item (0, 6, 12 and so on) moves to the category
                    // list; the adapter's selection is set before focus so the current category is
                    // the one highlighted.
                    if (moviesGrid.hasFocus() && focusedPosition % 6 == 0) {
                        groupAdapter.setSelectedPosition(selectedCategory);
                        groupsRecycler.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (groupsRecycler.hasFocus()) {
                        moviesGrid.requestFocus();
                        return true;
                    }
                    break;
                // The yellow key acts like the series button and replaces this screen.
                case KeyEvent.KEYCODE_PROG_YELLOW:
                    startActivity(new Intent(MovieActivity.this, SeriesActivity.class));
                    finish();
                    break;
                // The red key opens settings through the launcher so that its result reaches the
                // callback above.
                case KeyEvent.KEYCODE_PROG_RED:
                    Intent intent = new Intent(this, SettingActivity.class);
                    settingsLauncher.launch(intent);
                    break;
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        // The click actions mirror the colour keys. Search is the only one that starts a screen
        // while keeping this one open, and sort opens the dialog.
        switch (v.getId()) {
            case R.id.ly_series:
                startActivity(new Intent(MovieActivity.this, SeriesActivity.class));
                finish();
                break;
            case R.id.ly_setting:
                Intent intent = new Intent(this, SettingActivity.class);
                settingsLauncher.launch(intent);
                break;
            case R.id.btn_search:
                startActivity(new Intent(MovieActivity.this, SearchActivity.class));
                break;
            case R.id.ly_sort:
                showSortDlgFragment();
                break;
        }
    }

    /**
     * Works as a toggle: if a dialog tagged "fragment_sort" exists, it is handed to
     * FragmentHelper.removeExistingFragment and no new dialog is shown.
     */
    private void showSortDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft;
        ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_sort");
        if (prev != null) {
            FragmentHelper.removeExistingFragment(ft, prev, null);
            return;
        }
        sortingFragment = SortingDlgFragment.newInstance(true);
        // The order is stored before the reload because the query reads it back from preferences,
        // and the label is then updated from the same stored index.
        sortingFragment.setOnSortPositionListener((position) -> {
            prefHelper.setSharedPreferenceVodOrder(position);
            movieAdapter.updateData(RealmController.with().getMovieModelsByCategory(categories.get(selectedCategory), "",
                    prefHelper.getSharedPreferenceISM3U(), prefHelper.getSharedPreferenceVodOrder()));
            sortText.setText(GetSharedInfo.getVodSortLists(wordModels).get(prefHelper.getSharedPreferenceVodOrder()));
        });
        sortingFragment.show(fm, "fragment_sort");
    }

    /**
     * Re-reads the theme and focus colour, pushes the colour to both adapters and resets the top
     * row backgrounds; the adapters are null-checked before use.
     */
    private void setThemeToView() {
        themePosition = prefHelper.getSharedPreferenceThemePosition();
        bgColorHex = Utils.rgbaToHex(prefHelper.getSharedPreferenceAppInfo().getBgFocusColors().get(GetSharedInfo.getItemColorPosition(MovieActivity.this)).getColor());
        if (movieAdapter != null)
            movieAdapter.setItemBgColor(bgColorHex);
        if (groupAdapter != null)
            groupAdapter.setItemBgColor(bgColorHex);
        seriesLayout.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(themePosition));
        settingLayout.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(themePosition));
        sortLayout.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(themePosition));
        searchButton.setBackgroundResource(GetSharedInfo.getCircleBackground().get(themePosition));
    }

    /**
     * Only the series and settings labels are refreshed here; the sort label is set in initView
     * and by the sort listener.
     */
    private void setWordsToText() {
        wordModels = GetSharedInfo.getWordModel(this);
        seriesText.setText(wordModels.getSeries());
        settingsText.setText(wordModels.getSettings());
    }

    /**
     * Has two modes. A position other than -1 with an empty vod_name unlocks a category (from
     * onCategoryPicked); -1 with a movie name opens that movie (from onItemClick).
     */
    private void showPinDlgFragment(int position, CategoryModel item, String vod_name) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft;
        ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_pin");
        if (prev != null) {
            FragmentHelper.removeExistingFragment(ft, prev, null);
            return;
        }
        // The dialog receives the stored parent password to check the entered PIN against.
        lockFragment = LockDlgFragment.newInstance(prefHelper.getSharedPreferenceParentPassword());
        lockFragment.setOnPinEventListener(new LockDlgFragment.OnPinEventListener() {
            @Override
            public void OnPinCorrect() {
                lockFragment.dismiss();
                // The category branch repeats the unlocked path of onCategoryPicked, using the
                // category that was passed in.
                if (position != -1 && vod_name.isEmpty()) {
                    selectedCategory = position;
                    categoryText.setText(item.getName());
                    moviesGrid.setSelectedPosition(0);
                    movieAdapter.updateData(RealmController.with().getMovieModelsByCategory(item, "", prefHelper.getSharedPreferenceISM3U(), prefHelper.getSharedPreferenceVodOrder()));
                } else {
                    Intent intent = new Intent(MovieActivity.this, MovieInfoActivity.class);
                    intent.putExtra("name", vod_name);
                    // The item path runs only when selectedCategory is 0, so the first category's
                    // name is the one sent.
                    intent.putExtra("category_name", categories.get(selectedCategory).getName());
                    startActivity(intent);
                }
            }

            @Override
            public void OnPinIncorrect() {
                // This listener only shows a toast and does not dismiss the dialog.
                Toast.makeText(MovieActivity.this, "Pin Incorrect!", Toast.LENGTH_SHORT).show();
            }
        });
        lockFragment.show(fm, "fragment_pin");
    }
}
