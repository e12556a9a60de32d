/*
 * Gson request body; userId is sent under the key Code, alongside a Status string.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FamilyMemberRequest {

    @SerializedName("Code")
    @Expose
    var userId: String=""

    @SerializedName("Status")
    @Expose
    var status: String =""

}
