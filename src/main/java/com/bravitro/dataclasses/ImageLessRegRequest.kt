/*
 * Gson registration body with phone, name, address, password and confpassword, and no image field;
 * both password fields are sent as given, with no comparison here.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ImageLessRegRequest {
    @SerializedName("phone")
    @Expose
    var phone: String = ""

    @SerializedName("name")
    @Expose
    var name: String = ""

    @SerializedName("address")
    @Expose
    var address: String = ""

    @SerializedName("password")
    @Expose
    var password: String = ""

    @SerializedName("confpassword")
    @Expose
    var confpassword: String = ""
}
