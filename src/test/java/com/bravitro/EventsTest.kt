/*
 * Drives the events screens against the HospitalBackend that TestHost.start returns. An admin
 * creates, edits and deletes an event through AddEventActivity, a plain user pages through the
 * list without admin buttons, admin changes send paging back to the first page, and EventsActivity
 * shows the list on its own. Each test starts with no events. The helpers do what Android would do
 * between activities: they build the editor from the intent the home screen started for a result,
 * then hand RESULT_OK back to the home screen once the editor is destroyed.
 */
package com.bravitro

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import backend.HospitalBackend
import com.bravitro.activities.AddEventActivity
import com.bravitro.activities.EventsActivity
import com.bravitro.imagepicker.TempActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** The events in HomeActivity, and EventsActivity on its own. */
@RunWith(RobolectricTestRunner::class)
class EventsTest {
    private lateinit var backend: HospitalBackend

    @Before
    fun setUp() {
        backend = TestHost.start()
        // Clearing here means single() and the adapter counts below depend only on the events each
        // test adds.
        backend.events.clear()
    }

    /**
     * Opens the date dialog of the given field and confirms the date daysAhead days from today.
     * Calendar.add rolls over month ends, so 3 days from 30 Jan picks 2 Feb.
     */
    private fun pickDate(field: Int, daysAhead: Int) {
        click(field)
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, daysAhead) }
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        TestHost.idle(100)
    }

    /**
     * The request intent is returned with the controller because save must hand the same intent
     * back to receiveResult.
     */
    private fun openEditor(home: HomeActivity): Pair<ActivityController<AddEventActivity>, Intent> {
        val request = shadowOf(home).nextStartedActivityForResult
        return Pair(Robolectric.buildActivity(AddEventActivity::class.java, request.intent).setup(), request.intent)
    }

    /** Saves, and hands the result back to the list as Android does once the editor is gone. */
    private fun save(editor: ActivityController<AddEventActivity>, home: HomeActivity, request: Intent) {
        click(R.id.btnAddEvent)
        // Saving is a network call answered from another thread, so the looper runs until the
        // editor finishes itself.
        TestHost.waitFor("saved") { editor.get().isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(editor.get()).resultCode)
        // The result goes back only after the editor is torn down, matching the order Android
        // uses.
        editor.pause().stop().destroy()
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null)
        TestHost.idle()
    }

    /** Takes a picture for the event through the image sheet, the picker and the camera. */
    private fun takePhoto(editor: AddEventActivity) {
        click(R.id.btnAddEventImage)
        TestHost.idle()
        click(R.id.ivCamera)
        // The image sheet starts TempActivity. It is built from the intent the editor started, and
        // its camera request is answered with an 8x8 bitmap in the data extra, the way a camera
        // app returns a thumbnail.
        val picker = Robolectric.buildActivity(TempActivity::class.java, startedIntent(editor, TempActivity::class.java)).setup().get()
        val camera = shadowOf(picker).nextStartedActivityForResult
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun adminAddsEditsAndDeletesAnEvent() {
        val home = openHome(backend, "9000000301", admin = true)
        navigate(R.id.tvEvents)
        waitForText("No news or events yet")
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.fabAddEvent)!!.visibility)

        click(R.id.fabAddEvent)
        var (editor, request) = openEditor(home)
        // Saving the empty form must show the content warning before any field is filled.
        click(R.id.btnAddEvent)
        assertTrue(home.getString(R.string.warning_event_content) in shownTexts())
        type(R.id.etEventTiltle, "Free eye camp")
        type(R.id.etEventContent, "Sunday at the main hall")
        pickDate(R.id.tvNotificationDate, 3)
        pickDate(R.id.etExpiryDate, 10)
        shadowOf(home.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        takePhoto(editor.get())
        click(R.id.btnAddEventLink)
        type(R.id.etYoutubeLink, "https://www.youtube.com/watch?v=abc123XYZ")
        click(R.id.btnOk)
        assertEquals(View.VISIBLE, editor.get().findViewById<View>(R.id.cvEventVideo)!!.visibility)
        save(editor, home, request)

        // single() also fails the test if anything other than exactly one event was saved.
        val event = backend.events.single()
        assertEquals("Free eye camp", event.head)
        assertEquals("https://www.youtube.com/watch?v=abc123XYZ", event.link)
        // The event's image field is the key under which the backend stored the uploaded picture.
        assertTrue(backend.images.containsKey(event.image))
        waitForText("Free eye camp")
        assertFalse(screenLoaderShown())
        click(R.id.tvEventLink)
        assertEquals(Uri("https://www.youtube.com/watch?v=abc123XYZ"), shadowOf(home).nextStartedActivity.data)

        click(R.id.ivEditEvent)
        openEditor(home).let { editor = it.first; request = it.second }
        assertEquals("Free eye camp", find<TextView>(R.id.etEventTiltle).text.toString())
        // The backend keeps the date as dd/MM/yyyy while the editor shows dd MMM yyyy, so
        // 01/03/2027 is expected as 01 Mar 2027 (the month name follows the default locale).
        assertEquals(event.date.let { java.text.SimpleDateFormat("dd MMM yyyy").format(java.text.SimpleDateFormat("dd/MM/yyyy").parse(it)!!) },
            find<TextView>(R.id.tvNotificationDate).text.toString())
        type(R.id.etEventTiltle, "Free eye and dental camp")
        takePhoto(editor.get())
        click(R.id.ibtnRemoveImage) // the new picture is taken back too
        click(R.id.ibtnRemoveVideo)
        // With no active network the save must show error_network and leave the button clickable;
        // reconnect puts the earlier network back before the real save.
        val reconnect = goOffline()
        click(R.id.btnAddEvent)
        assertTrue(home.getString(R.string.error_network) in shownTexts())
        assertTrue(find<View>(R.id.btnAddEvent).isClickable)
        reconnect()
        save(editor, home, request)
        // event still refers to the backend's entry, so the edit shows in it. With the picture and
        // the video removed, image is saved empty and link as "0".
        assertEquals("Free eye and dental camp", event.head)
        assertEquals("", event.image)
        assertEquals("0", event.link)

        waitForText("Free eye and dental camp")
        click(R.id.ivDeleteEvent)
        TestHost.idle()
        assertTrue(home.getString(R.string.warning_delete_event) in shownTexts())
        ShadowChoreographer.setPaused(true) // the reload's looping loader would run the clock past the snackbar
        click(R.id.btnPositive)
        waitForText(home.getString(R.string.info_event_deleted))
        assertTrue(backend.events.isEmpty())
    }

    private fun Uri(text: String) = android.net.Uri.parse(text)

    /**
     * Ids follow the list size, so the first event added gets id 1 and the twelfth gets id 12. All
     * events share the same fixed dates.
     */
    private fun addEvent(head: String) = backend.events.add(HospitalBackend.Event(backend.events.size + 1).apply {
        this.head = head
        detail = "Details of $head"
        date = "01/01/2027"
        expDate = "02/01/2027"
    })

    @Test
    fun plainUserSeesEventsWithoutAdminButtons() {
        for (i in 1..12) addEvent("Health talk $i")
        val home = openHome(backend, "9000000302")
        navigate(R.id.tvEvents)
        waitForText("Health talk 12")
        assertEquals(View.GONE, home.findViewById<View>(R.id.fabAddEvent)!!.visibility)
        // The waits check adapter counts, not event counts: 12 after the first page loads and 14
        // once scrolling to the end has asked for more.
        TestHost.waitFor("first page") { listCount(R.id.rvEvents) == 12 }
        val row = find<androidx.recyclerview.widget.RecyclerView>(R.id.rvEvents).findViewHolderForAdapterPosition(1)!!.itemView
        // A plain user's rows keep the edit icon gone.
        assertEquals(View.GONE, row.findViewById<View>(R.id.ivEditEvent)!!.visibility)
        find<androidx.recyclerview.widget.RecyclerView>(R.id.rvEvents).scrollBy(0, 100000)
        TestHost.waitFor("second page") { listCount(R.id.rvEvents) == 14 }
    }

    @Test
    fun adminChangesReloadTheListFromItsFirstPage() {
        for (i in 1..12) addEvent("Health talk $i")
        val home = openHome(backend, "9000000303", admin = true)
        navigate(R.id.tvEvents)
        TestHost.waitFor("first page") { listCount(R.id.rvEvents) == 12 }
        val list = find<androidx.recyclerview.widget.RecyclerView>(R.id.rvEvents)
        list.scrollBy(0, 100000)
        TestHost.waitFor("second page") { listCount(R.id.rvEvents) == 14 }
        list.scrollBy(0, 100000)
        // Position 12 exists only after the second page has loaded. Its delete icon is tapped
        // directly because many rows share the ivDeleteEvent id.
        list.findViewHolderForAdapterPosition(12)!!.itemView.findViewById<View>(R.id.ivDeleteEvent)!!.performClick()
        TestHost.idle()
        click(R.id.btnPositive)
        // After the delete the list starts over at the first page, and with one event fewer the
        // second page then brings the count to 13 instead of 14.
        TestHost.waitFor("first page after the delete") { listCount(R.id.rvEvents) == 12 }

        list.scrollBy(0, 100000)
        TestHost.waitFor("second page again") { listCount(R.id.rvEvents) == 13 }
        list.scrollBy(0, 100000)
        list.findViewHolderForAdapterPosition(11)!!.itemView.findViewById<View>(R.id.ivEditEvent)!!.performClick()
        val (editor, request) = openEditor(home)
        save(editor, home, request)
        // Saving an edit likewise sends the list back to its first 12 items.
        TestHost.waitFor("first page after the edit") { listCount(R.id.rvEvents) == 12 }
    }

    @Test
    fun eventsActivityShowsTheList() {
        addEvent("Blood donation drive")
        // EventsActivity is started by a plain intent with no login, and it still loads the
        // backend's events.
        Robolectric.buildActivity(EventsActivity::class.java, Intent(TestHost.app(), EventsActivity::class.java)).setup()
        waitForText("Blood donation drive")
    }
}
