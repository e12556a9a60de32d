/*
 * Gson request body keyed co_code, password, co_sub_code, Pat_Id and leNo.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LabDetailsRequest {

        @SerializedName("co_code")
        @Expose
        var coCode: String = ""

        /**
         * The Kotlin name differs from the JSON key, so renaming this property leaves the
         * serialized key password unchanged.
         */
        @SerializedName("password")
        @Expose
        var userPassword: String = ""

        @SerializedName("co_sub_code")
        @Expose
        var coSubCode: String = ""

        @SerializedName("Pat_Id")
        @Expose
        var patId: String = ""

        @SerializedName("leNo")
        @Expose
        var leNo: String = ""


}
