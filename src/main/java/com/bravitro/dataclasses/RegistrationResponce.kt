/*
 * Holds a registration reply read by Gson: two booleans, for image upload and profile creation,
 * plus an error text, each keeping its default when the key is absent.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RegistrationResponce {
    @SerializedName("image_uploaded")
    @Expose
    var image_uploaded: Boolean = false

    @SerializedName("profile_created")
    @Expose
    var profile_created: Boolean = false

    @SerializedName("error_response")
    @Expose
    var error_response = ""


}
