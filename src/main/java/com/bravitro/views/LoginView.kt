package com.bravitro.views

import com.bravitro.dataclasses.LoginResponse

/**
 * Login callbacks: the list of login responses, or a failure.
 */
interface LoginView {
    fun onLoginSuccess(response: List<LoginResponse>)
    fun onLoginFailure()
}
