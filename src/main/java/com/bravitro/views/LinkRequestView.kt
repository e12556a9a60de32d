package com.bravitro.views

/**
 * Callbacks reporting whether a link request succeeded or failed.
 */
interface LinkRequestView {
    fun onLinkResquestSuccess()
    fun onLinkRequestFailure()
}
