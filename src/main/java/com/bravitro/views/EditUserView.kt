package com.bravitro.views

/**
 * Callbacks reporting whether editing the user's details finished or failed.
 */
interface EditUserView {
    fun onEditUserCompleted()
    fun onEditUserFailed()
}
