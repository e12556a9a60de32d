/*
 * Fetches the detail rows of a lab result as a list and hands the whole list to the view, or
 * signals failure when the call fails or the reply has no body.
 */
package com.bravitro.models

import android.content.Context

import com.bravitro.RestApi
import com.bravitro.dataclasses.LabDetailsRequest
import com.bravitro.dataclasses.LabResultDetails as LabDetailsResponse
import com.bravitro.presenters.LabDetailsPresenter
import com.bravitro.views.LabDetailsView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LabDetailsPresenterImpl(val context: Context, val labDetailsView: LabDetailsView) : LabDetailsPresenter {
 override fun getlabDetails(labDetailsRequest: LabDetailsRequest) {
  RestApi.getRetrofit(context).getlabDetails(labDetailsRequest).enqueue(object : Callback<List<LabDetailsResponse>> {
   override fun onFailure(call: Call<List<LabDetailsResponse>>, t: Throwable) {
    labDetailsView.onLabDetailsloadingfailed()
   }

   override fun onResponse(call: Call<List<LabDetailsResponse>>, response: Response<List<LabDetailsResponse>>) {
    // An empty list still counts as success here; only a null body, as for a non-2xx reply, is a
    // failure.
    if (response.body() != null) {
     labDetailsView.onLabDetailsLoadedSuccess(response.body()!!)
    } else labDetailsView.onLabDetailsloadingfailed()
   }
  })
 }
}
