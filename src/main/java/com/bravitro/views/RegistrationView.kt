package com.bravitro.views

/**
 * Callbacks telling a screen whether its registration request succeeded or failed.
 */
interface RegistrationView {
    fun onRegistrationsuccess()
    fun onRegistrationFailed()
}
