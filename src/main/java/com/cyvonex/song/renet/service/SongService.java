/*
 * Retrofit endpoints for song lists, related songs, a single song and share reports, plus the
 * string constants callers pass as query values. All paging parameters are strings, so limits such
 * as LIMIT_COUNT go into the query as text.
 */
package com.cyvonex.song.renet.service;

import com.cyvonex.song.bean.ShareSuccessInfo;
import com.cyvonex.song.bean.SongResponse;
import com.cyvonex.song.bean.SongsBean;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface SongService {

    /**
     * Values for the direction query of getSongs.
     */
    String DIRECTION_DOWNWARD = "downward";
    String DIRECTION_UPWARD = "upward";
    String DIRECTION_DEFAULT = "default";

    /**
     * Page size for the limit query, kept as a string to match the String parameters.
     */
    String LIMIT_COUNT = "5";

    /**
     * Values for the media query of getSongs.
     */
    String MEDIA_TYPE_AUDIO = "audio";
    String MEDIA_TYPE_VIDEO = "video";

    @GET("/api/app/song/v1/song")
    Observable<SongResponse> getSongsAll(@Query("firstTierCategory") String firstTierCategory, @Query("start") String start, @Query("limit") String limit);

    /**
     * Lists songs relative to songId, filtered by media type and direction, unlike getSongsAll
     * which pages by a start offset.
     */
    @GET("/api/app/song/v1/song/related")
    Observable<SongResponse> getSongs(@Query("songId") String songId, @Query("media") String mediaType, @Query("direction") String direction, @Query("limit") String limit);

    @GET("/api/app/song/v1/song/{id}")
    Observable<SongsBean> getSongDetail(@Path("id") String id);

    @POST("/api/app/share/v1/audio")
    Observable<Void> audioShareSuccess(@Body ShareSuccessInfo shareSuccessInfo);

    @POST("/api/app/share/v1/video")
    Observable<Void> videoShareSuccess(@Body ShareSuccessInfo shareSuccessInfo);

}
