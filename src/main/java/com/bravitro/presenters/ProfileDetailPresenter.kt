/*
 * Contract for loading profile details from a ProfileDetailRequest.
 */
package com.bravitro.presenters

import com.bravitro.dataclasses.ProfileDetailRequest

interface ProfileDetailPresenter {
    fun loadProfileDetails(profileDataRequest: ProfileDetailRequest)
}
