/*
 * Shows one page of a paged live-TV grid. In category mode it shows a slice of the app-wide group
 * list in a 4-column grid; in channel mode it shows a slice of one category's channels in a
 * 3-column grid. newInstance sets row, column, liveType and category before the fragment is
 * attached, and onCreateView turns them into slice bounds and builds both adapters but attaches
 * only one. Clicking a category makes the host switch to its channels, behind a PIN dialog for
 * locked categories; clicking a channel opens LivePlayActivity. Callbacks cast getActivity() to
 * LiveGroupActivity, so the host must be one.
 */
package com.pellatro.androidtv;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellatro.androidtv.activities.LiveGroupActivity;
import com.pellatro.androidtv.activities.LivePlayActivity;
import com.pellatro.androidtv.adapter.LiveChannelRecyclerAdapter;
import com.pellatro.androidtv.adapter.LiveGroupRecyclerAdapter;
import com.pellatro.androidtv.apps.Constants;
import com.pellatro.androidtv.apps.LayoutType;
import com.pellatro.androidtv.apps.LiveType;
import com.pellatro.androidtv.apps.PellaTroApp;
import com.pellatro.androidtv.dlgfragment.LockDlgFragment;
import com.pellatro.androidtv.helper.FavRealmController;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.RealmController;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.CategoryModel;
import com.pellatro.androidtv.models.EPGChannel;
import com.pellatro.androidtv.utils.Utils;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class LiveViewFragment extends Fragment {
    /**
     * Page coordinates, set only through newInstance; onCreateView turns them into the page number
     * row * 5 + column.
     */
    public int column;
    public int row;
    /**
     * Slice bounds for the current page; in the non-favourite channel branch both are shifted by
     * the first channel's count.
     */
    public int fromIndex;
    public int toIndex;
    public RecyclerView recyclerView;
    public LiveGroupRecyclerAdapter groupAdapter;
    public LiveChannelRecyclerAdapter channelAdapter;
    public List<CategoryModel> groups;
    /**
     * channels holds the whole category result and favChannels holds this page's slice, which is
     * what channelAdapter displays; favChannels stays null when the category is empty or the page
     * starts past its end.
     */
    public RealmResults<EPGChannel> channels, favChannels;
    public CategoryModel category;
    public LiveType liveType;
    public SharedPreferenceHelper prefHelper;
    public String epgColor = "";
    /**
     * Lets the first onResume skip the colour refresh, because onCreateView has just computed
     * epgColor.
     */
    public boolean firstResume = true;
    public LockDlgFragment lockDialog;

    /**
     * Static wrappers so the anonymous click listener can reach the private lookups through
     * LiveViewFragment.this.
     */
    public static int channelPositionOf(LiveViewFragment fragment, EPGChannel channel) {
        return fragment.getChannelPosition(channel);
    }

    public static int categoryPositionOf(LiveViewFragment fragment, CategoryModel category) {
        return fragment.getCategoryPosition(category);
    }

    /**
     * Case-insensitive linear search by name that returns the first match; a missing name yields
     * 0, which cannot be told apart from the first position.
     */
    private int getCategoryPosition(CategoryModel category){
        int index = 0;
        for (int i = 0; i < PellaTroApp.liveGroupModels.size(); i++){
            CategoryModel model = PellaTroApp.liveGroupModels.get(i);
            if (category.getName().equalsIgnoreCase(model.getName())) {
                index = i;
                break;
            }
        }
        return index;
    }
    /**
     * Searches the full category list, not the page slice, so the result is a position within the
     * whole category.
     */
    private int getChannelPosition(EPGChannel epgChannel){
        int index = 0;
        for (int i = 0; i < channels.size(); i++){
            EPGChannel model = channels.get(i);
            if (epgChannel.getName().equalsIgnoreCase(model.getName())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Copies the results into a list, takes the half-open range [fromIndex, toIndex), stores it
     * through FavRealmController and returns that controller's stored set; the caller checks that
     * fromIndex is below the size first.
     */
    private RealmResults<EPGChannel> getSubFavChannels(RealmResults<EPGChannel> channels, int fromIndex, int toIndex){
        List<EPGChannel> list = new ArrayList<>(channels).subList(fromIndex, toIndex);
        FavRealmController.with().addSubFavChannels(list);
        return FavRealmController.with().getSubFavChannels();
    }

    /**
     * Group-adapter callback. When isEnter is true the category is opened, locked ones through the
     * PIN dialog; otherwise only the focused position is passed to the host. It returns null to
     * satisfy the Kotlin Unit lambda type.
     */
    Unit onCategoryClick(CategoryModel category, Integer position, Boolean isEnter){
        if (isEnter) {
            if (Constants.xxx_live_categories.contains(category.getId()))  showLockDlgFragment(category);
            else {
                liveType = LiveType.channel;
                ((LiveGroupActivity) getActivity()).setTabData(0, liveType, category, 0);
            }
        }
        else ((LiveGroupActivity) getActivity()).setSubItemPosition(position);
        return null;
    }

    /**
     * Fields are assigned directly, so they must be set before onCreateView reads them.
     */
    public static LiveViewFragment newInstance(int row, int column, LiveType liveType, CategoryModel category) {
        LiveViewFragment mFragment = new LiveViewFragment();
        mFragment.row = row;
        mFragment.column = column;
        mFragment.liveType = liveType;
        mFragment.category = category;

        return mFragment;
    }

    /**
     * If a dialog tagged fragment_lock already exists, it goes to
     * FragmentHelper.removeExistingFragment and the method returns without opening another one.
     */
    private void showLockDlgFragment(CategoryModel category) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prevLock = fm.findFragmentByTag("fragment_lock");
        if (prevLock != null) {
            FragmentHelper.removeExistingFragment(ft, prevLock, null);
            return;
        }

        // A correct PIN dismisses the dialog and switches the host tab exactly like the unlocked
        // path; a wrong PIN only shows a toast and leaves the dialog open.
        lockDialog = LockDlgFragment.newInstance(prefHelper.getSharedPreferenceParentPassword());
        lockDialog.setOnPinEventListener(new LockDlgFragment.OnPinEventListener() {
            @Override
            public void OnPinCorrect() {
                lockDialog.dismiss();
                liveType = LiveType.channel;
                ((LiveGroupActivity) getActivity()).setTabData(0, liveType, category, 0);
            }
            @Override
            public void OnPinIncorrect() {
                Toast.makeText(getContext(), "Pin Incorrect!", Toast.LENGTH_SHORT).show();
            }
        });
        lockDialog.show(fm, "fragment_lock");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live, container, false);
        prefHelper = new SharedPreferenceHelper(getContext());

        // Picks the EPG colour entry at the stored preference index and converts it to a hex
        // string for the channel adapter.
        epgColor = Utils.rgbaToHex(prefHelper.getSharedPreferenceAppInfo().getEpgColors().get(GetSharedInfo.getEpgColorPosition(getContext())).getColor());
        recyclerView = view.findViewById(R.id.recyclerGroups);
        // Page index is row * 5 + column; a page holds 20 groups or 15 channels
        if (liveType == LiveType.category) {
            // For example, row 1 and column 2 give page 7, so groups 140 to 159; toIndex is
            // clipped to the list size on the last page.
            fromIndex = (row * 5 + column) * 20;
            toIndex = Math.min((row * 5 + column + 1) * 20, PellaTroApp.liveGroupModels.size());
            groups = PellaTroApp.liveGroupModels.subList(fromIndex, toIndex);
        }
        else {
            channels = RealmController.with().getLiveChannelsByCategory(category, "", prefHelper.getSharedPreferenceISM3U());
            if (channels != null && channels.size() > 0) {
                // The favourites page slices the loaded list directly and skips the slice when
                // fromIndex is past the end.
                if (category.getId().equalsIgnoreCase("fav_id")) {
                    fromIndex = (row * 5 + column) * 15;
                    toIndex = Math.min((row * 5 + column + 1) * 15, channels.size());
                    if (fromIndex < channels.size()) favChannels = getSubFavChannels(channels, fromIndex, toIndex);
                }
                else {
                    // For other categories, both bounds are offset by getCount() of the first
                    // channel, and toIndex - 1 is passed as the upper bound. For example, with 40
                    // channels, count 10, row 0 and column 1, the query gets 25 and 39.
                    fromIndex = (row * 5 + column) * 15 + channels.get(0).getCount();
                    toIndex = Math.min((row * 5 + column + 1) * 15, channels.size()) + channels.get(0).getCount(); 
                    favChannels = RealmController.with().getLiveChannelsFromXToY(category, fromIndex, toIndex - 1, prefHelper.getSharedPreferenceISM3U()); 
                }
            }
        }
        // Both adapters are built in either mode. The group adapter starts empty and is filled
        // through setLiveGroupModels only in category mode.
        groupAdapter = new LiveGroupRecyclerAdapter(getContext(), new ArrayList<>(), LayoutType.grid, prefHelper.getSharedPreferenceISM3U(), "", (t1, t2, t3) -> onCategoryClick(t1, t2, t3));

        channelAdapter = new LiveChannelRecyclerAdapter(getContext(), favChannels, LayoutType.grid, epgColor);
        channelAdapter.setItemClickListener(new LiveChannelRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(EPGChannel channel, int pos) {
                Intent intent = new Intent(getContext(), LivePlayActivity.class);
                intent.putExtra("name", channel.getName());
                // channel_pos and category_pos are looked up by name, so they index the full
                // category and the global group list rather than this page.
                intent.putExtra("channel_pos", channelPositionOf(LiveViewFragment.this, channel));
                intent.putExtra("category_pos", categoryPositionOf(LiveViewFragment.this, category));
                intent.putExtra("key", "");
                intent.putExtra("is_example", false);
                startActivity(intent);
            }

            @Override
            public void onFavClick(EPGChannel model, int position) {
            }
            @Override
            public void onUnFavClick(EPGChannel model, int position) {
            }

            // Reports the page-local position to the host, like a focus change in the group
            // adapter.
            @Override
            public void onFocusedPosition(EPGChannel channel, int position){ ((LiveGroupActivity) getActivity()).setSubItemPosition(position); }
        });
        // Column counts of 4 and 3 against page sizes of 20 and 15 give five rows per page in both
        // modes.
        if (liveType == LiveType.category) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
            recyclerView.setAdapter(groupAdapter);
            groupAdapter.setLiveGroupModels(groups, 0);
        }
        else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            recyclerView.setAdapter(channelAdapter);
        }
        // Gives the grid focus so D-pad navigation starts inside it.
        recyclerView.requestFocus();

        return view;
    }

    @Override
    public void onResume() {
        // Later resumes re-read the colour setting, so a colour changed while another screen was
        // in front shows on return.
        if (firstResume) firstResume = false;
        else if (channelAdapter != null){
            epgColor = Utils.rgbaToHex(prefHelper.getSharedPreferenceAppInfo().getEpgColors().get(GetSharedInfo.getEpgColorPosition(getContext())).getColor());
            channelAdapter.setEpgTextColor(epgColor);
        }

        super.onResume();
    }
}
