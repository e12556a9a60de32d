package com.bravitro.views

import com.bravitro.dataclasses.LabResultResponse

/**
 * Lab result callbacks: a possibly null response, a failure, or an empty result.
 */
interface LabresultView {
    fun onLabLoadSuccess(body: LabResultResponse?)
    fun onLabLoadFailure()
    fun onEmptyResult()
}
