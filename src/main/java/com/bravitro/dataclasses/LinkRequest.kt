/*
 * Request body for linking a patient; the property named phone is written under the JSON key
 * User_Id, because the annotation sets the key.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LinkRequest {
    @SerializedName("Pat_Id")
    @Expose
    var patId = ""


    @SerializedName("UID")
    @Expose
    var uid = ""


    @SerializedName("User_Id")
    @Expose
    var phone = ""

    @SerializedName("Pro_Code")
    @Expose
    var proCode = ""
}
