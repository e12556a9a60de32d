/*
 * Gson wrapper for paged follow-up results, shaped like EventsResponse: Filter_count, Total_count,
 * and a Details array read into followUpList as FollowUps.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FollowUpResponse {
    @SerializedName("Filter_count")
    @Expose
    var filterCount: Int = 0

    @SerializedName("Total_count")
    @Expose
    var totalCount: Int = 0

    @SerializedName("Details")
    @Expose
    val followUpList: MutableList<FollowUps> = ArrayList()
}
