/*
 * Fetches profile details for a request object and hands the raw response body to the view,
 * leaving all parsing to the view. The request is queued asynchronously, and a transport error or
 * a null body ends in onProfileLoadingFailed.
 */
package com.bravitro.models

import com.bravitro.HomeActivity
import com.bravitro.RestApi
import com.bravitro.dataclasses.ProfileDetailRequest
import com.bravitro.presenters.ProfileDetailPresenter
import com.bravitro.views.ProfileDetailView

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfiledetailPresenterImpl(var context: HomeActivity, var profileDetailView: ProfileDetailView) : ProfileDetailPresenter {
    override fun loadProfileDetails(profileDataRequest: ProfileDetailRequest) {
        RestApi.getRetrofit(context).getProfileDetails(profileDataRequest).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                profileDetailView.onProfileLoadingFailed()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // The body is passed unread as a ResponseBody, which can be consumed only once, so
                // the receiver gets a single read of it.
                if (response.body() != null) {
                    profileDetailView.onProfileDetailLoaded(response.body())
                } else {
                    profileDetailView.onProfileLoadingFailed()
                }
            }
        })
    }
}
