/*
 * Reads the same Respons and uId keys as SecondRegistrationResponse, with both defaulting to empty
 * text.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ValidateOtpResponce {
    @SerializedName("Respons")
    @Expose
    var status = ""

    @SerializedName("uId")
    @Expose
    var uid = ""

}
