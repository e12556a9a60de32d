/*
 * Request body whose proCode property is written under the JSON key image.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProfileDetailRequest {
    @SerializedName("image")
    @Expose
    var proCode = ""
}
