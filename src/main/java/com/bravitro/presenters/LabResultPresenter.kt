/*
 * Contract for fetching lab results for a LabResultRequest.
 */
package com.bravitro.presenters

import com.bravitro.dataclasses.LabResultRequest

interface LabResultPresenter {
    fun getLabResults(labHeadRequest: LabResultRequest)
}
