/*
 * Gson response holding only a status string, empty when the key is absent.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ForgotPasswordResponse {

    @SerializedName("status")
    @Expose
    var status: String = ""
}
