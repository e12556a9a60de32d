/*
 * Sends a link OTP to the server for verification and tells the view whether it was accepted. Only
 * a body whose status flag is true counts as verified; a false flag, a missing body and a
 * transport error all end in onlinkOtpVerificationfailed, so the view cannot tell them apart.
 */
package com.bravitro.models

import android.content.Context

import com.bravitro.RestApi
import com.bravitro.dataclasses.LinkOtpResponse
import com.bravitro.dataclasses.LinkOtpVerficationRequest
import com.bravitro.presenters.LinkOtpVerificationPresenter
import com.bravitro.views.LinkOtpVerificationView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LinkOtpVerifyImpl(var context: Context, var linkOtpVerificationview: LinkOtpVerificationView):
    LinkOtpVerificationPresenter {
    override fun verifyLinkOtp(otpVerification: LinkOtpVerficationRequest) {
        RestApi.getRetrofit(context).doLinkOtpVerification(otpVerification)
            .enqueue(object : Callback<LinkOtpResponse> {
                override fun onFailure(call: Call<LinkOtpResponse>, t: Throwable) {
                    linkOtpVerificationview.onlinkOtpVerificationfailed()
                }

                override fun onResponse(
                    call: Call<LinkOtpResponse>,
                    response: Response<LinkOtpResponse>
                ) {
                    if (response.body() != null) {
                        if (response.body()?.status!!){
                            // On success the whole body, not just the flag, goes to
                            // onLinkOtpVerified.
                            linkOtpVerificationview.onLinkOtpVerified(response.body()!!)
                        } else   linkOtpVerificationview.onlinkOtpVerificationfailed()
                    } else linkOtpVerificationview.onlinkOtpVerificationfailed()
                }
            })
    }
}
