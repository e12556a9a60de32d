/*
 * Builds the JSON body for the second registration step: Gson writes each property under the key
 * in its SerializedName, so Kotlin names and wire names differ in case and wording. Every value is
 * a string, including flag-like entries such as Is_acc_own and the various codes. Each starts
 * empty, so a field left unset is still written as an empty string, because Gson leaves out only
 * nulls by default.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SecondRegistrationRequest {
    @SerializedName("pro_phone")
    @Expose
    var proPhone = ""

    @SerializedName("First_Name")
    @Expose
    var firstName = ""

    @SerializedName("Middle_Name")
    @Expose
    var middleName = ""

    @SerializedName("Last_Name")
    @Expose
    var lastname = ""

    @SerializedName("Address")
    @Expose
    var address = ""

    @SerializedName("Phone")
    @Expose
    var phone = ""

    @SerializedName("L_Phone")
    @Expose
    var landPhone = ""

    @SerializedName("DOB")
    @Expose
     var dob = ""

    /**
     * Gender is sent under the key Sex.
     */
    @SerializedName("Sex")
    @Expose
    var gender = ""

    @SerializedName("Id_Card")
    @Expose
    var idcard = ""

    @SerializedName("Nationality")
    @Expose
    var nationality = ""

    @SerializedName("Is_acc_own")
    @Expose
    var isOwnAccount = ""

    @SerializedName("Relation_Type")
    @Expose
    var relationType = ""

    @SerializedName("Other_Relation")
    @Expose
    var otherRelation = ""

    @SerializedName("Status_code")
    @Expose
    var statusCode = ""

    @SerializedName("pat_ID")
    @Expose
    var patId = ""

    @SerializedName("co_code")
    @Expose
    var coCode = ""

    @SerializedName("co_code2")
    @Expose
    var coCode2 = ""

    @SerializedName("co_sub_code")
    @Expose
    var cosubCode = ""

    /**
     * Password and Confpassword are both sent as given; nothing in this class compares them.
     */
    @SerializedName("Password")
    @Expose
    var password = ""

    @SerializedName("Confpassword")
    @Expose
    var confPassword = ""


}
