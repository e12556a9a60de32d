package com.bravitro.views

import com.bravitro.dataclasses.NationalityResponce

import java.util.ArrayList

/**
 * Callbacks receiving the nationality list as an ArrayList, or a loading failure.
 */
interface NationalityView {
    fun onNationalityLoadSuccess(nationality: ArrayList<NationalityResponce>)
    fun onNationalityLoadFailure()
}
