/*
 * Sends a password-change request through Retrofit and reports the outcome to ChangePasswordView.
 * terminateChangePassword can cancel the request while it is still in flight.
 */
package com.bravitro.models

import android.content.Context

import com.bravitro.RestApi
import com.bravitro.dataclasses.ChangePassword
import com.bravitro.dataclasses.SignUpResponse
import com.bravitro.presenters.ChangePasswordPresenter
import com.bravitro.views.ChangePasswordView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePasswordPresenterImpl(val context:Context,var changePasswordView: ChangePasswordView) : ChangePasswordPresenter {
    /**
     * Holds the latest call so terminateChangePassword can cancel it; each doChangePassword
     * overwrites it.
     */
    private lateinit var call:Call<List<SignUpResponse>>
    override fun terminateChangePassword() {
        // The isInitialized check keeps a cancel before any request from reading the unset
        // lateinit, which would throw.
        if(this::call.isInitialized)
            call.cancel()
    }

    override fun doChangePassword(updateRequest: ChangePassword)
    {
        call = RestApi.getRetrofit(context).doChangePassword(updateRequest)

        call.enqueue(object : Callback<List<SignUpResponse>>{
            override fun onFailure(call: Call<List<SignUpResponse>>, t: Throwable) {
                changePasswordView.onPasswordChangefail()
            }

            override fun onResponse(call: Call<List<SignUpResponse>>, response: Response<List<SignUpResponse>>) {
                if(response.body()!= null)
                {
                    // Success only when the first element's status is the string "true"; any other
                    // status, a null body or a network failure reports fail.
                    if(response.body()!![0].status.equals("true"))
                    {
                        changePasswordView.onPasswordchangeSuccess()
                    }
                    else{
                        changePasswordView.onPasswordChangefail()
                    }
                }
                else
                {
                    changePasswordView.onPasswordChangefail()
                }
            }

        })

    }
}
