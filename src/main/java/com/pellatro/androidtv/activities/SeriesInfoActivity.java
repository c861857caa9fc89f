/*
 * Shows one series' detail screen for DPAD navigation. It looks up the series in Realm by the name
 * passed in the intent, then fills the details and seasons either from local M3U data or from a
 * Retrofit series-info call. Seasons feed a spinner and a horizontal episode list. selectedSeason
 * and episodeModels hold the current season and are shared by the spinner, the Play button and the
 * episode click handler. The buffer-size preference picks the player, and key and spinner popup
 * events slide the episode panel in and out through showEpisodes.
 */
package com.pellatro.androidtv.activities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellatro.androidtv.R;
import com.pellatro.androidtv.adapter.EpisodeRecyclerAdapter;
import com.pellatro.androidtv.adapter.SpinnerAdapter;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.RealmController;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.Episode;
import com.pellatro.androidtv.models.EpisodeInfoModel;
import com.pellatro.androidtv.models.EpisodeModel;
import com.pellatro.androidtv.models.InfoSerie;
import com.pellatro.androidtv.models.Season;
import com.pellatro.androidtv.models.SeasonModel;
import com.pellatro.androidtv.models.SeriesModel;
import com.pellatro.androidtv.models.WordModels;
import com.pellatro.androidtv.remote.RetroClass;
import com.pellatro.androidtv.utils.ImageLoaderJava;
import com.pellatro.androidtv.utils.Utils;
import com.pellatro.androidtv.view.CustomSpinner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for its four buttons and as the events listener of the season
 * spinner; initView registers both.
 */
public class SeriesInfoActivity extends AppCompatActivity implements View.OnClickListener, CustomSpinner.OnSpinnerEventsListener {

    public ConstraintLayout fullContainer;
    public ImageView imageBackDrop, imageMovie, imageLogo, imageMovieLogo;
    public TextView txtName, txtDuration, txtReleaseDate, txtCategory, txtGenre, txtDescription, txtDirector, txtCast, strCast, strDirector, txtSeason;
    public Button btnTrailer, btnPlay, btnEpisodes;
    public ImageButton btnFav;
    public SharedPreferenceHelper sharedPreferenceHelper;
    public WordModels wordModels;
    /**
     * Only categoryName has a default. onCreate overwrites it and seriesName from intent extras,
     * which come back null when an extra is absent.
     */
    public String seriesId, seriesName, categoryName = "";
    /**
     * Lets onResume skip recoloring on the first resume, since onCreate has already colored the
     * favorite button.
     */
    public boolean firstResume = true;
    public SeriesModel seriesModel;
    /**
     * Seasons in display order; spinner positions and selectedSeason index into it. It is replaced
     * wholesale by the Realm lookup or by getSeasonFromInfoSerie.
     */
    public List<SeasonModel> seasonModels = new ArrayList<>();
    public EpisodeRecyclerAdapter episodeAdapter;
    public RecyclerView recyclerEpisodes;
    /**
     * Index of the current season. Only the spinner listener changes it, and only when a different
     * position is picked.
     */
    public int selectedSeason = 0;
    /**
     * Episodes of the current season. It is null until seasons load, and Play and episode clicks
     * do nothing while it is null or empty.
     */
    public List<EpisodeModel> episodeModels;
    /**
     * Mirrors the last value passed to showEpisodes; the Episodes button reads it to decide
     * whether to show or hide the panel.
     */
    public boolean isEpisodesShown = false;
    public CustomSpinner seasonSpinner;
    public SpinnerAdapter spinnerAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_info);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        // wordModels must be set before initView, which reads its labels from it.
        wordModels = GetSharedInfo.getWordModel(this);
        Utils.FullScreen(this);
        initView();

        seriesName = getIntent().getStringExtra("name");
        categoryName = getIntent().getStringExtra("category_name");

        // onCreate reads from this result directly, so the series must already be stored in Realm
        // under this name.
        seriesModel = RealmController.with().getSeriesByName(seriesName);

        seriesId = seriesModel.getSeries_id();
        // Favorite state shows only as the button's color filter. onResume and the two favorite
        // callbacks use the same two colors.
        if (seriesModel.isIs_favorite()) {
            btnFav.setColorFilter(Color.parseColor("#FFE91E63"));
        } else {
            btnFav.setColorFilter(Color.parseColor("#ffffff"));
        }
        txtName.setText(seriesName);
        txtCategory.setText(categoryName);

        // Episode click handler. position indexes episodeModels, the current season's list.
        // Nothing starts unless clicked is true and that list is non-empty.
        episodeAdapter = new EpisodeRecyclerAdapter(this, new ArrayList<>(), -1, false, this::onEpisodeConfirmed);
        recyclerEpisodes.setAdapter(episodeAdapter);

        // M3U mode shows placeholders and takes seasons from Realm. Otherwise the details come
        // from the stored series and the seasons from the server.
        if (sharedPreferenceHelper.getSharedPreferenceISM3U()) {
            setNoDescriptionData();
            seasonModels = RealmController.with().getSeasonBySeriesName(seriesName);
            if (seasonModels != null && seasonModels.size() > 0) {
                episodeModels = seasonModels.get(0).getEpisodeModels();
                if (episodeModels != null && episodeModels.size() > 0) {
                    // Only the first season is loaded here, matching selectedSeason's initial 0.
                    episodeAdapter.setEpisodes(episodeModels, selectedSeason);
                }
            }
        } else {
            ImageLoaderJava.imageLoadUrlWithVodHolder(this, imageMovie, seriesModel.getStream_icon(), R.drawable.logo, imageMovieLogo);
            txtDescription.setText(seriesModel.getPlot());
            txtReleaseDate.setText(GetSharedInfo.getYear(seriesModel.getReleaseDate()));
            txtCast.setText(seriesModel.getCast());
            txtDirector.setText(seriesModel.getDirector());
            txtGenre.setText(seriesModel.getGenre());
            // The trailer button is made visible only for a non-empty trailer id; nothing here
            // hides it.
            if (!seriesModel.getYoutube().isEmpty())
                btnTrailer.setVisibility(View.VISIBLE);

            // The call is asynchronous: seasons arrive later in getSeasonFromInfoSerie, so
            // episodeModels stays null until the response.
            getEpisodes();
        }

        // Each control takes its background from a list indexed by the saved theme position, so
        // every list needs an entry for each theme position in use.
        btnPlay.setBackgroundResource(GetSharedInfo.getVodButtonBackground().get(sharedPreferenceHelper.getSharedPreferenceThemePosition()));
        btnTrailer.setBackgroundResource(GetSharedInfo.getVodButtonBackground().get(sharedPreferenceHelper.getSharedPreferenceThemePosition()));
        btnFav.setBackgroundResource(GetSharedInfo.getVodButtonBackground().get(sharedPreferenceHelper.getSharedPreferenceThemePosition()));
        btnEpisodes.setBackgroundResource(GetSharedInfo.getVodButtonBackground().get(sharedPreferenceHelper.getSharedPreferenceThemePosition()));
        seasonSpinner.setBackgroundResource(GetSharedInfo.getSpinnerBackground().get(sharedPreferenceHelper.getSharedPreferenceThemePosition()));
        seasonSpinner.setPopupBackgroundResource(GetSharedInfo.getSpinnerPopUpBackground().get(sharedPreferenceHelper.getSharedPreferenceThemePosition()));
    }

    /**
     * The episode adapter calls this with the episode, its position in episodeModels and a clicked
     * flag. Buffer-size 0 opens the in-app player, 1 and 2 hand a URL to external apps, and any
     * other value does nothing. It returns null to satisfy the Unit return type.
     */
    public Unit onEpisodeConfirmed(EpisodeModel episodeModel, Integer position, Boolean clicked) {
        if (episodeModels != null && episodeModels.size() > 0 && clicked) {
            switch (sharedPreferenceHelper.getSharedPreferenceBufferSize()) {
                case 0:
                    if (!sharedPreferenceHelper.getSharedPreferenceISM3U()) {
                        // Outside M3U mode the whole season list is saved to preferences; the
                        // intent itself carries only indexes and names.
                        sharedPreferenceHelper.setSharedPreferenceEpisodeModels(episodeModels);
                    }
                    Intent episodeIntent = new Intent(SeriesInfoActivity.this, EpisodePlayerActivity.class);
                    // For the fourth episode of the second season this sends season_pos 1 and
                    // position 3; with server-built seasons, season_name is then "2".
                    episodeIntent.putExtra("season_pos", selectedSeason);
                    episodeIntent.putExtra("position", (int) position);
                    episodeIntent.putExtra("series_name", seriesName);
                    episodeIntent.putExtra("season_name", seasonModels.get(selectedSeason).getName());
                    startActivity(episodeIntent);
                    break;
                case 1:
                    if (Utils.getVlcPackageInfo(this) != null) {
                        // The external player receives a single URL from getEpisodeUrl plus the
                        // episode's title, not the season list.
                        externalVlcPlayer(getEpisodeUrl(position), episodeModels.get(position).getTitle());
                    } else
                        Toast.makeText(this, "Please install VLC player.", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Utils.MXPackageInfo mxPackageInfo = Utils.getMXPackageInfo(this);
                    if (mxPackageInfo != null) {
                        // The package and activity names come from the installed-app lookup, and
                        // the URL is built the same way as for value 1.
                        externalMXPlayer(mxPackageInfo.packageName, mxPackageInfo.activityName, getEpisodeUrl(position));
                    } else
                        Toast.makeText(this, "Please install MX player.", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are examined; key-ups and unhandled keys go on to the default
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up from the episode list hides it and returns focus to Play; returning true
                    // consumes the key.
                    if (recyclerEpisodes.hasFocus()) {
                        showEpisodes(false);
                        btnEpisodes.setText("Show Episodes");
                        btnPlay.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down from any top control opens the list. Focus has to move into the list
                    // because showEpisodes(true) makes the top controls unfocusable.
                    if (btnTrailer.hasFocus() || btnFav.hasFocus() || btnPlay.hasFocus() || seasonSpinner.hasFocus() || btnEpisodes.hasFocus()) {
                        showEpisodes(true);
                        btnEpisodes.setText("Hide Episodes");
                        recyclerEpisodes.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // While the spinner reports hasBeenOpened, Back only closes it. Otherwise the
                    // activity finishes, and the event still reaches the default handler.
                    if (seasonSpinner.hasBeenOpened()) {
                        seasonSpinner.performCloseEvent();
                        return true;
                    } else {
                        finish();
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onPopupWindowOpened(Spinner spinner) {
        seasonSpinner.setBackground(getResources().getDrawable(R.drawable.spinner_bg));
        // Opening the season popup also shows the episode panel, and onPopupWindowClosed hides it
        // again.
        showEpisodes(true);
    }

    @Override
    public void onPopupWindowClosed(Spinner spinner) {
        seasonSpinner.setBackground(getResources().getDrawable(R.drawable.spinner_bg));
        showEpisodes(false);
    }

    @Override
    public void onResume() {
        if (firstResume) {
            firstResume = false;
        } else {
            // Each resume after the first re-reads the flag from seriesModel, so the color matches
            // its current value.
            if (seriesModel != null) {
                if (seriesModel.isIs_favorite())
                    btnFav.setColorFilter(Color.parseColor("#FFE91E63"));
                else
                    btnFav.setColorFilter(Color.parseColor("#ffffff"));
            }
        }

        super.onResume();
    }

    /**
     * Must run after setContentView and after wordModels is set. It binds the views, sets the
     * translated labels, registers the listeners and creates the empty spinner adapter that
     * getSeasonFromInfoSerie later fills.
     */
    private void initView() {
        fullContainer = findViewById(R.id.fullContainer);
        imageBackDrop = findViewById(R.id.image_back_drop);
        imageMovie = findViewById(R.id.image_movie);
        imageLogo = findViewById(R.id.image_logo);
        imageMovieLogo = findViewById(R.id.image_movie_logo);
        txtName = findViewById(R.id.txt_name);
        txtDuration = findViewById(R.id.txt_duration);
        txtReleaseDate = findViewById(R.id.txt_release_date);
        txtCategory = findViewById(R.id.txt_category);
        txtGenre = findViewById(R.id.txt_genre);
        txtDescription = findViewById(R.id.txt_description);
        txtDirector = findViewById(R.id.txt_director);
        txtCast = findViewById(R.id.txt_cast);
        strCast = findViewById(R.id.str_cast);
        txtSeason = findViewById(R.id.txt_season);
        strDirector = findViewById(R.id.str_director);
        btnTrailer = findViewById(R.id.btn_trailer);
        btnPlay = findViewById(R.id.btn_play);
        btnFav = findViewById(R.id.btn_fav);
        btnEpisodes = findViewById(R.id.btn_episodes);
        recyclerEpisodes = findViewById(R.id.recycler_episodes);
        // Episodes are laid out in a single horizontal row.
        recyclerEpisodes.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        strDirector.setText(wordModels.getDirector());
        strCast.setText(wordModels.getCast());
        btnTrailer.setText(wordModels.getTrailer());
        btnPlay.setText(wordModels.getWatch_movie());

        btnTrailer.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnFav.setOnClickListener(this);
        btnEpisodes.setOnClickListener(this);

        /**set season spinner**/
        seasonSpinner = findViewById(R.id.spinner);
        seasonSpinner.setSpinnerEventsListener(this);
        // Starts empty; season labels are supplied later through setNames.
        spinnerAdapter = new SpinnerAdapter(this, new ArrayList<>());
        seasonSpinner.setAdapter(spinnerAdapter);

        seasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selection equal to selectedSeason changes nothing, so a callback for the
                // initial position 0 does not reload the list.
                if (selectedSeason != position) {
                    selectedSeason = position;
                    episodeModels = seasonModels.get(position).getEpisodeModels();
                    // Picking position 2 of a season with 8 episodes shows "Season3-Episode8".
                    // This label is updated even for an empty season.
                    txtSeason.setText("Season" + (selectedSeason + 1) + "-Episode" + episodeModels.size());
                    // The adapter, the scroll position and the focus change only when the chosen
                    // season has episodes.
                    if (episodeModels.size() > 0) {
                        episodeAdapter.setEpisodes(episodeModels, selectedSeason);
                        recyclerEpisodes.smoothScrollToPosition(0);
                        recyclerEpisodes.requestFocus();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    private void getEpisodes() {
        // Requests series info from the saved server with the saved credentials and seriesId.
        // Retrofit runs these callbacks on the main thread, so they can update views.
        Call<InfoSerie> call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl())
                .get_series_info(sharedPreferenceHelper.getSharedPreferenceUsername(), sharedPreferenceHelper.getSharedPreferencePassword(), seriesId);
        call.enqueue(new Callback<InfoSerie>() {
            @Override
            public void onResponse(Call<InfoSerie> call, Response<InfoSerie> response) {
                // A response without a body, as Retrofit returns for a non-success status, gets
                // the same toast as a network failure.
                if (response.body() != null) {
                    getSeasonFromInfoSerie(response.body());
                } else Toast.makeText(SeriesInfoActivity.this, wordModels.getNo_episode(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<InfoSerie> call, Throwable t) {
                Toast.makeText(SeriesInfoActivity.this, wordModels.getNo_episode(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getSeasonFromInfoSerie(InfoSerie infoSerie) {
        // Defaults to an empty string when the response has no info block, so the loader is not
        // passed null here.
        String url = "";
        if (infoSerie.getInfo() != null)
            url = infoSerie.getInfo().getBackDrop();
        ImageLoaderJava.imageLoadUrlWithVodHolder(this, imageBackDrop, url, R.drawable.logo, imageLogo);

        // Rebuilt from scratch on every response, replacing any earlier list.
        seasonModels = new ArrayList<>();
        List<Season> seasons = infoSerie.getEpisodes().getListSerieDisp(infoSerie.getSeasons());

        for (int i = 0; i < seasons.size(); i++) {
            int j = i + 1;
            // Each SeasonModel is built from its 1-based position, while its episodes are fetched
            // by the season's own season_number. Seasons numbered 0, 1 and 3 become "1", "2" and
            // "3" but fetch the episodes of 0, 1 and 3.
            SeasonModel seasonModel = new SeasonModel(String.valueOf(j));
            seasonModel.setEpisodeModels(getEpisodesFromInfoSerie(infoSerie, seasons.get(i).getSeason_number()));
            seasonModels.add(seasonModel);
        }

        if (seasonModels != null && seasonModels.size() > 0) {
            // Shows the first season and labels it Season1, whatever index was selected before.
            episodeModels = seasonModels.get(0).getEpisodeModels();
            episodeAdapter.setEpisodes(episodeModels, selectedSeason);
            txtSeason.setText("Season1-Episode" + episodeModels.size());
            List<String> names = new ArrayList<>();
            for (int k = 0; k < seasonModels.size(); k++) {
                // A second season with 10 episodes gets the spinner label "SEASON2 | 10EPISODES".
                names.add("SEASON" + (k + 1) + " | " + seasonModels.get(k).getEpisodeModels().size() + "EPISODES");
            }
            spinnerAdapter.setNames(names);
        }
    }

    /**
     * Converts the server episodes of one season into EpisodeModel rows that carry only the title,
     * stream id, container extension and cover image. position receives the season_number from
     * getSeasonFromInfoSerie.
     */
    private List<EpisodeModel> getEpisodesFromInfoSerie(InfoSerie infoSerie, int position) {
        List<EpisodeModel> episodeModels = new ArrayList<>();
        List<Episode> episodes = infoSerie.getEpisodes().getEpisodesBySaison(position);

        for (int i = 0; i < episodes.size(); i++) {
            Episode episode = episodes.get(i);
            EpisodeModel episodeModel = new EpisodeModel();
            episodeModel.setTitle(episode.getTitle());
            episodeModel.setStream_id(episode.getId());
            episodeModel.setContainer_extension(episode.getContainer_extension());

            EpisodeInfoModel episodeInfoModel = new EpisodeInfoModel();
            // Each episode is expected to carry an info block, since its image is read from it
            // directly.
            episodeInfoModel.setMovie_image(episode.getInfo().getMovie_image());
            episodeModel.setEpisodeInfoModel(episodeInfoModel);

            episodeModels.add(episodeModel);
        }
        return episodeModels;
    }

    /**
     * position indexes the current season's episodeModels. M3U entries carry their own url, while
     * server entries get a URL built from the saved server, the credentials, the stream id and the
     * container extension.
     */
    private String getEpisodeUrl(int position) {
        if (sharedPreferenceHelper.getSharedPreferenceISM3U())
            return episodeModels.get(position).getUrl();
        else
            return GetSharedInfo.getEpisodeUrl(sharedPreferenceHelper.getSharedPreferenceServerUrl(), sharedPreferenceHelper.getSharedPreferenceUsername(), sharedPreferenceHelper.getSharedPreferencePassword(), episodeModels.get(position).getStream_id(), episodeModels.get(position).getContainer_extension());
    }

    private void setNoDescriptionData() {
        // Used in M3U mode, where onCreate loads no series details.
        txtDuration.setText("N/A");
        txtReleaseDate.setText("N/A");
        txtGenre.setText(wordModels.getNo_information());
        txtDescription.setText(wordModels.getNo_information());
        txtDirector.setText(wordModels.getNo_information());
        txtCast.setText(wordModels.getNo_information());
    }

    /**
     * Opens the URL in the external player through an explicit component, passing the title and
     * start options as extras. No exception is caught here, so callers check the package lookup
     * first.
     */
    private void externalVlcPlayer(String url, String title) {
        Uri uri = Uri.parse(url);
        Intent VLCPlayer = new Intent(Intent.ACTION_VIEW);
        VLCPlayer.setPackage("org.videolan.vlc");
        VLCPlayer.setDataAndTypeAndNormalize(uri, "video/*");
        VLCPlayer.putExtra("title", title);
        VLCPlayer.putExtra("from_start", true);
        VLCPlayer.putExtra("position", 90000L);
        VLCPlayer.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
        startActivity(VLCPlayer);
    }

    /**
     * Launches the activity named by the installed-app lookup with the HLS playlist MIME type. A
     * missing activity is caught and ignored, with no message shown.
     */
    private void externalMXPlayer(String packageName, String className, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent mxIntent = new Intent(Intent.ACTION_VIEW);

            mxIntent.setPackage(packageName);
            mxIntent.setClassName(packageName, className);
            mxIntent.setDataAndType(uri, "application/x-mpegURL");
            startActivity(mxIntent);
        } catch (ActivityNotFoundException anf) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_trailer:
                // The trailer screen opens only for a non-null, non-empty trailer id, and receives
                // the name, plot and icon with it.
                if (seriesModel.getYoutube() != null) {
                    if (!seriesModel.getYoutube().isEmpty()) {
                        Intent intent = new Intent(this, TrailerActivity.class);
                        intent.putExtra("name", seriesModel.getName());
                        intent.putExtra("description", seriesModel.getPlot());
                        intent.putExtra("image_url", seriesModel.getStream_icon());
                        intent.putExtra("youtube_id", seriesModel.getYoutube());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.btn_fav:
                controlFavSeries();
                break;
            case R.id.btn_episodes:
                // Only opening the panel moves focus into the list, which is needed because
                // showing the panel makes this button unfocusable.
                if (isEpisodesShown) {
                    showEpisodes(false);
                    btnEpisodes.setText("Show Episodes");
                } else {
                    showEpisodes(true);
                    btnEpisodes.setText("Hide Episodes");
                    recyclerEpisodes.requestFocus();
                }
                break;
            case R.id.btn_play:
                // Does nothing until the current season has episodes, for example while the server
                // request is still pending.
                if (episodeModels != null && episodeModels.size() > 0) {
                    switch (sharedPreferenceHelper.getSharedPreferenceBufferSize()) {
                        case 0:
                            if (!sharedPreferenceHelper.getSharedPreferenceISM3U()) {
                                sharedPreferenceHelper.setSharedPreferenceEpisodeModels(episodeModels);
                            }
                            Intent episodeIntent = new Intent(SeriesInfoActivity.this, EpisodePlayerActivity.class);
                            episodeIntent.putExtra("season_pos", selectedSeason);
                            episodeIntent.putExtra("position", 0);
                            episodeIntent.putExtra("series_name", seriesName);
                            episodeIntent.putExtra("season_name", seasonModels.get(selectedSeason).getName());
                            startActivity(episodeIntent);
                            break;
                        case 1:
                            if (Utils.getVlcPackageInfo(this) != null) {
                                externalVlcPlayer(getEpisodeUrl(0), episodeModels.get(0).getTitle());
                            } else
                                Toast.makeText(this, "Please install VLC player.", Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Utils.MXPackageInfo mxPackageInfo = Utils.getMXPackageInfo(this);
                            if (mxPackageInfo != null) {
                                externalMXPlayer(mxPackageInfo.packageName, mxPackageInfo.activityName, getEpisodeUrl(0));
                            } else
                                Toast.makeText(this, "Please install MX player.", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Writes the opposite of the current favorite flag through RealmController. The button color
     * and the saved favorite names change only in the callback passed along.
     */
    private void controlFavSeries() {
        if (seriesModel.isIs_favorite()) {
            RealmController.with().addToFavSeries(seriesModel.getName(), false, () -> showFavoriteRemoved());
        } else {
            RealmController.with().addToFavSeries(seriesModel.getName(), true, () -> showFavoriteAdded());
        }
    }

    /**
     * Both callbacks copy Realm's full list of favorite series names into preferences, keeping the
     * two stores in step.
     */
    void showFavoriteRemoved() {
        btnFav.setColorFilter(Color.parseColor("#ffffff"));
        sharedPreferenceHelper.setSharedPreferenceSeriesFavNames(RealmController.with().getFavSeriesNames());
    }

    void showFavoriteAdded() {
        btnFav.setColorFilter(Color.parseColor("#FFE91E63"));
        sharedPreferenceHelper.setSharedPreferenceSeriesFavNames(RealmController.with().getFavSeriesNames());
    }

    /**
     * Moves two guidelines to slide the episode panel. Showing puts horizontal_line0 at -0.3 and
     * horizontal_line1 at 0.2; hiding restores 0.0 and 0.5.
     */
    private void showEpisodes(boolean show) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(fullContainer);
        isEpisodesShown = show;
        if (isEpisodesShown) {
            constraintSet.setGuidelinePercent(R.id.horizontal_line0, -0.3f);
            constraintSet.setGuidelinePercent(R.id.horizontal_line1, 0.2f);
        } else {
            constraintSet.setGuidelinePercent(R.id.horizontal_line0, 0.0f);
            constraintSet.setGuidelinePercent(R.id.horizontal_line1, 0.5f);
        }

        // beginDelayedTransition must come before applyTo so that the change animates from the
        // current layout.
        TransitionManager.beginDelayedTransition(fullContainer);
        constraintSet.applyTo(fullContainer);

        // While the panel is shown the top controls cannot take focus, which keeps DPAD navigation
        // inside the list until Up hides it.
        btnTrailer.setFocusable(!show);
        btnPlay.setFocusable(!show);
        btnFav.setFocusable(!show);
        btnEpisodes.setFocusable(!show);
        seasonSpinner.setFocusable(!show);
    }
}
