/*
 * Requests follow-ups from the server and reports the outcome to the view in one of three ways: a
 * non-empty list goes to onFollowUpLoadSuccess, an empty list to onNoFollowupFound, and a missing
 * body or a transport error to onFollowUpLoadFailure.
 */
package com.bravitro.models

import android.content.Context

import com.bravitro.RestApi
import com.bravitro.dataclasses.FollowUpRequest
import com.bravitro.dataclasses.FollowUpResponse
import com.bravitro.presenters.FollowUpsPresenter
import com.bravitro.views.FollowUpsView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FollowUpsPresenterImpl(var context: Context, val followUpsView: FollowUpsView) : FollowUpsPresenter {
override fun loadFolloups(followUpRequest: FollowUpRequest) {
     RestApi.getRetrofit(context).getFolloups(followUpRequest)
             .enqueue(object : Callback<FollowUpResponse> {
                 override fun onFailure(call: Call<FollowUpResponse>, t: Throwable) {
                     followUpsView.onFollowUpLoadFailure()
                 }
                 override fun onResponse(call: Call<FollowUpResponse>, response: Response<FollowUpResponse>) {
                     // Retrofit leaves body() null for non-2xx replies, so HTTP errors also end in
                     // onFollowUpLoadFailure.
                     if (response.body() != null) {
                         if (response.body()!!.followUpList.size > 0) {
                         followUpsView.onFollowUpLoadSuccess(response.body()!!)
                         } else followUpsView.onNoFollowupFound()
                     } else followUpsView.onFollowUpLoadFailure()
                 }
             })
 }
}
