/*
 * Declares a presenter interface that has no members to implement.
 */
package com.bravitro.presenters

interface SignUpOtpPresenter
