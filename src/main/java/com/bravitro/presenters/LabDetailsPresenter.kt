/*
 * Contract for fetching lab details for a LabDetailsRequest.
 */
package com.bravitro.presenters

import com.bravitro.dataclasses.LabDetailsRequest

interface LabDetailsPresenter {
    fun getlabDetails(labDetailsRequest: LabDetailsRequest)
}
