/*
 * Shows a full-screen live-TV browser that swaps one RecyclerView between four views: the channels
 * of a group (or search results, or every channel), the group list, the favorites group, and an
 * EPG listing fetched for the current stream. liveType records the view on screen. onClick sets it
 * from the four buttons, onGroupSelected sets it to channel, and handleDialogKey reads it so that
 * Back moves up one level. groupPosition and channelPosition are set by newInstance and updated
 * when a group is picked. The favorite checks and the return to the channel list both use them.
 * The host must call setOnItemClick first, because channel clicks and the info button dismiss the
 * dialog and then call that listener.
 */
package com.pellatro.androidtv.dlgfragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellatro.androidtv.R;
import com.pellatro.androidtv.adapter.EpgRecyclerAdapter;
import com.pellatro.androidtv.adapter.LiveChannelRecyclerAdapter;
import com.pellatro.androidtv.adapter.LiveGroupRecyclerAdapter;
import com.pellatro.androidtv.apps.Constants;
import com.pellatro.androidtv.apps.LayoutType;
import com.pellatro.androidtv.apps.LiveType;
import com.pellatro.androidtv.apps.PellaTroApp;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.RealmController;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.CatchUpEpgResponse;
import com.pellatro.androidtv.models.CategoryModel;
import com.pellatro.androidtv.models.EPGChannel;
import com.pellatro.androidtv.models.WordModels;
import com.pellatro.androidtv.remote.RetroClass;
import com.pellatro.androidtv.utils.Utils;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveChannelDlgFragment extends DialogFragment implements View.OnClickListener {
    public OnItemClick itemClickListener;
    /**
     * groupPosition indexes PellaTroApp.liveGroupModels, and -1 with a non-empty searchKey means
     * search results. channelPosition is the highlighted row in the channel list, and -1 means no
     * row is highlighted.
     */
    public int groupPosition, channelPosition;
    /**
     * streamId is set only in onCreateView, from the row at channelPosition of the first list
     * loaded. Every EPG request made by this dialog uses it.
     */
    public String searchKey = "", streamId = "", focusColorHex = "", epgColorHex = "";
    /**
     * When true, every channel is loaded with the empty key and the button row stays hidden.
     */
    public boolean  showAll = false;
    /**
     * The view currently on screen. It must be updated before each redraw, because Back handling
     * depends on it.
     */
    public LiveType liveType;
    public TextView groupsText, favText, epgText, channelsText, infoText, noInfoText;
    public ImageButton epgButton, favButton, groupsButton, infoButton;
    public RecyclerView channelList;
    public LiveChannelRecyclerAdapter channelAdapter;
    public EpgRecyclerAdapter epgAdapter;
    public LiveGroupRecyclerAdapter groupAdapter;
    public SharedPreferenceHelper prefHelper;
    public List<CategoryModel> groupModels;
    /**
     * Replaced on each reload and handed to channelAdapter through updateData, so the adapter and
     * this field hold the same results.
     */
    public RealmResults<EPGChannel> channelResults;
    public LinearLayout headerLayout, buttonsLayout;
    public WordModels words;

    public LiveChannelDlgFragment() {
        // Required empty public constructor
    }

    /**
     * Values are assigned straight to the fields, and onCreateView reads them. When showAll is
     * false and groupPosition is -1, searchKey must be non-null because isEmpty is called on it.
     */
    public static LiveChannelDlgFragment newInstance(int groupPosition, int channelPosition, boolean showAll, String searchKey, LiveType liveType) {
        LiveChannelDlgFragment fragment = new LiveChannelDlgFragment();
        fragment.groupPosition = groupPosition;
        fragment.channelPosition = channelPosition;
        fragment.searchKey = searchKey;
        fragment.showAll = showAll;
        fragment.liveType  = liveType;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle is called here, before the dialog is built, so the full-screen theme applies to
        // it.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_channels, container, false);

        prefHelper = new SharedPreferenceHelper(getContext());
        // Takes the background focus color at the user's saved item-color index and converts it
        // from RGBA to a hex string for the adapters and buttons.
        focusColorHex = Utils.rgbaToHex(prefHelper.
                getSharedPreferenceAppInfo().getBgFocusColors().get(GetSharedInfo.getItemColorPosition(getContext())).getColor());
        // Same conversion for the EPG color list, using the saved EPG-color index.
        epgColorHex = Utils.rgbaToHex(prefHelper.
                getSharedPreferenceAppInfo().getEpgColors().get(GetSharedInfo.getEpgColorPosition(getContext())).getColor());
        // The localized word model must be loaded before initView, which uses it for the button
        // labels.
        words = GetSharedInfo.getWordModel(getContext());
        // initialize views
        initView(root);
        // show content
        if (showAll) {
            // An empty key loads every live channel.
            channelResults = RealmController.with().getLiveChannelsByKey("");
            buttonsLayout.setVisibility(View.GONE); // hide the buttons when showing all channels
        } else if (groupPosition == -1 && !searchKey.isEmpty()) {
            // A search with no group: channels are matched by the search key.
            channelResults = RealmController.with().getLiveChannelsByKey(searchKey);
        } else {
            // Here groupPosition must be a valid index into PellaTroApp.liveGroupModels.
            channelResults = RealmController.with().getLiveChannelsByCategory(PellaTroApp.liveGroupModels.get(groupPosition), "", prefHelper.getSharedPreferenceISM3U());
        }
        // On an empty list streamId stays "". Otherwise channelPosition must be inside the
        // results.
        if (channelResults.size() > 0) {
            streamId = channelResults.get(channelPosition).getStream_id();
        }

        // setup adapters
        channelAdapter = new LiveChannelRecyclerAdapter(getContext(), channelResults, LayoutType.child, epgColorHex);
        channelAdapter.setItemBgColor(focusColorHex);

        channelAdapter.setItemClickListener(new LiveChannelRecyclerAdapter.ItemClickListener() {

            @Override
            public void onItemClick(final EPGChannel channel, int catch_flag) {
                // The dialog is dismissed before the host is told. itemClickListener must be set
                // through setOnItemClick before any row is clicked. The channel name goes in as
                // the first argument, then the group the row belongs to (0, the favourites, while
                // they show; otherwise groupPosition) and the row's position in it. isSearched is
                // always false here.
                dismiss();
                itemClickListener.ChannelItemClick(channel.getName(), liveType == LiveType.fav ? 0 : groupPosition, catch_flag, false);
            }

            @Override
            public void onFocusedPosition(EPGChannel channel, int position) {
            }

            @Override
            public void onFavClick(final EPGChannel channel, int position) {
                // Favorite changes are skipped when the currently selected group's id is in
                // Constants.xxx_live_categories. The check uses groupPosition, not the clicked
                // channel's own group, and search results (groupPosition -1) are never skipped. In
                // the callback the row is redrawn and the favorite names are saved to shared
                // preferences.
                if (groupPosition == -1 || !Constants.xxx_live_categories.contains(PellaTroApp.liveGroupModels.get(groupPosition).getId())) {
                    RealmController.with().addToFavChannels(channel.getName(), true, () -> notifyFavChanged(position));
                }
            }

            @Override
            public void onUnFavClick(final EPGChannel channel, int position) {
                // Uses the same group check as onFavClick; false removes the channel from
                // favorites and the same row is redrawn.
                if (groupPosition == -1 || !Constants.xxx_live_categories.contains(PellaTroApp.liveGroupModels.get(groupPosition).getId())) {
                    RealmController.with().addToFavChannels(channel.getName(), false, () -> notifyFavChanged(position));
                }
            }
        });

        // The EPG adapter starts with an empty list. Its row-click callback does nothing and
        // returns null as the Kotlin Unit result.
        epgAdapter = new EpgRecyclerAdapter(getContext(), new ArrayList<>(), focusColorHex, (epg, position) -> null);

        // Uses the shared group list, and each selection change goes to onGroupSelected.
        groupAdapter = new LiveGroupRecyclerAdapter(getContext(), PellaTroApp.liveGroupModels, LayoutType.child, prefHelper.getSharedPreferenceISM3U(), focusColorHex,
                (model, position, selected) -> onGroupSelected(model, position, selected));

        channelList.setLayoutManager(new LinearLayoutManager(getContext()));
        channelList.setHasFixedSize(true);

        // show live groups or the channel list
        if (liveType == LiveType.category) {
            // Routed through onClick, so the opening group view sets liveType and draws through
            // the same path as the groups button.
            groupsButton.performClick();
        } else {
            // Otherwise the channel list opens with the starting channel highlighted and scrolled
            // into view.
            channelList.setAdapter(channelAdapter);
            channelAdapter.setSelectedPosition(channelPosition, true);
            channelList.smoothScrollToPosition(channelPosition);
        }

        // The dialog's key listener runs before the window passes the key to the views, so Back
        // and D-pad Right are intercepted here.
        getDialog().setOnKeyListener(this::handleDialogKey);
        // return view
        return root;
    }

    //========================================================================================//
    // uiHelperActions                                                                        //
    //========================================================================================//
    private void initView(View v) {
        // set recyclerview and its textview id
        channelList = v.findViewById(R.id.recyclerChannels);
        headerLayout = v.findViewById(R.id.ly_header);
        buttonsLayout = v.findViewById(R.id.ly_buttons);
        channelsText = v.findViewById(R.id.str_channels);
        ImageView gridImage = v.findViewById(R.id.image_grid);
        infoText = v.findViewById(R.id.str_info);
        favText = v.findViewById(R.id.str_fav);
        epgText = v.findViewById(R.id.str_epg);
        groupsText = v.findViewById(R.id.str_groups);
        infoButton = v.findViewById(R.id.btn_info);
        favButton = v.findViewById(R.id.btn_fav);
        epgButton = v.findViewById(R.id.btn_epg);
        groupsButton = v.findViewById(R.id.btn_groups);
        noInfoText = v.findViewById(R.id.txt_no_information);
        // set button click listeners
        infoButton.setOnClickListener(this);
        favButton.setOnClickListener(this);
        epgButton.setOnClickListener(this);
        groupsButton.setOnClickListener(this);
        // set button names
        favText.setText(words.getFavorite());
        epgText.setText(words.getEpg());
        channelsText.setText(words.getChannels());
        groupsText.setText(words.getGroups());
    }

    @Override
    public void onClick(View v) {
        // Each case sets liveType before redrawing, so that a later Back knows which view to
        // return from.
        switch (v.getId()) {
            case R.id.btn_info:
                // The dialog closes first, and then the host is told to show channel info.
                dismiss();
                itemClickListener.InfoItemClick();
                break;

            case R.id.btn_fav:
                liveType = LiveType.fav;
                showFavChannels();
                break;

            case R.id.btn_epg:
                liveType = LiveType.epg;
                // M3U playlists are not queried for EPG; only a toast appears. liveType is still
                // epg, so Back redraws the channel list.
                if (prefHelper.getSharedPreferenceISM3U()) {
                    Toast.makeText(getContext(), "No EPG", Toast.LENGTH_SHORT).show();
                } else {
                    getSimpleData();
                }
                break;

            case R.id.btn_groups:
                liveType = LiveType.category;
                showLiveGroups();
                break;
        }
    }

    /**
     * Redraws the toggled row and writes the full list of favorite names from Realm back to shared
     * preferences.
     */
    void notifyFavChanged(int position) {
        channelAdapter.notifyItemChanged(position);
        prefHelper.setSharedPreferenceLiveFavChannels(RealmController.with().getFavChannelNames());
    }

    /**
     * Called by the group adapter. Only a selection (selected true) acts; deselect events fall
     * through to the null Unit result.
     */
    public Unit onGroupSelected(CategoryModel item, Integer position, Boolean selected) {
        if (selected) {
            liveType = LiveType.channel;

            headerLayout.setVisibility(View.VISIBLE);

            // The header shows the chosen group's name in place of the channels label.
            channelsText.setText(PellaTroApp.liveGroupModels.get(position).getName());

            // Stored so that the favorite checks and a later Back from favorites or EPG use this
            // group, with no channel highlighted.
            groupPosition = position;
            channelPosition = -1;

            // Loads the chosen group's channels with no row highlighted.
            showLiveChannels(position, -1);
        }
        return null;
    }

    //========================================================================================//
    // retrofitCallActions                                                                    //
    //========================================================================================//
    private void getSimpleData() {
        // Requests the full EPG for streamId, using the saved server URL, username and password.
        // The call is queued and runs asynchronously, so the code after the try attaches the
        // adapter at once and the callback fills it later. If building the request throws, the
        // catch shows the no-information message.
        try {
            RetroClass.getAPIService(prefHelper.getSharedPreferenceServerUrl())
                    .get_full_epg(prefHelper.getSharedPreferenceUsername(), prefHelper.getSharedPreferencePassword(), streamId).enqueue(new Callback<CatchUpEpgResponse>() {
                @Override
                public void onResponse(Call<CatchUpEpgResponse> call, Response<CatchUpEpgResponse> response) {
                    // A null body or an empty listing clears the adapter and shows the
                    // no-information text.
                    if (response.body() != null && response.body().getEpg_listings().size() != 0) {
                        epgAdapter.setEpgList(response.body().getEpg_listings());
                    } else {
                        epgAdapter.setEpgList(new ArrayList<>());
                        noInfoText.setVisibility(View.VISIBLE);
                        noInfoText.setText(words.getNo_information());
                    }
                }

                @Override
                public void onFailure(Call<CatchUpEpgResponse> call, Throwable t) {
                    noInfoText.setVisibility(View.VISIBLE);
                    noInfoText.setText(words.getNo_information());
                    epgAdapter.setEpgList(new ArrayList<>());
                }
            });
        } catch (Exception ex) {
            noInfoText.setVisibility(View.VISIBLE);
            noInfoText.setText(words.getNo_information());
            epgAdapter.setEpgList(new ArrayList<>());
        }
        // Attached before the response arrives, so until the callback runs the list shows whatever
        // epgAdapter already holds.
        channelList.setAdapter(epgAdapter);

        headerLayout.setVisibility(View.VISIBLE);
        // The header joins the localized channels word and EPG word with a space.
        channelsText.setText(words.getChannels() + " " + words.getEpg());

        // The button row is hidden while EPG shows; Back in handleDialogKey brings it back through
        // showLiveChannels.
        buttonsLayout.setVisibility(View.GONE);
    }

    //========================================================================================//
    // commonActions                                                                          //
    //========================================================================================//
    private void showFavChannels() {
        // Group 0 of liveGroupModels is treated as the favorites group. With no groups at all
        // nothing is redrawn, although liveType is already fav.
        if (PellaTroApp.liveGroupModels.size() > 0) {
            channelResults = RealmController.with().getLiveChannelsByCategory(PellaTroApp.liveGroupModels.get(0), "", prefHelper.getSharedPreferenceISM3U());

            channelAdapter.updateData(channelResults);
            // Nothing is highlighted, because positions from the previous list do not apply to the
            // favorites.
            channelAdapter.setSelectedPosition(-1, true);
            channelList.setAdapter(channelAdapter);

            // show a message when there are no favorites
            if (channelResults.size() == 0) {
                noInfoText.setVisibility(View.VISIBLE);
                noInfoText.setText("No Favorite Channel Available");
            }
            buttonsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The parameters shadow the fields of the same name. The source is chosen in the same three
     * ways as in onCreateView, so showAll and searchKey still take priority over the group.
     */
    private void showLiveChannels(int groupPosition, int channelPosition) {
        // show channels of the group
        if (showAll) {
            channelResults = RealmController.with().getLiveChannelsByKey("");
        } else if (groupPosition == -1 && !searchKey.isEmpty()) {
            channelResults = RealmController.with().getLiveChannelsByKey(searchKey);
        } else {
            // groupPosition must be a valid group index here.
            channelResults = RealmController.with().getLiveChannelsByCategory(PellaTroApp.liveGroupModels.get(groupPosition), "", prefHelper.getSharedPreferenceISM3U());
        }

        channelAdapter.updateData(channelResults);
        channelAdapter.setSelectedPosition(channelPosition, true);
        channelList.setAdapter(channelAdapter);

        // Clears a no-information or no-favorites message left over from the favorites or EPG
        // view.
        noInfoText.setVisibility(View.GONE);

        headerLayout.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.VISIBLE);
        infoButton.setVisibility(View.VISIBLE);
        favText.setVisibility(View.VISIBLE);
        favButton.setVisibility(View.VISIBLE);
        epgText.setVisibility(View.VISIBLE);
        epgButton.setVisibility(View.VISIBLE);
        groupsButton.setVisibility(View.VISIBLE);
        groupsText.setVisibility(View.VISIBLE);
        // The groups button goes back to a blue circle icon and can take focus again;
        // showLiveGroups reverses these three settings.
        groupsButton.setImageResource(R.drawable.ic_circle_green);
        groupsButton.setColorFilter(Color.parseColor("#1944EF"));
        groupsButton.setFocusable(true);
    }

    /**
     * The group at groupPosition is marked selected and scrolled into view.
     */
    private void showLiveGroups() {
        groupModels = PellaTroApp.liveGroupModels;
        groupAdapter.setLiveGroupModels(groupModels, groupPosition);
        channelList.setAdapter(groupAdapter);
        channelList.smoothScrollToPosition(groupPosition);

        headerLayout.setVisibility(View.GONE);
        infoText.setVisibility(View.GONE);
        infoButton.setVisibility(View.GONE);
        favText.setVisibility(View.GONE);
        favButton.setVisibility(View.GONE);
        epgText.setVisibility(View.GONE);
        epgButton.setVisibility(View.GONE);
        noInfoText.setVisibility(View.GONE);
        // While the group list shows, the groups button becomes a white grid icon that cannot take
        // focus.
        groupsButton.setImageResource(R.drawable.grid);
        groupsButton.setColorFilter(getContext().getResources().getColor(R.color.white));
        groupsButton.setFocusable(false);
    }

    /**
     * Acts only on ACTION_DOWN, and returning true consumes the key.
     */
    boolean handleDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                switch (liveType) {
                    // From channels, Back goes to the group list instead of closing.
                    case channel: // channels --> groups
                        liveType = LiveType.category;
                        showLiveGroups();
                        return true;
                    // Breaks out of the switch to reach dismiss, so Back from the group list
                    // closes the dialog.
                    case category: // groups --> close
                        break;

                    // Back from favorites or EPG redraws the channel list at the stored
                    // groupPosition and channelPosition and restores the channels label.
                    case fav: // favorites --> channels
                    case epg: // EPG --> channels
                        liveType = LiveType.channel;
                        channelsText.setText(words.getChannels());
                        showLiveChannels(groupPosition, channelPosition);
                        return true;
                }
                dismiss();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // move focus from the list to the groups button
                if (channelList.hasFocus()) {
                    // D-pad Right from inside the list moves focus to the groups button.
                    groupsButton.requestFocus();
                    return true;
                }
            }
        }
        // Any other key, and every key-up, goes on to default handling.
        return false;
    }

    /**
     * Callbacks to the host, registered through setOnItemClick.
     */
    public interface OnItemClick {
        void ChannelItemClick(String channelID, int group_position, final int catch_flag, boolean isSearched);
        void GroupItemClick(CategoryModel groupModel, int position);
        void InfoItemClick();
    }

    /**
     * @param itemClickListener used for recyclerview item click
     */
    public void setOnItemClick(OnItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
