/*
 * Gson model of a member with name, patId and image; patImage is read from the image key.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FamilyMembers {
    @SerializedName("name")
    @Expose
    val name: String = ""

    @SerializedName("patId")
    @Expose
    var patId: String = ""


    @SerializedName("image")
    @Expose
    var patImage: String = ""
}
