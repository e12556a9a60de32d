/*
 * Gson model for a user profile with its family: name, address, passwords, an image string with a
 * has_image flag, and a members list of FamilyMember entries.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FamilyMemberMain {

    @SerializedName("has_image")
    @Expose
    var hasImage: Boolean = false

    @SerializedName("name")
    @Expose
    var name: String=""

    @SerializedName("passwords")
    @Expose
    var passwords: String=""

    @SerializedName("address")
    @Expose
    var address: String=""

    @SerializedName("members")
    @Expose
    var members: MutableList<FamilyMember> =ArrayList()


    @SerializedName("image")
    @Expose
    var image: String=""

}
