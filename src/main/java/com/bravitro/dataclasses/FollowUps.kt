/*
 * One follow-up row from FollowUpResponse's Details array: Row_No, Cons_Name, Cons_Dept, Cons_Date
 * and Followup, with the date kept as an unparsed string.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FollowUps {
    @SerializedName("Row_No")
    @Expose
    var rowNo: Int = 0

    @SerializedName("Cons_Name")
    @Expose
    var consName: String = ""

    @SerializedName("Cons_Dept")
    @Expose
    var consDept: String = ""

    @SerializedName("Cons_Date")
    @Expose
    var consDate: String = ""

    @SerializedName("Followup")
    @Expose
    var followUp: String = ""
}
