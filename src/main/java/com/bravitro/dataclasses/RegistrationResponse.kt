/*
 * Maps the same three JSON keys as RegistrationResponce, but under property names ending in
 * _status; missing keys leave false or an empty string.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RegistrationResponse {
    @SerializedName("image_uploaded")
    @Expose
    var image_uploaded_status: Boolean = false

    @SerializedName("profile_created")
    @Expose
    var profile_created_status: Boolean = false

    @SerializedName("error_response")
    @Expose
    var error_response_status = ""
}
