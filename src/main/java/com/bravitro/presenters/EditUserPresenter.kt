/*
 * Contract for editing a user from a request and an image Uri.
 */
package com.bravitro.presenters

import android.net.Uri

import com.bravitro.dataclasses.EditUserRequest

interface EditUserPresenter {
    fun editUser(editRequest: EditUserRequest, imageurl: Uri)
}
