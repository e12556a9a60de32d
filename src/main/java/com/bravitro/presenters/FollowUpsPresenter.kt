/*
 * Contract for loading follow-ups described by a FollowUpRequest.
 */
package com.bravitro.presenters

import com.bravitro.dataclasses.FollowUpRequest

interface FollowUpsPresenter {
    fun loadFolloups(followUpRequest: FollowUpRequest)
}
