package com.bravitro.views

/**
 * Callbacks telling a screen whether its password change succeeded or failed.
 */
interface ChangePasswordView {
    fun onPasswordchangeSuccess()
    fun onPasswordChangefail()
}
