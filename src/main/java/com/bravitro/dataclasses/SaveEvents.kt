/*
 * Describes one event record exchanged as JSON through Gson; every field is text except the
 * integer id and row number, so dates and statuses stay unparsed strings.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SaveEvents {
    @SerializedName("eventid")
    @Expose
    var eventId = 0

    @SerializedName("Row_No")
    @Expose
    var rowNo = 0

    /**
     * Each text field here defaults to the string "0" rather than empty, so an absent key reads
     * back as "0".
     */
    @SerializedName("eventhead")
    @Expose
    var eventHead = "0"

    @SerializedName("eventdetails")
    @Expose
    var eventDetail: String = "0"

    @SerializedName("eventdate")
    @Expose
    var eventdate: String = "0"

    @SerializedName("createdate")
    @Expose
    var createdDate: String = "0"

    /**
     * The property is named procode but maps to the JSON key createdby.
     */
    @SerializedName("createdby")
    @Expose
    var procode: String = "0"

    @SerializedName("eventexpdate")
    @Expose
    var expDate: String = "0"


    @SerializedName("eventstatus")
    @Expose
    var eventStatus: String = "0"

    @SerializedName("eventvstatus")
    @Expose
    var eventVideoStatus: String = "0"
    @SerializedName("eventlink")
    @Expose
    var eventLink: String = "0"

}
