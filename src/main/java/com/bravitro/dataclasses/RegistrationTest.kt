/*
 * Carries one boolean, UpdateUserDetailResult, which stays false when the JSON lacks that key.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RegistrationTest {
    @SerializedName("UpdateUserDetailResult")
    @Expose
    var UpdateUserDetailResult :Boolean = false
}
