/*
 * Shows series by category: a category list on the left picks which series, loaded from Realm in
 * the stored sort order, fill a six-column grid on the right. dispatchKeyEvent moves D-pad focus
 * between the list, the grid and a top bar (movies, settings, sort, search). The top bar is made
 * focusable only when focus goes up from the grid's first row, and unfocusable again when DOWN
 * leaves it. Settings is launched for a result, so on return the category list, words and theme
 * are refreshed, or a playlist change is passed back to the caller. The fields categoryIndex and
 * focusedPosition link the adapter callbacks to the key handling.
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
import com.pellatro.androidtv.adapter.SeriesRecyclerAdapter;
import com.pellatro.androidtv.adapter.VodGroupRecyclerAdapter;
import com.pellatro.androidtv.apps.Constants;
import com.pellatro.androidtv.apps.LayoutType;
import com.pellatro.androidtv.apps.PellaTroApp;
import com.pellatro.androidtv.dlgfragment.SortingDlgFragment;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.RealmController;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.AppInfoModel;
import com.pellatro.androidtv.models.CategoryModel;
import com.pellatro.androidtv.models.SeriesModel;
import com.pellatro.androidtv.models.WordModels;
import com.pellatro.androidtv.utils.Utils;
import com.pellatro.androidtv.view.LiveVerticalGridView;

import io.realm.RealmResults;

import java.util.List;

import kotlin.Unit;

@SuppressLint("InvalidSetHasFixedSize")
public class SeriesActivity extends AppCompatActivity implements View.OnClickListener {
    public SeriesRecyclerAdapter seriesAdapter;
    public VodGroupRecyclerAdapter groupAdapter;
    public List<CategoryModel> categories;
    /**
     * Index into categories of the category now shown; starts at 0, so onCreate shows the first
     * category. It is reset to 0 when a settings change leaves fewer categories than it points
     * past.
     */
    public int categoryIndex;
    public RecyclerView groupsRecyclerView;
    public LiveVerticalGridView seriesGridView;
    public LinearLayout moviesLayout, settingLayout,sortLayout;
    public TextView categoryTitle;
    public SharedPreferenceHelper prefHelper;

    public ImageButton searchButton;
    public TextView moviesText,settingsText,sortText;
    /**
     * Last grid position reported by the adapter's onFocusPosition. The checks "% 6" and "< 6" in
     * dispatchKeyEvent assume the six columns set in initView.
     */
    public int focusedPosition;
    public WordModels words = new WordModels();
    public int themePosition = 0;
    /**
     * Hex focus color taken from the app info's focus color list at the item color position. It is
     * passed to both adapters.
     */
    public String bgColorHex = "";
    public SortingDlgFragment sortDlgFragment;

    /**
     * Registered in the field initializer, so it exists before the activity starts, as the
     * Activity Result API requires.
     */
    public final ActivityResultLauncher<Intent> settingLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            String value = data.getStringExtra("value");
                            // "categoryChanged" rebuilds the category list from the
                            // invisible-categories preference and keeps the index in range. For
                            // example, index 7 with only 5 categories left becomes 0.
                            if (value.equals("categoryChanged")){
                                Constants.getSeriesGroupModels(prefHelper.getSharedPreferenceInvisibleSeriesCategories(),SeriesActivity.this);
                                categories = PellaTroApp.seriesGroupModels;
                                if (categoryIndex > (categories.size() -1)){
                                    categoryIndex = 0;
                                }
                                groupAdapter.setUpdateCategoryModels(categories,categoryIndex);

                                // The grid is reloaded only when the name at the current index
                                // differs, so it keeps its data when the shown category is still
                                // at that index.
                                if (!categoryTitle.getText().toString().equalsIgnoreCase(categories.get(categoryIndex).getName())){
                                    categoryTitle.setText(categories.get(categoryIndex).getName());
                                    seriesAdapter.updateData(RealmController.with().getSeriesModelsByCategory(categories.get(categoryIndex),"", prefHelper.getSharedPreferenceISM3U(),prefHelper.getSharedPreferenceSeriesOrder()));
                                }
                            }else if (value.equals("playlistChanged")){
                                // Forwards the same result to whoever started this activity, then
                                // closes it.
                                Intent intent = new Intent();
                                intent.putExtra("value","playlistChanged");
                                setResult(Activity.RESULT_OK,intent);
                                finish();
                            }
                            // Words and theme are reapplied after any OK result that carries data,
                            // including "playlistChanged".
                            setWordsToText();
                            setThemeToView();
                        }
                    }
                }
            });
    /**
     * Binds the views, sets the labels and click listeners, and sets up the grid for TV or touch.
     * It reads prefHelper and words, so onCreate must set both before calling it.
     */
    private void initView() {
        ConstraintLayout mainLayout = findViewById(R.id.fullContainer);
        groupsRecyclerView = findViewById(R.id.recyclerGroups);
        seriesGridView = findViewById(R.id.recyclerSeries);
        categoryTitle = findViewById(R.id.txt_category);
        moviesLayout = findViewById(R.id.ly_movies);
        settingLayout = findViewById(R.id.ly_setting);
        sortLayout = findViewById(R.id.ly_sort);
        sortText = findViewById(R.id.str_sort);
        moviesText = findViewById(R.id.str_movies);
        settingsText = findViewById(R.id.str_settings);
        searchButton = findViewById(R.id.btn_search);
        moviesText.setText(words.getMovies());
        settingsText.setText(words.getSettings());
        // The stored series order is used as an index into the sort label list, so it must stay
        // within that list's range.
        sortText.setText(GetSharedInfo.getVodSortLists(words).get(prefHelper.getSharedPreferenceSeriesOrder()));
        searchButton.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        moviesLayout.setOnClickListener(this);
        sortLayout.setOnClickListener(this);
        groupsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        groupsRecyclerView.setHasFixedSize(true);
        // Both branches give the grid six columns. On TV the grid's own column API is used;
        // otherwise a GridLayoutManager with the same count is used.
        if (Utils.checkIsTelevision(this)) {
            seriesGridView.setNumColumns(6);
            seriesGridView.setLoop(false);
            seriesGridView.setPreserveFocusAfterLayout(true);
            // A one-element array lets the anonymous listener replace the previously selected
            // view, so only the current child stays marked selected.
            final View[] selected = {null};
            seriesGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);

                    if (selected[0] != null) {
                        selected[0].setSelected(false);
                    }
                    if (child != null) {
                        selected[0] = child.itemView;
                        selected[0].setSelected(true);
                    }
                }
            });

            seriesGridView.setColumnWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 6);
            seriesGridView.setLayoutManager(gridLayoutManager);
            seriesGridView.setHasFixedSize(true);
        }
        // The top bar starts unfocusable, so D-pad focus stays in the list and grid until UP is
        // pressed on the grid's first row.
        searchButton.setFocusable(false);
        moviesLayout.setFocusable(false);
        settingLayout.setFocusable(false);
        sortLayout.setFocusable(false);
    }

    /**
     * Callback given to VodGroupRecyclerAdapter. It does nothing when the index is unchanged.
     * Otherwise it updates the title, moves the grid selection to position 0, and reloads the
     * series for the new category with the stored playlist flag and order.
     */
    Unit selectCategory(CategoryModel categoryModel, Integer index) {

        if (categoryIndex != index) {
            categoryIndex = index;
            categoryTitle.setText(categoryModel.getName());
            seriesGridView.setSelectedPosition(0);
            seriesAdapter.updateData(RealmController.with().getSeriesModelsByCategory(categoryModel,"", prefHelper.getSharedPreferenceISM3U(),prefHelper.getSharedPreferenceSeriesOrder()));
        }
        return null;
    }

    /**
     * Called by the sort dialog with the chosen index. The order is saved first, because the
     * reload and the label both read it back from preferences.
     */
    private void changeSortOrder(int index){
        prefHelper.setSharedPreferenceSeriesOrder(index);
        seriesAdapter.updateData(RealmController.with().getSeriesModelsByCategory(categories.get(categoryIndex),"",prefHelper.getSharedPreferenceISM3U(),prefHelper.getSharedPreferenceSeriesOrder()));
        sortText.setText(GetSharedInfo.getVodSortLists(words).get(prefHelper.getSharedPreferenceSeriesOrder()));
    }

    /**
     * Only ACTION_DOWN events are handled here. Cases that move focus return true to consume the
     * event; all other events fall through to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN){
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    break;
                case KeyEvent.KEYCODE_PROG_RED:
                    // The red key starts settings without the launcher, so no result comes back
                    // here, and it closes this activity.
                    startActivity(new Intent(this, SettingActivity.class));
                    finish();
                    break;
                case  KeyEvent.KEYCODE_PROG_YELLOW:
                    startActivity(new Intent(this, MovieActivity.class));
                    finish();
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // leaving the first grid column moves focus to the category list
                    if (seriesGridView.hasFocus() && focusedPosition % 6 == 0){
                        // The current category row is selected before the list takes focus, so
                        // focus lands on it. For example, focusedPosition 12 is column 0 of row 3
                        // and moves focus to the list.
                        groupAdapter.setSelectedPosition(categoryIndex);
                        groupsRecyclerView.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // From the list, RIGHT always moves focus back into the grid instead of
                    // letting the system pick a target.
                    if (groupsRecyclerView.hasFocus()){
                        seriesGridView.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Positions 0 to 5 form the top grid row. The top bar is made focusable just
                    // before focus moves to the movies item.
                    if (seriesGridView.hasFocus() && focusedPosition < 6) {
                        searchButton.setFocusable(true);
                        settingLayout.setFocusable(true);
                        moviesLayout.setFocusable(true);
                        sortLayout.setFocusable(true);
                        moviesLayout.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // DOWN from any top-bar item makes all four unfocusable again and sends focus
                    // back to the grid.
                    if (searchButton.hasFocus() || moviesLayout.hasFocus() || settingLayout.hasFocus() || sortLayout.hasFocus()){
                        searchButton.setFocusable(false);
                        settingLayout.setFocusable(false);
                        moviesLayout.setFocusable(false);
                        sortLayout.setFocusable(false);
                        seriesGridView.requestFocus();
                        return true;
                    }
                    break;
                    }
            }
        return super.dispatchKeyEvent(event);
    }

    //set theme colors to views
    private void setThemeToView() {
        themePosition = prefHelper.getSharedPreferenceThemePosition();
        AppInfoModel modelInfo = prefHelper.getSharedPreferenceAppInfo();
        int colorPosition = GetSharedInfo.getItemColorPosition(this);
        bgColorHex = Utils.rgbaToHex(modelInfo.getBgFocusColors().get(colorPosition).getColor());
        if (seriesAdapter != null)
            seriesAdapter.setItemBgColor(bgColorHex);
        if (groupAdapter != null)
            groupAdapter.setItemBgColor(bgColorHex);
        moviesLayout.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(themePosition));
        settingLayout.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(themePosition));
        sortLayout.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(themePosition));
        searchButton.setBackgroundResource(GetSharedInfo.getCircleBackground().get(themePosition));
    }
    /**
     * Reloads the word model and relabels the movies and settings items; the sort label is set
     * elsewhere.
     */
    private void setWordsToText(){
        words = GetSharedInfo.getWordModel(this);
        moviesText.setText(words.getMovies());
        settingsText.setText(words.getSettings());
    }
    /**
     * Works as a toggle: if a dialog tagged "fragment_sort" already exists, it is removed and no
     * new one is shown.
     */
    private void showSortDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_sort");
        if (prev != null) {
            FragmentHelper.removeExistingFragment(ft,prev,null);
            return;
        }
        sortDlgFragment = SortingDlgFragment.newInstance(false);
        // Choosing an entry in the dialog calls changeSortOrder, which saves the order and reloads
        // the grid.
        sortDlgFragment.setOnSortPositionListener(this::changeSortOrder);
        sortDlgFragment.show(fm, "fragment_sort");
    }

    @Override
    public void onClick(View view) {
       int id = view.getId();
       // Search opens on top of this activity, which stays, while the movies item replaces this
       // activity.
       if (id == R.id.btn_search){
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
           return;
        }
        if (id == R.id.ly_movies){
            Intent intent = new Intent(this, MovieActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        if (id == R.id.ly_setting){
            Intent intent = new Intent(this, SettingActivity.class);
            // Settings goes through settingLauncher, so the result handler can react to category
            // or playlist changes.
            settingLauncher.launch(intent);
            return;
        }
        if (id == R.id.ly_sort){
            showSortDlgFragment();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);
        Utils.FullScreen(this);
        prefHelper = new SharedPreferenceHelper(SeriesActivity.this);
        themePosition = prefHelper.getSharedPreferenceThemePosition();
        AppInfoModel modelInfo = prefHelper.getSharedPreferenceAppInfo();
        int colorPosition = GetSharedInfo.getItemColorPosition(this);
        bgColorHex = Utils.rgbaToHex(modelInfo.getBgFocusColors().get(colorPosition).getColor());
        words = GetSharedInfo.getWordModel(this);
        initView();
        Constants.getSeriesGroupModels(prefHelper.getSharedPreferenceInvisibleSeriesCategories(),SeriesActivity.this);
        categories = PellaTroApp.seriesGroupModels;
        // categories.get(categoryIndex) with index 0 needs at least one visible category.
        categoryTitle.setText(categories.get(categoryIndex).getName());
        groupAdapter = new VodGroupRecyclerAdapter(this, categories, bgColorHex, this::selectCategory);
        groupsRecyclerView.setAdapter(groupAdapter);
        RealmResults<SeriesModel> seriesModels = RealmController.with().getSeriesModelsByCategory(categories.get(categoryIndex),"",prefHelper.getSharedPreferenceISM3U(),prefHelper.getSharedPreferenceSeriesOrder());
        seriesAdapter = new SeriesRecyclerAdapter(SeriesActivity.this,seriesModels, LayoutType.grid, bgColorHex);
        // A grid item click opens the series info screen with the series name and the current
        // category name. The focus callback keeps focusedPosition current for key handling.
        seriesAdapter.setItemClickListener(new SeriesRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(SeriesModel model, int position) {
                Intent intent = new Intent(SeriesActivity.this,SeriesInfoActivity.class);
                intent.putExtra("name",model.getName());
                intent.putExtra("category_name",categories.get(categoryIndex).getName());
                startActivity(intent);
            }

            @Override
            public void onFocusPosition(int position) {
                focusedPosition = position;
            }

            @Override
            public void onFavClick(SeriesModel model, int position) {

            }

            @Override
            public void onUnFavClick(SeriesModel model, int position) {

            }
        });
        seriesGridView.setAdapter(seriesAdapter);
        setWordsToText();
        // The same backgrounds that setThemeToView applies are set here.
        moviesLayout.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(themePosition));
        settingLayout.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(themePosition));
        sortLayout.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(themePosition));
        searchButton.setBackgroundResource(GetSharedInfo.getCircleBackground().get(themePosition));
    }
}
