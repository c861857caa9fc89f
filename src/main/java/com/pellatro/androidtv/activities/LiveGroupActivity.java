/*
 * Shows a TV app's live-channel browser: a tab strip of numbered pages over a ViewPager, listing
 * either the channel groups or the channels of one selected group. Groups are split into pages of
 * 20 and channels into pages of 15. Tabs are shown in windows of at most five pages, so setTabData
 * recomputes the page and window counts and rebuilds the tabs and pager adapter each time the
 * mode, window or data changes. Clicks, D-pad keys and remote colour keys move between tabs and
 * windows, return from channels to groups, or open settings, movies, series, search and dialogs.
 * Results from launched screens and reload outcomes rebuild the group list, and a runnable that
 * reposts itself keeps the clock text current.
 */
package com.pellatro.androidtv.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pellatro.androidtv.R;
import com.pellatro.androidtv.adapter.LiveFragmentAdapter;
import com.pellatro.androidtv.apps.BaseActivity;
import com.pellatro.androidtv.apps.Constants;
import com.pellatro.androidtv.apps.LiveType;
import com.pellatro.androidtv.apps.PellaTroApp;
import com.pellatro.androidtv.dlgfragment.ExitDlgFragment;
import com.pellatro.androidtv.dlgfragment.HelpDlgFragment;
import com.pellatro.androidtv.dlgfragment.LiveChannelDlgFragment;
import com.pellatro.androidtv.dlgfragment.NoConnectionDlgFragment;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.RealmController;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.AppInfoModel;
import com.pellatro.androidtv.models.CategoryModel;
import com.pellatro.androidtv.models.EPGChannel;
import com.pellatro.androidtv.models.WordModels;
import com.pellatro.androidtv.utils.Utils;

import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * One set of controls serves both modes; liveType decides whether the category counters or the
 * channel counters move. setTabData and setSubItemPosition are public, so the mode and the focused
 * item can be set from outside this class.
 */
public class LiveGroupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in setTheme, so it stays null until onCreate has called that method.
     */
    public SharedPreferenceHelper prefHelper;
    /**
     * Group list taken from PellaTroApp.liveGroupModels in category mode; its size drives the
     * category page count.
     */
    public List<CategoryModel> categoryModels;
    /**
     * Channels of selectedCategory queried in channel mode; its size drives the channel page
     * count.
     */
    public RealmResults<EPGChannel> channelResults;
    /**
     * Group whose channels are shown. It is kept while back in category mode, and it must be
     * non-null whenever setTabData runs in channel mode, because its name becomes the title.
     */
    public CategoryModel selectedCategory;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public TextView moviesText, seriesText;
    public LinearLayout movieLayout, seriesLayout;
    public TextView timeText;
    /**
     * Number of pages in the current mode, 20 groups or 15 channels per page; each page is one
     * tab.
     */
    public int pageCount = 0;
    /**
     * tabPosition is the selected tab index inside the visible window, 0 to 4. savedCategoryPage
     * holds the last tab picked in category mode, so Back from channels can reselect it.
     */
    public int tabPosition = 0, savedCategoryPage = 0;
    /**
     * categoryPage is the index of the visible window of up to five tabs, and categoryPageCount is
     * the number of such windows; the channel pair below works the same way in channel mode.
     */
    public int categoryPage = 0, categoryPageCount = 1;
    public int channelPage = 0, channelPageCount = 1;
    /**
     * Index of the focused grid item on the current page. The D-pad handling takes it modulo 4 for
     * groups and modulo 3 for channels to find its column.
     */
    public int subItemPosition = 0;
    public ConstraintLayout loadingLayout;
    public ProgressBar progressBar;
    public TextView titleText;
    /**
     * Chooses which page size, counters and title the screen uses; the screen starts on groups.
     */
    public LiveType liveType = LiveType.category;
    public WordModels wordModels = new WordModels();
    /**
     * Bound to the thread that builds the activity; it drives the clock runnable, and onDestroy
     * removes its pending posts.
     */
    public final Handler handler = new Handler();
    public ExitDlgFragment exitDlgFragment;
    public NoConnectionDlgFragment noConnectionDlgFragment;
    public LiveChannelDlgFragment liveChannelDlgFragment;
    public ImageButton leftButton, rightButton;
    public ImageButton searchButton, exitButton,
            helpButton, reloadButton, settingButton, groupsButton;
    public TextView exitText, helpText, reloadText, settingText;
    public Button previousButton, nextButton;
    /**
     * Lets the first onResume skip the refresh that onCreate has just done.
     */
    public boolean firstResume = true;

    /**
     * Shared launcher for settings, movies and series. When a launched screen returns RESULT_OK
     * with data, its "value" extra says what changed, and in that case the backgrounds, words and
     * clock are refreshed as well.
     */
    public final ActivityResultLauncher<Intent> activityLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                String str = data.getStringExtra("value");
                                if (str.equals("categoryChanged")) {
                                    // Hidden categories may have changed, so the group list is
                                    // rebuilt before the category tabs are redrawn at the current
                                    // window and the saved tab.
                                    Constants.getLiveGroupModels(prefHelper.getSharedPreferenceInvisibleLiveCategories(), LiveGroupActivity.this);
                                    setTabData(categoryPage, LiveType.category, selectedCategory, savedCategoryPage);
                                } else if (str.equals("playlistChanged")) {
                                    // loadingData only starts the reload; the tabs are not rebuilt
                                    // here.
                                    loadingData();
                                }
                                setChangeItemBackground(prefHelper.getSharedPreferenceThemePosition());
                                setWordsToView();
                                showCurrentTime();
                            }
                        }
                    });

    /**
     * Order matters here. setTheme runs before the layout is inflated so the style applies, and it
     * also creates prefHelper, which the group loading below reads. initView must come before the
     * word, colour and tab calls, because they all write to its views.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_group);
        Utils.FullScreen(this);
        Constants.getLiveGroupModels(prefHelper.getSharedPreferenceInvisibleLiveCategories(), this);
        initView();
        setWordsToView();
        showCurrentTime();
        setChangeItemBackground(prefHelper.getSharedPreferenceThemePosition());
        // Starts on the first window of groups with its first tab selected.
        setTabData(categoryPage, liveType, selectedCategory, 0);
    }

    /**
     * Routes every registered view. Settings, movies and series go through activityLauncher so
     * their results can refresh this screen, while search is started without a result.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_exit) {
            showExitDlgFragment();
        } else if (id == R.id.btn_help) {
            showHelpDlgFragment();
        } else if (id == R.id.btn_reload) {
            loadingData();
        } else if (id == R.id.btn_setting) {
            activityLauncher.launch(new Intent(this, SettingActivity.class));
        } else if (id == R.id.btn_groups) {
            showLiveGroupDlgFragment();
        } else if (id == R.id.btn_previous) {
            previousPage();
        } else if (id == R.id.btn_next) {
            nextPage();
        } else if (id == R.id.ly_movie) {
            activityLauncher.launch(new Intent(this, MovieActivity.class));
        } else if (id == R.id.btn_search) {
            Intent intent = new Intent(LiveGroupActivity.this,
                    SearchActivity.class);
            startActivity(intent);
        } else if (id == R.id.ly_series) {
            activityLauncher.launch(new Intent(this, SeriesActivity.class));
        } else if (id == R.id.btn_left) {
            if (liveType == LiveType.category) {
                if (categoryPage > 0) {
                    categoryPage--;
                    setTabData(categoryPage, liveType, selectedCategory, 4);
                }
            } else {
                if (channelPage > 0) {
                    channelPage--;
                    setTabData(channelPage, liveType, selectedCategory, 4);
                }
            }
        } else if (id == R.id.btn_right) {
            if (liveType == LiveType.category) {
                if (categoryPage < categoryPageCount - 1) {
                    categoryPage++;
                    setTabData(categoryPage, liveType, selectedCategory, 0);
                }
            } else {
                if (channelPage < channelPageCount - 1) {
                    channelPage++;
                    setTabData(channelPage, liveType, selectedCategory, 0);
                }
            }
        }
    }

    /**
     * Skips the first resume, since onCreate has just set words, clock and backgrounds. Later
     * resumes reapply them, so language, time-format or theme changes made on other screens show
     * here.
     */
    @Override
    public final void onResume() {
        if (firstResume) {
            firstResume = false;
        } else {
            setWordsToView();
            showCurrentTime();
            setChangeItemBackground(prefHelper.getSharedPreferenceThemePosition());
        }
        super.onResume();
    }

    /**
     * Finds the views and wires their clicks; this must run before anything that touches the view
     * fields.
     */
    private void initView() {
        loadingLayout = findViewById(R.id.ly_loading);
        progressBar = findViewById(R.id.progress_bar);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewPager);
        timeText = findViewById(R.id.txt_time);
        titleText = findViewById(R.id.str_channels);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);
        ImageButton backButton = findViewById(R.id.btn_back);
        exitButton = findViewById(R.id.btn_exit);
        helpButton = findViewById(R.id.btn_help);
        reloadButton = findViewById(R.id.btn_reload);
        ImageButton exportButton = findViewById(R.id.btn_epg);
        ImageButton sortButton = findViewById(R.id.btn_sort);
        settingButton = findViewById(R.id.btn_setting);
        groupsButton = findViewById(R.id.btn_groups);
        previousButton = findViewById(R.id.btn_previous);
        nextButton = findViewById(R.id.btn_next);
        searchButton = findViewById(R.id.btn_search);
        TextView backText = findViewById(R.id.str_back);
        exitText = findViewById(R.id.str_exit);
        helpText = findViewById(R.id.str_help);
        reloadText = findViewById(R.id.str_reload);
        TextView exportText = findViewById(R.id.str_epg);
        TextView sortText = findViewById(R.id.str_sort);
        settingText = findViewById(R.id.str_setting);
        TextView groupText = findViewById(R.id.str_groups);
        TextView previousText = findViewById(R.id.str_previous);
        TextView nextText = findViewById(R.id.str_next);
        moviesText = findViewById(R.id.str_movies);
        seriesText = findViewById(R.id.str_series);
        ImageView previousButton2 = findViewById(R.id.image_previous);
        ImageView nextButton2 = findViewById(R.id.image_next);
        movieLayout = findViewById(R.id.ly_movie);
        seriesLayout = findViewById(R.id.ly_series);
        LinearLayout exitLayout = findViewById(R.id.ly_exit);
        LinearLayout helpLayout = findViewById(R.id.ly_help);
        LinearLayout reloadLayout = findViewById(R.id.ly_reload);
        LinearLayout settingLayout = findViewById(R.id.ly_setting);
        LinearLayout groupLayout = findViewById(R.id.ly_groups);

        helpButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        movieLayout.setOnClickListener(this);
        seriesLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        groupsButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        // The movie, series and search headers start unfocusable, so D-pad focus search from the
        // grid does not reach them. The Up handling in dispatchKeyEvent makes them focusable on
        // demand.
        movieLayout.setFocusable(false);
        seriesLayout.setFocusable(false);
        searchButton.setFocusable(false);

        // Keeps the tab strip and the pager in step both ways: a pager page change selects the
        // matching tab, and selecting a tab below moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Pager moves arrive here through the page listener above, so tabPosition follows
                // both swipes and setCurrentItem calls.
                tabPosition = tab.getPosition();
                viewPager.setCurrentItem(tab.getPosition());
                // Only category-mode selections are remembered, so channel tabs do not overwrite
                // the place that Back returns to.
                if (liveType == LiveType.category) {
                    savedCategoryPage = tabPosition;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Creates prefHelper, then picks a default style by the saved theme position 1 to 4, with any
     * other value using the base theme. In all five branches an int stored under "theme" in the
     * default shared preferences takes precedence over that default.
     */
    private void setTheme() {
        prefHelper = new SharedPreferenceHelper(this);
        switch (prefHelper.getSharedPreferenceThemePosition()) {
            case 1:
                setTheme(PreferenceManager.getDefaultSharedPreferences(this).getInt(
                        "theme", R.style.AppTheme_BlueNoActionBar));
                break;
            case 2:
                setTheme(PreferenceManager.getDefaultSharedPreferences(this).getInt(
                        "theme", R.style.AppTheme_GreenNoActionBar));
                break;
            case 3:
                setTheme(PreferenceManager.getDefaultSharedPreferences(this).getInt(
                        "theme", R.style.AppTheme_RedNoActionBar));
                break;
            case 4:
                setTheme(PreferenceManager.getDefaultSharedPreferences(this).getInt(
                        "theme", R.style.AppTheme_DarkNoActionBar));
                break;
            default:
                setTheme(PreferenceManager.getDefaultSharedPreferences(this).getInt(
                        "theme", R.style.AppTheme_NoActionBar));

                break;
        }
    }

    /**
     * Steps one tab back inside the window. At the first tab it opens the previous window at index
     * 4, and on the first window it does nothing; for example, from the tab labelled 11 (window 2,
     * tab 0) it moves to the tab labelled 10 (window 1, tab 4).
     */
    private void previousPage() {
        if (tabPosition > 0) {
            tabPosition--;
            viewPager.setCurrentItem(tabPosition);
        } else {
            if (liveType == LiveType.category) {
                if (categoryPage > 0) {
                    categoryPage--;
                    setTabData(categoryPage, liveType, selectedCategory, 4);
                }
            } else {
                if (channelPage > 0) {
                    channelPage--;
                    setTabData(channelPage, liveType, selectedCategory, 4);
                }
            }
        }

    }

    /**
     * Steps to the next tab of the window (4 is the last of a full window of 5). Past its last tab
     * the next window is loaded, if one exists.
     */
    private void nextPage() {
        // The limit comes from getTabCount rather than a fixed 4, so a final partial window stops
        // at its own last tab.
        if (tabPosition < tabLayout.getTabCount() - 1) {
            tabPosition++;
            viewPager.setCurrentItem(tabPosition);
        } else {
            if (liveType == LiveType.category) {
                if (categoryPage < categoryPageCount - 1) {
                    categoryPage++;
                    setTabData(categoryPage, liveType, selectedCategory, 0);
                }
            } else {
                if (channelPage < channelPageCount - 1) {
                    channelPage++;
                    setTabData(channelPage, liveType, selectedCategory, 0);
                }
            }
        }
    }

    /**
     * position is the saved theme index and must be valid for both background lists from
     * GetSharedInfo. Every button and header gets the main-item drawable, except search, which
     * takes the circular one.
     */
    private void setChangeItemBackground(int position) {
        leftButton.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(position));
        rightButton.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(position));
        searchButton.setBackgroundResource(GetSharedInfo.getCircleBackground().get(position));
        movieLayout.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(position));
        seriesLayout.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(position));
        exitButton.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(position));
        helpButton.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(position));
        reloadButton.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(position));
        settingButton.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(position));
        groupsButton.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(position));
        nextButton.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(position));
        previousButton.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(position));
    }

    /**
     * Serves as the no-connection dialog's retry action. Because it launches through
     * activityLauncher, a playlist change made in settings triggers a reload when settings
     * returns.
     */
    private void openSettings() {
        Intent intent = new Intent(this, SettingActivity.class);
        activityLauncher.launch(intent);
    }

    /**
     * Reloads the localized words and relabels the title and the button texts. In category mode
     * the title is the all-groups word followed by the group count, such as "(47)" for 47 groups.
     * In channel mode it shows the selected group's name, or the fixed "Channel Groups" text if no
     * group is set.
     */
    private void setWordsToView() {
        wordModels = GetSharedInfo.getWordModel(this);
        if (liveType == LiveType.category) {
            titleText.setText(wordModels.getAllGroups() + "(" + PellaTroApp.liveGroupModels.size() + ")");
        } else {
            titleText.setText(selectedCategory != null ? selectedCategory.getName() : "Channel Groups");
        }
        exitText.setText(wordModels.getExit());
        helpText.setText(wordModels.getMore_help());
        reloadText.setText(wordModels.getRefresh());
        settingText.setText(wordModels.getSettings());
        moviesText.setText(wordModels.getMovies());
        seriesText.setText(wordModels.getSeries());
    }

    /**
     * Shows the loading overlay and restarts the data load for the playlist at the saved position,
     * choosing the route from that entry.
     */
    private void loadingData() {
        loadingLayout.setVisibility(View.VISIBLE);
        wordModels = GetSharedInfo.getWordModel(this);
        AppInfoModel appInfoModel = prefHelper.getSharedPreferenceAppInfo();
        int playlistPosition = GetSharedInfo.getPlaylistPosition(this);
        AppInfoModel.UrlModel urlModel = appInfoModel.getResult().get(playlistPosition);

        // Entries of type "xc", compared ignoring case, get a URL built from their URL, username
        // and password and go through login. The M3U flag is cleared here because the channel
        // query in setTabData reads it.
        if (urlModel.getType().equalsIgnoreCase("xc")) {
            prefHelper.setSharedPreferenceISM3U(false);
            String url = GetSharedInfo.getPlaylistUrl(urlModel.getUrl(), urlModel.getUsername(), urlModel.getPassword());
            goToLogin(url, wordModels);
        } else {
            // Other entries count as M3U only when their URL lacks the text "username"; a URL that
            // carries that text is passed to login unchanged.
            if (!appInfoModel.getResult().
                    get(playlistPosition).getUrl().contains("username")) {
                prefHelper.setSharedPreferenceISM3U(true);
                reloadM3UData(urlModel.getUrl(), wordModels);
            } else {
                prefHelper.setSharedPreferenceISM3U(false);
                goToLogin(urlModel.getUrl(), wordModels);
            }
        }
    }

    /**
     * On success, hides the overlay, rebuilds the group list from the invisible-category
     * preference and resets both window counters, so the screen reopens on the first group window.
     * On failure only the progress bar is hidden, so the loading layout stays up behind the
     * no-connection dialog.
     */
    @Override
    public final void doNextTask(boolean success) {
        if (success) {
            loadingLayout.setVisibility(View.GONE);
            Constants.getLiveGroupModels(prefHelper.getSharedPreferenceInvisibleLiveCategories(), this);
            categoryPage = 0;
            liveType = LiveType.category;
            channelPage = 0;
            setTabData(0, liveType, selectedCategory, 0);
        } else {
            progressBar.setVisibility(View.GONE);
            showNoConnectionDlgFragment();
        }
    }

    /**
     * The first tick runs after 100 ms; after that the runnable reposts itself.
     */
    private void showCurrentTime() {
        handler.postDelayed(runnable, 100);
    }

    // The clock reposts itself, so it is stopped when the screen goes.
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Formats the current time with the pattern that GetSharedInfo returns for this activity, so a
     * pattern change shows on the next tick, then reposts itself 60,000 ms later.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String currentTime = GetSharedInfo.getCurrentTimeFormat(LiveGroupActivity.this);
            SimpleDateFormat sdf = new SimpleDateFormat(currentTime);
            String timeString = sdf.format(new Date());
            timeText.setText(timeString);
            handler.postDelayed(this, 60 * 1000);
        }
    };

    /**
     * Switches mode, recomputes page and window counts, and rebuilds the tabs and pager for window
     * position, selecting tab selectedPosition. position is stored as the window index of the
     * chosen mode, and the adapter gets that same index along with the tab count, mode and group.
     */
    public void setTabData(int position, LiveType liveType, CategoryModel categoryModel, int selectedPosition) {
        selectedCategory = categoryModel;
        this.liveType = liveType;
        if (this.liveType == LiveType.category) {
            categoryPage = position;
            categoryModels = PellaTroApp.liveGroupModels;
            titleText.setText(wordModels.getAllGroups() + "(" + categoryModels.size() + ")");
            // Pages round up. For 47 groups, 47 % 20 = 7, so 2 + 1 = 3 pages, and 3 pages make 1
            // window. Exactly 40 groups give 2 pages, and no groups give 0 pages and 0 windows, so
            // no tabs are added.
            pageCount = categoryModels.size() % 20 != 0 ?
                    categoryModels.size() / 20 + 1 :
                    categoryModels.size() / 20;
            categoryPageCount = pageCount % 5 != 0 ?
                    pageCount / 5 + 1 :
                    pageCount / 5;
        } else {
            titleText.setText(selectedCategory.getName());
            channelPage = position;
            // Reads the stored M3U flag that loadingData sets, so the query matches the kind of
            // playlist last loaded.
            channelResults = RealmController.instance.getLiveChannelsByCategory(selectedCategory, "", prefHelper.getSharedPreferenceISM3U());
            // For 230 channels, 230 % 15 = 5, so 15 + 1 = 16 pages; then 16 % 5 = 1 gives 3 + 1 =
            // 4 windows.
            pageCount = channelResults.size() % 15 != 0 ?
                    channelResults.size() / 15 + 1 :
                    channelResults.size() / 15;
            channelPageCount = pageCount % 5 != 0 ?
                    pageCount / 5 + 1 :
                    pageCount / 5;
        }
        int start, end;
        // Fewer than five pages fit in one window, which is shown whole whatever position is.
        if (pageCount < 5) {
            start = 0;
            end = pageCount;
        } else {
            // Otherwise window p covers pages 5p up to 5p + 5, cut at pageCount. With 16 pages,
            // window 1 shows pages 5 to 9 (labels 6 to 10), and window 3 shows only page 15 (label
            // 16).
            if ((position + 1) * 5 <= pageCount) {
                start = position * 5;
                end = (position + 1) * 5;
            } else {
                start = position * 5;
                end = pageCount;
            }
        }
        // Tabs carry 1-based page numbers counted across all windows, not within the window.
        tabLayout.removeAllTabs();
        for (int i = start; i < end; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(String.valueOf(i + 1)));
        }
        // Child 0 of the TabLayout is the strip that holds the tab views; every tab but the last
        // gets a 10-pixel right margin as a gap.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        for (int j = 0; j < vg.getChildCount() - 1; j++) {
            View tabView = vg.getChildAt(j);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
            p.setMargins(0, 0, 10, 0);
            tabView.requestLayout();
        }
        // A new adapter replaces the old one on each call, so the pager's pages reflect the new
        // mode, window and tab count.
        LiveFragmentAdapter adapter = new LiveFragmentAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), position,
                this.liveType, this.selectedCategory);
        viewPager.setAdapter(adapter);
        // selectedPosition is 4 when arriving backward from the next window, and 0 or the saved
        // category tab otherwise.
        viewPager.setCurrentItem(selectedPosition);
        // The left arrow can take focus only when a previous window exists.
        if (position == 0) {
            leftButton.setFocusable(false);
        } else {
            leftButton.setFocusable(true);
        }
        // Focus goes back to the grid so that the D-pad handling starts from the pager.
        viewPager.requestFocus();
    }

    /**
     * Sees key-down events before the views do. Only Back and the cases that change window or
     * focus the headers return true; all other keys, including the colour shortcuts, still reach
     * super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // From channels, Back returns to the saved group window and tab instead of
                // leaving; from groups it asks whether to exit.
                if (liveType == LiveType.channel) {
                    setTabData(categoryPage, LiveType.category, selectedCategory, savedCategoryPage);
                } else {
                    showExitDlgFragment();
                }
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Left leaves the window only from its first tab and from the grid's first column,
                // with groups treated as 4 columns and channels as 3. Group item 8 qualifies (8 %
                // 4 = 0), while item 9 does not.
                if (viewPager.hasFocus() && tabPosition == 0) {
                    if (liveType == LiveType.category) {
                        if (subItemPosition % 4 == 0) {
                            if (categoryPage > 0) {
                                categoryPage--;
                                setTabData(categoryPage, liveType, selectedCategory, 4);
                                return true;
                            }
                        }
                    } else {
                        if (subItemPosition % 3 == 0) {
                            if (channelPage > 0) {
                                channelPage--;
                                setTabData(channelPage, liveType, selectedCategory, 4);
                                return true;
                            }
                        }
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Right mirrors this: it acts only from tab 4, the last tab of a full window, and
                // from an item in the last column (index % 4 == 3 for groups, % 3 == 2 for
                // channels).
                if (viewPager.hasFocus() && tabPosition == 4) {
                    if (liveType == LiveType.category) {
                        if (subItemPosition % 4 == 3) {
                            if (categoryPage < categoryPageCount - 1) {
                                categoryPage++;
                                setTabData(categoryPage, liveType, selectedCategory, 0);
                                return true;
                            }
                        }
                    } else {
                        if (subItemPosition % 3 == 2) {
                            if (channelPage < channelPageCount - 1) {
                                channelPage++;
                                setTabData(channelPage, liveType, selectedCategory, 0);
                                return true;
                            }
                        }
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                // From the top row, indices below 4 for groups or 3 for channels, Up first makes
                // the headers focusable and then moves focus to the movie header.
                if (viewPager.hasFocus() && subItemPosition < (liveType == LiveType.category ? 4 : 3)) {
                    movieLayout.setFocusable(true);
                    seriesLayout.setFocusable(true);
                    searchButton.setFocusable(true);
                    movieLayout.requestFocus();
                    return true;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Leaving the headers downward makes them unfocusable again; the event still goes
                // on to super, which moves focus down.
                if (movieLayout.hasFocus() || seriesLayout.hasFocus() || searchButton.hasFocus()) {
                    movieLayout.setFocusable(false);
                    seriesLayout.setFocusable(false);
                    searchButton.setFocusable(false);
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_RED || event.getKeyCode() == KeyEvent.KEYCODE_F1) {
                activityLauncher.launch(new Intent(this, SettingActivity.class));
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_BLUE || event.getKeyCode() == KeyEvent.KEYCODE_F4) {
                showLiveGroupDlgFragment();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_GREEN || event.getKeyCode() == KeyEvent.KEYCODE_F2) {
                activityLauncher.launch(new Intent(this, MovieActivity.class));
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_YELLOW || event.getKeyCode() == KeyEvent.KEYCODE_F3) {
                activityLauncher.launch(new Intent(this, SeriesActivity.class));
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Stores the index of the focused grid item, which the D-pad handling reads.
     */
    public void setSubItemPosition(int position) {
        subItemPosition = position;
    }

    /**
     * Builds the exit confirmation only when no fragment tagged "fragment_exit" is found, using
     * the title and description in the current language.
     */
    private void showExitDlgFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        Fragment prev = fragmentManager.findFragmentByTag("fragment_exit");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
        } else {
            exitDlgFragment = ExitDlgFragment.newInstance(wordModels.getExit_app(), wordModels.getExit_description());
            exitDlgFragment.setOkButtonClickListener(new ExitDlgFragment.OkButtonClickListener() {
                @Override
                public void onOkClick() {
                    // Confirming ends the process through System.exit.
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
                    if (manager != null) {
                        List<ActivityManager.AppTask> tasks = manager.getAppTasks();

                        if (tasks != null && tasks.size() > 0){
                            tasks.get(0).setExcludeFromRecents(true);
                        }
                    }
                    finishAndRemoveTask();
                }

                @Override
                public void onCancelClick() {

                }
            });

            exitDlgFragment.show(fragmentManager, "fragment_exit");
        }
    }

    /**
     * Uses the same tag check as the exit dialog, with "fragment_help"; the help dialog takes no
     * arguments.
     */
    private void showHelpDlgFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("fragment_help");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
        } else {
            HelpDlgFragment dialogFragment = new HelpDlgFragment();
            dialogFragment.show(fragmentManager, "fragment_help");
        }
    }

    /**
     * Shown when a reload fails; its retry opens settings through openSettings, where the playlist
     * can be changed.
     */
    private void showNoConnectionDlgFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        Fragment prev = fragmentManager.findFragmentByTag("no_connection");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
        } else {
            noConnectionDlgFragment = NoConnectionDlgFragment.newInstance(this);
            noConnectionDlgFragment.setOnRetryClickListener(this::openSettings);
            noConnectionDlgFragment.show(fragmentManager, "no_connection");
        }
    }

    /**
     * Opens the channel dialog in group mode with zero positions, a false flag and an empty
     * string; only channel clicks act here, and group and info clicks are ignored.
     */
    private void showLiveGroupDlgFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        Fragment prev = fragmentManager.findFragmentByTag("live_channel");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
        } else {
            liveChannelDlgFragment = LiveChannelDlgFragment.newInstance(0, 0, false, "", LiveType.category);
            liveChannelDlgFragment.setOnItemClick(new LiveChannelDlgFragment.OnItemClick() {
                @Override
                public void ChannelItemClick(String categoryTitle, int categoryPos, int channelNo, boolean isExample) {
                    // Starts playback with the group title and the positions the dialog reports;
                    // is_example is sent as false whatever isExample holds, and key is sent empty.
                    Intent intent = new Intent(LiveGroupActivity.this, LivePlayActivity.class);
                    intent.putExtra("name", categoryTitle);
                    intent.putExtra("channel_pos", channelNo);
                    intent.putExtra("category_pos", categoryPos);
                    intent.putExtra("is_example", false);
                    intent.putExtra("key", "");
                    startActivity(intent);
                }

                @Override
                public void GroupItemClick(CategoryModel item, int pos) {
                }

                @Override
                public void InfoItemClick() {
                }
            });
            liveChannelDlgFragment.show(fragmentManager, "live_channel");
        }
    }
}
