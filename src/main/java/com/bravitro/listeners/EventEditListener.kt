/*
 * Declares callbacks for editing a selected EventsList or deleting by event id.
 */
package com.bravitro.listeners

import com.bravitro.dataclasses.EventsList

interface EventEditListener
{
    fun onEventEditRequestTaken(selectedEvent: EventsList)
    fun ondeleterequesttaken(eventId: Int)
}
