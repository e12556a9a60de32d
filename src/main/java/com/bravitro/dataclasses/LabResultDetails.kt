/*
 * Holds one detail row of a lab result as read by Gson, with two Int levels and string fields that
 * stay empty when their keys are absent.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LabResultDetails {

    /**
     * With an Int type, a non-numeric DLevel value makes Gson throw instead of defaulting to 0.
     */
    @SerializedName("DLevel")
    @Expose
    var dLevel = 0

    @SerializedName("Test_Level")
    @Expose
    var testLevel = 0

    @SerializedName("GRPName")
    @Expose
    var groupName = ""

    @SerializedName("Test_Cd")
    @Expose
    var testCode = ""

    @SerializedName("LED_Ctr")
    @Expose
    var ledCounter = ""

    @SerializedName("LED_Normal_Value")
    @Expose
    var ledNormalValue = ""

    @SerializedName("LED_Result")
    @Expose
    var ledResult = ""

    @SerializedName("Test_Desc")
    @Expose
    var testDescription  = ""

    @SerializedName("SubTest_cd")
    @Expose
    var subtestCd = ""
}
