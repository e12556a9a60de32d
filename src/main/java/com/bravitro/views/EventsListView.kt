package com.bravitro.views

import com.bravitro.dataclasses.EventsResponse

/**
 * Callbacks receiving an events response, possibly null, or a failure.
 */
interface EventsListView {
    fun onEventsSuccess(body: EventsResponse?)
    fun onEventsfailed()
}
