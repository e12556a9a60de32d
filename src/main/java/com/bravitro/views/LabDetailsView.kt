package com.bravitro.views

import com.bravitro.dataclasses.LabResultDetails

/**
 * Callbacks receiving the lab result detail lines, or a loading failure.
 */
interface LabDetailsView {
    fun onLabDetailsLoadedSuccess(labDetails: List<LabResultDetails>)
    fun onLabDetailsloadingfailed()
}
