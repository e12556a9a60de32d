package com.bravitro.views

import com.bravitro.dataclasses.SignUpResponse

import retrofit2.Response

/**
 * Sign-up callbacks: the full Retrofit response plus user id, a failure, or an existing number.
 */
interface SignUpView {
    fun onSignUpRequestSuccess(it: Response<List<SignUpResponse>>, userId: String)
    fun onSignUpRequestFailed()
    fun onNumberExists()
}
