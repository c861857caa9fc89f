/*
 * Declares the provider's endpoints for Retrofit. Each method returns a Call that sends nothing
 * until it is executed or enqueued, and username and password are always added as query parameters
 * beside the fixed action in the path. Paths have no leading slash, so they resolve under the base
 * URL that RetroClass ends with "/".
 */
package com.pellatro.androidtv.remote;

import com.pellatro.androidtv.models.CatchUpEpgResponse;
import com.pellatro.androidtv.models.CategoryModel;
import com.pellatro.androidtv.models.EPGChannel;
import com.pellatro.androidtv.models.InfoSerie;
import com.pellatro.androidtv.models.LoginResponse;
import com.pellatro.androidtv.models.MovieInfoResponse;
import com.pellatro.androidtv.models.MovieModel;
import com.pellatro.androidtv.models.SeriesModel;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * The provider's Xtream-Codes-style API, relative to its server URL.
 */
public interface APIService {

    /**
     * The only call without an action parameter; its answer is read as a LoginResponse.
     */
    @GET("player_api.php")
    Call<LoginResponse> authentication(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_live_categories")
    Call<List<CategoryModel>> get_live_categories(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_vod_categories")
    Call<List<CategoryModel>> get_vod_categories(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_series_categories")
    Call<List<CategoryModel>> get_series_categories(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_live_streams")
    Call<List<EPGChannel>> get_live_streams(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_vod_streams")
    Call<List<MovieModel>> get_vod_streams(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_series")
    Call<List<SeriesModel>> get_series(@Query("username") String username, @Query("password") String password);

    /**
     * Ids are sent as strings and added after the fixed action, for example
     * player_api.php?action=get_vod_info&username=u&password=p&vod_id=12.
     */
    @GET("player_api.php?action=get_vod_info")
    Call<MovieInfoResponse> get_vod_info(@Query("username") String username, @Query("password") String password, @Query("vod_id") String vodId);

    @GET("player_api.php?action=get_series_info")
    Call<InfoSerie> get_series_info(@Query("username") String username, @Query("password") String password, @Query("series_id") String seriesId);

    @GET("player_api.php?action=get_short_epg")
    Call<CatchUpEpgResponse> get_short_epg(@Query("username") String username, @Query("password") String password, @Query("stream_id") String streamId);

    /**
     * The full listing uses the get_simple_data_table action but shares the short listing's
     * CatchUpEpgResponse type.
     */
    @GET("player_api.php?action=get_simple_data_table")
    Call<CatchUpEpgResponse> get_full_epg(@Query("username") String username, @Query("password") String password, @Query("stream_id") String streamId);

    @Streaming
    @GET("xmltv.php")
    Call<ResponseBody> getEpgXml(@Query("username") String username, @Query("password") String password);
}
