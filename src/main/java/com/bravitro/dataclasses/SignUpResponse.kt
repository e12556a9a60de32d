/*
 * Reads the Respons and uId keys into status and username; both stay "0" when absent.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SignUpResponse {
    @SerializedName("Respons")
    @Expose
    var status: String = "0"

    @SerializedName("uId")
    @Expose
    var username: String = "0"
}
