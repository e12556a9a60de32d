/*
 * One family member entry, read from the Name and Patient_Id JSON keys.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FamilyMember {

    @SerializedName("Name")
    @Expose
    var firstname: String =""

    @SerializedName("Patient_Id")
    @Expose
    var patId: String = ""

}
