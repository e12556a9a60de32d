package com.bravitro.views

import com.bravitro.dataclasses.FollowUpResponse

/**
 * Follow-up callbacks: a loaded response, a load failure, or none found.
 */
interface FollowUpsView {
    fun onFollowUpLoadSuccess(body: FollowUpResponse)
    fun onFollowUpLoadFailure()
    fun onNoFollowupFound()
}
