/*
 * Runs the screen for creating or editing an event. The screen collects a title, content, start
 * and expiry dates, an optional image and an optional YouTube link, then submits them through
 * SaveEventPresenterImpl. onCreate wires the listeners, and getEditIntent prefills the form when
 * any extras are present. The single date picker writes into cal, and updateDateInView copies that
 * date to whichever field selecteddatetype names. The image sheet and PickerBuilder set
 * selectedImage and saveEvent, and the link dialog sets eventLink. The submit button validates the
 * form, then saveEvent packs these shared fields into SaveEvents; onEventSaved or onEventNotSaved
 * handles the outcome and unlocks the button.
 */
package com.bravitro.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.MediaStoreSignature
import com.bravitro.R
import com.bravitro.RestApi
import com.bravitro.bottomsheets.ImageSourceSelectBottomsheet
import com.bravitro.bottomsheets.OnImageSourceSelectedListener
import com.bravitro.dataclasses.EventsList
import com.bravitro.dataclasses.SaveEventResponse
import com.bravitro.dataclasses.SaveEvents
import com.bravitro.imagepicker.PickerBuilder
import com.bravitro.models.SaveEventPresenterImpl
import com.bravitro.utils.cdFormatddMMyyyyTOddMMMyyyy
import com.bravitro.utils.cdFormatddMMyyyyTOyyyyMMdd
import com.bravitro.utils.getYouTubeThumb
import com.bravitro.utils.hasPermissions
import com.bravitro.utils.getUserDetails
import com.bravitro.utils.isNetworkAvailable
import com.bravitro.views.SaveEventView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_add_event.*
import kotlinx.android.synthetic.main.add_link_event_dialog.view.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Objects

/**
 * Implements SaveEventView for the save outcome and OnImageSourceSelectedListener for the camera
 * or gallery choice made in the bottom sheet.
 */
class AddEventActivity : AppCompatActivity(), SaveEventView, OnImageSourceSelectedListener {
    private var eventImage = ""
    private var eventLink = ""
    /**
     * Start date in yyyy-MM-dd form, sent as eventdate; it is read with !! in saveEvent, so it
     * must be non-null by then.
     */
    private var serverStartDate: String? = ""
    /**
     * NOTIFICATION_EXP_DATE (1) and NOTIFICATION_START_DATE (2) are the values of selecteddatetype
     * that tell updateDateInView which field the shared picker fills.
     */
    var NOTIFICATION_EXP_DATE = 1
    private var NOTIFICATION_START_DATE = 2
    /**
     * Today's date as yyyy-MM-dd, filled once by getCurrentDate in onCreate and sent as
     * createdDate.
     */
    private var currentdate: String = ""
    /**
     * Stays 0 unless getEditIntent loads an event's id.
     */
    private var eventId: Int = 0
    /**
     * Expiry date sent as expDate; it holds yyyy-MM-dd once picked or loaded, and is read with !!
     * like serverStartDate.
     */
    private var serverExpDate: String? = " "
    /**
     * This is sent as eventStatus. Removing the image changes it to "imd", and picking a new one
     * puts it back to "S".
     */
    private var saveEvent = "S"
    /**
     * Sent as eventVideoStatus; the remove-video button sets it to "vid", and nothing in this
     * class sets it back.
     */
    private var videoStatus = "0"
    private lateinit var dateSetListener: DatePickerDialog.OnDateSetListener
    /**
     * Shared by both date fields: it seeds the picker and receives the picked day, so a second
     * picker opens on the date last chosen.
     */
    private var cal: Calendar = Calendar.getInstance()
    /**
     * This activity is passed for both constructor arguments and, as the SaveEventView, receives
     * onEventSaved or onEventNotSaved.
     */
    private val saveEventPresenterImpl = SaveEventPresenterImpl(this, this)
    /**
     * Uri.EMPTY means no new local image; the value is handed to the presenter on every save.
     */
    private var selectedImage: Uri = Uri.EMPTY
    private val imageSourceSelectBottomsheet =
        ImageSourceSelectBottomsheet(this)
    /**
     * Empty options shared by every Glide load in this screen.
     */
    val options = RequestOptions()
    var selecteddatetype: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_event)
        // Must follow setContentView, because it writes straight into the layout's views.
        getEditIntent()
        toolbar.navigationIcon = getDrawable(R.drawable.ic_round_close_24px)
        setSupportActionBar(toolbar)
        // Hides the image card and clears selectedImage, so the save carries no local file and the
        // "imd" status; eventImage itself is left unchanged.
        ibtnRemoveImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                cvEventImage.visibility = View.GONE
                saveEvent = "imd"
                selectedImage = Uri.EMPTY

            }
        })
        // Only hides the card and flags videoStatus; eventLink is kept, so saveEvent still sends a
        // non-empty link.
        ibtnRemoveVideo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                cvEventVideo.visibility = View.GONE
                videoStatus = "vid"
            }

        })
        btnAddEvent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (validateFields()) {
                    // This blocks a second submit while the request is running. onEventSaved,
                    // onEventNotSaved and the offline branch of saveEvent make it clickable again.
                    btnAddEvent.isClickable = false
                    saveEvent(saveEvent)
                }

            }
        })
        // A Handler built with no arguments posts to the current thread's Looper, here the main
        // thread, so the delayed runnable can touch views.
        var buttonHandler = Handler()
        getCurrentDate()
        // The picker reports a 0-based month, matching Calendar.MONTH, so it can be stored in cal
        // as is.
        dateSetListener =
            DatePickerDialog.OnDateSetListener { datePicker, year, month, dayOfMonth ->
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, month)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                updateDateInView()
            }

        // Start date stays locked for a few seconds while the expiry date is being picked
        etExpiryDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                tvNotificationDate.isClickable = false
                selecteddatetype = NOTIFICATION_EXP_DATE
                // The start date field becomes clickable again 3000 ms after the expiry picker
                // opens.
                buttonHandler.postDelayed(object : Runnable {
                    override fun run() {
                        tvNotificationDate.isClickable = true
                    }


                }, 3000)
                setdate()
            }
        })
        tvNotificationDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selecteddatetype = NOTIFICATION_START_DATE
                setdate()
            }

        })

        // The sheet opens only when both storage and camera permissions are held. Otherwise, on
        // API 23 and later, they are requested with request code 1. Nothing reopens the sheet
        // after a grant, so the user taps again.
        btnAddEventImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (hasPermissions(
                        this@AddEventActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) && hasPermissions(this@AddEventActivity, Manifest.permission.CAMERA)
                ) {
                    imageSourceSelectBottomsheet.show(
                        supportFragmentManager,
                        "IMAGE SELECT DIALOG"
                    )
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(
                        this@AddEventActivity, arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        ), 1
                    )

                }
            }

        })
        btnAddEventLink.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                addLinkDialog()
            }

        })
    }

    /**
     * Opens a picker preset from cal; minDate of now minus one second disables days before today.
     */
    fun setdate() {
        Log.e("ff", "'")
        DatePickerDialog(
            this@AddEventActivity, dateSetListener,
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH)
        ).also { obj -> obj.datePicker.minDate = System.currentTimeMillis() - 1000 }.show()

    }

    /**
     * The home item is the close icon set in onCreate; every item is reported as handled by
     * returning true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return true
    }

    /**
     * Any extras switch the screen to edit mode. The "event" extra is parsed as EventsList JSON
     * and defaults to " " when absent. Dates are converted twice: cdFormatddMMyyyyTOddMMMyyyy for
     * display and cdFormatddMMyyyyTOyyyyMMdd for sending.
     */
    private fun getEditIntent() {
        if (intent.extras != null) {
            eventImage = ""
            eventLink = ""
            val sEventData = intent.extras!!.getString("event", " ")
            val eventsList = Gson().fromJson(sEventData, EventsList::class.java)
            etEventTiltle.setText(eventsList.eventHead)
            etEventContent.setText(eventsList.eventDetail)
            etEventContent.setText(eventsList.eventDetail)
            etExpiryDate.setText(cdFormatddMMyyyyTOddMMMyyyy(eventsList.eventExpdate))
            serverExpDate = eventsList.eventExpdate
            eventId = eventsList.eventId
            tvNotificationDate.setText(cdFormatddMMyyyyTOddMMMyyyy(eventsList.eventdate))
            // Replaces the raw value stored in serverExpDate above, so only the converted form is
            // sent.
            serverExpDate = cdFormatddMMyyyyTOyyyyMMdd(eventsList.eventExpdate)
            serverStartDate = cdFormatddMMyyyyTOyyyyMMdd(eventsList.eventdate)
            eventId = eventsList.eventId
            eventImage = eventsList.eventPath
            eventLink = eventsList.eventLink
            // The path is appended to RestApi.BASE_DOMAIN. A signature built from the current time
            // gives each load a new cache key, so Glide fetches the image again instead of reusing
            // a cached copy.
            if (eventImage != null && eventImage.length > 0) {
                cvEventImage.visibility = View.VISIBLE
                Glide.with(this@AddEventActivity)
                    .load(RestApi.BASE_DOMAIN + eventImage)
                    .signature(
                        MediaStoreSignature(
                            System.currentTimeMillis().toString(),
                            System.currentTimeMillis(),
                            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                        )
                    ).apply(options).into(ivEventImage)
            }
            // A link longer than 5 characters counts as present, and its thumbnail comes from
            // getYouTubeThumb.
            if (eventLink.length > 5) {
                cvEventVideo.visibility = View.VISIBLE
                Glide.with(this@AddEventActivity)
                    .load(eventLink.getYouTubeThumb())
                    .signature(
                        MediaStoreSignature(
                            System.currentTimeMillis().toString(),
                            System.currentTimeMillis(),
                            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                        )
                    ).apply(options).into(ivEventVideo)
            }
        }
    }

    /**
     * saveType is the current saveEvent field: "S" normally, or "imd" after the image was removed.
     * eventLink is attached only when non-empty. When offline, the button is unlocked at once
     * because no callback will arrive.
     */
    private fun saveEvent(saveType: String) {
        if (isNetworkAvailable(this@AddEventActivity)) {
            val saveEvents: SaveEvents = SaveEvents()
            saveEvents.eventHead = etEventTiltle.text.toString()
            saveEvents.eventDetail = etEventContent.text.toString()
            saveEvents.eventId = eventId
            saveEvents.expDate = serverExpDate!!
            saveEvents.eventdate = serverStartDate!!
            saveEvents.createdDate = currentdate
            saveEvents.eventStatus = saveType
            saveEvents.eventVideoStatus = videoStatus
            saveEvents.procode = this.getUserDetails().proCode
            if (eventLink.length > 0)
                saveEvents.eventLink = eventLink
            saveEventPresenterImpl.saveEvent(saveEvents, selectedImage)
        } else {
            btnAddEvent.isClickable = true
            Snackbar.make(toolbar, getString(R.string.error_network), Snackbar.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * RESULT_OK tells the launching screen the event was stored before this screen closes; the
     * response body is not read.
     */
    override fun onEventSaved(body: SaveEventResponse) {
        Snackbar.make(btnAddEvent, getString(R.string.info_event_saved), Snackbar.LENGTH_SHORT)
            .show()
        btnAddEvent.isClickable = true
        Snackbar.make(btnAddEvent, getString(R.string.info_event_saved), Snackbar.LENGTH_SHORT)
            .show()
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onEventNotSaved() {
        btnAddEvent.isClickable = true
        Snackbar.make(toolbar, getString(R.string.error_event_save), Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale; for example, day 5 of month 3
     * formats as "<year>-03-05".
     */
    private fun getCurrentDate() {
        // Calender Instance to get Current date and time.
        val c = Calendar.getInstance()

        @SuppressLint("SimpleDateFormat") val df =
            SimpleDateFormat("yyyy-MM-dd", Locale.US)
// Passing Current date and time to df
        currentdate = df.format(c.time)
            .toString()
    }

    /**
     * Writes the chosen date twice, as "dd MMMM yyyy" for display and as yyyy-MM-dd for the
     * server. For example, picker month 0 and day 7 show "07 January <year>" and store
     * "<year>-01-07".
     */
    private fun updateDateInView() {
        val myFormat = "dd MMMM yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        when (selecteddatetype) {

            // The initial value 0 updates nothing.
            NOTIFICATION_START_DATE -> {
                tvNotificationDate.text = sdf.format(cal.time)
                @SuppressLint("SimpleDateFormat") val df =
                    SimpleDateFormat("yyyy-MM-dd", Locale.US)
                serverStartDate = df.format(cal.time).toString()

            }
            NOTIFICATION_EXP_DATE -> {
                etExpiryDate.text = sdf.format(cal.time)
                @SuppressLint("SimpleDateFormat") val df =
                    SimpleDateFormat("yyyy-MM-dd", Locale.US)
                serverExpDate = df.format(cal.time).toString()
            }
        }
    }


    /**
     * Requires non-empty title and content, and dates whose text differs from the literals "To
     * Date" and "From Date". This relies on the layout's initial texts being exactly those
     * strings.
     */
    private fun validateFields(): Boolean {
        if (etEventContent != null && Objects.requireNonNull(etEventContent.text).length != 0 && etEventTiltle != null && Objects.requireNonNull(
                etEventTiltle.text
            ).length != 0
            && etExpiryDate.text.toString() != "To Date" && tvNotificationDate.text.toString() != "From Date"
        ) {

            return true
        } else {
            Snackbar.make(
                toolbar,
                getString(R.string.warning_event_content),
                Snackbar.LENGTH_SHORT
            ).show()
        }
        return false
    }

    /**
     * The sheet is dismissed before the camera starts. A received image is shown, stored and sets
     * the status back to "S". The uri is read with !!, so a null result throws.
     */
    override fun onCameraSourceSelected() {
        imageSourceSelectBottomsheet.dismiss()
        PickerBuilder(this@AddEventActivity, PickerBuilder.SELECT_FROM_CAMERA)
            .setOnImageReceivedListener(object :
                PickerBuilder.onImageReceivedListener {
                override fun onImageReceived(imageUri: Uri?) {
                    Log.e("onCameraSourceSelected", "Got image - $imageUri")
                    cvEventImage.visibility = View.VISIBLE
                    ivEventImage.setImageURI(imageUri)
                    selectedImage = imageUri!!
                    saveEvent = "S"
                }

            })
            .setImageName("profile")
            .withTimeStamp(true)
            .start()
    }

    override fun onGallerySourceSelected() {
        imageSourceSelectBottomsheet.dismiss()
        PickerBuilder(this@AddEventActivity, PickerBuilder.SELECT_FROM_GALLERY)
            .setOnImageReceivedListener(object :
                PickerBuilder.onImageReceivedListener {
                // Unlike the camera path, the gallery path also hides the video card when no link
                // is set.
                override fun onImageReceived(imageUri: Uri?) {
                    if (eventLink.length == 0) {
                        cvEventVideo.visibility = View.GONE
                    }
                    cvEventImage.visibility = View.VISIBLE
                    ivEventImage.setImageURI(imageUri)
                    selectedImage = imageUri!!
                    saveEvent = "S"
                }

            })
            .setImageName("profile")
            .withTimeStamp(true)
            .setOnPermissionRefusedListener(object : PickerBuilder.onPermissionRefusedListener {
                // Shown when PickerBuilder reports that the user refused a permission it needed.
                override fun onPermissionRefused() {
                    Toast.makeText(
                        baseContext!!,
                        getString(R.string.accept_to_continue),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })

            .start()
    }

    /**
     * Prefills the dialog with any existing link. Paste copies the first clipboard item's text;
     * when the clipboard is empty, the text is null and the field is left blank.
     */
    private fun addLinkDialog() {
        val clipboard =
            getSystemService(
                Context.CLIPBOARD_SERVICE
            ) as ClipboardManager
        val alertDialog = AlertDialog.Builder(
            this@AddEventActivity,
            R.style.LinkDialog
        )
        val inflater = layoutInflater
        val dialogView =
            inflater.inflate(R.layout.add_link_event_dialog, null)
        if (eventLink.length > 0) {
            dialogView.etYoutubeLink.setText(eventLink)
        }
        alertDialog.setView(dialogView)
        val alert = alertDialog.create()

        dialogView.ibtnPaste.setOnClickListener {
            dialogView.etYoutubeLink.setText(
                clipboard.primaryClip?.getItemAt(
                    0
                )?.text
            )
        }
        dialogView.btnCancel.setOnClickListener {
            alert.dismiss()
        }
        // Loads the thumbnail of the typed link, then fixes the image card. It is hidden when the
        // event has no server image, and shown again when a local image is picked.
        dialogView.btnOk.setOnClickListener {
            val selectedImageUri: String =
                dialogView.etYoutubeLink.text.toString().getYouTubeThumb()
            if (eventImage.length == 0) {
                cvEventImage.visibility = View.GONE
            }
            if (selectedImage != Uri.EMPTY) {
                cvEventImage.visibility = View.VISIBLE
            }
            cvEventVideo.visibility = View.VISIBLE
            Glide.with(this@AddEventActivity).load(selectedImageUri)
                .apply(options)
                .signature(
                    MediaStoreSignature(
                        System.currentTimeMillis().toString(),
                        System.currentTimeMillis(), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    )
                )
                .into(ivEventVideo)
            // Whatever was typed is kept, even an empty string, which makes saveEvent skip
            // eventLink; videoStatus is not reset here.
            eventLink = dialogView.etYoutubeLink.text.toString()
            alert.dismiss()
        }

        alert.show()
    }
}
