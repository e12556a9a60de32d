/*
 * Gson wrapper for a paged events result: Filter_count and Total_count plus the Details array,
 * read into eventsList.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EventsResponse {

    @SerializedName("Filter_count")
    @Expose
    var filterCount: Int = 0

    @SerializedName("Total_count")
    @Expose
    var totalCount: Int = 0

    @SerializedName("Details")
    @Expose
     val eventsList: MutableList<EventsList> = ArrayList()

}
