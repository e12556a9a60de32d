package com.bravitro.views

import com.bravitro.dataclasses.SaveEventResponse

/**
 * Callbacks receiving the saved event's response, or notice that it wasn't saved.
 */
interface SaveEventView {
    fun onEventSaved(body: SaveEventResponse)
    fun onEventNotSaved()
}
