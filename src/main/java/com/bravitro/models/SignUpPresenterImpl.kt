/*
 * Sends a sign-up OTP request through the Retrofit service from RestApi and reports the result to
 * SignUpView. requestOtp stores the enqueued call in a field, so cancelRequest can later cancel
 * the call in flight. The callback reads only the first list element's status to pick one of three
 * view outcomes.
 */
package com.bravitro.models

import android.content.Context

import com.bravitro.RestApi
import com.bravitro.dataclasses.SignUpOtpRequest
import com.bravitro.dataclasses.SignUpResponse
import com.bravitro.presenters.SignUpPresenter
import com.bravitro.views.SignUpView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignUpPresenterImpl(private val signUpView: SignUpView, val context: Context) :
    SignUpPresenter {
    
    /**
     * Replaced on every requestOtp, so cancelRequest reaches only the most recent call.
     */
    private lateinit var call: Call<List<SignUpResponse>>
    override fun cancelRequest() {
      // The lateinit field is unset until requestOtp runs, and reading it earlier would throw.
      if (this::call.isInitialized) {
          call.cancel()
      }
    }

    override fun requestOtp(signUpOtpRequest: SignUpOtpRequest) {
        call = RestApi.getRetrofit(context).doSignUp(signUpOtpRequest)
        call.enqueue(object : Callback<List<SignUpResponse>> {
            override fun onFailure(call: Call<List<SignUpResponse>>, t: Throwable) {
                signUpView.onSignUpRequestFailed()
            }

            override fun onResponse(
                call: Call<List<SignUpResponse>>,
                response: Response<List<SignUpResponse>>
            ) {
                // A first-element status of "true" means success and passes the request's userId
                // on. Any other non-null status, for example "false", calls onNumberExists. A null
                // body or a null status is reported as a failure.
                if (response.body() != null) {
                    if (response.body()!![0].status != null) {
                        if (response.body()!![0].status == "true") {
                            signUpView.onSignUpRequestSuccess(response, signUpOtpRequest.userId)
                        } else {
                            signUpView.onNumberExists()
                        }
                    } else {
                        signUpView.onSignUpRequestFailed()
                    }
                } else {
                    signUpView.onSignUpRequestFailed()
                }
            }
        })
    }
}
