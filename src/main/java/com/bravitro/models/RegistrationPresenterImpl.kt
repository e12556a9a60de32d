/*
 * Uploads a user's profile details and an optional image as a multipart form POST to the
 * UpdateUserDetail endpoint, then tells the view whether the profile was created. The work runs on
 * a new raw thread with a blocking OkHttp call, so the view callbacks are invoked on that thread
 * rather than the main thread. The image File and its MIME type are kept in module-level variables
 * that each run fills before building the image part.
 */
package com.bravitro.models

import com.bravitro.RestApi
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap

import com.bravitro.dataclasses.RegistrationResponse
import com.bravitro.presenters.RegistrationPresenter
import com.bravitro.views.RegistrationView
import com.google.gson.Gson

import java.io.File
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Internal top-level state, so every instance in the module shares it; it is assigned only when
 * the URI path is non-empty, and reading it before any assignment throws.
 */
internal lateinit var image: File
internal lateinit var type: String

class RegistrationPresenterImpl(private val registrationView: RegistrationView, val context: Context) : RegistrationPresenter {
    override fun doRegistrationByEncoding(registrationdata: HashMap<String, String>, imageurl: Uri) {
        Thread(Runnable {
            val client = OkHttpClient()
            val builder = MultipartBody.Builder()
            builder.setType(MultipartBody.FORM)

            if (imageurl.path != null && imageurl.path.isNotEmpty()) {
                image = File(imageurl.path)
                // Fall back to a generic type when the extension is unknown
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(image.extension) ?: "application/*"
            }

            var imagePart: MultipartBody.Part? = null
            if (imageurl != null && imageurl.path.isNotEmpty()) {
                imagePart = MultipartBody.Part.createFormData("image", image.name, RequestBody.create(MediaType.parse(type), image))
            }

            // Map lookups return null for missing keys; the five text fields are sent under these
            // fixed form names.
            val phonePart = MultipartBody.Part.createFormData("phone", registrationdata.get("phone"))
            val addressPart = MultipartBody.Part.createFormData("address", registrationdata.get("address"))
            val passwordPart = MultipartBody.Part.createFormData("password", registrationdata.get("password"))
            val confpasswordPart = MultipartBody.Part.createFormData("confpassword", registrationdata.get("confpassword"))
            val namePart = MultipartBody.Part.createFormData("name", registrationdata.get("name"))

            // The image part is added first, and only under the same non-empty-path check that
            // built it.
            if (imageurl != null && imageurl.path.length > 0) builder.addPart(imagePart!!)
            builder.addPart(phonePart)
            builder.addPart(addressPart)
            builder.addPart(passwordPart)
            builder.addPart(confpasswordPart)
            builder.addPart(namePart)

            val requestBody = builder.build()
            var request = Request.Builder()
                    .url(RestApi.BASE_DOMAIN + "Appointment.svc/UpdateUserDetail")
                    .post(requestBody)
                    .removeHeader("Content-Length")
                    .build()

            try {
                val response = client.newCall(request).execute()
                if (response != null) {
                    // peekBody copies up to Long.MAX_VALUE bytes without consuming the body, which
                    // gives the full JSON text.
                    var restext: String = response.peekBody(Long.MAX_VALUE).string()
                    var registrationResponse: RegistrationResponse? = Gson().fromJson<RegistrationResponse>(restext, RegistrationResponse::class.java)
                    // If the text is empty, Gson returns null and the !! throws; that lands in the
                    // catch below, so the view sees onRegistrationFailed.
                    if (registrationResponse!!.profile_created_status) {
                        registrationView.onRegistrationsuccess()
                    } else {
                        registrationView.onRegistrationFailed()
                    }
                }
            } catch (e: Exception) {
                registrationView.onRegistrationFailed()
                e.printStackTrace()
            }
        }).start()
    }

}
