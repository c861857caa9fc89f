/*
 * Full-screen live TV player: it loads a channel list from the local Realm store and builds a
 * fresh ExoPlayer for the selected channel's stream URL. Overlays show the channel name, logo,
 * video resolution, and the current and next programme fetched from the server. Intent extras pick
 * the list and the starting channel. After that, channelIndex and categoryIndex track the
 * position, and remote keys, touches, buttons and the channel-list dialog all change it through
 * playSelectedChannel. Two Runnables share one Handler: the list ticker reposts itself every
 * second and hides the controls when its countdown reaches zero, and the EPG ticker requests the
 * short EPG. Stream end and playback errors rebuild the player through PlayerEventListener, the
 * lifecycle callbacks release it, and onResume restarts the current channel after the first
 * resume.
 */
package com.pellatro.androidtv.activities;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import com.pellatro.androidtv.FragmentHelper;
import com.pellatro.androidtv.R;
import com.pellatro.androidtv.apps.Constants;
import com.pellatro.androidtv.apps.LiveType;
import com.pellatro.androidtv.apps.PellaTroApp;
import com.pellatro.androidtv.dlgfragment.LiveChannelDlgFragment;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.RealmController;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.CatchUpEpg;
import com.pellatro.androidtv.models.CatchUpEpgResponse;
import com.pellatro.androidtv.models.CategoryModel;
import com.pellatro.androidtv.models.EPGChannel;
import com.pellatro.androidtv.models.WordModels;
import com.pellatro.androidtv.remote.RetroClass;
import com.pellatro.androidtv.utils.DemoUtil;
import com.pellatro.androidtv.utils.ImageLoaderJava;
import com.pellatro.androidtv.utils.Utils;

import io.realm.RealmResults;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as its own click and focus listener for the control buttons, so a focus change between
 * buttons restarts the auto-hide countdown.
 */
public class LivePlayActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Stream id of the channel now playing, set in playSelectedChannel; it is sent to the short
     * EPG request and, when the M3U preference is off, used to build the stream URL.
     */
    public String streamId;

    public StyledPlayerView playerView;
    // Video list views
    public ConstraintLayout controlLayout;
    /**
     * Programme description panel; the info button toggles it, and every path that hides the
     * controls hides it too.
     */
    public LinearLayout descriptionLayout;
    /**
     * Hidden in example mode together with the info and favourite buttons.
     */
    public LinearLayout groupsLayout;
    public ImageButton btnInfo, btnFav, btnBack;
    public ImageButton btnPrevious, btnPlay, btnNext, btnGroups;
    public ImageView imageChannel, imageLogo, imageLive;
    public TextView txtName, txtResolution, txtCurrentProgram, txtNextProgram, txtDescription;
    public TextView strLive, txtCurrentTime, txtNextTime;

    // Player

    public ExoPlayer player ;
    /**
     * Built once in onCreate and handed to the media source factory of every player that playVideo
     * builds.
     */
    public DataSource.Factory dataSourceFactory;
    /**
     * Replaced with a new selector for each player; trackParameters holds the settings that carry
     * over from one player to the next.
     */
    public DefaultTrackSelector trackSelector;
    public DefaultTrackSelector.Parameters trackParameters;

    /**
     * Channel list being browsed; channelIndex indexes into it, and it is replaced when the dialog
     * picks another category or the recent list.
     */
    public RealmResults<EPGChannel> channels;
    public LiveChannelDlgFragment channelDlgFragment;
    /**
     * Null until the first channel plays, which is why the favourite button checks it before use.
     */
    public EPGChannel currentChannel;

    /**
     * Index into PellaTroApp.liveGroupModels, or -1 when the list was loaded by key.
     */
    public int categoryIndex;
    public int channelIndex;
    public String channelName;
    /**
     * Ticks left before the controls auto-hide; listTimer sets it to 5 and each one-second tick
     * lowers it by one.
     */
    public int listCountdown;
    /**
     * Always set to 0 by epgTimer, so the EPG ticker fetches on its first run.
     */
    public int epgCountdown;

    /**
     * Example mode ignores the key and category extras and hides the favourite, info and groups
     * controls.
     */
    public boolean isExample = false;
    public String key = "";
    public LinearLayout progressLayout;
    /**
     * Counts consecutive playback errors since the player last reached STATE_READY.
     */
    public int retryCount = 0;
    public TextView strGroups;
    public TextView strShortInformation;
    public TextView strCurrentProgram;
    /**
     * Kept after playSelectedChannel so the player listener can rebuild playback of the same
     * stream.
     */
    public String channelUrl;

    //give preference settings
    public SharedPreferenceHelper prefHelper;
    public WordModels words;
    public SeekBar seekBar;

    /**
     * Current list ticker; handler.removeCallbacks needs this exact object to cancel a pending
     * tick.
     */
    public Runnable listTicker;
    public Runnable epgTicker;
    /**
     * Created with the activity on the main thread, so both tickers run there and may touch views
     * directly.
     */
    public final Handler handler = new Handler();
    /**
     * True until the first onResume, which follows onCreate. onCreate has already started
     * playback, and while this flag is true, playSelectedChannel keeps the controls hidden.
     */
    public boolean firstResume = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_play);
        Utils.FullScreen(this);
        // get words
        words = GetSharedInfo.getWordModel(this);

        prefHelper = new SharedPreferenceHelper(this);
        // Must run after words is loaded, because initView sets several labels from it.
        initView();

        // Playback needs this factory and trackParameters before playSelectedChannel runs further
        // down.
        dataSourceFactory = DemoUtil.getDataSourceFactory(this);
        trackParameters = new DefaultTrackSelector.ParametersBuilder(this).build();

        channelName = getIntent().getStringExtra("name");
        channelIndex = getIntent().getIntExtra("channel_pos", 0);
        categoryIndex = getIntent().getIntExtra("category_pos", 0);
        // Read as the lookup key for the channel list when category_pos is -1.
        key = getIntent().getStringExtra("key");
        isExample = getIntent().getBooleanExtra("is_example", false);

        // get EPG channels
        if (isExample) {
            // Example mode loads its list by key whatever category_pos says.
            channels = RealmController.with().getLiveChannelsByKey("");
        } else {
            // -1 as the category means the list comes from a key lookup. Otherwise categoryIndex
            // indexes PellaTroApp.liveGroupModels. key is read only when the category is -1.
            if (categoryIndex == -1 && !key.isEmpty()) {
                channels = RealmController.with().getLiveChannelsByKey(key);
            } else {
                // The M3U preference is passed through so the query matches how the channels were
                // stored.
                channels = RealmController.with().getLiveChannelsByCategory(PellaTroApp.liveGroupModels.get(categoryIndex), "", prefHelper.getSharedPreferenceISM3U());
            }
        }

        // Playback starts only for a non-empty list. playSelectedChannel also ignores an index
        // past the end, so a channel_pos of 10 with 10 channels plays nothing.
        if (channels.size() > 0) {
            // firstResume is still true at this point, so the controls stay hidden and no
            // auto-hide countdown starts.
            playSelectedChannel(channelIndex);
        }

        if (isExample) {
            btnInfo.setVisibility(View.INVISIBLE);
            btnFav.setVisibility(View.INVISIBLE);
            groupsLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds every view and wires the listeners. Touch on the player view is handled by
     * onPlayerTouch, not by the player view's own controller.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        playerView = findViewById(R.id.player_view);
        controlLayout = findViewById(R.id.ly_control);
        descriptionLayout = findViewById(R.id.ly_description);
        progressLayout = findViewById(R.id.ly_progress);
        groupsLayout = findViewById(R.id.ly_groups);

        btnPrevious = findViewById(R.id.btn_previous);
        btnPlay = findViewById(R.id.btn_play);
        btnNext = findViewById(R.id.btn_next);
        btnInfo = findViewById(R.id.btn_info);
        btnGroups = findViewById(R.id.btn_groups);
        btnFav = findViewById(R.id.btn_fav);
        btnBack = findViewById(R.id.btn_back);
        strGroups = findViewById(R.id.str_groups);
        strShortInformation = findViewById(R.id.str_short_information);
        strCurrentProgram = findViewById(R.id.str_current_program);

        strGroups.setText(words.getGroups());
        strShortInformation.setText(words.getStr_short_information());
        strCurrentProgram.setText(words.getStr_current_program());

        btnBack.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnInfo.setOnClickListener(this);
        btnFav.setOnClickListener(this);
        btnGroups.setOnClickListener(this);

        btnPlay.setOnFocusChangeListener(this);
        btnPrevious.setOnFocusChangeListener(this);
        btnNext.setOnFocusChangeListener(this);
        btnInfo.setOnFocusChangeListener(this);
        btnFav.setOnFocusChangeListener(this);
        btnGroups.setOnFocusChangeListener(this);

        imageChannel = findViewById(R.id.image_channel);
        imageLogo = findViewById(R.id.image_logo);
        imageLive = findViewById(R.id.image_live);
        txtName = findViewById(R.id.txt_name);
        txtResolution = findViewById(R.id.txt_resolution);
        txtCurrentProgram = findViewById(R.id.txt_current_program);
        txtNextProgram = findViewById(R.id.txt_next_program);
        txtDescription = findViewById(R.id.txt_description);
        strLive = findViewById(R.id.str_live);
        txtCurrentTime = findViewById(R.id.txt_current_time);
        txtNextTime = findViewById(R.id.txt_next_time);
        seekBar = findViewById(R.id.seekBar);

        // A maximum of 100 lets the EPG progress act as a percentage; a full bar is the state
        // shown when there is no EPG.
        seekBar.setMax(100);
        seekBar.setProgress(100);

        strLive.setText(words.getLive());

        // onPlayerTouch returns true for every event, so the player view's own touch handling
        // never runs.
        playerView.setOnTouchListener(this::onPlayerTouch);

    }

    /**
     * With the countdown at 0, running the ticker at once makes onEpgTick fetch the EPG during
     * this call with no delay and no reposting.
     */
    private void epgTimer() {

        epgCountdown = 0;
        epgTicker = this::onEpgTick;
        epgTicker.run();
    }

    /**
     * Central channel switch used by onCreate, onResume, the previous/next controls and the
     * dialog. It resolves the URL, rebuilds the player, refreshes the name, logo and favourite
     * tint, and restarts the EPG fetch.
     */
    private void playSelectedChannel(int index) {

        if (index < channels.size()) {
            //get current channel info
            currentChannel = channels.get(index);
            streamId = currentChannel.getStream_id();
            channelName = currentChannel.getName();

            // The tint follows the favourite flag stored on the channel record.
            showFavImageIcon(currentChannel.is_favorite());
            //get current channel url
            if (prefHelper.getSharedPreferenceISM3U())
                channelUrl = currentChannel.getUrl();
            else
                channelUrl = GetSharedInfo.getLiveChannelUrl(prefHelper.getSharedPreferenceServerUrl(),
                        prefHelper.getSharedPreferenceUsername(),
                        prefHelper.getSharedPreferencePassword(), streamId);

            //play video
            playVideo(channelUrl);

            //show current channel information
            txtName.setText(channelName);
            // Loads the channel icon into imageChannel, with R.drawable.logo as the placeholder.
            ImageLoaderJava.imageLoadUrlWithVodHolder(this, imageChannel, currentChannel.getStream_icon(), R.drawable.logo, imageLogo);
            // Switching channels after the first load shows the controls and restarts their
            // five-second countdown.
            if (!firstResume) {
                controlLayout.setVisibility(View.VISIBLE);

                // On a television the back button stays hidden, since the remote's back key does
                // the same job.
                if (!Utils.checkIsTelevision(this)) btnBack.setVisibility(View.VISIBLE);

                // removeCallbacks matches the exact Runnable object, and listTimer assigns a new
                // method reference each call, so the pending tick is removed before listTimer
                // replaces listTicker (listTimer also does so), leaving one chain.
                handler.removeCallbacks(listTicker);
                listTimer();

                // Focus on play lets the D-pad act on the controls right away.
                btnPlay.requestFocus();
            }

            //show current epg information from server
            handler.removeCallbacks(epgTicker);
            // The old EPG ticker is cancelled on the line above, so the fetch that starts here
            // uses the new streamId.
            epgTimer();
        }
    }

    /**
     * A new instance is attached to each player in playVideo. Both callbacks rebuild playback
     * through playVideo using the saved channelUrl.
     */
    public class PlayerEventListener implements Player.Listener{

        private PlayerEventListener() {}

        @Override
        public void onPlaybackStateChanged(int playbackState) {

            // A live stream that ends is replayed from the same URL; releasePlayer runs first so
            // the old instance is stopped and cleared before playVideo builds a new one.
            if (playbackState == ExoPlayer.STATE_ENDED) {
                releasePlayer();
                // replay
                playVideo(channelUrl);
            } else if (playbackState == Player.STATE_READY) {
                // Reaching READY resets the retry allowance and swaps the progress indicator for
                // the live badge and resolution.
                retryCount = 0;
                progressLayout.setVisibility(View.GONE);
                strLive.setVisibility(View.VISIBLE);
                imageLive.setVisibility(View.VISIBLE);
                txtResolution.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPlayerError(@NonNull PlaybackException error) {

            // Falling behind the live window triggers a rebuild at the live edge and does not
            // count against retries.
            if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                releasePlayer();
                playVideo(channelUrl);
            } else {
                // retryCount goes 1, 2, 3, 4 across four replays, and the fifth error finds 4 > 3
                // and only releases the player. That allows at most four replays since the last
                // READY.
                if (retryCount > 3) {
                    releasePlayer();
                } else {
                    retryCount += 1;
                    releasePlayer();
                    playVideo(channelUrl);
                }
            }
        }
    }

    /**
     * Builds a new player for every call instead of swapping the media item. The live badges are
     * hidden and progress is shown until the listener sees STATE_READY.
     */
    private void playVideo(String videoUrl) {

        try {

            if (strLive.getVisibility() == View.VISIBLE) strLive.setVisibility(View.INVISIBLE);
            if (txtResolution.getVisibility() == View.VISIBLE) txtResolution.setVisibility(View.INVISIBLE);
            if (imageLive.getVisibility() == View.VISIBLE) imageLive.setVisibility(View.INVISIBLE);
            if (progressLayout.getVisibility() == View.GONE) progressLayout.setVisibility(View.VISIBLE);

            // The old player is released before the field is reassigned below, so two players
            // never hold the decoders at once.
            if (player != null) {
                player.release();
            }

            Uri videoURI = Uri.parse(videoUrl);
            // The content type is inferred from the URI. For HLS, DASH or SmoothStreaming, the
            // adaptive MIME type is set so the media source factory picks the matching source; for
            // other types it is null and the factory infers the type itself.
            int type = Util.inferContentType(videoURI, "");
            String mimeType = Util.getAdaptiveMimeTypeForContentType(type);
            MediaItem mediaItem = new MediaItem.Builder()
                    .setUri(Uri.parse(videoUrl))
                    .setMediaMetadata(new MediaMetadata.Builder().setTitle("title").build())
                    .setMimeType(mimeType)
                    .build();

            RenderersFactory renderersFactory = DemoUtil.buildRenderersFactory(this, true);
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);

            // Each player gets a fresh selector, configured with the shared parameters.
            trackSelector = new DefaultTrackSelector(this);
            trackSelector.setParameters(trackParameters);
            player = new ExoPlayer.Builder(this, renderersFactory)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .setTrackSelector(trackSelector)
                    .build();
            player.addListener(new PlayerEventListener());
            // Shows the decoded frame size as width x height, for example 1920x1080, in
            // txtResolution.
            player.addAnalyticsListener(new AnalyticsListener() {

                @Override
                public void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
                    txtResolution.setText(videoSize.width + "x" + videoSize.height);
                    AnalyticsListener.super.onVideoSizeChanged(eventTime, videoSize);
                }
            });

            // EventLogger writes player events to logcat for debugging.
            player.addAnalyticsListener(new EventLogger(trackSelector));
            // Passing true lets the player manage audio focus itself.
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            // The view is bound before prepare so the first frames render into it.
            playerView.setPlayer(player);

            player.setMediaItem(mediaItem);
            player.prepare();
            player.play();

        } catch (Exception ignored) {

        }

    }

    /**
     * The first resume is skipped because onCreate already started playback. Later resumes replay
     * channelIndex, since onPause or onStop released the player.
     */
    @Override
    public final void onResume() {

        super.onResume();
        if (firstResume) firstResume = false; else playSelectedChannel(channelIndex);
    }

    @Override
    public void onPause() {

        super.onPause();
        // Up to API 23 the player is released in onPause; above that, onStop does it, so playback
        // continues while the activity stays visible in multi-window mode.
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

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

    /**
     * Safe to call repeatedly: the null check makes later calls no-ops, and clearing the field
     * keeps the play button from acting on a released player.
     */
    public void releasePlayer() {

        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Moving focus between control buttons restarts the five-second countdown, so the controls
     * stay up while the user navigates.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        if (hasFocus) {  //  restart center view auto close action
            handler.removeCallbacks(listTicker);
            listTimer();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The overlays are hidden before the dialog opens on its category view.
            case R.id.btn_groups:
                descriptionLayout.setVisibility(View.GONE);
                controlLayout.setVisibility(View.GONE);
                btnBack.setVisibility(View.GONE);
                showLiveChannelDlgFragment(LiveType.category);
                break;
            case R.id.btn_previous: playPreviousChannel(); break;
            case R.id.btn_next: playNextChannel(); break;
            case R.id.btn_play:
                // The icon shows the action the next press will take: the play icon while paused,
                // the pause icon while playing.
                if (player != null) {
                    if (player.getPlayWhenReady()) {
                        player.setPlayWhenReady(false);
                        btnPlay.setImageResource(R.drawable.ic_play);
                    } else {
                        player.setPlayWhenReady(true);
                        btnPlay.setImageResource(R.drawable.ic_pause);
                    }
                }
                break;
            case R.id.btn_back: releasePlayer(); finish(); break;
            // Showing the panel restarts the countdown so it gets a full five seconds; hiding it
            // leaves the countdown as is.
            case R.id.btn_info:
                if (descriptionLayout.getVisibility() == View.GONE) {
                    descriptionLayout.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(listTicker);
                    listTimer();
                } else descriptionLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_fav: //  if favorite/Unfavorite a channel
                if (currentChannel != null) {
                    // Channels in the categories listed in Constants.xxx_live_categories cannot be
                    // favorited; a key-based list (category -1) has no category to check.
                    // Favorites are stored by channel name, and the callback updates the icon and
                    // saves the name list to preferences.
                    if (categoryIndex == -1 || !Constants.xxx_live_categories.contains(PellaTroApp.liveGroupModels.get(categoryIndex).getId()))
                        if (currentChannel.is_favorite()) { //  Un-favorite this channel
                            // Favourite changes are written to Realm by channel name; the callback
                            // then refreshes the tint and saves the full name list.
                            RealmController.with().addToFavChannels(currentChannel.getName(), false, this::clearFavoriteAndSave);
                        } else {  //  Favorite this channel
                            RealmController.with().addToFavChannels(currentChannel.getName(), true, this::setFavoriteAndSave);
                        }
                }
                break;

        }
    }

    /**
     * Stops at the last channel without wrapping; with 10 channels, index 9 stays at 9.
     */
    private void playNextChannel() {
        if (channelIndex < channels.size() - 1) {
            channelIndex += 1;
            playSelectedChannel(channelIndex);
        }
    }

    /**
     * Stops at the first channel without wrapping.
     */
    private void playPreviousChannel() {
        if (channelIndex > 0) {
            channelIndex -= 1;
            playSelectedChannel(channelIndex);
        }
    }

    /**
     * Only ACTION_DOWN is inspected. Returning true consumes the key, while break passes it on to
     * super, which keeps normal focus navigation and button clicks working.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            switch (event.getKeyCode()) {
                // Up hides every overlay and cancels the countdown only when the controls are
                // showing; otherwise the key moves focus as usual.
                case KeyEvent.KEYCODE_DPAD_UP: //  hide controllers
                    if (controlLayout.getVisibility() == View.VISIBLE) {
                        handler.removeCallbacks(listTicker);
                        controlLayout.setVisibility(View.GONE);
                        btnBack.setVisibility(View.GONE);
                        descriptionLayout.setVisibility(View.GONE);
                        btnBack.setVisibility(View.GONE);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down shows the controls only when they are hidden; when they are visible it
                    // passes through for focus navigation.
                    if (controlLayout.getVisibility() == View.GONE) {
                        controlLayout.setVisibility(View.VISIBLE);
                        if (!Utils.checkIsTelevision(this)) btnBack.setVisibility(View.VISIBLE);
                        btnPlay.requestFocus();
                        listTimer();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER: //  show channel list dialog
                    // With the controls hidden, center opens the channel list. With them visible
                    // it passes through, so the focused button receives the click.
                    if (controlLayout.getVisibility() == View.GONE) {
                        showLiveChannelDlgFragment(LiveType.default_channel);
                        return true;
                    }
                    break;
                // Channel and left/right keys always switch channel and still reach super.
                case KeyEvent.KEYCODE_CHANNEL_UP:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // next channel
                    playNextChannel();
                    break;
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // previous channel
                    playPreviousChannel();
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // Back first closes the description panel; otherwise super handles it as a
                    // normal back press.
                    if (descriptionLayout.getVisibility() == View.VISIBLE) {
                        descriptionLayout.setVisibility(View.GONE);
                        return true;
                    }
                    break;
                default: break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    // auto-hides the controls after a short countdown
    private void listTimer() {

        // Tracing from 5: ticks at 0, 1, 2, 3 and 4 seconds lower it to 0, and the tick at 5
        // seconds hides the controls.
        listCountdown = 5;
        // A pending tick of the previous chain is removed first, so only one chain runs.
        handler.removeCallbacks(listTicker);
        // A new method reference is created on each call, so listTicker must be reassigned before
        // later removeCallbacks calls can match it.
        listTicker = this::onListTick;
        listTicker.run();
    }

    /**
     * At zero it fetches the EPG and stops reposting; otherwise it decrements and retries after
     * half a second.
     */
    void onEpgTick() {

        if (epgCountdown == 0) {
            getShortEpg(streamId);
        } else {
            runNextEpgTicker();
        }
    }

    /**
     * At zero it hides the controls and ends the chain by not reposting; above zero it schedules
     * the next tick.
     */
    void onListTick() {

        if (listCountdown < 1) {
            controlLayout.setVisibility(View.GONE);
            btnBack.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.GONE);
            return;
        }

        runNextTicker();
    }

    /**
     * A press toggles the overlays: it shows the controls with a fresh countdown, or hides them
     * and cancels the pending tick.
     */
    boolean onPlayerTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (controlLayout.getVisibility() == View.GONE) {
                controlLayout.setVisibility(View.VISIBLE);
                if (!Utils.checkIsTelevision(this)) btnBack.setVisibility(View.VISIBLE);
                btnPlay.requestFocus();
                listTimer();
            } else {
                handler.removeCallbacks(listTicker);
                controlLayout.setVisibility(View.GONE);
                btnBack.setVisibility(View.GONE);
                descriptionLayout.setVisibility(View.GONE);
            }
        }
        return true;
    }

    // Ticker

    private void runNextTicker() {
        // The countdown drops before the repost, and the time is measured on the uptime clock that
        // postAtTime expects.
        listCountdown--;
        long next = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(listTicker, next);
    }

    private void runNextEpgTicker() {

        // Lowers the count and reposts 500 ms later on the uptime clock.
        epgCountdown--;
        long next = SystemClock.uptimeMillis() + 500;
        handler.postAtTime(epgTicker, next);
    }

    /**
     * The request runs asynchronously, and Retrofit on Android delivers the callbacks on the main
     * thread, so showEpgInfo can update views directly. A failed request, a throw while building
     * it, or an empty listing all end in the no-information state.
     */
    private void getShortEpg(String stream_id) {

        try {
            RetroClass.getAPIService(prefHelper.getSharedPreferenceServerUrl())
                    .get_short_epg(prefHelper.getSharedPreferenceUsername(), prefHelper.getSharedPreferencePassword(), stream_id)
                    .enqueue(new Callback<CatchUpEpgResponse>() {
                        @Override
                        public void onResponse(Call<CatchUpEpgResponse> call, Response<CatchUpEpgResponse> response) {

                            // An empty listing is handled the same way as a missing body.
                            if (response.body() != null && response.body().getEpg_listings() != null && response.body().getEpg_listings().size() > 0)
                                showEpgInfo(response.body().getEpg_listings());
                            else showEpgInfo(null);
                        }

                        @Override
                        public void onFailure(Call<CatchUpEpgResponse> call, Throwable t) {
                            showEpgInfo(null);
                        }
                    });
        } catch (Exception e) { showEpgInfo(null); }
    }

    @SuppressLint("SetTextI18n")
    private void showEpgInfo(List<CatchUpEpg> epgInfo) {

        if (epgInfo == null) {
            // The no-data state shows a full bar and clears both time ranges.
            seekBar.setProgress(100);
            txtCurrentProgram.setText(words.getNo_information());
            txtNextProgram.setText(words.getNo_information());
            txtDescription.setText(words.getNo_information());
            txtCurrentTime.setText("");
            txtNextTime.setText("");
        } else {
            // The entry's progress is applied on the bar's 0 to 100 scale.
            seekBar.setProgress(epgInfo.get(0).getProgress());
            txtCurrentProgram.setText(Utils.decode64String(epgInfo.get(0).getTitle()));
            txtCurrentTime.setText(Utils.getDateFromMillisecond(GetSharedInfo.getCurrentTimeFormat(this), Utils.getDateFromString("yyyy-MM-dd HH:mm:ss", epgInfo.get(0).getStart()).getTime() + Constants.SEVER_OFFSET) +
                    "-" + Utils.getDateFromMillisecond(GetSharedInfo.getCurrentTimeFormat(this), Utils.getDateFromString("yyyy-MM-dd HH:mm:ss", epgInfo.get(0).getEnd()).getTime() + Constants.SEVER_OFFSET));
            txtDescription.setText(Utils.decode64String(epgInfo.get(0).getDescription()));
            // With only one entry, the next-programme fields fall back to the no-information text.
            if (epgInfo.size() > 1) {
                txtNextProgram.setText(Utils.decode64String(epgInfo.get(1).getTitle()));
                txtNextTime.setText(Utils.getDateFromMillisecond(GetSharedInfo.getCurrentTimeFormat(this), Utils.getDateFromString("yyyy-MM-dd HH:mm:ss", epgInfo.get(1).getStart()).getTime() + Constants.SEVER_OFFSET) +
                        "-" + Utils.getDateFromMillisecond(GetSharedInfo.getCurrentTimeFormat(this), Utils.getDateFromString("yyyy-MM-dd HH:mm:ss", epgInfo.get(1).getEnd()).getTime() + Constants.SEVER_OFFSET));
            }
            else {
                txtNextProgram.setText(words.getNo_information());
                txtNextTime.setText("");
            }
        }
    }

    /**
     * The tint alone marks the favourite state; the icon image itself never changes.
     */
    private void showFavImageIcon(boolean isFav) {

        if (isFav)
            btnFav.setColorFilter(getResources().getColor(R.color.original_color));
        else
            btnFav.setColorFilter(getResources().getColor(R.color.hover_up_text_color));
    }

    /**
     * Used as the completion callback of addToFavChannels. It re-reads every favourite name from
     * Realm and stores the whole list in preferences.
     */
    void setFavoriteAndSave() {
        showFavImageIcon(true);
        prefHelper.setSharedPreferenceLiveFavChannels(RealmController.with().getFavChannelNames());
    }

    /**
     * The unfavourite counterpart; it also saves the full list re-read from Realm.
     */
    void clearFavoriteAndSave() {
        showFavImageIcon(false);
        prefHelper.setSharedPreferenceLiveFavChannels(RealmController.with().getFavChannelNames());
    }

    /**
     * Works as a toggle: if a dialog tagged live_channel is already open, the call removes it and
     * returns without building a new one.
     */
    private void showLiveChannelDlgFragment(LiveType liveType) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("live_channel");
        // A dialog already tagged "live_channel" is removed and no
        // second one is created.
        if (prev != null) { FragmentHelper.removeExistingFragment(ft, prev, null); return; }

        // The dialog opens at the current category, channel and key, so its list matches what is
        // playing.
        channelDlgFragment = LiveChannelDlgFragment.newInstance(categoryIndex, channelIndex, isExample, key, liveType);
        channelDlgFragment.setOnItemClick(new LiveChannelDlgFragment.OnItemClick() {
            // Group clicks are handled inside the dialog and need no action here.
            @Override
            public void GroupItemClick(CategoryModel category, int selectedIndex) { }

            @Override
            public void ChannelItemClick(String channel, int cat_pos, int channel_pos, boolean isRecent) {

                // The recent list always comes from liveGroupModels entry 0, so categoryIndex
                // becomes 0 to match.
                if (isRecent) {
                    channels = RealmController.with().getLiveChannelsByCategory(PellaTroApp.liveGroupModels.get(0), "", prefHelper.getSharedPreferenceISM3U());
                    channelIndex = channel_pos;
                    categoryIndex = 0;
                    playSelectedChannel(channelIndex);
                } else {
                    // A new category reloads the list before playing. The same category with a new
                    // channel only switches, and picking the channel already playing does nothing,
                    // so the stream is not restarted.
                    if (categoryIndex != cat_pos) {
                        categoryIndex = cat_pos;
                        channelIndex = channel_pos;
                        channels = RealmController.with().getLiveChannelsByCategory(PellaTroApp.liveGroupModels.get(cat_pos), "", prefHelper.getSharedPreferenceISM3U());
                        channelName = channel;
                        playSelectedChannel(channel_pos);
                    } else if (channelIndex != channel_pos) {
                        channelIndex = channel_pos;
                        channelName = channel;
                        playSelectedChannel(channel_pos);
                    }
                }
            }

            // Brings up the controls and description with a fresh five-second countdown.
            @Override
            public void InfoItemClick() {

                controlLayout.setVisibility(View.VISIBLE);
                if (!Utils.checkIsTelevision(LivePlayActivity.this)) btnBack.setVisibility(View.VISIBLE);
                descriptionLayout.setVisibility(View.VISIBLE);
                listTimer();
                btnPlay.requestFocus();
            }
        });
        // The tag is what the next call looks up to close this dialog instead of stacking another.
        channelDlgFragment.show(fm, "live_channel");
    }
}
