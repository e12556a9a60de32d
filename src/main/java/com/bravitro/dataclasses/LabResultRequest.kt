/*
 * Request body Gson serializes, whose defaults ask for 10 items starting at index 0; the caller
 * sets the remaining keys before it is written.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LabResultRequest {

    @SerializedName("start")
    @Expose
    var startIndex = 0

    @SerializedName("count")
    @Expose
    var count = 10

    @SerializedName("co_code")
    @Expose
    var co_code = ""

    @SerializedName("co_sub_code")
    @Expose
    var co_sub_code = "1"

    @SerializedName("password")
    @Expose
    var password = "0"

    @SerializedName("Pat_Id")
    @Expose
    var pat_Id = "0"
}
