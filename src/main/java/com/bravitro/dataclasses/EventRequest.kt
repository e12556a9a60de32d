/*
 * Paging request body; Gson writes startIndex as "start" and count as "count".
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EventRequest {
    @SerializedName("start")
    @Expose
    var startIndex: Int = 0

    @SerializedName("count")
    @Expose
    var count: Int = 0
}
