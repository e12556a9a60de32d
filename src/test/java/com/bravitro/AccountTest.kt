/*
 * Runs the account screens under Robolectric against a HospitalBackend from TestHost, seeding
 * accounts in it and reading back OTPs, stored accounts and uploaded images. Each test builds real
 * activities, works their views through shared helpers such as click, type and find, and waits for
 * server answers with TestHost.idle or waitFor before asserting. The intent returned by
 * startedIntent is also used to build the next screen, so a flow that crosses activities opens
 * each one the way the app launched it.
 */
package com.bravitro

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.HospitalBackend
import com.bravitro.activities.LoginActivity
import com.bravitro.imagepicker.TempActivity
import com.bravitro.utils.getFcmTokenStatus
import com.bravitro.utils.getLoginStatus
import com.bravitro.utils.getUserDetails
import com.google.android.material.textfield.TextInputLayout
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
import org.robolectric.shadows.ShadowDialog

/** Log in, sign up, register, forgot password, stay logged in and log out. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private lateinit var backend: HospitalBackend

    @Before
    fun setUp() {
        // Runs before each test; every account a test relies on is added to this backend by the
        // test itself.
        backend = TestHost.start()
    }

    private fun openLogin(): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Lets the screen's startup work and any queued answers settle before the test touches the
        // views.
        TestHost.idle()
        return activity
    }

    /**
     * Peeking reads the next started intent without consuming it, and null means nothing was
     * launched, as the error tests assert.
     */
    private fun startedActivity(activity: Activity): Intent? = shadowOf(activity).peekNextStartedActivity()

    @Test
    fun logInOpensHome() {
        backend.addAccount("9000000101", "Asha", "secret1")
        // Keeps the controller rather than only the activity, so the test can drive it through
        // pause, stop and destroy later.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val activity = login.get()
        TestHost.idle()
        logIn("9000000101", "secret1")
        startedIntent(activity, HomeActivity::class.java)
        // A successful login leaves the saved login flag and the stored user's name behind on this
        // context.
        assertTrue(activity.getLoginStatus())
        assertEquals("Asha", activity.getUserDetails().name)
        assertTrue(activity.isFinishing)
        login.pause().stop().destroy() // gone before the device token's answer arrives
        // The token status is set only when that answer comes back, so the test waits for it
        // instead of asserting at once.
        TestHost.waitFor("token saved") { activity.getFcmTokenStatus() }
    }

    @Test
    fun logInErrors() {
        backend.addAccount("9000000102", "Ben", "secret2")
        val activity = openLogin()
        // With both fields empty, each field shows the same error text.
        click(R.id.btnLogin)
        assertEquals("Can't be empty!", find<TextInputLayout>(R.id.tilUserName).error)
        assertEquals("Can't be empty!", find<TextInputLayout>(R.id.tilPassword).error)
        logIn("9000000199", "secret2") // no such number: the server finds no account
        TestHost.waitFor("login error") { activity.getString(R.string.error_login) in shownTexts() }
        // Without this pause, the next waitFor could pass on the first error text while it is
        // still on screen.
        TestHost.idle(3000)
        logIn("9000000102", "wrong")
        TestHost.waitFor("login error") { activity.getString(R.string.error_login) in shownTexts() }
        // After both failed attempts, no login is saved and no next screen was started.
        assertFalse(activity.getLoginStatus())
        assertEquals(null, startedActivity(activity))
    }

    private fun requestSignUpOtp(activity: LoginActivity, phone: String) {
        click(R.id.tvCreateNewAccount)
        TestHost.idle(1500)
        type(R.id.etUserIdSignUp, phone)
        click(R.id.btnSignUp)
    }

    private fun enterOtp(otp: String) {
        type(R.id.etValidateOtp, otp)
        click(R.id.btnValidateOtp)
        TestHost.idle(1000)
    }

    @Test
    fun signUpOpensRegistration() {
        val activity = openLogin()
        requestSignUpOtp(activity, "9000000103")
        TestHost.waitFor("OTP screen") { "Complete Sign up" in shownTexts() }
        // otpFor returns the code the backend issued for this number, so the correct OTP is
        // entered.
        enterOtp(backend.otpFor("9000000103")!!)
        startedIntent(activity, RegistrationActivity::class.java)
    }

    @Test
    fun signUpErrors() {
        backend.addAccount("9000000104", "Cara", "secret4")
        val activity = openLogin()
        // A five-digit number is rejected with the invalid-number text straight away, with no wait
        // before the check.
        requestSignUpOtp(activity, "12345")
        assertTrue(activity.getString(R.string.error_invalid_signup_number) in shownTexts())
        type(R.id.etUserIdSignUp, "9000000104")
        click(R.id.btnSignUp)
        // A number that already has an account gets the in-use warning.
        TestHost.waitFor("number in use") { activity.getString(R.string.warning_number_in_use) in shownTexts() }
        type(R.id.etUserIdSignUp, "9000000105")
        click(R.id.btnSignUp)
        TestHost.waitFor("OTP screen") { "Complete Sign up" in shownTexts() }
        val otp = backend.otpFor("9000000105")!!
        // Picks a code that surely differs from the issued one: 22222 if the issued OTP is 11111,
        // otherwise 11111.
        enterOtp(if (otp == "11111") "22222" else "11111")
        // On sign-up, a wrong OTP shows the error_forget_password text.
        TestHost.waitFor("OTP error") { activity.getString(R.string.error_forget_password) in shownTexts() }
        assertEquals(null, startedActivity(activity))
    }

    private fun openRegistration(phone: String): ActivityController<RegistrationActivity> {
        val activity = openLogin()
        requestSignUpOtp(activity, phone)
        TestHost.waitFor("OTP screen") { "Complete Sign up" in shownTexts() }
        enterOtp(backend.otpFor(phone)!!)
        // The registration screen is built from the intent LoginActivity started, extras included,
        // so it opens as it would in the app.
        val registration = Robolectric.buildActivity(RegistrationActivity::class.java, startedIntent(activity, RegistrationActivity::class.java)).setup()
        TestHost.idle()
        return registration
    }

    private fun fillRegistration(activity: RegistrationActivity, password: String, confirm: String) {
        type(R.id.etFirstName, "Dev Menon")
        type(R.id.etRegisterPassword, password)
        type(R.id.etConfirmPassword, confirm)
        type(R.id.etAddress, "7 Lake Road")
        click(R.id.etDob)
        // The date field opens a DatePickerDialog whose month is zero-based, so 4 is May; this
        // later shows as 12 May 1990 and is stored as 1990-05-12.
        val picker = ShadowDialog.getLatestDialog() as android.app.DatePickerDialog
        picker.datePicker.updateDate(1990, 4, 12)
        picker.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick()
        click(R.id.etNationality)
        TestHost.waitFor("country sheet") { "Oman" in shownTexts() }
        val countries = find<RecyclerView>(R.id.rvBottomList)
        // Position 1 in the country sheet is the entry that the nationality field later shows as
        // Oman.
        countries.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        TestHost.idle()
    }

    @Test
    fun registerWithPhotoLogsIn() {
        val activity = openRegistration("9000000106").get()
        // The phone number arrives from the sign-up intent already filled in.
        assertEquals("9000000106", find<TextView>(R.id.etMobile).text.toString())
        fillRegistration(activity, "pass106", "pass106")
        find<android.widget.RadioButton>(R.id.rbFemale).performClick()
        assertEquals("12 May 1990", find<TextView>(R.id.etDob).text.toString())
        assertEquals("Oman", find<TextView>(R.id.etNationality).text.toString())

        // Granting both permissions first lets PickerBuilder.start get past its permission check
        // and launch TempActivity.
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        click(R.id.ivProfilePic)
        TestHost.idle()
        click(R.id.ivCamera)
        // TempActivity is built by hand from the intent that was started, then its request is
        // checked to be a camera capture.
        val pickerIntent = startedIntent(activity, TempActivity::class.java)
        val picker = Robolectric.buildActivity(TempActivity::class.java, pickerIntent).setup().get()
        val camera = shadowOf(picker).nextStartedActivityForResult
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // The camera's answer is an 8x8 bitmap in the data extra, the form TempActivity reads for
        // camera results.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        TestHost.idle()

        click(R.id.btnRegister)
        TestHost.waitFor("registration done") { activity.findViewById<View>(R.id.layoutRegistrationDone)!!.visibility == View.VISIBLE }
        val account = backend.accounts["9000000106"]!!
        assertEquals("Dev Menon", account.name)
        assertEquals("7 Lake Road", account.address)
        assertEquals("1990-05-12", account.dob)
        assertEquals("Female", account.gender)
        // The image name stored on the account must be a key among the uploaded images.
        assertTrue(backend.images.containsKey(account.image))
        click(R.id.btnContinueLogin)
        startedIntent(activity, HomeActivity::class.java)
        assertTrue(activity.getLoginStatus())
    }

    @Test
    fun registerWithoutPhotoAndMismatchedPasswords() {
        val activity = openRegistration("9000000107").get()
        fillRegistration(activity, "pass107", "other")
        click(R.id.btnRegister)
        // The mismatch message shows at once, with no wait, and registration goes through only
        // after the confirmation matches.
        assertTrue("Password doesn't match" in shownTexts())
        type(R.id.etConfirmPassword, "pass107")
        click(R.id.btnRegister)
        TestHost.waitFor("registration done") { activity.findViewById<View>(R.id.layoutRegistrationDone)!!.visibility == View.VISIBLE }
        // Without a picked photo, the account is stored with no image name.
        assertEquals("", backend.accounts["9000000107"]!!.image)
    }

    @Test
    fun registrationAfterTurningAndOffline() {
        val controller = openRegistration("9000000110")
        shadowOf(controller.get().application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        click(R.id.ivProfilePic)
        TestHost.idle()
        val again = controller.recreate().get() // turned while the picture sheet is open
        TestHost.idle()
        // After recreation, the picture sheet's camera option must not be showing in any window.
        assertFalse(rootViews().any { it.findViewById<View>(R.id.ivCamera)?.isShown == true })
        fillRegistration(again, "pass110", "pass110")
        // Offline, the register request fails; waiting for the button to be enabled again marks
        // that the failure has been handled.
        goOffline()
        click(R.id.btnRegister)
        TestHost.waitFor("register button back") { again.findViewById<View>(R.id.btnRegister)!!.isEnabled }
        assertTrue(again.getString(R.string.error_network) in shownTexts())
    }

    @Test
    fun forgotPasswordChangesIt() {
        backend.addAccount("9000000108", "Esa", "old108")
        val activity = openLogin()
        click(R.id.tvForgotPassword)
        TestHost.idle(1500)
        // An unknown number leaves an error on the phone field instead of moving on to the OTP
        // screen.
        type(R.id.etForgetPasswordUserId, "9000000999")
        click(R.id.btnForgetPassword)
        TestHost.waitFor("unknown number") { find<TextInputLayout>(R.id.tiletForgetPasswordUserId).error != null }
        assertEquals("Phone number is incorrect", find<TextInputLayout>(R.id.tiletForgetPasswordUserId).error)

        type(R.id.etForgetPasswordUserId, "9000000108")
        click(R.id.btnForgetPassword)
        TestHost.waitFor("OTP screen") { "Change Password" in shownTexts() }
        enterOtp(backend.otpFor("9000000108")!!)
        // After a valid OTP the change-password panel appears, and the matching new passwords are
        // submitted from it.
        TestHost.waitFor("change password panel") { activity.findViewById<View>(R.id.layoutChangePassword)!!.isShown }
        type(R.id.etNewPasword, "new108")
        type(R.id.etReenterPassword, "new108")
        click(R.id.btnChangePassword)
        TestHost.waitFor("login panel") { activity.findViewById<View>(R.id.btnLogin)?.isShown == true && "LOGIN" in shownTexts() }
        // The backend now holds the new password, and the next login must succeed with it.
        assertEquals("new108", backend.accounts["9000000108"]!!.password)
        // Lets the switch back to the login panel finish before the credentials are typed.
        TestHost.idle(1500)
        logIn("9000000108", "new108")
        startedIntent(activity, HomeActivity::class.java)
    }

    @Test
    fun savedLoginSkipsLoginAndLogoutClearsIt() {
        backend.addAccount("9000000109", "Fay", "secret9")
        val login = openLogin()
        logIn("9000000109", "secret9")
        startedIntent(login, HomeActivity::class.java)

        // A second LoginActivity, with the login saved, goes straight to home and finishes itself.
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        startedIntent(again, HomeActivity::class.java)
        assertTrue(again.isFinishing)

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        TestHost.idle()
        // Back on home asks before exiting, and the negative button keeps the screen open.
        home.onBackPressed()
        TestHost.idle()
        assertTrue(home.getString(R.string.warning_exit_message) in shownTexts())
        click(R.id.btnNegative)
        assertFalse(home.isFinishing)

        click(R.id.ivProfilePicToolbar)
        TestHost.idle()
        click(R.id.tvLogout)
        TestHost.idle()
        assertTrue(home.getString(R.string.warning_logout) in shownTexts())
        // Confirming logout clears the saved login, starts LoginActivity and finishes home.
        click(R.id.btnPositive)
        assertFalse(home.getLoginStatus())
        startedIntent(home, LoginActivity::class.java)
        assertTrue(home.isFinishing)
    }
}
