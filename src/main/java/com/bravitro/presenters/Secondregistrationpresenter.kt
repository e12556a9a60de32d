/*
 * Contract for submitting the second registration request.
 */
package com.bravitro.presenters

import com.bravitro.dataclasses.SecondRegistrationRequest

interface Secondregistrationpresenter {
    fun doSecondregistration(secondRegistrationRequest: SecondRegistrationRequest)

}
