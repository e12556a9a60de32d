/*
 * One country entry from a reply, with id, name and Ph_cd, each a string that stays empty when its
 * key is absent.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NationalityResponce {
    @Expose
    @SerializedName("Country_ID")
    var countryId: String = ""

    @Expose
    @SerializedName("Country_Name")
    var country_Name: String = ""

    @Expose
    @SerializedName("Ph_cd")
    var ph_cd: String = ""
}
