/*
 * Loads lab results for a request and routes the outcome to the view: success when the list has
 * entries, onEmptyResult when it is empty, and onLabLoadFailure for a network error, a missing
 * body or a null list.
 */
package com.bravitro.models

import android.content.Context

import com.bravitro.RestApi
import com.bravitro.dataclasses.LabResultRequest
import com.bravitro.dataclasses.LabResultResponse
import com.bravitro.presenters.LabResultPresenter
import com.bravitro.views.LabresultView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LabResultImpl(val context: Context, val labresultView: LabresultView) : LabResultPresenter {
    override fun getLabResults(labHeadRequest: LabResultRequest) {
         RestApi.getRetrofit(context).getLabResults(labHeadRequest).enqueue(object : Callback<LabResultResponse> {
            override fun onFailure(call: Call<LabResultResponse>, t: Throwable) {
                labresultView.onLabLoadFailure()
            }

            override fun onResponse(call: Call<LabResultResponse>, response: Response<LabResultResponse>) {
if(response.body()!=null){
// A body that arrives without a list is treated as a failure rather than as an empty result.
if(response.body()!!.labresultList!=null){
    if(response.body()!!.labresultList.size>0){
        labresultView.onLabLoadSuccess(response.body())
    } else labresultView.onEmptyResult()
}
                else  labresultView.onLabLoadFailure()
}else  labresultView.onLabLoadFailure()
            }
        })
}
}
