/*
 * Request body carrying only a session_id string, empty by default.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Nationality {
    @Expose
    @SerializedName("session_id")
    var session_id: String = ""


}
