/*
 * Login reply read by Gson, mixing Boolean flags, a count and string fields. String ids default to
 * "0" and names to empty, so keys that are absent leave those values rather than null.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginResponse {

    @Expose
    @SerializedName("Active")
    var active: Boolean = false

    @SerializedName("Count")
    @Expose
    var count    = 0

    @Expose
    @SerializedName("Match")
    var match: Boolean = false

    @Expose
    @SerializedName("Profile")
    var profile: Boolean = false

    @Expose
    @SerializedName("Id")
    var id: String = "0"

    /**
     * This is the only nullable field, so callers must handle null when Session_id arrives as
     * null.
     */
    @Expose
    @SerializedName("Session_id")
    var session_id: String? = "0"

    @Expose
    @SerializedName("conpassword")
    var conpassword: String = "0"

    @Expose
    @SerializedName("PatientId")
    var pat_id: String = "0"

    @Expose
    @SerializedName("Pro_Code")
    var proCode: String = "0"

    @SerializedName("UID")
    @Expose
    var uid    = ""

    @SerializedName("Name")
    @Expose
    var name    = ""


    @SerializedName("image")
    @Expose
    var image    = ""

    @SerializedName("phone")
    @Expose
    var phone    = ""

    /**
     * LinkStatus and usertype are read as strings, not Booleans, and default to "0".
     */
    @SerializedName("LinkStatus")
    @Expose
    var isLinked    = "0"

    @SerializedName("usertype")
    @Expose
    var isAdmin    = "0"

}
