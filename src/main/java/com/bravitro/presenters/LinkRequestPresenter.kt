/*
 * Contract for sending a LinkRequest; no value is returned.
 */
package com.bravitro.presenters

import com.bravitro.dataclasses.LinkRequest

interface LinkRequestPresenter {
    fun sendRequest(linkRequest: LinkRequest)
}
