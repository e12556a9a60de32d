/*
 * Exercises the home screen against HospitalBackend. It covers linking an account to a patient ID
 * by OTP, lab results and follow-ups with paging, pull to refresh, outage and empty states, the
 * details screen and its printing, family members, recreation, navigation with profile edits, and
 * the FCM token and notification path. Each test logs a fresh account in through openHome, linked
 * to a patient when one is given, so the lists come from that patient's records. Tests set the
 * backend's outage flag to make calls fail and clear it before retrying.
 */
package com.bravitro

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backend.HospitalBackend
import com.bravitro.activities.LabResultDetailsDummyActivity
import com.bravitro.fcm.MyMessagingService
import com.bravitro.imagepicker.TempActivity
import com.bravitro.utils.getFcmToken
import com.bravitro.utils.getFcmTokenStatus
import com.bravitro.utils.getUserDetails
import com.bravitro.utils.setFcmToken
import com.google.android.material.button.MaterialButton
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayInputStream

/** Home: link, lab results and their details, follow-ups, family, navigation, FCM. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var backend: HospitalBackend

    @Before
    fun setUp() {
        backend = TestHost.start()
        // A test that stopped while outage was true would otherwise leave later tests with a
        // failing backend.
        backend.outage = false
    }

    /**
     * A null patientId leaves the account unlinked, which linkWithHospital needs; any other value
     * links it before login.
     */
    private fun home(phone: String, patientId: String? = null) = openHome(backend, phone, patientId)

    /** What a pull on the list does: SwipeRefreshLayout hands it to its listener. */
    private fun pullToRefresh(refresh: SwipeRefreshLayout) =
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(refresh, "mListener").onRefresh()


    @Test
    fun linkWithHospital() {
        val home = home("9000000201")
        // Tapping link with an empty field only sets the field's error and makes no call.
        click(R.id.btnLinkHospital)
        assertEquals("Enter petient ID", find<EditText>(R.id.etPatientId).error)
        type(R.id.etPatientId, "P1001")
        click(R.id.btnLinkHospital)
        waitForText("It may take a while to verify your patient ID and you'll receive an OTP to the Mobile Number registered with the hospital.")
        TestHost.idle()
        click(R.id.btnNoResult)
        TestHost.idle()
        val otp = backend.otpFor("P1001")!!
        // The first attempt types a code that surely differs from the issued one: if the OTP is
        // 00000 it types 11111, otherwise 00000. The failure turns the button into RETRY.
        type(R.id.etLinkOtp, if (otp == "00000") "11111" else "00000")
        click(R.id.btnVerifyOtp)
        TestHost.waitFor("link error") { home.findViewById<View>(R.id.tvError)!!.visibility == View.VISIBLE }
        assertEquals("RETRY", find<MaterialButton>(R.id.btnVerifyOtp).text.toString())
        type(R.id.etLinkOtp, otp)
        click(R.id.btnVerifyOtp)
        waitForText("Continue to lab results")
        // Success is stored on the device, so the saved user details now report Verified and the
        // patient ID.
        assertEquals("Verified", home.getUserDetails().isLinked)
        assertEquals("P1001", home.getUserDetails().pat_id)
        click(R.id.btnNoResult)
        TestHost.waitFor("lab results") { home.findViewById<RecyclerView>(R.id.rvLabResults)?.adapter?.itemCount == 12 }
        TestHost.waitFor("family members") { home.memberList.size == 2 }
    }

    @Test
    fun labResultsPageRefreshAndStates() {
        val home = home("9000000202", "P1001")
        // For P1001 the first page holds 12 items and scrolling to the end brings 14. The second
        // scroll must add nothing, so 14 is the whole list.
        TestHost.waitFor("first page") { listCount(R.id.rvLabResults) == 12 }
        assertTrue("LE0001" in shownTexts())
        val list = find<RecyclerView>(R.id.rvLabResults)
        list.scrollBy(0, 100000)
        TestHost.waitFor("second page") { listCount(R.id.rvLabResults) == 14 }
        list.scrollBy(0, 100000)
        TestHost.idle()
        assertEquals(14, listCount(R.id.rvLabResults))
        val refresh = find<SwipeRefreshLayout>(R.id.srlLabResult)
        pullToRefresh(refresh)
        // A refresh brings the list back to the first page's 12 items and must stop the spinner.
        TestHost.waitFor("refreshed") { listCount(R.id.rvLabResults) == 12 && !refresh.isRefreshing }

        // With outage set the refresh fails and shows the failure text; btnRetry after clearing it
        // reloads the first page.
        backend.outage = true
        pullToRefresh(refresh)
        waitForText("Failed to Load Lab Results")
        backend.outage = false
        click(R.id.btnRetry)
        TestHost.waitFor("retried") { listCount(R.id.rvLabResults) == 12 && home.findViewById<View>(R.id.rvLabResults)!!.isShown }
        find<View>(R.id.btnRetry).performClick()
        home.onNavigationItemPressed(1) // leaves before the retry's 600 ms wait is over
        // Idling past that wait lets the delayed reload run after the screen has been left.
        TestHost.idle(1000)

        home("9000000203", "P1003")
        // P1003's empty list must show the empty text with no screen loader left up.
        waitForText("You don't have any Lab Results yet.")
        TestHost.idle()
        assertFalse(screenLoaderShown())
    }

    @Test
    fun labResultDetailsPrint() {
        val home = home("9000000204", "P1001")
        TestHost.waitFor("first page") { listCount(R.id.rvLabResults) == 12 }
        find<RecyclerView>(R.id.rvLabResults).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.cvLabItem)!!.performClick()
        // The tapped result starts LabResultDetailsDummyActivity. It is built from that intent,
        // and its list of 5 rows reuses the rvLabResults id.
        val intent = startedIntent(home, LabResultDetailsDummyActivity::class.java)
        val details = Robolectric.buildActivity(LabResultDetailsDummyActivity::class.java, intent).setup().get()
        TestHost.waitFor("details") { listCount(R.id.rvLabResults) == 5 }
        assertTrue("Haemoglobin" in shownTexts())
        assertFalse(screenLoaderShown())
        // The print button loads a report page into a WebView and prints it. LoadingWebView and
        // PrintService record the page HTML and the job name, and the PDF loader must be hidden
        // again afterwards.
        click(R.id.btnPrint)
        TestHost.idle()
        assertEquals(details.getString(R.string.app_name) + " Document", PrintService.jobs.last())
        val report = LoadingWebView.loadedPages.last()
        assertTrue(report.contains("LE0001") && report.contains("Rahul Nair") && report.contains("Total WBC Count"))
        assertEquals(View.INVISIBLE, details.findViewById<View>(R.id.lavLoadingPdf)!!.visibility)
    }

    @Test
    fun followUpsPageAndStates() {
        // rahul is the backend's own record, so follow-ups added to it show up on the next load.
        val rahul = backend.patients["P1001"]!!
        home("9000000205", "P1001")
        navigate(R.id.tvNotification)
        // Follow-ups reuse the rvLabResults and srlLabResult ids of the lab results screen.
        TestHost.waitFor("follow-ups") { listCount(R.id.rvLabResults) == 5 }
        assertTrue("Review after 2 weeks" in shownTexts())
        assertFalse(screenLoaderShown())
        backend.outage = true
        val refresh = find<SwipeRefreshLayout>(R.id.srlLabResult)
        pullToRefresh(refresh)
        waitForText("Failed to Load Followups")
        backend.outage = false
        click(R.id.btnRetry)
        TestHost.waitFor("retried") { listCount(R.id.rvLabResults) == 5 && find<View>(R.id.rvLabResults).isShown }
        // After a successful retry, pull to refresh must be enabled again.
        assertTrue(refresh.isEnabled)

        // Ten more make 15 follow-ups: 12 on the first page and all 15 after scrolling.
        for (i in 1..10) rahul.followUps.add(HospitalBackend.FollowUp("Dr. Roy", "ENT", "01/03/2027", "Visit $i"))
        try {
            home("9000000206", "P1001")
            navigate(R.id.tvNotification)
            TestHost.waitFor("first page") { listCount(R.id.rvLabResults) == 12 }
            find<RecyclerView>(R.id.rvLabResults).scrollBy(0, 100000)
            TestHost.waitFor("second page") { listCount(R.id.rvLabResults) == 15 }
        } finally {
            // Takes off exactly the ten added at the end, even when a wait above times out, so
            // later tests see the original five.
            repeat(10) { rahul.followUps.removeAt(rahul.followUps.size - 1) }
        }

        home("9000000207", "P1003")
        navigate(R.id.tvNotification)
        waitForText("You don't have any Followups yet.")
        backend.outage = true
        // P1003 has no follow-ups. Retrying during an outage must replace the empty text with the
        // failure text.
        click(R.id.btnRetry)
        TestHost.idle(1000)
        waitForText("Failed to Load Followups")

        backend.outage = false
        goOffline()
        navigate(R.id.tvLabResults)
        navigate(R.id.tvNotification)
        // While offline, switching away and back to follow-ups must show the failure text without
        // leaving a screen loader up.
        waitForText("Failed to Load Followups")
        assertFalse(screenLoaderShown())
    }

    @Test
    fun recreatedHomeKeepsItsListAndClosesItsSheets() {
        // The controller is kept so the activity can be recreated as on a configuration change.
        var controller = openHomeController(backend, "9000000211", "P1001")
        TestHost.waitFor("members") { controller.get().memberList.size == 2 }
        click(R.id.ivMemberProfilePicToolbar)
        TestHost.idle(2000)
        controller = controller.recreate()
        TestHost.idle()
        // The member sheet opened before recreation must be gone afterwards, so no member name is
        // shown. Members and the first page then load again.
        assertFalse("Anita Nair" in shownTexts())
        TestHost.waitFor("members again") { controller.get().memberList.size == 2 }
        TestHost.waitFor("first page") { listCount(R.id.rvLabResults) == 12 }
        click(R.id.ivMemberProfilePicToolbar)
        TestHost.idle(2000)
        find<RecyclerView>(R.id.rvLabResults).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Choosing row 1 of the sheet's list loads that member's results, 3 items.
        TestHost.waitFor("member's results") { listCount(R.id.rvLabResults) == 3 }

        controller.get().onBackPressed()
        TestHost.idle()
        controller = controller.recreate()
        TestHost.idle()
        // A back press followed by recreation must not leave the exit warning on screen.
        assertFalse(controller.get().getString(R.string.warning_exit_message) in shownTexts())
    }

    @Test
    fun familyMemberReloadsTheList() {
        val home = home("9000000208", "P1001")
        TestHost.waitFor("members") { home.memberList.size == 2 }
        TestHost.waitFor("first page") { listCount(R.id.rvLabResults) == 12 }
        click(R.id.ivMemberProfilePicToolbar)
        TestHost.idle(2000)
        assertTrue("Anita Nair" in shownTexts())
        val members = find<RecyclerView>(R.id.rvLabResults)
        members.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        TestHost.waitFor("member's results") { listCount(R.id.rvLabResults) == 3 }
        assertTrue("LE0100" in shownTexts())
    }

    @Test
    fun navigationAndProfileEdit() {
        val home = home("9000000209", "P1001")
        navigate(R.id.tvEvents)
        TestHost.waitFor("events") { home.findViewById<View>(R.id.rvEvents) != null }
        navigate(R.id.tvLabResults)
        TestHost.waitFor("lab results") { home.findViewById<View>(R.id.rvLabResults)?.isShown == true }

        click(R.id.ivProfilePicToolbar)
        TestHost.idle()
        click(R.id.ibEditProfile)
        // Saving with nothing changed shows warning_edit_profile, and a blank name shows
        // error_edit_name.
        click(R.id.ibSaveEdit)
        assertTrue(home.getString(R.string.warning_edit_profile) in shownTexts())
        type(R.id.etName, "  ")
        click(R.id.ibSaveEdit)
        assertTrue(home.getString(R.string.error_edit_name) in shownTexts())

        val removed = backend.accounts.remove("9000000209")!! // the server no longer knows the account
        type(R.id.etName, "Gita R")
        click(R.id.ibSaveEdit)
        // The refused save must show error_common and leave the editor open with ibSaveEdit still
        // shown.
        TestHost.waitFor("edit refused") { home.getString(R.string.error_common) in shownTexts() }
        assertTrue(find<View>(R.id.ibSaveEdit).isShown)
        // The account is restored before the real save below.
        backend.accounts["9000000209"] = removed

        shadowOf(home.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        click(R.id.ibEditImage)
        TestHost.idle()
        click(R.id.ivGallery)
        // The gallery option starts TempActivity, which asks for ACTION_GET_CONTENT. The answer is
        // a content URI that the shadow resolver serves with the raw bytes of
        // R.drawable.ic_people.
        val picker = Robolectric.buildActivity(TempActivity::class.java, startedIntent(home, TempActivity::class.java)).setup().get()
        val gallery = shadowOf(picker).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        val picked = Uri.parse("content://media/external/images/media/7")
        val png = home.resources.openRawResource(R.drawable.ic_people).readBytes()
        shadowOf(home.contentResolver).registerInputStream(picked, ByteArrayInputStream(png))
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(picked))
        TestHost.idle()
        type(R.id.etName, "Gita Rao")
        click(R.id.ibSaveEdit)
        // The save is done once the local user details carry the new name. The backend account
        // must then hold that name and an image key found among its stored images.
        TestHost.waitFor("profile saved") { home.getUserDetails().name == "Gita Rao" }
        val account = backend.accounts["9000000209"]!!
        assertEquals("Gita Rao", account.name)
        assertTrue(backend.images.containsKey(account.image))
    }

    @Test
    fun deviceTokenAndMessages() {
        // The token is stored before login so the home screen sends it. The backend keeps it under
        // the account's proCode, and getFcmTokenStatus turns true once it has been sent.
        TestHost.app().setFcmToken("token-210")
        val home = home("9000000210", "P1001")
        val proCode = backend.accounts["9000000210"]!!.proCode
        TestHost.waitFor("token saved") { home.getFcmTokenStatus() }
        assertEquals("token-210", backend.deviceTokens[proCode])

        // The messaging service is started directly. onNewToken must store the new token, and a
        // data message with title and message must post a notification whose content intent
        // carries is_from_fcm.
        val service = Robolectric.setupService(MyMessagingService::class.java)
        service.onNewToken("token-211")
        assertEquals("token-211", service.getFcmToken())
        service.onMessageReceived(RemoteMessage.Builder("news@fcm").addData("title", "Camp").addData("message", "Free eye camp").build())
        val notification = shadowOf(service.getSystemService(android.app.NotificationManager::class.java)).allNotifications.last()
        assertEquals("Camp", shadowOf(notification).contentTitle)
        val open = shadowOf(notification.contentIntent).savedIntent
        assertTrue(open.getBooleanExtra("is_from_fcm", false))
        // A home screen opened from that notification intent goes to the events view.
        val fromNotification = Robolectric.buildActivity(HomeActivity::class.java, open).setup().get()
        TestHost.waitFor("events") { fromNotification.findViewById<View>(R.id.rvEvents) != null }
    }
}
