/*
 * Reply holding a single image string, which stays empty when the key is absent.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProfileDetails {
    @SerializedName("image")
    @Expose
    var image    = ""
}
