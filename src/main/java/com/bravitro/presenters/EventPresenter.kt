/*
 * Contract for requesting events described by an EventRequest.
 */
package com.bravitro.presenters

import com.bravitro.dataclasses.EventRequest

interface EventPresenter {
    fun getEvents(eventrequest: EventRequest)
}
