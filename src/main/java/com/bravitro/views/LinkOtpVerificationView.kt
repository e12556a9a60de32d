package com.bravitro.views

import com.bravitro.dataclasses.LinkOtpResponse

/**
 * Link OTP callbacks: the verified response, or a verification failure.
 */
interface LinkOtpVerificationView {
    fun onLinkOtpVerified(response: LinkOtpResponse)
    fun onlinkOtpVerificationfailed()
}
