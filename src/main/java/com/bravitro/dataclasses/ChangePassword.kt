/*
 * Gson body for a password change; userid is serialized under the key phonenumber, not userid.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ChangePassword {

    @SerializedName("phonenumber")
    @Expose
    var userid: String = ""

    @SerializedName("password")
    @Expose
    var password: String = ""

    @SerializedName("confpassword")
    @Expose
    var confPassword: String = ""
}
