/*
 * Downloads the programme guide as XML with the stored credentials and keeps only programmes
 * inside a window around the current time. It fills same-channel gaps with placeholder rows and
 * replaces every stored EPGModel in Realm with the result. onHandleIntent runs the blocking
 * request and the parsing on the service's worker thread, while a handler repeats a status
 * broadcast each second. The static status field reads downloading during the work, and onDestroy
 * sets it back to downloaded and stops the repeating broadcast.
 */
package com.pellatro.androidtv.remote;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.Nullable;

import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.EPGModel;
import com.pellatro.androidtv.utils.Utils;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit2.Call;
import retrofit2.Response;

public class EpgDownloadService extends IntentService {
    public static final String BROADCAST_EPG_DOWNLOADING = "tv.exotv.player.epg_downloading";
    public static final String BROADCAST_EPG_DOWNLOADED = "tv.exotv.player.epg_downloaded";
    /**
     * Static, so it is shared across instances and readable without one; the repeating broadcast
     * sends its value as the intent action.
     */
    public static String currentDownload_status = BROADCAST_EPG_DOWNLOADED;
    public SharedPreferenceHelper sharedPreferenceHelper;
    public Realm realm;
    public RealmConfiguration realmConfiguration;
    /**
     * Created along with the service object, so it posts to the looper of the thread that
     * constructs the service, not to the worker thread running onHandleIntent.
     */
    private Handler broadCastHandler =  new Handler();

    public EpgDownloadService() {
        super("EpgDownloadService");
    }

    @Override
    public final void onHandleIntent(@Nullable Intent intent) {

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        // The configuration is rebuilt and made the default on each intent; a schema change
        // deletes the stored data instead of migrating it.
        realmConfiguration = new RealmConfiguration.Builder()
                .name("PellaTro.realm")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);
        String username = sharedPreferenceHelper.getSharedPreferenceUsername();
        String password = sharedPreferenceHelper.getSharedPreferencePassword();
        String baseUrl = sharedPreferenceHelper.getSharedPreferenceServerUrl();

        // The status is set before the first broadcast is queued, so the first broadcast, 1000 ms
        // later, announces downloading.
        currentDownload_status = BROADCAST_EPG_DOWNLOADING;
        sendBroadCastFromEPGService();
        Call<ResponseBody> call = RetroClass.getAPIService(baseUrl)
                .getEpgXml(username, password);
        // The service is destroyed once onHandleIntent returns, so the guide is fetched and parsed
        // here on its worker thread, and the status stays downloading until then.
        try {
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful() && response.body() != null) {
                try (ResponseBody body = response.body()) {
                    parseEpgXml(body.byteStream());
                }
            } else{
                // On an unsuccessful response or an IO failure nothing is parsed or written, so
                // the previously stored guide stays.
                stopSelf();
            }
        } catch (IOException e) {
            stopSelf();
        }
    }

    private void parseEpgXml(InputStream in){
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser myparser = factory.newPullParser();

            myparser.setInput(in, null);

            int event = myparser.getEventType();
            // Holds the latest text event; the end tags of title and desc copy it into the current
            // programme.
            String text = "";
            // Null outside a programme or when the programme falls outside the time window, so its
            // title, desc and end tag are then ignored.
            EPGModel currentProgram = null;
            List<EPGModel> parsedEpgList = new ArrayList<>();
            while (event != XmlPullParser.END_DOCUMENT) {
                String name=myparser.getName();
                switch (event){
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("programme")) {
                            currentProgram = new EPGModel();
                            long start_time = Utils.getTimeInLocalMilli(myparser.getAttributeValue(null,"start"));
                            long end_time = Utils.getTimeInLocalMilli(myparser.getAttributeValue(null,"stop"));
                            // Keep only programmes from 5 hours ago up to 12 hours ahead
                            if(start_time<(System.currentTimeMillis()-(5*60*60*1000)) || end_time>(System.currentTimeMillis()+(12*60*60*1000))){
                                // With now at 12:00, a programme starting before 07:00 or ending
                                // after 00:00 is dropped; 18,000,000 ms and 43,200,000 ms are the
                                // 5 and 12 hour bounds.
                                currentProgram=null;
                                }else{
                            currentProgram.setStart_time(start_time);
                            currentProgram.setEnd_time(end_time);
                            // Stored lowercased, so the gap check below compares ids in a single
                            // case.
                            currentProgram.setEpg_channel_id(myparser.getAttributeValue(null, "channel").toLowerCase());
                                }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = myparser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("programme")) {
                            if(currentProgram!=null) {
                                if(parsedEpgList.size()>0) {
                                    // Only the last kept programme is compared, so gaps are filled
                                    // only where the feed lists a channel's programmes one after
                                    // another.
                                    EPGModel lastProgram = parsedEpgList.get(parsedEpgList.size() - 1);
                                // Fill a gap between consecutive programmes of the same channel
                                if (lastProgram.getEpg_channel_id().equals(currentProgram.getEpg_channel_id()) && lastProgram.getEnd_time() < currentProgram.getStart_time()) {
                                    // If the last programme ends at 10:00 and this one starts at
                                    // 10:30 on the same channel, a 10:00 to 10:30 placeholder is
                                    // added before it.
                                    parsedEpgList.add(noItemEvent(lastProgram.getEpg_channel_id(), lastProgram.getEnd_time(), currentProgram.getStart_time()));
                                    }
                                }
                              parsedEpgList.add(currentProgram);
                            }
                        } else if (name.equalsIgnoreCase("title")){
                            if(currentProgram!=null) {
                                currentProgram.setProgramme_title(text);
                            }
                        } else if (name.equalsIgnoreCase("desc")){
                            if(currentProgram!=null) {
                                currentProgram.setProgramme_desc(text);
                            }
                        }
                        break;
                }
                event = myparser.next();
            }
            // Realm is written only after the whole document parses; a parse error skips this and
            // leaves the old rows in place.
            realm = Realm.getInstance(realmConfiguration);
            RealmResults<EPGModel> results = realm.where(EPGModel.class).findAll();
            // Deleting all rows and inserting the new list in one transaction replaces the guide
            // as a single change.
            realm.executeTransaction(realm -> {
                results.deleteAllFromRealm();
                realm.insertOrUpdate(parsedEpgList);
            });
            realm.close();

            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            String todayDate = inputFormat.format(new Date());
            // Saved only after a successful write, so this date records the last completed
            // refresh.
            sharedPreferenceHelper.setSharedPreferenceLastEpgDate(todayDate);
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            Log.e("error", "parseError");
            stopSelf();
        }
    }

    /**
     * Builds a filler row spanning a gap, with a fixed title and no description.
     */
    private EPGModel noItemEvent(String channel_id, long startTime, long endTime){
        EPGModel rowItem = new EPGModel();
        rowItem.setStart_time(startTime);
        rowItem.setEnd_time(endTime);
        rowItem.setProgramme_title("No Programme Found.");
        rowItem.setEpg_channel_id(channel_id);
        return rowItem;
    }

    private void sendBroadCastFromEPGService(){
        broadCastHandler.postDelayed(broadcastRunnable, 1000);
    }

    /**
     * Reposts itself every 1000 ms and broadcasts the current status each time, until onDestroy
     * removes it.
     */
    public final Runnable broadcastRunnable = new Runnable() {
        @Override
        public void run(){
            Intent intent = new Intent();
            intent.setAction(currentDownload_status);
            sendBroadcast(intent);
            broadCastHandler.postDelayed(broadcastRunnable, 1000);
        }};

    @Override
    public void onDestroy() {
        currentDownload_status = BROADCAST_EPG_DOWNLOADED;
        broadCastHandler.removeCallbacks(broadcastRunnable);
        // Sent directly, because the repeating broadcast has just been cancelled and would not
        // announce the final state.
        sendBroadcast(new Intent(currentDownload_status));
        super.onDestroy();
    }

}
