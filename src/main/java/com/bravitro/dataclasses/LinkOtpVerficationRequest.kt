/*
 * Request body for verifying an OTP; Gson writes each field under its annotated key, and every
 * field starts empty until the caller fills it.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LinkOtpVerficationRequest {

    @SerializedName("Otp")
    @Expose
    var otp = ""


    @SerializedName("co_code")
    @Expose
    var co_code = ""

    @SerializedName("co_sub_code")
    @Expose
    var co_sub_code = ""

    @SerializedName("id")
    @Expose
    var id = ""

    @SerializedName("ProCode")
    @Expose
    var proCode = ""
}
