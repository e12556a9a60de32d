/*
 * Request body whose single field, userId, is written under the JSON key phonenumber.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SignUpOtpRequest {
    @SerializedName("phonenumber")
    @Expose
     var userId: String = ""
}
