/*
 * Submits the second registration step through Retrofit and maps the reply to one of two view
 * callbacks. The call is queued asynchronously, and only a parsed body whose status is exactly OK
 * counts as completed.
 */
package com.bravitro.models

import android.content.Context

import com.bravitro.RestApi
import com.bravitro.dataclasses.SecondRegistrationRequest
import com.bravitro.dataclasses.SecondRegistrationResponse
import com.bravitro.presenters.Secondregistrationpresenter
import com.bravitro.views.SecondRegistrationView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SecondRegistrationPrsntrImpl(val context: Context, val secondRegistrationView: SecondRegistrationView) : Secondregistrationpresenter {
    override fun doSecondregistration(secondRegistrationRequest: SecondRegistrationRequest) {
        RestApi.getRetrofit(context).doSecondRegistration(secondRegistrationRequest).enqueue(object : Callback<SecondRegistrationResponse> {
            override fun onResponse(call: Call<SecondRegistrationResponse>, response: Response<SecondRegistrationResponse>) {
                val secondRegistrationResponse = response.body()
                // The match is case-sensitive: a status of ok or Ok, a null body from a non-2xx
                // reply, or an empty response all go to onSecondRegistrationfailed, the same
                // callback used for transport errors.
                if (secondRegistrationResponse != null && secondRegistrationResponse.status.equals("OK")) {
                    secondRegistrationView.onSecondRegistrationCompleted()
                }else{
                    secondRegistrationView.onSecondRegistrationfailed()
                }
            }

            override fun onFailure(call: Call<SecondRegistrationResponse>, t: Throwable) {
                secondRegistrationView.onSecondRegistrationfailed()
            }
        })
    }
}
