/*
 * Gson request for follow-up records of one patient, keyed Pat_Id, paged by a start index and a
 * count.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FollowUpRequest {

    @SerializedName("count")
    @Expose
    var count: Int = 0

    @SerializedName("start")
    @Expose
    var startIndex: Int = 0

    @SerializedName("Pat_Id")
    @Expose
    var patId: String = ""

}
