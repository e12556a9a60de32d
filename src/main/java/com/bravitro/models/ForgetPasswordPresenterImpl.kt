/*
 * Requests a password-reset OTP and maps the reply onto the view: status "1" means success, any
 * other status means no matching user, and a missing body or network error means failure. The
 * enqueued call is stored so cancelRequest can abort it.
 */
package com.bravitro.models

import android.content.Context

import com.bravitro.RestApi
import com.bravitro.dataclasses.ForgetPasswordOtpRequest
import com.bravitro.dataclasses.ForgotPasswordResponse
import com.bravitro.presenters.ForgetPasswordPresenter
import com.bravitro.views.ForgetPasswordView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgetPasswordPresenterImpl(private val forgetPasswordView:ForgetPasswordView, var context: Context):ForgetPasswordPresenter {
   /**
    * Holds only the latest request; a second call to requestForgetPasswordOtp replaces it, so
    * cancelRequest then reaches only the newer one.
    */
   private lateinit  var call: Call<ForgotPasswordResponse>
    override fun cancelRequest() {
        // Before any request the lateinit field is unset and reading it would throw, so cancelling
        // then does nothing.
        if(this::call.isInitialized){
            call.cancel()
        }
    }

    override fun requestForgetPasswordOtp(forgetPasswordOtpRequest: ForgetPasswordOtpRequest) {
        call =
            RestApi.getRetrofit(context).doGetOtpForgetPassword(forgetPasswordOtpRequest)
        call.enqueue(object : Callback<ForgotPasswordResponse> {
            override fun onFailure(call: Call<ForgotPasswordResponse>, t: Throwable) {
                forgetPasswordView.onRequestOtpForgetPasswordFailed()
            }

            override fun onResponse(
                call: Call<ForgotPasswordResponse>,
                response: Response<ForgotPasswordResponse>
            ) {
                if (response.body() != null) {
                    val response =response.body()
                        if (response?.status=="1"){
                            forgetPasswordView.onRequestOtpForgetPasswordSuccess("")
                        } else {
                            forgetPasswordView.onRequestOtpForgetPasswordNoUser()
                        }
                } else forgetPasswordView.onRequestOtpForgetPasswordFailed()
            }
        })
    }
}
