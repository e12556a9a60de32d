/*
 * Declares one callback receiving the clicked icon view and its LabResult.
 */
package com.bravitro.listeners

import android.view.View

import com.bravitro.dataclasses.LabResult

interface LabItemClickCallback {
    fun onLabResultItemClicked(ivIcon: View, labResult: LabResult)
}
