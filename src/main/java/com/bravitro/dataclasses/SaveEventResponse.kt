/*
 * Reads an event-save reply: Error_Created and Event_created become flags, and eventlist is kept
 * as raw text rather than parsed into objects.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SaveEventResponse {
    @SerializedName("Error_Created")
    @Expose
    var eventError = false

    @SerializedName("Event_created")
    @Expose
    var eventStatus = false

    @SerializedName("eventlist")
    @Expose
    var eventlist: String = ""

}
