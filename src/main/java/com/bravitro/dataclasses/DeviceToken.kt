/*
 * Gson model pairing a user id with a device token, flag and device type, each serialized under a
 * capitalized key such as UserId.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DeviceToken {
    @SerializedName("UserId")
    @Expose
    var userId: String = ""

    @SerializedName("DeviceToken")
    @Expose
    var deviceToken: String = ""

    @SerializedName("Flag")
    @Expose
    var flag: String = ""

    @SerializedName("DeviceType")
    @Expose
    var deviceType: String = ""
}
