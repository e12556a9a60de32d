/*
 * Gson request carrying an edited name, sent as name, and a code sent as pro_code.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EditUserRequest {
    @SerializedName("name")
    @Expose
    var editedName: String = ""

    @SerializedName("pro_code")
    @Expose
    var proCode: String = ""
}
