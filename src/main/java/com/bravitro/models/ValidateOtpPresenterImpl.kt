/*
 * Validates an OTP through the Retrofit service from RestApi and tells ValidateOtpView whether it
 * was accepted. validateOtp stores the enqueued call, so terminateOtpVerification can cancel it.
 * Each view callback carries the phone number from the request.
 */
package com.bravitro.models

import android.content.Context

import com.bravitro.RestApi
import com.bravitro.dataclasses.ValidateOtp
import com.bravitro.dataclasses.ValidateOtpResponce
import com.bravitro.presenters.ValidateOtpPresenter
import com.bravitro.views.ValidateOtpView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ValidateOtpPresenterImpl(private val validateOtpView: ValidateOtpView, val context:Context):ValidateOtpPresenter {

    /**
     * Overwritten on each validateOtp, so only the latest call can be cancelled.
     */
    private lateinit var call:Call<List<ValidateOtpResponce>>

    override fun terminateOtpVerification() {
       // Skips cancelling when validateOtp has not run yet, because reading the uninitialized
       // lateinit field would throw.
       if(this::call.isInitialized) {
           call.cancel()
       }
    }

    override fun validateOtp(validateOtp: ValidateOtp) {
        call = RestApi.getRetrofit(context).doValidateOtp(validateOtp)

        call.enqueue(object: Callback<List<ValidateOtpResponce>> {

            override fun onResponse(
                call: Call<List<ValidateOtpResponce>>,
                response: Response<List<ValidateOtpResponce>>
            ) {

                if (response.body() != null) {
                    if ((response.body()!![0] != null)) {
                        // Only the exact string "true" counts as valid, so any other status value
                        // leads to onOtpNotValid.
                        if (response.body()!![0].status == "true") {
                            validateOtpView.onOtpValid(validateOtp.phonenumber)
                        } else {
                            validateOtpView.onOtpNotValid(validateOtp.phonenumber)
                        }
                    }
                } else {
                    validateOtpView.onOtpNotValid(validateOtp.phonenumber)
                }
            }

            // Network or conversion failures reach the view as an invalid OTP, not as a separate
            // error.
            override fun onFailure(call: Call<List<ValidateOtpResponce>>, t: Throwable) {
                validateOtpView.onOtpNotValid(validateOtp.phonenumber)
            }
        })
    }
}
