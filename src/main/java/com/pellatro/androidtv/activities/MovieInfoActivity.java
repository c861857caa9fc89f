/*
 * Shows the details screen for one movie, found by name in the Realm store. The screen's title,
 * poster and category come from the intent and the stored record. For M3U sources it shows
 * placeholder text straight away; otherwise it asks the server's get_vod_info call for extended
 * info. The response callback fills description, cast, genre, director, duration, year and
 * backdrop, and shows the trailer button; any exception while filling falls back to the
 * placeholders. The buttons start playback in an in-app or external player chosen by a preference,
 * open the trailer screen, or toggle favourite status, whose Realm callback recolours the button
 * and saves the favourite names to preferences.
 */
package com.pellatro.androidtv.activities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.pellatro.androidtv.R;
import com.pellatro.androidtv.apps.PellaTroApp;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.RealmController;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.CategoryModel;
import com.pellatro.androidtv.models.MovieInfoResponse;
import com.pellatro.androidtv.models.MovieModel;
import com.pellatro.androidtv.models.WordModels;
import com.pellatro.androidtv.remote.RetroClass;
import com.pellatro.androidtv.utils.ImageLoaderJava;
import com.pellatro.androidtv.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MovieInfoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set only by a successful get_vod_info response, so it stays null in M3U mode, after a failed
     * request, or when the body is empty.
     */
    private MovieInfoResponse movieInfo;

    private SharedPreferenceHelper preferences;
    private WordModels words;

    private ImageView backDropImage, movieImage, logoImage,movieLogoImage;
    private TextView nameText, durationText, releaseDateText, categoryText, genreText, descriptionText, directorText, castText,castLabel,directorLabel;
    private Button trailerButton, playButton;
    private ImageButton favButton;
    private String streamId;
    private String movieName;
    /**
     * Replaced in onCreate by the intent extra; setModelInfo looks the category up from the
     * server's category id only when this is empty.
     */
    private String categoryName = "";
    private MovieModel movie;
    /**
     * Lets onResume skip its first call, which follows onCreate where the favourite colour was
     * just set; later resumes, such as coming back from a player or the trailer screen, re-read
     * the flag.
     */
    private boolean isFirstResume = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_info);

        Utils.FullScreen(this);

        preferences = new SharedPreferenceHelper(this);

        words = GetSharedInfo.getWordModel(this);

        initView();

        movieName = getIntent().getStringExtra("name");
        categoryName = getIntent().getStringExtra("category_name");
        categoryText.setText(categoryName);

        // The screen keys off the movie's name. The Realm record found here supplies the stream
        // id, icon, direct url, extension and favourite flag used by the rest of the class.
        movie = RealmController.with().getMovieByName(movieName);

        // Pink marks a favourite and white a non-favourite; showFavoriteAdded, showFavoriteRemoved
        // and onResume use the same two colours.
        if (movie.isIs_favorite()) {
            favButton.setColorFilter(Color.parseColor("#FFE91E63"));
        } else {
            favButton.setColorFilter(Color.parseColor("#ffffff"));
        }

        nameText.setText(movie.getName());
        ImageLoaderJava.imageLoadUrlWithVodHolder(this, movieImage, movie.getStream_icon(), R.drawable.logo, movieLogoImage);


        streamId = movie.getStream_id();

        // In M3U mode there is no server info call, so the detail fields get placeholders at once.
        if (preferences.getSharedPreferenceISM3U()) {
            setNoDescriptionData();
        } else {
            getMovieInfo();
        }

        // The saved theme position indexes the list of button backgrounds, so all three buttons
        // share the theme's drawable.
        playButton.setBackgroundResource(GetSharedInfo.getVodButtonBackground().get(preferences.getSharedPreferenceThemePosition()));
        trailerButton.setBackgroundResource(GetSharedInfo.getVodButtonBackground().get(preferences.getSharedPreferenceThemePosition()));
        favButton.setBackgroundResource(GetSharedInfo.getVodButtonBackground().get(preferences.getSharedPreferenceThemePosition()));
    }

    /**
     * Asks Realm to set the opposite of the record's current flag; the matching callback then
     * recolours the button and stores the new favourite list.
     */
    private void controlFavoriteMovie() {
        if (movie.isIs_favorite()) {
            RealmController.with().addToFavMovie(movie.getName(), false, () -> showFavoriteRemoved());
        } else {
            RealmController.with().addToFavMovie(movie.getName(), true, () -> showFavoriteAdded());
        }
    }

    /**
     * Scans the loaded VOD groups in order and returns the name of the first whose id matches
     * case-insensitively, or "UnDefined" when none does or the list is empty; e.g. cat_id "7"
     * matches a group with id "7".
     */
    private String getCategory_name(String cat_id) {
        String categoryName = "UnDefined";
        for (CategoryModel model : PellaTroApp.vodGroupModels) {
            if (cat_id.equalsIgnoreCase(model.getId())) {
                categoryName = model.getName();
                break;
            }
        }
        return categoryName;
    }

    /**
     * M3U entries carry their own url; otherwise the url is built from the saved server url,
     * username, password, the stream id and the file extension.
     */
    private String getMovieUrl() {
        if (preferences.getSharedPreferenceISM3U()) {
            return movie.getUrl();
        } else {
            return GetSharedInfo.getMovieUrl(preferences.getSharedPreferenceServerUrl(), preferences.getSharedPreferenceUsername(),
                    preferences.getSharedPreferencePassword(),
                    movie.getStream_id(), movie.getExtension());
        }
    }

    /**
     * Runs asynchronously, and Retrofit delivers these callbacks on the Android main thread, so
     * the views can be set directly.
     */
    private void getMovieInfo() {
        RetroClass.getAPIService(preferences.getSharedPreferenceServerUrl())
                .get_vod_info(preferences.getSharedPreferenceUsername(), preferences.getSharedPreferencePassword(), streamId)
                .enqueue(new Callback<MovieInfoResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<MovieInfoResponse> call,
                                           @NonNull Response<MovieInfoResponse> response) {

                        // An unsuccessful status or empty body changes nothing, so the fields keep
                        // their layout text rather than the placeholders.
                        if (response.isSuccessful() && response.body() != null) {
                            movieInfo = response.body();

                            // setModelInfo dereferences the info object and its fields, so a
                            // missing part throws here, and the placeholders then overwrite the
                            // text fields. The trailer button and backdrop keep whatever state
                            // they had reached.
                            try {
                                setModelInfo();
                            } catch (Exception e) {
                                setNoDescriptionData();
                            }
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<MovieInfoResponse> call, @NonNull Throwable t) {
                        setNoDescriptionData();
                    }
                });
    }

    private void initView() {
        backDropImage = findViewById(R.id.image_back_drop);
        movieImage = findViewById(R.id.image_movie);
        logoImage = findViewById(R.id.image_logo);
        movieLogoImage = findViewById(R.id.image_movie_logo);
        nameText = findViewById(R.id.txt_name);
        durationText = findViewById(R.id.txt_duration);
        releaseDateText = findViewById(R.id.txt_release_date);
        categoryText = findViewById(R.id.txt_category);
        genreText = findViewById(R.id.txt_genre);
        descriptionText = findViewById(R.id.txt_description);
        directorText = findViewById(R.id.txt_director);
        castText = findViewById(R.id.txt_cast);
        castLabel =  findViewById(R.id.str_cast);
        directorLabel =  findViewById(R.id.str_director);

        trailerButton = findViewById(R.id.btn_trailer);
        playButton = findViewById(R.id.btn_play);
        favButton = findViewById(R.id.btn_fav);

        // Labels and button texts come from the translated word model loaded in onCreate, so words
        // must be set before this runs.
        directorLabel.setText(words.getDirector());
        castLabel.setText(words.getCast());

        trailerButton.setText(words.getTrailer());
        playButton.setText(words.getWatch_movie());


        trailerButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        favButton.setOnClickListener(this);

    }

    /**
     * Rewrites the whole favourite name list from Realm, so the preference mirrors Realm after
     * every toggle.
     */
    void showFavoriteRemoved() {
        favButton.setColorFilter(Color.parseColor("#ffffff"));
        preferences.setSharedPreferenceVodFavNames(RealmController.with().getFavMovieNames());
    }

    void showFavoriteAdded() {
        favButton.setColorFilter(Color.parseColor("#FFE91E63"));
        preferences.setSharedPreferenceVodFavNames(RealmController.with().getFavMovieNames());
    }

    // The buffer size preference selects the player: 0 built-in, 1 VLC, 2 MX Player
    private void playMovie() {
        // Values other than 0, 1 and 2 match no case, so nothing is played. Case 0 passes the
        // description text as currently shown, whether fetched or a placeholder.
        switch (preferences.getSharedPreferenceBufferSize()) {
            case 0:
                Intent intent = new Intent(this, MoviePlayActivity.class);
                intent.putExtra("name", movieName);
                intent.putExtra("description", descriptionText.getText().toString());
                startActivity(intent);
                break;
            case 1:
                // Starting VLC only when its package info is found avoids launching an intent that
                // no installed app can handle.
                if (Utils.getVlcPackageInfo(this) != null) {
                    externalVlcPlayer(getMovieUrl(), movieName);
                } else {
                    Toast.makeText(MovieInfoActivity.this, "Please install VLC player.", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                Utils.MXPackageInfo mxPackageInfo = Utils.getMXPackageInfo(this);
                if (mxPackageInfo != null) {
                    externalMXPlayer(mxPackageInfo.packageName, mxPackageInfo.activityName, getMovieUrl());
                } else {
                    Toast.makeText(MovieInfoActivity.this, "Please install MX player.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Targets the exact activity found for the installed MX package and declares the stream as
     * HLS. If that activity cannot be started, the exception is swallowed and no message is shown.
     */
    private void externalMXPlayer(String packageName, String activityName, String streamUrl) {
        try {

            Uri uri = Uri.parse(streamUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(packageName);
            intent.setClassName(packageName, activityName);
            intent.setDataAndType(uri, "application/x-mpegURL");
            startActivity(intent);

        } catch (ActivityNotFoundException ignored) {

        }
    }

    /**
     * The explicit component sends the stream straight to VLC's video player.
     * setDataAndTypeAndNormalize lowercases the scheme and MIME type before the extras are
     * attached.
     */
    private void externalVlcPlayer(String streamUrl, String title) {
        Uri uri = Uri.parse(streamUrl);
        Intent playIntent = new Intent(Intent.ACTION_VIEW);
        playIntent.setPackage("org.videolan.vlc");
        playIntent.setDataAndTypeAndNormalize(uri, "video/*");
        playIntent.putExtra("title", title);
        playIntent.putExtra("from_start", true);
        playIntent.putExtra("position", 90000L);
        playIntent.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
        startActivity(playIntent);
    }

    private void setModelInfo() {

        descriptionText.setText(movieInfo.getInfo().getDescription());
        castText.setText(movieInfo.getInfo().getCast());
        genreText.setText(movieInfo.getInfo().getGenre());
        directorText.setText(movieInfo.getInfo().getDirector());
        // The formatting of the text duration and its seconds value is delegated to
        // GetSharedInfo.getDuration, and the year is taken from the release date the same way.
        durationText.setText(GetSharedInfo.getDuration(movieInfo.getInfo().getDuration(), movieInfo.getInfo().getDuration_secs()));
        releaseDateText.setText(GetSharedInfo.getYear(movieInfo.getInfo().getReleasedate()));

        if(categoryName.isEmpty()){
            categoryText.setText(getCategory_name(movieInfo.getInfo().getCategory_id()));
        }

        // The trailer button is shown only for a non-null, non-empty YouTube id; otherwise its
        // visibility is left as it was.
        if (movieInfo.getInfo().getYoutube_trailer() != null && !movieInfo.getInfo().getYoutube_trailer().isEmpty()) {
            trailerButton.setVisibility(View.VISIBLE);
        }

        // The backdrop uses the large cover image, with logoImage passed along for the placeholder
        // handling, as done for the poster in onCreate.
        ImageLoaderJava.imageLoadUrlWithVodHolder(this, backDropImage, movieInfo.getInfo().getCover_big(), R.drawable.logo, logoImage);
    }

    /**
     * Duration and release date get a literal "N/A", while the text fields get the translated
     * no-information word.
     */
    private void setNoDescriptionData() {
        durationText.setText("N/A");
        releaseDateText.setText("N/A");
        genreText.setText(words.getNo_information());
        descriptionText.setText(words.getNo_information());
        directorText.setText(words.getNo_information());
        castText.setText(words.getNo_information());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_play:
                playMovie();
                break;
            case R.id.btn_trailer:
                // The trailer id is checked again before it is sent to TrailerActivity, together
                // with the name, the shown description and the poster url.
                if (movieInfo.getInfo().getYoutube_trailer() != null && !movieInfo.getInfo().getYoutube_trailer().isEmpty()) {
                    Intent intent = new Intent(this, TrailerActivity.class);
                    intent.putExtra("name", movieName);
                    intent.putExtra("description", descriptionText.getText().toString());
                    intent.putExtra("image_url", movie.getStream_icon());
                    intent.putExtra("youtube_id", movieInfo.getInfo().getYoutube_trailer());
                    startActivity(intent);
                }
                break;
            case R.id.btn_fav:
                controlFavoriteMovie();

                break;
        }
    }

    @Override
    public void onResume() {
        // The first resume only clears the flag; later ones recolour from the record's current
        // favourite flag.
        if (isFirstResume) {
            isFirstResume = false;
        } else {
            if (movie != null) {
                if (movie.isIs_favorite()) {
                    favButton.setColorFilter(Color.parseColor("#FFE91E63"));
                } else {
                    favButton.setColorFilter(Color.parseColor("#ffffff"));
                }
            }
        }
        // The base onResume is called after the button colour is updated.
        super.onResume();
    }
}
