/*
 * Reply with two counts and the LabLST array, which Gson maps to LabResult objects; the list stays
 * empty when LabLST is absent.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class LabResultResponse {

    @SerializedName("Filter_count")
    @Expose
    var filterCount = 0

    @SerializedName("Total_count")
    @Expose
    var totalCount = 0

    @SerializedName("LabLST")
    @Expose
    val labresultList: List<LabResult> = ArrayList()
}
