/*
 * Gson request holding one value, userId, sent under the key phonenumber.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ForgetPasswordOtpRequest {
    @SerializedName("phonenumber")
    @Expose
    var userId: String = ""

}
