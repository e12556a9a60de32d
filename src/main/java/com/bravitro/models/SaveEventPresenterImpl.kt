/*
 * Saves an event record, with an optional image, by posting a multipart form to the
 * SaveEventDetails endpoint and reporting success or failure to the view. saveEvent starts a new
 * thread that builds the form from the SaveEvents fields, runs a blocking OkHttp call and parses
 * the JSON reply with Gson. The view callbacks therefore run on that background thread. The image
 * File and MIME type are per-instance fields, filled only when the URI has a non-empty path.
 */
package com.bravitro.models

import com.bravitro.RestApi
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap

import com.bravitro.dataclasses.SaveEventResponse
import com.bravitro.dataclasses.SaveEvents
import com.bravitro.presenters.SaveEventPresenter
import com.bravitro.views.SaveEventView
import com.google.gson.Gson

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class SaveEventPresenterImpl(var context: Context, var saveEventView: SaveEventView) : SaveEventPresenter {
    /**
     * Set inside the worker thread before the image part is built; a later call on the same
     * instance overwrites them.
     */
    private lateinit var image: File
    private lateinit var type: String

    override fun saveEvent(saveEvent: SaveEvents, imageurl: Uri) {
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

            // Each SaveEvents property maps to a fixed form field name, and some names differ from
            // the property: procode is sent as createdby and expDate as eventexpdate.
            val createdDatePart = MultipartBody.Part.createFormData("createdate", saveEvent.createdDate)
            val eventDetailPart = MultipartBody.Part.createFormData("eventdetails", saveEvent.eventDetail)
            val eventHeadPart = MultipartBody.Part.createFormData("eventhead", saveEvent.eventHead)
            val eventStatusPart = MultipartBody.Part.createFormData("eventstatus", saveEvent.eventStatus)
            val eventDatePart = MultipartBody.Part.createFormData("eventdate", saveEvent.eventdate)
            val expDate = MultipartBody.Part.createFormData("eventexpdate", saveEvent.expDate)
            val procode = MultipartBody.Part.createFormData("createdby", saveEvent.procode)
            val videoStatus = MultipartBody.Part.createFormData("eventvstatus", saveEvent.eventVideoStatus)
            // eventId is converted with toString, so an id of 42 goes out as the text 42.
            val eventIdPart = MultipartBody.Part.createFormData("eventid", saveEvent.eventId.toString())
            val eventLinkPart = MultipartBody.Part.createFormData("eventlink", saveEvent.eventLink)




            // Parts appear in the body in addPart order, not creation order, so eventvstatus is
            // sent last even though it is built earlier.
            if (imageurl != null && imageurl.path.length > 0) builder.addPart(imagePart!!)
            builder.addPart(createdDatePart)
            builder.addPart(eventDetailPart)
            builder.addPart(eventHeadPart)
            builder.addPart(eventStatusPart)
            builder.addPart(eventDatePart)
            builder.addPart(expDate)
            builder.addPart(procode)
            builder.addPart(eventIdPart)
            builder.addPart(eventLinkPart)
            builder.addPart(videoStatus)


            val requestBody = builder.build()
            var request = Request.Builder()
                    .url(RestApi.BASE_DOMAIN + "Appointment.svc/SaveEventDetails")
                    .post(requestBody)
                    .removeHeader("Content-Length")
                    .build()

            try {
                val response = client.newCall(request).execute()
                if (response != null) {
                    var restext: String = response.peekBody(Long.MAX_VALUE).string()
                     var saveEventResponse: SaveEventResponse? = Gson().fromJson<SaveEventResponse>(restext, SaveEventResponse::class.java)
                    // The status is compared as text, so whatever its type, only the exact string
                    // true counts as saved; a value such as True or 1 leads to onEventNotSaved.
                    val getNotify = saveEventResponse!!.eventStatus.toString()
                    if (getNotify.equals("true")) {
                        saveEventView.onEventSaved(saveEventResponse)
                    } else {
                        saveEventView.onEventNotSaved()
                    }

                }
            } catch (e: Exception) {
                // Network errors, a null parse result hitting the !! above, and any other
                // exception all end here.
                saveEventView.onEventNotSaved()
                e.printStackTrace()
            }
        }).start()
    }

}
