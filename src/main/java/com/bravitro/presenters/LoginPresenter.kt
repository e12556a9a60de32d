/*
 * Contract for logging in, cancelling a login, and fetching a password by user name.
 */
package com.bravitro.presenters

import com.bravitro.dataclasses.LoginRequest

interface LoginPresenter {
    fun doLogin(loginData: LoginRequest)
    fun terminateLogin()
    fun getPassword(userName:String)
}
