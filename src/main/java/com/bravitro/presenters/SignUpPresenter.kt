/*
 * Contract for requesting a sign-up OTP and cancelling the request.
 */
package com.bravitro.presenters

import com.bravitro.dataclasses.SignUpOtpRequest

interface SignUpPresenter {
    fun requestOtp(signUpOtpRequest:SignUpOtpRequest)
    fun cancelRequest()
}
