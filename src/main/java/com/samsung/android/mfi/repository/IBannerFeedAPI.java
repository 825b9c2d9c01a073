/*
 * Retrofit POST to a full URL given per call, parsed into FeedApiResponse.
 */
package com.samsung.android.mfi.repository;

import com.samsung.android.mfi.repository.domain.FeedApiResponse;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface IBannerFeedAPI {
    @POST
    Call<FeedApiResponse> getAllBanners(@Url String url);

}
