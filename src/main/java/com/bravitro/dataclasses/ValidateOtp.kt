/*
 * Request body pairing a phone number with a code, each written under its lowercase JSON key.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ValidateOtp {
    @SerializedName("phonenumber")
    @Expose
    var phonenumber : String = ""

    @SerializedName("code")
    @Expose
    var code : String = ""
}
