/*
 * Plays one movie with ExoPlayer and drives a custom control bar over it. onCreate looks the movie
 * up in Realm, builds its stream URL and calls playMovie, which either starts at 0 or first shows
 * a resume dialog whose buttons call playVideo with the saved position or with zero. Keys, clicks
 * and touches reach seekBy, togglePlay and the show and hide methods through dispatchKeyEvent,
 * onClick and handlePlayerTouch. The shared handler runs both the once-a-second time update and
 * the 10-second hide countdown. onStop releases the player and saves the position, and onRestart
 * starts again through playMovie.
 */
package com.pellatro.androidtv.activities;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;
import com.pellatro.androidtv.R;
import com.pellatro.androidtv.apps.ObjectTransaction;
import com.pellatro.androidtv.dlgfragment.ExitDlgFragment;
import com.pellatro.androidtv.dlgfragment.PlayErrorDlgFragment;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.RealmController;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.MovieModel;
import com.pellatro.androidtv.models.ResumeModel;
import com.pellatro.androidtv.models.WordModels;
import com.pellatro.androidtv.utils.DemoUtil;
import com.pellatro.androidtv.utils.Utils;

import java.util.Iterator;
import java.util.List;

/**
 * Built-in player for one movie, found by the "name" extra. It works like EpisodePlayerActivity
 * for a single stream: leaving saves the position under the movie's name, and the next play of
 * that movie asks whether to resume.
 */
public class MoviePlayActivity extends AppCompatActivity implements
        View.OnClickListener, View.OnFocusChangeListener, SeekBar.OnSeekBarChangeListener {

    public StyledPlayerView playerView;
    /**
     * controlLayout being GONE is what the key and touch handlers treat as hidden controls.
     * progressLayout shows from playVideo until the player reports STATE_READY or an error.
     */
    public View controlLayout, progressLayout;
    public ImageButton rewindButton, playButton, forwardButton, favButton;
    /**
     * Made visible by seekBy and hidden again when the player next reports STATE_READY.
     */
    public ImageView rewindIcon, forwardIcon;
    public TextView nameText, descriptionText, startTimeText, endTimeText;
    public SeekBar progressBar;

    /**
     * Null before the first playVideo and after releasePlayer; every method that uses it checks
     * for null first.
     */
    public ExoPlayer player;
    /**
     * Built once in onCreate and reused by every player that playVideo builds.
     */
    public DataSource.Factory dataSourceFactory;
    public SharedPreferenceHelper prefs;
    public WordModels words = new WordModels();
    public MovieModel movie;
    public String movieName, movieUrl;
    /** Saved position in ms of this movie, or 0 when there is none. */
    public long resumePosition = 0;
    /**
     * Ticks left before runListTimerTick hides the controls; listTimer resets it to 10.
     */
    public int countdown;
    /**
     * exitDlg confirms leaving and resumeDlg asks whether to resume; both are the same dialog
     * class with different texts.
     */
    public ExitDlgFragment exitDlg, resumeDlg;
    public PlayErrorDlgFragment playErrorDlg;
    /**
     * Bound to the main thread that creates the activity; it carries both mUpdateTimeTask and
     * hideControlsTask.
     */
    public final Handler handler = new Handler();
    /**
     * Replaced by listTimer; removing it from the handler stops the countdown.
     */
    public Runnable hideControlsTask;

    // Refreshes the time labels and the seek bar once a second while a player exists.
    private final Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                long totalDuration = player.getDuration();
                long currentDuration = player.getCurrentPosition();
                startTimeText.setText(Utils.milliSecondsToTimer(currentDuration));
                endTimeText.setText(Utils.milliSecondsToTimer(totalDuration));
                // The bar's range is 0 to 100, set in initView, so the value is a percentage of
                // the duration.
                progressBar.setProgress(Utils.getProgressPercentage(currentDuration, totalDuration));
                // The task reposts only inside the null check, so the loop ends on the first run
                // after the player is gone.
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Called through TouchDispatcher (index 2). Every touch is consumed; ACTION_DOWN toggles the
     * controls.
     */
    public static boolean handlePlayerTouch(MoviePlayActivity activity, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (activity.controlLayout.getVisibility() == View.GONE) {
                activity.showControls();
            } else {
                activity.hideControls();
            }
        }
        // Returning true for every action keeps the touch from the player view's own handling.
        return true;
    }

    // MoviePlayItemListener mode 0: the movie left the favourites.
    public static void onFavoriteRemoved(MoviePlayActivity activity) {
        activity.favButton.setColorFilter(Color.parseColor("#ffffff"));
        // The favourite-name list in preferences is rebuilt from Realm after the change, so the
        // two agree.
        activity.prefs.setSharedPreferenceVodFavNames(RealmController.with().getFavMovieNames());
    }

    // MoviePlayItemListener mode 1: the movie joined the favourites.
    public static void onFavoriteAdded(MoviePlayActivity activity) {
        activity.favButton.setColorFilter(Color.parseColor("#FFE91E63"));
        activity.prefs.setSharedPreferenceVodFavNames(RealmController.with().getFavMovieNames());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_play);
        Utils.FullScreen(this);

        prefs = new SharedPreferenceHelper(this);
        words = GetSharedInfo.getWordModel(this);
        // initView must run before the extras are read, because the following lines write into its
        // views.
        initView();

        movieName = getIntent().getStringExtra("name");
        // The Realm record supplies the favourite flag, the URL, the stream id and the extension
        // used below.
        movie = RealmController.with().getMovieByName(movieName);
        nameText.setText(movieName);
        descriptionText.setText(getIntent().getStringExtra("description"));
        // Pink marks a favourite and white a non-favourite, the same colours the two static
        // favourite handlers set.
        favButton.setColorFilter(Color.parseColor(movie.isIs_favorite() ? "#FFE91E63" : "#ffffff"));

        // The same URL MovieInfoActivity hands to the external players.
        if (prefs.getSharedPreferenceISM3U()) {
            movieUrl = movie.getUrl();
        } else {
            // Otherwise the URL is built from the stored server address, username and password,
            // and the movie's stream id and extension.
            movieUrl = GetSharedInfo.getMovieUrl(prefs.getSharedPreferenceServerUrl(),
                    prefs.getSharedPreferenceUsername(), prefs.getSharedPreferencePassword(),
                    movie.getStream_id(), movie.getExtension());
        }
        // Must exist before playMovie, because playVideo hands it to the media source factory.
        dataSourceFactory = DemoUtil.getDataSourceFactory(this);
        playMovie();
    }

    private void initView() {
        playerView = findViewById(R.id.player_view);
        controlLayout = findViewById(R.id.ly_control);
        progressLayout = findViewById(R.id.ly_progress);
        rewindButton = findViewById(R.id.btn_rewind);
        playButton = findViewById(R.id.btn_play);
        forwardButton = findViewById(R.id.btn_forward);
        favButton = findViewById(R.id.btn_fav);
        rewindIcon = findViewById(R.id.image_rewind);
        forwardIcon = findViewById(R.id.image_forward);
        nameText = findViewById(R.id.txt_name);
        descriptionText = findViewById(R.id.txt_description);
        startTimeText = findViewById(R.id.txt_start_time);
        endTimeText = findViewById(R.id.txt_end_time);
        progressBar = findViewById(R.id.seekBar);
        // Progress 0 to 100 is a percentage; onProgressChanged turns it back into ms with duration
        // / 100.
        progressBar.setMax(100);
        progressBar.setOnSeekBarChangeListener(this);

        rewindButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        favButton.setOnClickListener(this);
        rewindButton.setOnFocusChangeListener(this);
        playButton.setOnFocusChangeListener(this);
        forwardButton.setOnFocusChangeListener(this);
        favButton.setOnFocusChangeListener(this);
        playerView.setOnTouchListener(new TouchDispatcher(this, 2));
    }

    // Plays from the start, or asks first when a resume point is stored for this movie.
    private void playMovie() {
        resumePosition = getLastPosition(movieName);
        if (resumePosition != 0) {
            // The controls are hidden so the resume dialog has the screen; showControls brings
            // them back once a choice is made.
            controlLayout.setVisibility(View.GONE);
            showResumeDlgFragment();
        } else {
            playVideo(0);
            showControls();
        }
    }

    private void playVideo(long resumePos) {
        // Releasing any earlier player first lets playVideo run again, as the resume dialog and
        // onRestart do, without two players at once.
        if (player != null) {
            player.release();
        }
        // A loading indicator shown until the player reports READY.
        progressLayout.setVisibility(View.VISIBLE);
        // An empty override extension makes ExoPlayer infer the content type from the URI. Only
        // DASH, HLS and SmoothStreaming get an adaptive MIME type; other streams get none and are
        // detected from their data.
        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(Uri.parse(movieUrl))
                .setMimeType(Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(movieUrl), "")))
                .build();
        player = new ExoPlayer.Builder(this, DemoUtil.buildRenderersFactory(this, true))
                .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
                .build();
        player.addListener(new PlayerEventListener());
        // With handleAudioFocus true, ExoPlayer requests and abandons audio focus itself.
        player.setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus= */ true);
        playerView.setPlayer(player);
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
        // The saved position is applied after prepare; 0 means play from the start.
        if (resumePos != 0) {
            player.seekTo(resumePos);
        }
        playButton.setImageResource(R.drawable.ic_pause);
        // Any earlier update loop is removed before a new one is queued, so repeated playVideo
        // calls never run two loops.
        handler.removeCallbacks(mUpdateTimeTask);
        handler.postDelayed(mUpdateTimeTask, 100);
    }

    private void togglePlay() {
        if (player != null) {
            player.setPlayWhenReady(!player.getPlayWhenReady());
            // The icon follows the new state: pause while playing, play while paused.
            playButton.setImageResource(player.getPlayWhenReady() ? R.drawable.ic_pause : R.drawable.ic_play);
        }
    }

    // Jumps by the given ms, kept inside the stream.
    private void seekBy(long offset) {
        if (player != null) {
            long position = player.getCurrentPosition() + offset;
            // The target is kept between 1 ms and 10 ms before the end. At 5 s, offset -10000
            // gives -5000, which becomes 1. At 595000 of a 600000 ms stream, +10000 gives 605000,
            // which becomes 599990. The rewind or forward arrow then stays visible until the next
            // READY.
            player.seekTo(Math.max(1, Math.min(position, player.getDuration() - 10)));
            (offset < 0 ? rewindIcon : forwardIcon).setVisibility(View.VISIBLE);
        }
    }

    private void showControls() {
        controlLayout.setVisibility(View.VISIBLE);
        // Focus goes to the play button so the D-pad acts on the bar, and the hide countdown
        // restarts.
        playButton.requestFocus();
        listTimer();
    }

    private void hideControls() {
        // Stops the pending countdown together with hiding.
        handler.removeCallbacks(hideControlsTask);
        controlLayout.setVisibility(View.GONE);
    }

    // Hides the controls after 10 s; restarted by every focus change and button press.
    private void listTimer() {
        handler.removeCallbacks(hideControlsTask);
        countdown = 10;
        hideControlsTask = this::runListTimerTick;
        // The first tick runs at once, lowering countdown from 10 to 9 and scheduling the next
        // one. After ten ticks a second apart it reaches 0, and the tick at about 10 s hides the
        // bar.
        hideControlsTask.run();
    }

    private void runListTimerTick() {
        if (countdown < 1) {
            controlLayout.setVisibility(View.GONE);
        } else {
            countdown -= 1;
            // uptimeMillis plus 1000 schedules the same task one second later.
            handler.postAtTime(hideControlsTask, SystemClock.uptimeMillis() + 1000L);
        }
    }

    private void controlFavoriteMovie() {
        if (movie.isIs_favorite()) {
            // The flag passed is the opposite of the current one, so each press toggles the
            // favourite; the listener's mode picks which static handler repaints the button.
            RealmController.with().addToFavMovie(movieName, false, new MoviePlayItemListener(this, 0));
        } else {
            RealmController.with().addToFavMovie(movieName, true, new MoviePlayItemListener(this, 1));
        }
    }

    // The newest entry for this name; 0 when there is none.
    private long getLastPosition(String name) {
        for (ResumeModel model : prefs.getSharedPreferenceResumeModel()) {
            // Matching ignores letter case. The list is searched from index 0, where releasePlayer
            // puts each new entry.
            if (model.getName().equalsIgnoreCase(name)) {
                return model.getLast_position();
            }
        }
        return 0;
    }

    /**
     * Saves the position, as EpisodePlayerActivity does, when more than 5 min have been watched
     * and over 1 min is left: the stored list gets the entry under the movie's name (older ones of
     * that name dropped), and the movie record is marked as BaseActivity.markRecentMovie marks it
     * on the next playlist load, so it shows under "Resume to watch" at once.
     */
    public void releasePlayer() {
        if (player != null) {
            long position = player.getCurrentPosition();
            long duration = player.getDuration();
            // Both bounds are in ms. A 5400000 ms movie stopped at 2400000 passes both bounds
            // (2400000 > 300000 and 2460000 < 5400000), so it is saved with pro 44.
            if (position > (5L * 60 * 1000) && position + (60 * 1000) < duration) {
                ResumeModel saveResume = new ResumeModel();
                saveResume.setName(movieName);
                saveResume.setLast_position(position);
                // Integer division rounds down. duration cannot be 0 here, because it exceeds
                // position plus a minute.
                saveResume.setPro((int) (position * 100 / duration));
                List<ResumeModel> resumeList = prefs.getSharedPreferenceResumeModel();
                Iterator<ResumeModel> iterator = resumeList.iterator();
                while (iterator.hasNext()) {
                    // Removal uses exact equals on the name, unlike the case-insensitive lookup in
                    // getLastPosition.
                    if (iterator.next().getName().equals(movieName)) {
                        iterator.remove();
                    }
                }
                resumeList.add(0, saveResume);
                prefs.setSharedPreferenceResumeModel(resumeList);
                // ObjectTransaction kind 1 is BaseActivity.markRecentMovie.
                RealmController.with().getRealm().executeTransaction(new ObjectTransaction(1, saveResume));
            }
            // The update loop stops before the release, and player is set to null so later checks
            // see no player; a second releasePlayer call then does nothing.
            handler.removeCallbacks(mUpdateTimeTask);
            player.stop();
            player.release();
            player = null;
        }
    }

    private void showExitDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag("fragment_exit");
        // When an exit dialog is already registered it is removed and no new one is shown.
        if (prev != null) {
            fm.beginTransaction().remove(prev).commit();
            return;
        }
        exitDlg = ExitDlgFragment.newInstance(words.getStop_playback(), words.getPlayback_description());
        exitDlg.setOkButtonClickListener(new ExitDlgFragment.OkButtonClickListener() {
            @Override
            public void onOkClick() {
                // Releasing before finish saves the resume point while the player still holds its
                // position.
                exitDlg.dismiss();
                releasePlayer();
                finish();
            }

            @Override
            public void onCancelClick() {
                // The exit dialog is reached only when the controls are hidden, so cancel brings
                // them back.
                showControls();
            }
        });
        exitDlg.show(fm, "fragment_exit");
    }

    private void showResumeDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // A resume dialog still shown (e.g. after coming back) is kept.
        if (fm.findFragmentByTag("fragment_resume") != null) {
            return;
        }
        resumeDlg = ExitDlgFragment.newInstance(words.getResume(), words.getResume_plyaback_from_ast_position());
        resumeDlg.setOkButtonClickListener(new ExitDlgFragment.OkButtonClickListener() {
            @Override
            public void onOkClick() {
                resumeDlg.dismiss();
                // resumePosition still holds the ms that playMovie read from preferences.
                playVideo(resumePosition);
                showControls();
            }

            @Override
            public void onCancelClick() {
                // Starting from 0 leaves the stored entry in place until the next save replaces
                // it.
                playVideo(0);
                showControls();
            }
        });
        resumeDlg.show(fm, "fragment_resume");
    }

    private void showPlayErrorDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("fragment_error") != null) {
            return;
        }
        playErrorDlg = PlayErrorDlgFragment.newInstance(words.getPlay_back_error(),
                words.getPlay_back_error_description(), false);
        playErrorDlg.setOkButtonClickListener(new PlayErrorDlgFragment.OkButtonClickListener() {
            @Override
            public void onOkClick() {
                // The player was already released in onPlayerError, so OK only has to close the
                // screen.
                finish();
            }

            @Override
            public void onCancelClick() {
            }
        });
        playErrorDlg.show(fm, "fragment_error");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing here saves the position when the bounds in releasePlayer hold, and frees the
        // decoder while the screen is hidden.
        releasePlayer();
    }

    // Coming back after onStop released the player plays again, offering the saved point.
    @Override
    public void onRestart() {
        super.onRestart();
        playMovie();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek; the once-a-second setProgress calls arrive with fromUser
        // false and are ignored.
        if (player == null || !fromUser) return;
        // The int progress times the long duration gives a long product, so 50 on 600000 ms gives
        // 300000.
        long position = progress * player.getDuration() / 100;
        player.seekTo(position);
        startTimeText.setText(Utils.milliSecondsToTimer(position));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Read once before the switch, so a key that shows or hides the controls is judged by
            // the state before it.
            boolean hidden = controlLayout.getVisibility() == View.GONE;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    togglePlay();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    seekBy(-10000);
                    return true;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    seekBy(10000);
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // With the controls hidden, left and right seek; shown, they move focus.
                    if (hidden) {
                        seekBy(-10000);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (hidden) {
                        seekBy(10000);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (hidden) {
                        showControls();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // UP from the seek bar closes the controls; from other views it moves focus as
                    // usual.
                    if (!hidden && progressBar.hasFocus()) {
                        hideControls();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // Back hides the controls first, then asks before leaving.
                    if (!hidden) {
                        hideControls();
                    } else {
                        showExitDlgFragment();
                    }
                    // BACK is always consumed, so this screen is left only through the exit
                    // dialog.
                    return true;
            }
        }
        // ACTION_UP events and keys not consumed above go to the normal dispatch, which moves
        // focus between the buttons.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            listTimer();
        }
    }

    @Override
    public void onClick(View v) {
        listTimer();
        switch (v.getId()) {
            case R.id.btn_rewind:
                seekBy(-10000);
                break;
            case R.id.btn_play:
                togglePlay();
                break;
            case R.id.btn_forward:
                seekBy(10000);
                break;
            case R.id.btn_fav:
                controlFavoriteMovie();
                break;
        }
    }

    /**
     * A new instance is added to each player that playVideo builds.
     */
    public class PlayerEventListener implements Player.Listener {

        @Override
        public void onPlaybackStateChanged(@Player.State int playbackState) {
            if (playbackState == Player.STATE_READY) {
                // READY ends loading, and the seek arrows shown by seekBy are cleared.
                progressLayout.setVisibility(View.GONE);
                rewindIcon.setVisibility(View.GONE);
                forwardIcon.setVisibility(View.GONE);
            } else if (playbackState == Player.STATE_ENDED) {
                // At the end the movie leaves the player; the position is not kept.
                releasePlayer();
                finish();
            }
        }

        @Override
        public void onPlayerError(@NonNull PlaybackException error) {
            progressLayout.setVisibility(View.GONE);
            // The failed player is released before the dialog, so the position is still saved if
            // enough was watched.
            releasePlayer();
            showPlayErrorDlgFragment();
        }
    }
}
