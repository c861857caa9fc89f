/*
 * Search screen: each edit in the text field queries RealmController for live channels, movies and
 * series that match the typed text. Each non-empty result set is shown in its own horizontal grid
 * under its title, and an empty or null set hides both the title and the grid. onCreate loads
 * theme colors and labels from shared preferences before it attaches the text listener, so every
 * search already has them. A click on an item starts a player or info activity. A favorite toggle
 * writes through RealmController, and its completion callback redraws that item and saves the full
 * list of favorite names back into preferences.
 */
package com.pellatro.androidtv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.pellatro.androidtv.R;
import com.pellatro.androidtv.adapter.LiveChannelRecyclerAdapter;
import com.pellatro.androidtv.adapter.SeriesRecyclerAdapter;
import com.pellatro.androidtv.adapter.VodRecyclerAdapter;
import com.pellatro.androidtv.apps.Constants;
import com.pellatro.androidtv.apps.LayoutType;
import com.pellatro.androidtv.apps.PellaTroApp;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.RealmController;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.EPGChannel;
import com.pellatro.androidtv.models.MovieModel;
import com.pellatro.androidtv.models.SeriesModel;
import com.pellatro.androidtv.models.WordModels;
import com.pellatro.androidtv.utils.Utils;
import com.pellatro.androidtv.view.LiveHorizontalGridView;

import io.realm.RealmResults;

/**
 * Holds the views, the latest query results and their adapters as fields, so the favorite
 * callbacks can reach the adapter that is currently shown.
 */
public class SearchActivity extends AppCompatActivity {

    /**
     * There is one grid per content kind, and each grid is shown or hidden together with its
     * matching title view.
     */
    public LiveHorizontalGridView liveGridView, vodGridView, seriesGridView;
    public TextView liveTitleView, moviesTitleView, seriesTitleView;
    public EditText searchInput;

    /**
     * Every search replaces these with fresh query results, and the adapters below are rebuilt
     * over them.
     */
    public RealmResults<EPGChannel> liveChannels;
    public RealmResults<MovieModel> vodResults;
    public RealmResults<SeriesModel> seriesResults;
    public LiveChannelRecyclerAdapter liveAdapter;
    public VodRecyclerAdapter vodAdapter;
    public SeriesRecyclerAdapter seriesAdapter;

    /**
     * Placeholder until onCreate replaces it with the stored word model that supplies the titles
     * and the hint.
     */
    public WordModels wordModels = new WordModels();

    public SharedPreferenceHelper helper;
    /**
     * Hex color strings that stay empty until onCreate fills them; focusColor goes to the movie
     * and series adapters, epgColor to the live adapter.
     */
    public String focusColor = "", epgColor = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Utils.FullScreen(this); // Fullscreen
        initView();
        helper = new SharedPreferenceHelper(this);

        // The return value of this call is not used.
        helper.getSharedPreferenceThemePosition();
        // The stored position is used as an index into the app info's focus color list, and the
        // chosen entry is converted to hex.
        int bgPos = GetSharedInfo.getItemColorPosition(this);
        focusColor = Utils.rgbaToHex(helper.getSharedPreferenceAppInfo().getBgFocusColors().get(bgPos).getColor());

        // Same lookup as above, but it indexes the EPG color list with its own stored position.
        int epgColorPos = GetSharedInfo.getEpgColorPosition(this);
        epgColor = Utils.rgbaToHex(helper.getSharedPreferenceAppInfo().getEpgColors().get(epgColorPos).getColor());

        wordModels = GetSharedInfo.getWordModel(this);
        liveTitleView.setText(wordModels.getLive_tv());
        moviesTitleView.setText(wordModels.getMovies());
        seriesTitleView.setText(wordModels.getSeries());
        searchInput.setHint(wordModels.getSearch_by_title());

        // Attached last, so the helper, the colors and the labels are ready before the first
        // search can run.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable keyword) {
                // Only non-empty text starts a search; clearing the field runs no query and leaves
                // the last results on screen.
                if (!keyword.toString().isEmpty())
                    searchModels(keyword.toString());
            }
        });
    }

    /**
     * Binds the views and gives each of the three grids a selection listener that keeps at most
     * one of its item views marked as selected.
     */
    private void initView() {
        searchInput = findViewById(R.id.et_search);
        liveTitleView = findViewById(R.id.str_live);
        moviesTitleView = findViewById(R.id.str_movies);
        seriesTitleView = findViewById(R.id.str_series);
        liveGridView = findViewById(R.id.recycler_channels);
        vodGridView = findViewById(R.id.recycler_vod);
        seriesGridView = findViewById(R.id.recycler_series);

        liveGridView.setLoop(false);
        // Asks the leanback grid to keep the focused child after a relayout, for example after a
        // new adapter is set during a search.
        liveGridView.setPreserveFocusAfterLayout(true);
        // A one-element array lets the anonymous listener replace the remembered view, since a
        // captured local has to be effectively final.
        final View[] selected0 = new View[]{null};
        liveGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(
                    @NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                // Clears the old selection first; when child is null the old view is only cleared
                // and no other view gets marked.
                if (selected0[0] != null) {
                    selected0[0].setSelected(false);
                }
                if (child != null) {
                    selected0[0] = child.itemView;
                    selected0[0].setSelected(true);
                }
            }
        });

        vodGridView.setLoop(false);
        vodGridView.setPreserveFocusAfterLayout(true);
        // Separate holder, so the movie grid tracks its selection apart from the live grid.
        final View[] selected1 = new View[]{null};
        vodGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(
                    @NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (selected1[0] != null) {
                    selected1[0].setSelected(false);
                }
                if (child != null) {
                    selected1[0] = child.itemView;
                    selected1[0].setSelected(true);
                }
            }
        });

        seriesGridView.setLoop(false);
        seriesGridView.setPreserveFocusAfterLayout(true);
        // Same pattern again, with its own holder for the series grid.
        final View[] selected2 = new View[]{null};
        seriesGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(
                    @NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (selected2[0] != null) {
                    selected2[0].setSelected(false);
                }
                if (child != null) {
                    selected2[0] = child.itemView;
                    selected2[0].setSelected(true);
                }
            }
        });
    }

    /**
     * Runs the three key queries, then handles each section the same way. For example, if "news"
     * matches 3 channels and no movies, the live row is shown with a new adapter and the movie row
     * is hidden.
     */
    private void searchModels(String key) {
        liveChannels = RealmController.with().getLiveChannelsByKey(key);
        vodResults = RealmController.with().getMoviesByKey(key);
        seriesResults = RealmController.with().getSeriesByKey(key);

        if (liveChannels != null && liveChannels.size() > 0) {
            liveTitleView.setVisibility(View.VISIBLE);
            liveGridView.setVisibility(View.VISIBLE);
            // A new adapter is built on every keystroke that has results, and the field is
            // overwritten so the notify helpers reach the adapter on screen.
            liveAdapter = new LiveChannelRecyclerAdapter(this, liveChannels, LayoutType.search, epgColor);
            liveGridView.setAdapter(liveAdapter);
            liveAdapter.setItemClickListener(new LiveChannelRecyclerAdapter.ItemClickListener() {
                @Override
                public void onItemClick(EPGChannel channel, int position) {
                    Intent intent = new Intent(SearchActivity.this, LivePlayActivity.class);
                    intent.putExtra("name", channel.getName());
                    // The position is an index into the filtered search results, and the key
                    // travels along with it; category_pos is sent as -1.
                    intent.putExtra("channel_pos", position);
                    intent.putExtra("category_pos", -1);
                    intent.putExtra("is_example", false);
                    intent.putExtra("key", key);
                    startActivity(intent);
                }

                @Override
                public void onFavClick(EPGChannel channel, int position) {
                    // Favoriting is skipped for channels whose category id is in
                    // Constants.xxx_live_categories, but unfavoriting below has no such check.
                    if (!Constants.xxx_live_categories.contains(channel.getCategory_id()))
                        RealmController.with().addToFavChannels(channel.getName(), true, () -> notifyLiveFavChanged(position));
                }

                @Override
                public void onUnFavClick(EPGChannel channel, int position) {
                    // Passing false removes the favorite; the refresh runs in the callback, after
                    // RealmController has made the change.
                    RealmController.with().addToFavChannels(channel.getName(), false, () -> notifyLiveFavChanged(position));
                }

                @Override
                public void onFocusedPosition(EPGChannel channel, int position) {
                }
            });
        } else {
            liveTitleView.setVisibility(View.GONE);
            liveGridView.setVisibility(View.GONE);
        }

        if (vodResults != null && vodResults.size() > 0) {
            moviesTitleView.setVisibility(View.VISIBLE);
            vodGridView.setVisibility(View.VISIBLE);
            vodAdapter = new VodRecyclerAdapter(this, vodResults, LayoutType.search, focusColor);
            vodGridView.setAdapter(vodAdapter);

            vodAdapter.setItemClickListener(new VodRecyclerAdapter.ItemClickListener() {
                @Override
                public void onItemClick(MovieModel movieModel, int position) {
                    Intent intent = new Intent(SearchActivity.this, MovieInfoActivity.class);
                    // The category label comes from getCategoryName, so its source depends on the
                    // M3U flag in preferences.
                    intent.putExtra("category_name", getCategoryName(movieModel.getCategory_id(), movieModel.getCategory_name()));
                    intent.putExtra("name", movieModel.getName());
                    startActivity(intent);
                }

                @Override
                public void onFavClick(MovieModel movieModel, int position) {
                    // The favorite is keyed by the movie name; the callback redraws this item and
                    // saves the updated name list.
                    RealmController.with().addToFavMovie(movieModel.getName(), true, () -> notifyVodFavChanged(position));
                }

                @Override
                public void onUnFavClick(MovieModel movieModel, int position) {
                    RealmController.with().addToFavMovie(movieModel.getName(), false, () -> notifyVodFavChanged(position));
                }

                @Override
                public void onFocusPosition(int position) {
                }
            });
        } else {
            moviesTitleView.setVisibility(View.GONE);
            vodGridView.setVisibility(View.GONE);
        }

        if (seriesResults != null && seriesResults.size() > 0) {
            seriesTitleView.setVisibility(View.VISIBLE);
            seriesGridView.setVisibility(View.VISIBLE);
            seriesAdapter = new SeriesRecyclerAdapter(this, seriesResults, LayoutType.search, focusColor);
            seriesGridView.setAdapter(seriesAdapter);

            seriesAdapter.setItemClickListener(new SeriesRecyclerAdapter.ItemClickListener() {
                @Override
                public void onItemClick(SeriesModel seriesModel, int position) {
                    Intent intent = new Intent(SearchActivity.this, SeriesInfoActivity.class);
                    intent.putExtra("name", seriesModel.getName());
                    // Resolved through the series group list, not the movie one.
                    intent.putExtra("category_name", getSeriesCategoryName(seriesModel.getCategory_id(), seriesModel.getCategory_name()));
                    startActivity(intent);
                }

                @Override
                public void onFavClick(SeriesModel seriesModel, int position) {
                    // Same flow as the movie favorites, but it uses the series store and the
                    // series name list.
                    RealmController.with().addToFavSeries(seriesModel.getName(), true, () -> notifySeriesFavChanged(position));
                }

                @Override
                public void onUnFavClick(SeriesModel seriesModel, int position) {
                    RealmController.with().addToFavSeries(seriesModel.getName(), false, () -> notifySeriesFavChanged(position));
                }

                @Override
                public void onFocusPosition(int position) {
                }
            });
        } else {
            seriesTitleView.setVisibility(View.GONE);
            seriesGridView.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws only the item that was clicked, then saves the full set of favorite channel names
     * read back from Realm. It uses liveAdapter, which is only set once a search has found
     * channels.
     */
    void notifyLiveFavChanged(int position) {
        liveAdapter.notifyItemChanged(position);
        helper.setSharedPreferenceLiveFavChannels(RealmController.with().getFavChannelNames());
    }

    void notifyVodFavChanged(int position) {
        // The position is the adapter index captured at the click; the stored movie name list is
        // rebuilt from Realm on every toggle.
        vodAdapter.notifyItemChanged(position);
        helper.setSharedPreferenceVodFavNames(RealmController.with().getFavMovieNames());
    }

    void notifySeriesFavChanged(int position) {
        // Same as the two helpers above, for the series adapter and the series favorite names.
        seriesAdapter.notifyItemChanged(position);
        helper.setSharedPreferenceSeriesFavNames(RealmController.with().getFavSeriesNames());
    }

    /**
     * Returns the label to show for a movie's category. For an M3U source it uses the name stored
     * on the movie. Otherwise it looks up the first group in PellaTroApp.vodGroupModels whose id
     * matches categoryId, ignoring case. It returns "" when no group matches or the group list is
     * empty.
     */
    private String getCategoryName(String categoryId, String name) {
        String category_name = "";
        // For an M3U source the name stored on the item is used directly, and no group lookup
        // happens.
        if (helper.getSharedPreferenceISM3U()) {
            category_name = name;
        } else {
            // Linear scan: the first group whose id matches wins, and the break stops any later
            // group from overriding it.
            for (int i = 0; i < PellaTroApp.vodGroupModels.size(); i++) {
                if (PellaTroApp.vodGroupModels.get(i).getId().equalsIgnoreCase(categoryId)) {
                    category_name = PellaTroApp.vodGroupModels.get(i).getName();
                    break;
                }
            }
        }
        return category_name;
    }

    /**
     * Same rules as getCategoryName, but the lookup uses PellaTroApp.seriesGroupModels. For example,
     * with no M3U source and groups with ids "5" and "7", categoryId "7" returns the second
     * group's name and "9" returns "".
     */
    private String getSeriesCategoryName(String categoryId, String name) {
        String category_name = "";
        // Same M3U rule as in getCategoryName, where the item's own name is used directly.
        if (helper.getSharedPreferenceISM3U()) {
            category_name = name;
        } else {
            for (int i = 0; i < PellaTroApp.seriesGroupModels.size(); i++) {
                // The ids are compared ignoring case, so "ab" matches a group with id "AB".
                if (PellaTroApp.seriesGroupModels.get(i).getId().equalsIgnoreCase(categoryId)) {
                    category_name = PellaTroApp.seriesGroupModels.get(i).getName();
                    break;
                }
            }
        }
        return category_name;
    }
}
