/*
 * Uploads an edited user profile as a multipart form post, optionally with an image file, and
 * reports the result to EditUserView. The request is built and run synchronously with OkHttp on a
 * new thread, and the JSON reply is parsed with Gson into RegistrationResponse.
 */
package com.bravitro.models

import com.bravitro.RestApi
import android.net.Uri
import android.webkit.MimeTypeMap

import com.bravitro.dataclasses.EditUserRequest
import com.bravitro.dataclasses.RegistrationResponse
import com.bravitro.presenters.EditUserPresenter
import com.bravitro.views.EditUserView
import com.google.gson.Gson

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class EditUserPresenterImpl (val editUserView:EditUserView): EditUserPresenter {
    override fun editUser(
        editRequest: EditUserRequest,
        imageurl: Uri
    ) {
        // A plain thread is used because execute blocks; the view callbacks therefore run on this
        // background thread, not the main thread.
        Thread(Runnable {
            val client = OkHttpClient()

            val builder = MultipartBody.Builder()
            builder.setType(MultipartBody.FORM)

            var mimeType: String? = null
            lateinit var sourceFile: File
            var MEDIA_TYPE: MediaType? = null
            // An empty Uri path means no image; sourceFile and MEDIA_TYPE are set only in this
            // branch, and the later uses check the same condition.
            if (imageurl.path!!.length != 0) {
                sourceFile = File(imageurl.path!!)
                mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(sourceFile.extension)
                if (mimeType == null) {
                    mimeType = "application/*"
                    MEDIA_TYPE = MediaType.parse("application/*")
                } else {
                    MEDIA_TYPE = MediaType.parse(mimeType)
                }

            }


            var body: MultipartBody.Part? = null

            if (imageurl.path!!.length != 0) {
                body = MultipartBody.Part.createFormData(
                    "image",
                    sourceFile.name
                    , RequestBody.create(MEDIA_TYPE, sourceFile)
                )
            }

            val name = MultipartBody.Part.createFormData("name", editRequest.editedName)
            val procode = MultipartBody.Part.createFormData("pro_code", editRequest.proCode)

            if (imageurl.path!!.length != 0)
                builder.addPart(body)

            // Parts go in as image when present, then pro_code, then name.
            builder.addPart(procode)
            builder.addPart(name)

            val requestBody = builder.build()
            val request = Request.Builder()
                .url(RestApi.BASE_DOMAIN + "Appointment.svc/EditUserDetails")
                .post(requestBody)
                .removeHeader("Content-Length")
                .build()
            try {

                val requestResponse : Response? = client.newCall(request).execute()

                if(requestResponse!=null) {
                    val body = requestResponse.peekBody(Long.MAX_VALUE).string()

                    val editUserResponse : RegistrationResponse = Gson().fromJson(body, RegistrationResponse::class.java)
                    // profile_created_status alone decides success; any exception from the network
                    // call or the JSON parsing lands in the catch and reports failure.
                    if(editUserResponse.profile_created_status)
                        editUserView.onEditUserCompleted()
                    else
                        editUserView.onEditUserFailed()
                }
            } catch (e: Exception) {
                editUserView.onEditUserFailed()
            }

        }).start()
    }
}
