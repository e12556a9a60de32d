/*
 * Reads the second registration reply: the Respons key fills status and uId fills uid, both as
 * text.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SecondRegistrationResponse {
    @SerializedName("Respons")
    @Expose
    var status = ""

    @SerializedName("uId")
    @Expose
    var uid : String = ""

}
