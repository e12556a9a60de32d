/*
 * Login body Gson serializes; userName goes out under the key phonenumber, and all four fields
 * default to empty strings.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginRequest {
    @SerializedName("phonenumber")
    @Expose
    var userName = ""


    @SerializedName("Password")
    @Expose
    var password = ""


    @SerializedName("device_id")
    @Expose
    var deviceId = ""

    @SerializedName("GCM_Code")
    @Expose
    var gcmCode = ""
}
