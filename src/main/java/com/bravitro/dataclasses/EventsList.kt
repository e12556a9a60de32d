/*
 * Gson model for one event row in the Details array of EventsResponse; fields missing from the
 * JSON keep their defaults, 0 for the two ids and empty strings for text.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EventsList {

    @SerializedName("Event_Id")
    @Expose
    var eventId: Int = 0

    @SerializedName("Row_No")
    @Expose
    var rowNo: Int = 0

    @SerializedName("eventHead")
    @Expose
    var eventHead: String = ""

    @SerializedName("eventDetails")
    @Expose
    var eventDetail: String = ""

    /**
     * eventDate, CreatedDate and eventExpDate stay raw strings, with no parsing in this class.
     */
    @SerializedName("eventDate")
    @Expose
    var eventdate: String = ""

    @SerializedName("CreatedDate")
    @Expose
    var createddate: String = ""

    @SerializedName("eventExpDate")
    @Expose
    var eventExpdate: String = ""

    @SerializedName("eventImage")
    @Expose
    var eventImage: String = ""

    @SerializedName("eventLink")
    @Expose
    var eventLink: String = ""

    @SerializedName("eventPath")
    @Expose
    var eventPath: String = ""
}
