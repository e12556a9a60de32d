/*
 * Sends a link request and reports a plain yes or no to the view: onLinkResquestSuccess only when
 * the body exists and its isSuccess flag is set, onLinkRequestFailure otherwise, including network
 * errors. No data from the reply reaches the view.
 */
package com.bravitro.models

import android.content.Context

import com.bravitro.RestApi
import com.bravitro.dataclasses.LinkRequest
import com.bravitro.dataclasses.LinkRequestResponse
import com.bravitro.presenters.LinkRequestPresenter
import com.bravitro.views.LinkRequestView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LinkRequestPresenterImpl(val context: Context, val linkRequestView: LinkRequestView) : LinkRequestPresenter {
    override fun sendRequest(linkRequest: LinkRequest) {

        RestApi.getRetrofit(context).sendLinkrequest(linkRequest)
            .enqueue(object : Callback<LinkRequestResponse> {
                override fun onFailure(call: Call<LinkRequestResponse>, t: Throwable) {
                linkRequestView.onLinkRequestFailure()
                }
                override fun onResponse(call: Call<LinkRequestResponse>, response: Response<LinkRequestResponse>) {
                    // A non-2xx reply has a null body in Retrofit and so falls into the same
                    // failure path as a false isSuccess.
                    if(response.body() !=null){
                        if(response.body()!!.isSuccess){
                            linkRequestView.onLinkResquestSuccess()
                        }else  linkRequestView.onLinkRequestFailure()
                    }else  linkRequestView.onLinkRequestFailure()
                }
            })
    }
}
