/*
 * Plays the episodes of one season on a TV screen with ExoPlayer and a custom control bar, driven
 * by remote keys, clicks and touch. onCreate reads the series, season and start index from the
 * intent, loads the episode list from Realm or from preferences depending on the M3U flag, and
 * calls playEpisode. playEpisode builds the stream URL and either plays it at once or first asks
 * whether to resume. playVideo builds a fresh player for every start, and releasePlayer stores a
 * resume entry before dropping the player, so the two are called as a pair when switching
 * episodes. One main-thread Handler runs two self-reposting chains that the methods share: the
 * one-second progress update and the ten-tick countdown that hides the controls. The player
 * listener restarts the same URL when playback ends, and on errors up to a retry limit, before
 * offering an error dialog.
 */
package com.pellatro.androidtv.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.transition.TransitionManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.pellatro.androidtv.FragmentHelper;
import com.pellatro.androidtv.R;
import com.pellatro.androidtv.adapter.EpisodeRecyclerAdapter;
import com.pellatro.androidtv.dlgfragment.ExitDlgFragment;
import com.pellatro.androidtv.dlgfragment.PlayErrorDlgFragment;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.RealmController;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.EpisodeModel;
import com.pellatro.androidtv.models.ResumeModel;
import com.pellatro.androidtv.models.WordModels;
import com.pellatro.androidtv.utils.DemoUtil;
import com.pellatro.androidtv.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

public class EpisodePlayerActivity extends AppCompatActivity implements
        View.OnClickListener, View.OnFocusChangeListener,
        SeekBar.OnSeekBarChangeListener {

    public StyledPlayerView playerView;
    public ConstraintLayout controlLayout;
    public ImageButton previousButton, rewindButton, playButton, forwardButton,
            nextButton, infoButton, subButton, audioButton, resolutionButton, backButton;
    public TextView startTimeText, endTimeText, resolutionText;
    public SeekBar progressBar;

    public ImageView rewindIcon, forwardIcon;
    public ImageButton arrowButton;
    public RecyclerView episodeList;
    public LinearLayout progressLayout;
    public TextView nameView, seasonText;

    /**
     * trackSelector is rebuilt by each playVideo call, and the audio and subtitle dialogs read its
     * current mapping. trackParams is built once in onCreate with defaults and set on every new
     * selector.
     */
    public DefaultTrackSelector trackSelector;
    public ExoPlayer player;
    public DefaultTrackSelector.Parameters trackParams;

    public SharedPreferenceHelper prefs;
    public WordModels words = new WordModels();
    public List<EpisodeModel> episodes;
    public EpisodeRecyclerAdapter episodeAdapter;
    public DataSource.Factory dataSourceFactory;
    /**
     * resumeKey is seriesName + seasonName + episodeTitle with no separator, so "Show", "Season 1"
     * and "Pilot" give "ShowSeason 1Pilot". Resume entries are stored and looked up under this
     * name.
     */
    public String resumeKey, episodeUrl, episodeTitle;
    public String seasonName, seriesName;
    /**
     * Milliseconds to resume from, read in playEpisode. 0 means no saved position, and it also
     * skips the resume dialog.
     */
    public long resumePosition = 0;
    /**
     * currentIndex indexes episodes and drives previous and next, while seasonPos is only handed
     * to the adapter. retryCount counts failed starts and is reset on STATE_READY. seekCount is
     * reset to 0 after every seek, so each jump is 10 s.
     */
    public int seasonPos, currentIndex, retryCount = 0, seekCount = 0;
    public ExitDlgFragment exitDlg, resumeDlg;
    public PlayErrorDlgFragment playErrorDlg;
    /**
     * Created on the thread that builds the activity, the main thread, so the update and countdown
     * Runnables it runs can touch views.
     */
    public final Handler handler = new Handler();
    /**
     * Replaced by a new method reference on each listTimer call, so removeCallbacks only reaches
     * the instance currently stored here.
     */
    public Runnable hideControlsTask;
    /**
     * Ticks left before the controls hide. listTimer sets it to 10, and it drops by one each
     * second.
     */
    public int countdown;
    /**
     * Mirrors the last showEpisodes call, and the arrow button toggles from it.
     */
    public boolean episodeListVisible = false;

    /**
     * Once a second, copies the player's position and duration into the two time labels and puts
     * the percentage on the seek bar. When player is null the task only reposts itself. Any
     * exception zeroes the bar and still falls through to the repost, so the chain keeps running.
     */
    private final Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (player != null) {
                    long totalDuration = player.getDuration();
                    long currentDuration = player.getCurrentPosition();

                    startTimeText.setText(Utils.milliSecondsToTimer(currentDuration));
                    endTimeText.setText(Utils.milliSecondsToTimer(totalDuration));
                    int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
                    progressBar.setProgress(progress);

                    // Above 98 percent the chain stops without reposting. Only updateProgressBar,
                    // called after seeks and from playVideo, starts it again.
                    if (progress > 98) {
                        handler.removeCallbacks(mUpdateTimeTask);
                        return;
                    }
                }
            } catch (Exception e) {
                progressBar.setProgress(0);
            }
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Consumes every touch event, but only ACTION_DOWN acts, toggling the controls. Showing them
     * moves focus to play and starts a new hide countdown. Hiding them first cancels the pending
     * countdown tick.
     */
    boolean onPlayerTouch(View view, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (controlLayout.getVisibility() == View.GONE) {
            controlLayout.setVisibility(View.VISIBLE);
            playButton.requestFocus();
            listTimer();
        } else {
            handler.removeCallbacks(hideControlsTask);
            controlLayout.setVisibility(View.GONE);
        }
        return true;
    }

    // Starts a 10 second countdown after which the controls are hidden
    private void listTimer() {
        countdown = 10;
        // Each call installs a new Runnable, so a pending tick of the old one can only be
        // cancelled before this line. It is removed here, so only one countdown chain runs.
        handler.removeCallbacks(hideControlsTask);
        hideControlsTask = this::runListTimerTick;
        // Runs the first tick at once. With countdown 10, the ticks from 0 s to 9 s count down to
        // 0 and the tick at 10 s hides the controls, so they stay up ten seconds after the last
        // call.
        hideControlsTask.run();
    }

    /**
     * postAtTime with uptime plus 1000 ms schedules the next tick one second ahead, the same as a
     * one-second postDelayed.
     */
    private void runNextTicker() {
        countdown -= 1;
        handler.postAtTime(hideControlsTask, SystemClock.uptimeMillis() + 1000L);
    }

    /**
     * At zero, both the episode strip and the control bar are hidden and nothing is reposted,
     * which ends the chain.
     */
    private void runListTimerTick() {
        if (countdown < 1) {
            showEpisodes(false);
            controlLayout.setVisibility(View.GONE);
        } else {
            runNextTicker();
        }
    }

    /**
     * Binds every control and wires this activity as its listener. Only rewind, play, forward,
     * info, subtitle, audio and resolution restart the hide countdown on focus; previous, next and
     * back do not.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        playerView = findViewById(R.id.player_view);

        controlLayout = findViewById(R.id.ly_control);
        previousButton = findViewById(R.id.btn_previous);
        rewindButton = findViewById(R.id.btn_rewind);
        playButton = findViewById(R.id.btn_play);
        forwardButton = findViewById(R.id.btn_forward);
        nextButton = findViewById(R.id.btn_next);
        infoButton = findViewById(R.id.btn_info);
        subButton = findViewById(R.id.btn_sub);
        audioButton = findViewById(R.id.btn_audio);
        backButton = findViewById(R.id.btn_back);
        resolutionButton = findViewById(R.id.btn_resolution);
        startTimeText = findViewById(R.id.txt_start_time);
        endTimeText = findViewById(R.id.txt_end_time);
        resolutionText = findViewById(R.id.txt_resolution);

        nameView = findViewById(R.id.txt_name);
        seasonText = findViewById(R.id.txt_season);

        arrowButton = findViewById(R.id.image_arrow);
        rewindIcon = findViewById(R.id.image_rewind);
        forwardIcon = findViewById(R.id.image_forward);
        episodeList = findViewById(R.id.recycler_episodes);
        progressBar = findViewById(R.id.seekBar);
        // A maximum of 100 makes the bar's progress a percentage, which both seek handlers turn
        // back into milliseconds against the duration.
        progressBar.setMax(100);
        progressBar.setOnSeekBarChangeListener(this);
        progressLayout = findViewById(R.id.ly_progress);

        previousButton.setOnClickListener(this);
        rewindButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        subButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        resolutionButton.setOnClickListener(this);
        arrowButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        rewindButton.setOnFocusChangeListener(this);
        playButton.setOnFocusChangeListener(this);
        forwardButton.setOnFocusChangeListener(this);
        infoButton.setOnFocusChangeListener(this);
        subButton.setOnFocusChangeListener(this);
        audioButton.setOnFocusChangeListener(this);
        resolutionButton.setOnFocusChangeListener(this);
        playerView.setOnTouchListener(this::onPlayerTouch);
    }

    /**
     * A click switches to that episode unless it is already playing. Focus on an episode only
     * restarts the hide countdown.
     */
    public Unit handleEpisodeSelection(EpisodeModel model, Integer position, Boolean
            clicked) {
        if (clicked) {
            if (currentIndex != position) {
                // Releasing before currentIndex changes matters because releasePlayer saves under
                // resumeKey, which still names the old episode until playEpisode sets the new one.
                // Clicking the episode already playing does nothing.
                releasePlayer();
                currentIndex = position;
                playEpisode(currentIndex);
                controlLayout.setVisibility(View.GONE);
            }
        } else {
            handler.removeCallbacks(hideControlsTask);
            listTimer();
        }
        return null;
    }

    /**
     * Resets the bar, sets the title and resume key, and picks the URL. With the M3U flag the
     * stored URL is used as it is; otherwise GetSharedInfo builds it from the saved server,
     * credentials, stream id and extension. The index must be valid for episodes, or get throws.
     */
    private void playEpisode(final int index) {
        progressBar.setProgress(0);
        episodeTitle = episodes.get(index).getTitle();
        resumeKey = seriesName + seasonName + episodeTitle;

        nameView.setText(episodeTitle);
        if (prefs.getSharedPreferenceISM3U()) {
            episodeUrl = episodes.get(index).getUrl();
        } else {
            episodeUrl = GetSharedInfo.getEpisodeUrl(prefs.getSharedPreferenceServerUrl(),
                    prefs.getSharedPreferenceUsername(),
                    prefs.getSharedPreferencePassword(),
                    episodes.get(index).getStream_id(),
                    episodes.get(index).getContainer_extension());
        }
        resumePosition = getLastPosition(resumeKey);
        // A saved position hides the controls and hands the start to the resume dialog, whose
        // buttons call playVideo with that position or with 0. Until one is pressed, no player is
        // running.
        if (resumePosition != 0) {
            controlLayout.setVisibility(View.GONE);
            showResumeDlgFragment();
        } else {
            controlLayout.setVisibility(View.VISIBLE);
            playVideo(episodeUrl, 0);
            handler.removeCallbacks(hideControlsTask);
            listTimer();
        }
    }

    /**
     * Does nothing on the first episode. resumeKey still names the current episode when
     * releasePlayer saves, since only playEpisode changes it.
     */
    private void playPreviousEpisode() {
        if (currentIndex > 0) {
            currentIndex--;
            releasePlayer();
            playEpisode(currentIndex);
        }
    }

    /**
     * Does nothing on the last episode: with 5 episodes, index 4 stays at 4.
     */
    private void playNextEpisode() {
        if (currentIndex < episodes.size() - 1) {
            currentIndex++;
            releasePlayer();
            playEpisode(currentIndex);
        }
    }

    /**
     * Starts playback of the URL on a brand-new player, seeking to resume_postion when it is not
     * 0. A player still present is released here directly, without the resume entry that
     * releasePlayer would write. The spinner layout is shown now, and the listener hides it at
     * STATE_READY.
     */
    private void playVideo(String videourl, final long resume_postion) {
        try {
            if (player != null) {
                player.release();
            }

            progressLayout.setVisibility(View.VISIBLE);
            // The content type is inferred from the URI. For DASH, HLS or SmoothStreaming this
            // yields the matching MIME type; for anything else it yields null, which leaves the
            // type unset for the media source factory to detect.
            String mimeType = Util.getAdaptiveMimeTypeForContentType(
                    Util.inferContentType(
                            Uri.parse(videourl), ""
                    )
            );

            MediaItem.Builder builder = new MediaItem.Builder();
            builder.setUri(Uri.parse(videourl))
                    .setMediaMetadata(
                            new MediaMetadata.Builder()
                                    .setTitle("title")
                                    .build())
                    .setMimeType(mimeType);

            MediaItem mediaItem = builder.build();
            RenderersFactory renderersFactory = DemoUtil.buildRenderersFactory(this, true);

            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
            // A new selector per player, so the stored default parameters are applied again on
            // every start.
            trackSelector = new DefaultTrackSelector(/* context= */ this);
            trackSelector.setParameters(trackParams);
            player = new ExoPlayer.Builder(/* context= */ this, /* renderersFactory= */ renderersFactory)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .setTrackSelector(trackSelector)
                    .build();

            // The listener is added to each new player. The EventLogger logs playback events using
            // this selector.
            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(new EventLogger(trackSelector));
            // With audio focus handling on, ExoPlayer pauses or lowers its volume when another app
            // takes focus.
            player.setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus= */ true);
            playerView.setPlayer(player);

            player.setMediaItem(mediaItem);

            // The resume seek comes after prepare and play; with 0 the player starts at the
            // beginning.
            player.prepare();
            player.play();
            if (resume_postion != 0) {
                player.seekTo(resume_postion);
            }
            // Removing any pending update before posting keeps a single update chain. It also
            // restarts a chain that stopped above 98 percent.
            handler.removeCallbacks(mUpdateTimeTask);
            updateProgressBar();
        } catch (Exception ignored) {
        }
    }

    /**
     * Jumps 10 s ahead, clamped near the end. At 120,000 ms of 125,000 ms, 130,000 exceeds the
     * duration, so the seek goes to 124,990, which is 10 ms before the end. At 60,000 ms it goes
     * to 70,000.
     */
    private void seekToForward() {
        if (player != null) {
            long lastposition = player.getCurrentPosition();
            long duration = player.getDuration();
            seekCount = seekCount + 10;
            if (duration < (seekCount * 1000L) + lastposition) {
                player.seekTo(duration - 10);
            } else {
                player.seekTo((seekCount * 1000L) + lastposition);
            }
            seekCount = 0;
            handler.removeCallbacks(mUpdateTimeTask);
            updateProgressBar();
        }
    }

    /**
     * Jumps 10 s back, clamped at the start. At 4,000 ms the position is below 10,000, so the seek
     * goes to 1 ms. At 30,000 ms it goes to 20,000.
     */
    private void seekToRewind() {
        if (player != null) {
            long pos = player.getCurrentPosition();
            seekCount = seekCount + 10;
            if (pos < (seekCount * 1000L)) {
                player.seekTo(1);
            } else {
                player.seekTo(pos - (seekCount * 1000L));
            }

            seekCount = 0;
            handler.removeCallbacks(mUpdateTimeTask);
            updateProgressBar();
        }
    }

    /**
     * Drops every entry whose name equals name exactly, case-sensitive, from the list the prefs
     * helper returns, and stores the list again.
     */
    private void checkAddedRecent(String name) {
        List<ResumeModel> recentList = prefs.getSharedPreferenceResumeModel();
        // Removal goes through the iterator, which avoids the ConcurrentModificationException that
        // a list remove inside the loop would raise. A null name matches no entry.
        Iterator<ResumeModel> iterate = recentList.iterator();
        while (iterate.hasNext()) {
            String selectedName = iterate.next().getName();
            if (selectedName.equals(name)) {
                iterate.remove();
            }
        }
        prefs.setSharedPreferenceResumeModel(recentList);
    }

    /**
     * On API 23 and below the player is released here; on newer releases it happens in onStop. For
     * a given SDK level exactly one of the two does the release, and releasePlayer stores the
     * resume entry either way.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    /**
     * From API 24 an activity can stay visible in multi-window after onPause, so on those releases
     * the player is kept until onStop.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    // Coming back after onStop released the player plays the episode again.
    @Override
    public void onRestart() {
        super.onRestart();
        // playEpisode looks up the resume entry again, so a position saved by the release in
        // onStop brings back the resume dialog.
        playEpisode(currentIndex);
    }

    // The update loop and the hide countdown repost themselves, so both end with the screen.
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(mUpdateTimeTask);
        handler.removeCallbacks(hideControlsTask);
        super.onDestroy();
    }

    /**
     * The first update runs 100 ms after the call; after that the task reposts itself every
     * second.
     */
    public void updateProgressBar() {
        handler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Stores a resume entry for the playing episode, then stops and frees the player. The old
     * entry is always dropped first, so an episode stopped outside the save window leaves no entry
     * and starts at 0 next time.
     */
    public void releasePlayer() {
        if (player != null) {
            checkAddedRecent(resumeKey);
            // Saves only between 5 minutes in and 1 minute before the end. With a 2,700,000 ms
            // duration, 600,000 ms passes both tests. At 2,670,000 ms the sum 2,730,000 is past
            // the duration, so nothing is saved. At 180,000 ms the first test fails.
            if (player.getCurrentPosition() > (5L * 60 * 1000) && player.getCurrentPosition() + (60 * 1000) < player.getDuration()) {
                ResumeModel saveResume = new ResumeModel();
                saveResume.setName(resumeKey);
                saveResume.setLast_position(player.getCurrentPosition());
                // Percent watched, using integer division: 600,000 * 100 / 2,700,000 = 22.
                saveResume.setPro((int) (player.getCurrentPosition() * 100 / player.getDuration()));
                List<ResumeModel> resumeList = prefs.getSharedPreferenceResumeModel();
                // checkAddedRecent has dropped the episode's old entry; the new one goes in at index 0.
                resumeList.add(0, saveResume);
                prefs.setSharedPreferenceResumeModel(resumeList);
            }

            // Setting player to null marks it gone for the null checks elsewhere and makes a
            // second call do nothing.
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * True when any of these nine buttons holds focus. Back and the arrow are not checked, so up
     * and down from them fall through to normal focus movement.
     */
    private boolean getButtonsFocus() {
        return previousButton.hasFocus()
                || rewindButton.hasFocus()
                || playButton.hasFocus()
                || forwardButton.hasFocus()
                || nextButton.hasFocus()
                || infoButton.hasFocus()
                || audioButton.hasFocus()
                || subButton.hasFocus()
                || resolutionButton.hasFocus();
    }

    /**
     * Returns the saved position of the first entry whose name matches ignoring case, or 0 when
     * none does, and callers treat 0 as no resume. Entries are inserted at index 0, so the newest
     * is found first.
     */
    private long getLastPosition(String title) {
        List<ResumeModel> resumeList = prefs.getSharedPreferenceResumeModel();
        for (int i = 0; i < resumeList.size(); i++) {
            if ((resumeList.get(i).getName()).equalsIgnoreCase(title)) {
                return resumeList.get(i).getLast_position();
            }
        }
        return 0;
    }

    /**
     * Returns silently if no selector has been built yet. With a selector but no mapped track
     * info, for example before tracks are selected, a toast is shown instead of the dialog.
     */
    private void showAudioTracksList() {
        if (trackSelector == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            String title = words.getAudio_track();
            // The audio dialog lists the player's audio tracks; renderer index 1 decides whether
            // adaptive selections are allowed.
            int rendererType = mappedTrackInfo.getRendererType(1);
            // Adaptive selection is allowed when renderer 1 is a video renderer, or when it is an
            // audio renderer and no video tracks are mapped.
            boolean allowAdaptiveSelections =
                    rendererType == C.TRACK_TYPE_VIDEO
                            || (rendererType == C.TRACK_TYPE_AUDIO
                            && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
            TrackSelectionDialogBuilder builder =
                    new TrackSelectionDialogBuilder(
                            this, title, /* player= */ player, /* trackType= */ C.TRACK_TYPE_AUDIO);
            // Built with the player, the dialog applies the chosen track to it. The disable option
            // is hidden, so audio cannot be switched off here.
            builder.setAllowAdaptiveSelections(allowAdaptiveSelections);
            builder.setShowDisableOption(false);

            Dialog dialog = builder.build();
            dialog.show();
        } else {
            Toast.makeText(getApplicationContext(), words.getNo_audio(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as the audio dialog, but for text tracks.
     */
    private void showSubTracksList() {
        if (trackSelector == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (mappedTrackInfo != null) {
            String title = words.getSubtitle();
            // The subtitle dialog lists the player's text tracks; renderer index 3 decides whether
            // adaptive selections are allowed. The disable option stays at its default, so the
            // dialog can be used to turn subtitles off.
            int rendererType = mappedTrackInfo.getRendererType(3);

            // Allowed when renderer 3 is video, or when it is text and no video tracks are mapped.
            boolean allowAdaptiveSelections =
                    rendererType == C.TRACK_TYPE_VIDEO
                            || (rendererType == C.TRACK_TYPE_TEXT
                            && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
            TrackSelectionDialogBuilder builder =
                    new TrackSelectionDialogBuilder(
                            this, title, /* player= */ player, /* trackType= */ C.TRACK_TYPE_TEXT);
            builder.setAllowAdaptiveSelections(allowAdaptiveSelections);

            Dialog dialog = builder.build();
            dialog.show();
        } else {
            Toast.makeText(getApplicationContext(), words.getNo_subtitle(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows or hides the episode strip by moving two guidelines of the control layout, then moves
     * focus to match. The hidden values put the second guideline at 1.15, past the bottom edge of
     * the layout.
     */
    private void showEpisodes(boolean show) {

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(controlLayout);
        if (show) {
            constraintSet.setGuidelinePercent(R.id.horizontal_line1, 0.75f);
            constraintSet.setGuidelinePercent(R.id.horizontal_line2, 1f);
        } else {
            constraintSet.setGuidelinePercent(R.id.horizontal_line1, 0.9f);
            constraintSet.setGuidelinePercent(R.id.horizontal_line2, 1.15f);
        }

        // beginDelayedTransition must come before applyTo so that the constraint change is
        // animated.
        TransitionManager.beginDelayedTransition(controlLayout);
        constraintSet.applyTo(controlLayout);
        episodeListVisible = show;

        // When shown, the list becomes focusable and selects and scrolls to the playing episode.
        // When hidden, focus is sent back to play.
        if (show) {
            arrowButton.setImageResource(R.drawable.ic_arrow_up);
            episodeList.setFocusable(true);
            episodeAdapter.setSelectedPosition(currentIndex);
            episodeList.scrollToPosition(currentIndex);
        } else {
            arrowButton.setImageResource(R.drawable.ic_arrow_down);
            episodeList.setFocusable(false);
            playButton.requestFocus();
        }

        // Turning off focus on the seek bar and the transport, track and back buttons keeps D-pad
        // focus inside the strip while it is up. Info and the arrow keep their focusability.
        progressBar.setFocusable(!show);
        playButton.setFocusable(!show);
        previousButton.setFocusable(!show);
        rewindButton.setFocusable(!show);
        forwardButton.setFocusable(!show);
        nextButton.setFocusable(!show);
        subButton.setFocusable(!show);
        audioButton.setFocusable(!show);
        resolutionButton.setFocusable(!show);
        backButton.setFocusable(!show);
    }

    /**
     * If a dialog tagged fragment_exit already exists, it is passed to
     * FragmentHelper.removeExistingFragment and no new one is shown, so a second request does not
     * stack dialogs.
     */
    private void showExitDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_exit");
        if (prev != null) {
            FragmentHelper.removeExistingFragment(transaction, prev, null);
            return;
        }
        exitDlg = ExitDlgFragment.newInstance(words.getStop_playback(),
                words.getPlayback_description());
        exitDlg.setOkButtonClickListener(new ExitDlgFragment.OkButtonClickListener() {
            @Override
            public void onOkClick() {
                // OK releases first, so the resume entry is written before the activity finishes.
                exitDlg.dismiss();
                releasePlayer();
                finish();
            }

            @Override
            public void onCancelClick() {
                // Cancel brings the controls back and restarts their countdown.
                handler.removeCallbacks(hideControlsTask);
                controlLayout.setVisibility(View.VISIBLE);
                listTimer();
            }
        });
        exitDlg.show(fm, "fragment_exit");
    }

    /**
     * Both answers start playback: OK from resumePosition and cancel from 0, each with the
     * controls shown and the countdown restarted. It reuses the exit dialog class with resume
     * texts, under its own tag.
     */
    private void showResumeDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_resume");
        if (prev != null) {
            FragmentHelper.removeExistingFragment(transaction, prev, null);
            return;
        }
        resumeDlg = ExitDlgFragment.newInstance(words.getResume(),
                words.getResume_plyaback_from_ast_position());
        resumeDlg.setOkButtonClickListener(new ExitDlgFragment.OkButtonClickListener() {
            @Override
            public void onOkClick() {
                resumeDlg.dismiss();
                controlLayout.setVisibility(View.VISIBLE);
                playVideo(episodeUrl, resumePosition);
                handler.removeCallbacks(hideControlsTask);
                listTimer();
            }

            @Override
            public void onCancelClick() {
                controlLayout.setVisibility(View.VISIBLE);
                playVideo(episodeUrl, 0);
                handler.removeCallbacks(hideControlsTask);
                listTimer();
            }
        });
        resumeDlg.show(fm, "fragment_resume");
    }

    /**
     * Shown once the retries run out. OK finishes the activity.
     */
    private void showPlayErrorDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_error");
        if (prev != null) {
            FragmentHelper.removeExistingFragment(transaction, prev, null);
            return;
        }
        playErrorDlg = PlayErrorDlgFragment.newInstance(words.getPlay_back_error(),
                words.getPlay_back_error_description(), false);
        playErrorDlg.setOkButtonClickListener(new PlayErrorDlgFragment.OkButtonClickListener() {
            @Override
            public void onOkClick() {
                finish();
            }

            @Override
            public void onCancelClick() {
                // Cancel moves on to the next episode. On the last one it does nothing, and the
                // already released player stays gone.
                if (currentIndex < episodes.size() - 1) {
                    currentIndex++;
                    releasePlayer();
                    playEpisode(currentIndex);
                }
            }
        });

        playErrorDlg.show(fm, "fragment_error");
    }

    /**
     * Order matters here. The word texts are loaded before any dialog needs them, and initView
     * binds the views that playEpisode writes to. The episode list, data source factory and track
     * parameters all exist before playEpisode starts the first episode.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episode_player);
        Utils.FullScreen(this);

        prefs = new SharedPreferenceHelper(this);
        words = GetSharedInfo.getWordModel(this);

        initView();

        // The position extra must be a valid index into the loaded list, since playEpisode calls
        // episodes.get with it. A missing series or season name is null, which string
        // concatenation writes into the resume key as the text null.
        currentIndex = getIntent().getIntExtra("position", 0);
        seasonPos = getIntent().getIntExtra("season_pos", 0);
        seriesName = getIntent().getStringExtra("series_name");
        seasonName = getIntent().getStringExtra("season_name");
        if (prefs.getSharedPreferenceISM3U()) {
            episodes = RealmController.with().getEpisodesBySeason(seriesName, seasonName);
        } else {
            episodes = prefs.getSharedPreferenceEpisodeModels();
        }

        seasonText.setText(seasonName);
        // The adapter starts empty and is filled by setEpisodes. Clicks and focus on episodes come
        // back through handleEpisodeSelection.
        episodeAdapter = new EpisodeRecyclerAdapter(this, new ArrayList<>(), currentIndex, true, this::handleEpisodeSelection);
        episodeAdapter.setEpisodes(episodes, seasonPos);
        episodeList.setLayoutManager(new LinearLayoutManager(this,
                RecyclerView.HORIZONTAL, false));
        episodeList.setHasFixedSize(true);
        episodeList.setAdapter(episodeAdapter);

        dataSourceFactory = DemoUtil.getDataSourceFactory(this);
        trackParams = new DefaultTrackSelector.ParametersBuilder(/* context= */ this).build();

        playEpisode(currentIndex);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; progress set by the update task is ignored here.
        if (player == null || !fromUser) return;

        // The update task is held back while the user drags, and restarts 100 ms after the last
        // move, below.
        handler.removeCallbacks(mUpdateTimeTask);
        seekBar.setProgress(progress);

        long totalDuration = player.getDuration();
        // Converts the percent back to milliseconds in long arithmetic: progress 25 of a 2,400,000
        // ms duration gives 600,000.
        int currentPosition = (int) (progress * totalDuration / 100);
        // forward or backward to certain seconds
        player.seekTo(currentPosition);
        startTimeText.setText(Utils.milliSecondsToTimer(currentPosition) + "");
        updateProgressBar();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // On release, Utils.progressToTimer converts the final bar value, the player seeks again,
        // and the update chain restarts.
        if (player == null || seekBar.getId() != R.id.seekBar) return;

        handler.removeCallbacks(mUpdateTimeTask);
        long totalDuration = player.getDuration();
        int currentPosition = Utils.progressToTimer(seekBar.getProgress(), totalDuration);
        // forward or backward to certain seconds
        player.seekTo(currentPosition);
        startTimeText.setText(Utils.milliSecondsToTimer(currentPosition) + "");
        updateProgressBar();
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Only key-down events are handled. Cases that return true consume the key; those that
        // break pass it to the default dispatch, which moves focus.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // Toggles playWhenReady and sets the play button to the action the next press
                // performs: ic_play while paused, ic_pause while playing.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if (player != null) {
                        if (player.getPlayWhenReady()) {
                            player.setPlayWhenReady(false);
                            playButton.setImageResource(R.drawable.ic_play);
                        } else {
                            player.setPlayWhenReady(true);
                            playButton.setImageResource(R.drawable.ic_pause);
                        }
                    }
                    break;
                // Media rewind and fast forward seek only while the controls are hidden. They show
                // the matching icon, which the listener hides again at STATE_READY.
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    if (controlLayout.getVisibility() == View.GONE) {
                        seekToRewind();
                        rewindIcon.setVisibility(View.VISIBLE);
                    }
                    break;
                // With the controls hidden, left seeks back 10 s and still goes on to the default
                // dispatch. With them shown it moves focus, except that it is swallowed when
                // previous has focus.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (controlLayout.getVisibility() == View.GONE) {
                        seekToRewind();
                        rewindIcon.setVisibility(View.VISIBLE);
                    } else if (previousButton.hasFocus()) {
                        // Do nothing
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    if (controlLayout.getVisibility() == View.GONE) {
                        seekToForward();
                        forwardIcon.setVisibility(View.VISIBLE);
                    }
                    break;
                // Mirrors left: it seeks forward 10 s when the controls are hidden, and is
                // swallowed when resolution has focus.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (controlLayout.getVisibility() == View.GONE) {
                        seekToForward();
                        forwardIcon.setVisibility(View.VISIBLE);
                    } else if (resolutionButton.hasFocus()) {
                        // Do nothing
                        return true;
                    }
                    break;

                // Dpad up/down
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up climbs one level per press. From the seek bar it hides the controls, from
                    // the episode strip it closes the strip, and from a button it moves to the
                    // seek bar.
                    if (controlLayout.getVisibility() == View.VISIBLE && progressBar.hasFocus()) {
                        handler.removeCallbacks(hideControlsTask);
                        controlLayout.setVisibility(View.GONE);
                        return true;
                    }
                    if (controlLayout.getVisibility() == View.VISIBLE && episodeList.hasFocus()) {
                        showEpisodes(false);
                        // Requested again because inside showEpisodes the request comes before
                        // play is made focusable again, and a view that is not focusable does not
                        // take focus.
                        playButton.requestFocus();
                        return true;
                    }
                    if (controlLayout.getVisibility() == View.VISIBLE && getButtonsFocus()) {
                        progressBar.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down with the controls hidden shows them with focus on play. From a button,
                    // it opens the episode strip.
                    if (controlLayout.getVisibility() == View.GONE) {
                        controlLayout.setVisibility(View.VISIBLE);
                        playButton.requestFocus();
                        listTimer();
                        return true;
                    }
                    if (controlLayout.getVisibility() == View.VISIBLE && getButtonsFocus()) {
                        showEpisodes(true);
                        return true;
                    }
                    break;
                // Back first closes the controls and the strip. Only when they are already hidden
                // does it ask whether to stop playback, and both paths consume the key.
                case KeyEvent.KEYCODE_BACK:
                    if (controlLayout.getVisibility() == View.VISIBLE) {
                        handler.removeCallbacks(hideControlsTask);
                        controlLayout.setVisibility(View.GONE);
                        showEpisodes(false);
                        return true;
                    }
                    showExitDlgFragment();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Each focus gain on a wired button restarts the ten-second countdown, so the controls stay up
     * while the user moves between them.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            handler.removeCallbacks(hideControlsTask);
            listTimer();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_next:
                playNextEpisode();
                break;
            // Rewind and forward clicks restart the countdown as well as seeking. Previous and
            // next do not, since playEpisode sets the controls and countdown itself.
            case R.id.btn_rewind:
                handler.removeCallbacks(hideControlsTask);
                listTimer();
                seekToRewind();
                break;
            case R.id.btn_play:
                if (player != null) {
                    if (player.getPlayWhenReady()) {
                        player.setPlayWhenReady(false);
                        playButton.setImageResource(R.drawable.ic_play);
                    } else {
                        player.setPlayWhenReady(true);
                        playButton.setImageResource(R.drawable.ic_pause);
                    }
                }
                break;
            case R.id.btn_forward:
                handler.removeCallbacks(hideControlsTask);
                listTimer();
                seekToForward();
                break;
            case R.id.btn_previous:
                playPreviousEpisode();
                break;
            case R.id.image_arrow:
                showEpisodes(!episodeListVisible);
                break;
            case R.id.btn_sub:
                showSubTracksList();
                break;
            case R.id.btn_audio:
                showAudioTracksList();
                break;
            case R.id.btn_resolution:
                // The outer if has no braces, so it governs the whole inner if/else. The button
                // swaps between fill and fit only while playWhenReady is true, and any mode other
                // than fill becomes fill.
                if (player != null && player.getPlayWhenReady())
                    if (playerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_FILL) {
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    } else {
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    }

                break;
            case R.id.btn_back:
                showExitDlgFragment();
                break;
            default:
                break;
        }
    }

    /**
     * Inner listener attached to each player built in playVideo; it reads and changes the
     * activity's fields directly.
     */
    public class PlayerEventListener implements Player.Listener {

        @Override
        public void onPlaybackStateChanged(@Player.State int playbackState) {
            // At the end, the same URL is played again from 0. The release first drops the
            // episode's resume entry and saves none, since the position is within a minute of the
            // end.
            if (playbackState == Player.STATE_ENDED) {
                releasePlayer();
                playVideo(episodeUrl, 0);
            } else if (playbackState == Player.STATE_READY) {
                // Ready clears the retry count, hides the loading and seek indicators and shows
                // the resolution label.
                retryCount = 0;
                progressLayout.setVisibility(View.GONE);
                resolutionText.setVisibility(View.VISIBLE);
                rewindIcon.setVisibility(View.GONE);
                forwardIcon.setVisibility(View.GONE);
            } else if (playbackState == Player.STATE_BUFFERING) {
                // Buffering shows the spinner only when the controls are up. It also restarts
                // their countdown, so they stay another ten seconds.
                if (controlLayout.getVisibility() == View.VISIBLE) {
                    resolutionText.setVisibility(View.INVISIBLE);
                    progressLayout.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(hideControlsTask);
                    listTimer();
                }
            }
        }

        @Override
        public void onPlayerError(@NonNull PlaybackException error) {

            // Falling behind a live window restarts the stream from 0 without counting as a retry.
            if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                forwardIcon.setVisibility(View.GONE);
                rewindIcon.setVisibility(View.GONE);
                releasePlayer();
                playVideo(episodeUrl, 0);

            } else if (retryCount > 3) {
                // retryCount rises from 0 to 4 over the first four failures, each followed by a
                // restart from 0. The fifth failure without a STATE_READY in between finds it
                // above 3 and shows the error dialog.
                progressLayout.setVisibility(View.GONE);
                releasePlayer();
                showPlayErrorDlgFragment(); //Alert Dialog function

            } else {
                retryCount++;
                releasePlayer();
                playVideo(episodeUrl, 0);
            }
        }
    }
}
