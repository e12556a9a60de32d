/*
 * Supplies the home screen with lab result entries built from fixed sample values, kept in one
 * list owned by the view model.
 */
package com.bravitro.ui.home

import androidx.lifecycle.ViewModel

import com.bravitro.dataclasses.LabResult

class HomeViewModel : ViewModel() {

    private var labResults = mutableListOf<LabResult>()


    /**
     * Each call appends eleven more entries numbered 10 down to 0 to the same list, so repeated
     * calls return it grown.
     */
    fun getLabResults(): List<LabResult> {
        for (i in 0..10) {
            val result = LabResult()
            result.title = "BloodTest"
            result.date = "12 Feb 2019"
            result.doctorName = "Dr. Sam Rivers"
            result.number = (10 - i).toString()
            labResults.add(result)
        }
        return labResults
    }
}
