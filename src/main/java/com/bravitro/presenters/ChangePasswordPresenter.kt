/*
 * Contract for starting a password change and cancelling it afterwards.
 */
package com.bravitro.presenters

import com.bravitro.dataclasses.ChangePassword

interface ChangePasswordPresenter {
    fun doChangePassword(updateRequest: ChangePassword)
    fun terminateChangePassword()
}
