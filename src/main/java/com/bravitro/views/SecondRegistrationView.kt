package com.bravitro.views

/**
 * Callbacks reporting whether the second registration step completed or failed.
 */
interface SecondRegistrationView {
    fun onSecondRegistrationCompleted()
    fun onSecondRegistrationfailed()
}
