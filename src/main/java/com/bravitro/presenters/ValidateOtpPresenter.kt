/*
 * Contract for validating an OTP and cancelling that verification.
 */
package com.bravitro.presenters

import com.bravitro.dataclasses.ValidateOtp

interface ValidateOtpPresenter {
    fun validateOtp(validateOtp: ValidateOtp)
    fun terminateOtpVerification()
}
