/*
 * Contract for requesting a forgot-password OTP and cancelling that request.
 */
package com.bravitro.presenters

import com.bravitro.dataclasses.ForgetPasswordOtpRequest

interface ForgetPasswordPresenter {
    fun requestForgetPasswordOtp(forgetPasswordOtpRequest: ForgetPasswordOtpRequest)
    fun cancelRequest()
}
