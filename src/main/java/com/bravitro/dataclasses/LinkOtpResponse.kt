/*
 * Reply to an OTP check, holding a Boolean status and a patient id that defaults to "0".
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LinkOtpResponse {

    @SerializedName("objStatus")
    @Expose
    var status    = false

    @SerializedName("pat_ID")
    @Expose
    var patientId    = "0"
}
