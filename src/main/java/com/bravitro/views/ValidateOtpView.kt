package com.bravitro.views

/**
 * OTP check callbacks; both the valid and the invalid result carry the user id.
 */
interface ValidateOtpView {
    fun onOtpValid(userId: String)
    fun onOtpNotValid(userId: String)
}
