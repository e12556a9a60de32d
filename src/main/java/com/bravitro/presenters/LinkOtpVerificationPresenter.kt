/*
 * Contract for verifying an OTP sent for a link request.
 */
package com.bravitro.presenters

import com.bravitro.dataclasses.LinkOtpVerficationRequest

interface LinkOtpVerificationPresenter {
    fun verifyLinkOtp(otpVerification:LinkOtpVerficationRequest)
}
