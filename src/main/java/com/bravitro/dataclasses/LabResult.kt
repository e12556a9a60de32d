/*
 * Holds one lab-report row as Gson reads it from JSON, with each Kotlin property filled from the
 * key named in its @SerializedName annotation. Every property starts with a default (0 or an empty
 * string), so a key that is missing from the payload leaves that default in place rather than
 * failing.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LabResult {
    @SerializedName("Row_No")
    @Expose
    var rowNo: Int = 0

    @SerializedName("UserId")
    @Expose
    var title: String  = ""

    @SerializedName("DeviceToken")
    @Expose
    var date: String  = ""

    @SerializedName("Flag")
    @Expose
    var doctorName: String  = ""

    @SerializedName("DeviceType")
    @Expose
    var number: String  = ""

    @SerializedName("Cons_Name")
    @Expose
    var consName: String  = ""

    @SerializedName("LE_No")
    @Expose
    var leNo: String  = ""
    @SerializedName("LE_Date")
    @Expose
    var ledate: String  = ""

    @SerializedName("Test_Desc")
    @Expose
    var testDesc: String  = ""

    @SerializedName("chsNo")
    @Expose
    var chsNo: String  = ""

    @SerializedName("BillNo")
    @Expose
    var billNumber: String  = ""

    @SerializedName("Age")
    @Expose
    var age: String  = ""

    @SerializedName("Sex")
    @Expose
    var sex: String  = ""

    @SerializedName("GSMNO")
    @Expose
    var gsmNo: String  = ""

    /**
     * The patient file number arrives under FileNo, because Gson matches on the annotation, so
     * renaming this property leaves the JSON key unchanged.
     */
    @SerializedName("FileNo")
    @Expose
    var patientId: String  = ""

    @SerializedName("Address")
    @Expose
    var address: String  = ""

    @SerializedName("ImageSubheader")
    @Expose
    var labTechSign: String  = ""

    @SerializedName("ImageHeader")
    @Expose
    var pathSign: String  = ""

    @SerializedName("Pat_Name")
    @Expose
    var patName: String  = ""
}
