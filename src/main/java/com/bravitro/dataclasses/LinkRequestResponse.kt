/*
 * Reply to a link request: LinkTable_created becomes a Boolean, and errorcreated a string that
 * defaults to empty.
 */
package com.bravitro.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LinkRequestResponse {
    @SerializedName("LinkTable_created")
    @Expose
    var isSuccess    = false

    @SerializedName("errorcreated")
    @Expose
    var isError = ""
}
