package com.bravitro.views

interface ForgetPasswordView {
    /**
     * Forgot-password OTP callbacks: success with the user id, failure, or no user.
     */
    fun onRequestOtpForgetPasswordSuccess(userId: String)
    fun onRequestOtpForgetPasswordFailed()
    fun onRequestOtpForgetPasswordNoUser()
}
