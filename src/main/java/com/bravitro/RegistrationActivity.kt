/*
 * Registers a new user in two server steps and can then log them straight in. The register button
 * validates the form and sends the name, password and picked photo through the registration
 * presenter. On success, a second request carries the date of birth, gender, address and fixed
 * account codes. When that completes, a done layout appears and its continue button logs in and
 * opens HomeActivity. The presenters report back through the view interfaces this activity
 * implements. The gender listener, date picker and image pickers fill shared fields that those
 * requests read later.
 */
package com.bravitro

import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.bravitro.bottomsheets.ImageSourceSelectBottomsheet
import com.bravitro.bottomsheets.OnImageSourceSelectedListener
import com.bravitro.dataclasses.ImageLessRegRequest
import com.bravitro.dataclasses.LoginRequest
import com.bravitro.dataclasses.LoginResponse
import com.bravitro.dataclasses.Nationality
import com.bravitro.dataclasses.NationalityResponce
import com.bravitro.dataclasses.SecondRegistrationRequest
import com.bravitro.imagepicker.PickerBuilder
import com.bravitro.models.LoginPresenterImpl
import com.bravitro.models.NationalityPresenterImpl
import com.bravitro.models.RegistrationPresenterImpl
import com.bravitro.models.SecondRegistrationPrsntrImpl
import com.bravitro.utils.hasPermissions
import com.bravitro.utils.showAnimation
import com.bravitro.utils.hideAnimation
import com.bravitro.utils.getRegisteredId
import com.bravitro.utils.isNetworkAvailable
import com.bravitro.utils.setLoginUserInfo
import com.bravitro.utils.setLoginStatus
import com.bravitro.utils.CO_SUB_CODE
import com.bravitro.utils.HOSPITAL_CO_CODE
import com.bravitro.utils.VANI_DIR_VERTICAL
import com.bravitro.views.LoginView
import com.bravitro.views.NationalityView
import com.bravitro.views.RegistrationView
import com.bravitro.views.SecondRegistrationView
import com.google.android.material.snackbar.Snackbar
import com.lordavo.hdwallpaper.bottomsheets.NormalBottomsheet
import com.wajahatkarim3.easyvalidation.core.view_ktx.validator

import kotlinx.android.synthetic.main.activity_registration.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class RegistrationActivity : AppCompatActivity(), RegistrationView, NationalityView,
    SecondRegistrationView, NormalBottomsheet.ItemselectedListener, OnImageSourceSelectedListener, LoginView {

    /**
     * Holds "Male" until the radio group changes it, so an untouched form sends "Male" in the
     * second registration request.
     */
    private var gender = "Male"
    /**
     * Stays empty until a date is picked, and is sent as dob; a pick of 2 March 1990 stores
     * "1990-03-02".
     */
    private var serverDate = ""
    private var nationalityList = ArrayList<NationalityResponce>()
    /**
     * Each presenter gets this activity as both its view and its context, so results come back
     * through the override callbacks below.
     */
    private val registrationPresenterImpl = RegistrationPresenterImpl(registrationView = this, context = this)
    private val nationalityPresenterImpl = NationalityPresenterImpl(nationalityView = this, context = this)
    private val secondRegistrationPrsntrImpl = SecondRegistrationPrsntrImpl(context = this, secondRegistrationView = this)
    /**
     * Starts at the current date, which seeds the first date picker; after a pick it keeps that
     * date, so reopening the picker shows it.
     */
    private var cal: Calendar = Calendar.getInstance()
    private val loginPresenterImpl = LoginPresenterImpl(loginView = this, context = this)
    private val imageSourceSelectBottomsheet = ImageSourceSelectBottomsheet(this)
    /**
     * Stays Uri.EMPTY until an image is picked, and is passed to the registration call either way.
     */
    private var selectedImage: Uri = Uri.EMPTY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)
        setSupportActionBar(toolbar)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_round_arrow_back_24px)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Any checked id other than rbMale's maps to "Female".
        rgGender.setOnCheckedChangeListener { group, checkedId ->
            gender = if (rbMale.id == checkedId)
                "Male"
            else
                "Female"
        }

        // Prefilled with the registered id; onSecondRegistrationCompleted later reads this field
        // as the login user name.
        etMobile.setText(getRegisteredId(this))

        etNationality.setOnClickListener {
            // The spinner is shown before the network check, so the no-network branch here and
            // both nationality callbacks hide it again.
            pbNationality.visibility = View.VISIBLE
            if (isNetworkAvailable(this)) {
                getCountries()
            } else {
                pbNationality.visibility = View.GONE
                Snackbar.make(etNationality, getString(R.string.error_network), Snackbar.LENGTH_SHORT)
                    .show()
            }
        }

        // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged before both
        // text forms are rebuilt.
        val dateSetListener: DatePickerDialog.OnDateSetListener =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                updateDateInView()
            }

        etDob.setOnClickListener {
            DatePickerDialog(
                this, dateSetListener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        btnRegister.setOnClickListener {
            doRegistration()
        }

        ivProfilePic.setOnClickListener {

            // The sheet opens only when both storage and camera permissions are held. Otherwise,
            // on API 23 and up, both are requested with code 1 and the sheet is not opened, so a
            // later tap is needed.
            if (hasPermissions(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                hasPermissions(this, android.Manifest.permission.CAMERA)
            ) {
                imageSourceSelectBottomsheet.show(supportFragmentManager, "IMAGE SELECT DIALOG")
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA),
                    1
                )
            }

        }
    }

    /**
     * The super result is ignored and true is always returned; only the home (back arrow) item has
     * an action.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        super.onOptionsItemSelected(item)

        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return true
    }


    /**
     * Writes two forms of the same date: "02 March 1990" for display and "1990-03-02" for the
     * server. Locale.US keeps English month names whatever the device language.
     */
    private fun updateDateInView() {
        val format = "dd MMMM yyyy"
        val sdf = SimpleDateFormat(format, Locale.US)
        etDob.setText(sdf.format(cal.getTime()))
        serverDate = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime()).toString()
    }

    /**
     * The nationality request is sent with an empty session id; the result arrives in
     * onNationalityLoadSuccess or onNationalityLoadFailure.
     */
    private fun getCountries() {
        val nationality = Nationality()
        nationality.session_id = ""
        nationalityPresenterImpl.getnationality(nationality)
    }

    /**
     * Because of the short-circuit &&, the password match and its snackbar are checked only once
     * both required fields pass.
     */
    private fun doRegistration() {
        if (validateDataFields() &&
            passwordMatched()
        ) {
            // The fields map, together with selectedImage, is what goes to the presenter.
            val fields = HashMap<String, String>()
            val request = ImageLessRegRequest()
            request.address = "address"
            request.name = etFirstName.text.toString()
            request.phone = getRegisteredId(this)
            request.password = etRegisterPassword.text.toString()
            request.confpassword = "123"
            fields["phone"] = getRegisteredId(this)
            fields["name"] = etFirstName.text.toString()
            fields["address"] = "address"
            fields["password"] = etRegisterPassword.text.toString()
            fields["confpassword"] = "123"

            // The button is disabled and blanked to block double submits while loading.
            // onRegistrationFailed, onSecondRegistrationfailed and onSecondRegistrationCompleted
            // restore it.
            lavLoadingRegistration.visibility = View.VISIBLE

            btnRegister.setIconResource(0)
            btnRegister.text = ""
            btnRegister.isEnabled = false



            registrationPresenterImpl.doRegistrationByEncoding(fields, selectedImage)
        }
    }

    /**
     * Exact, case-sensitive comparison of the two fields; the empty-password case never reaches it
     * because validateDataFields fails first.
     */
    private fun passwordMatched(): Boolean {
        return if (etRegisterPassword.text.toString() == etConfirmPassword.text.toString()) {
            true
        } else {
            Snackbar.make(
                btnRegister, "Password doesn't match",
                Snackbar.LENGTH_SHORT
            ).show()

            false
        }
    }

    /**
     * Both validators always run, so errors on the name and password fields show together; either
     * error callback clears the returned flag.
     */
    private fun validateDataFields(): Boolean {
        var validationStatus = true
        etFirstName.validator()
            .nonEmpty()
            .addErrorCallback {
                validationStatus = false
                tilFirstName.error = it
            }
            .addSuccessCallback {
                tilFirstName.error = null
            }.check()

        etRegisterPassword.validator()
            .nonEmpty()
            .addErrorCallback {
                validationStatus = false
                // The password error is mirrored on the confirm field, and a success clears both.
                tilPassord.error = it
                tilConfirmPassword.error = it
            }
            .addSuccessCallback {
                tilPassord.error = null
                tilConfirmPassword.error = null
            }.check()

        return validationStatus
    }

    /**
     * Names are added in list order, so the position in the sheet callback matches the index in
     * countryList.
     */
    private fun getCountryBottomSheet(countryList: List<NationalityResponce>) {
        val countryName = ArrayList<String>()
        for (i in countryList) {
            countryName.add(i.country_Name)
        }
        NormalBottomsheet()
            .setTitleFluent(getString(R.string.label_select_country))
            .setArrayList(countryName)
            .setListener(this)
            .show(supportFragmentManager, "BottomSheet")
    }

    /**
     * The second step runs only after the first registration succeeds, and it checks the network
     * again before sending.
     */
    override fun onRegistrationsuccess() {
        var request: SecondRegistrationRequest = SecondRegistrationRequest()
        if (etAddress != null && !etAddress.equals("")) {
            request.address = etAddress.getText().toString()
        }
        if (isNetworkAvailable(this)) {
            // serverDate is empty when no date was picked, and is sent as it stands.
            request.dob = serverDate
            if (etFirstName != null && !etFirstName.equals("")) {
                request.firstName = etFirstName.getText().toString()
            }
            request.idcard = "address"
            if (etRegisterPassword != null && etRegisterPassword.getText().toString() != "") {
                request.password = etRegisterPassword.getText().toString()
            }
            request.proPhone = getRegisteredId(this)
            request.phone = getRegisteredId(this)
            request.gender = gender
            // The status, company codes and own-account flag are fixed values, not read from the
            // form.
            request.statusCode = "1"
            request.coCode = HOSPITAL_CO_CODE
            request.confPassword = ""
            request.cosubCode = CO_SUB_CODE
            request.isOwnAccount = "1"
            secondRegistrationPrsntrImpl.doSecondregistration(request)
        } else {
            // The register button comes back so the user can try again. Posted through
            // runOnUiThread so the snackbar is shown on the main thread, whatever thread delivers
            // this callback.
            onRegistrationFailed()
            runOnUiThread { // stuff that updates ui
                Snackbar.make(btnRegister, getString(R.string.error_network), Snackbar.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * Restores the register button and spinner on the main thread, because this callback is also
     * called from onRegistrationsuccess.
     */
    override fun onRegistrationFailed() {
        try {
            runOnUiThread {
                btnRegister.isEnabled = true
                Snackbar.make(btnRegister, getString(R.string.error_common), Snackbar.LENGTH_SHORT)
                    .show()
                lavLoadingRegistration.visibility = View.INVISIBLE
                btnRegister.setIconResource(R.drawable.ic_hammer_outline)
                btnRegister.text = "Register"
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hides the login spinner, stores the user info and login status, then replaces this screen
     * with HomeActivity, so back does not return here.
     */
    override fun onLoginSuccess(response: List<LoginResponse>) {
        lavLoadingLogin.visibility = View.INVISIBLE
        btnContinueLogin.text = "GO HOME"
        // Only the first entry is used; the presenter reports an empty list as a failure. The
        // image path is made absolute by prefixing the server base before the user info is stored.
        response[0].image = RestApi.BASE_DOMAIN + response[0].image
        // The phone saved is the mobile field's text, which is also the user name the login used.
        response[0].phone = etMobile.getText().toString()
        setLoginUserInfo(this, response)
        setLoginStatus(this, true)
        startActivity(Intent(this,HomeActivity::class.java))
        finish()
    }

    /**
     * The stored list is replaced by the new one before the country sheet opens, and the spinner
     * hides.
     */
    override fun onNationalityLoadSuccess(nationality: ArrayList<NationalityResponce>) {
        nationalityList.clear()
        nationalityList = nationality
        getCountryBottomSheet(nationality)
        pbNationality.visibility = View.GONE
    }

    override fun onNationalityLoadFailure() {
        Snackbar.make(btnRegister, getString(R.string.error_common), Snackbar.LENGTH_SHORT).show()
        pbNationality.visibility = View.GONE
    }

    /**
     * Restores the button, greets the user by first name, and slides in the done layout while the
     * app bar hides.
     */
    override fun onSecondRegistrationCompleted() {
        btnRegister.isEnabled = true
        tvName.text = "Hi, " + etFirstName.text.toString()
        lavLoadingRegistration.visibility = View.INVISIBLE
        btnRegister.setIconResource(R.drawable.ic_hammer_outline)
        btnRegister.text = "Register"

        // The continue-login listener is set only here, so login is possible only after the second
        // registration. It uses the confirm field, which passwordMatched already made equal to the
        // password.
        btnContinueLogin.setOnClickListener {
            val request: LoginRequest = LoginRequest()
            request.userName = etMobile.getText().toString()
            request.password = etConfirmPassword.getText().toString()
            // Without a network the tap does nothing; with one, the spinner shows and the button
            // text clears until a login callback runs.
            if (isNetworkAvailable(this)) {
                loginPresenterImpl.doLogin(request)
                lavLoadingLogin.visibility = View.VISIBLE
                btnContinueLogin.text = ""
            }
        }

        layoutRegistrationDone.visibility = View.VISIBLE
        layoutRegistrationDone.showAnimation()
        appbar.hideAnimation(direction = VANI_DIR_VERTICAL)


    }

    /**
     * Same restore as onRegistrationFailed, but run directly rather than through runOnUiThread.
     */
    override fun onSecondRegistrationfailed() {
        btnRegister.isEnabled = true
        Snackbar.make(btnRegister, getString(R.string.error_common), Snackbar.LENGTH_SHORT).show()
        lavLoadingRegistration.visibility = View.INVISIBLE
        btnRegister.setIconResource(R.drawable.ic_hammer_outline)
        btnRegister.text = "Register"
    }

    override fun onLoginFailure() {

    }

    private var PERMISSIONS = arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)


    /**
     * Only the picked name goes into the field; position is ignored.
     */
    override fun onBottomSheetItemSelected(sheetDialog: NormalBottomsheet, name: String, position: Int) {
        etNationality.setText(name);
        sheetDialog.dismiss()
    }

    /**
     * This is the callback when the user selects option from bottom sheet it will get the result
     *
     */
    override fun onCameraSourceSelected() {
        // Uses request code 1; the received URI is shown in the avatar and kept in selectedImage
        // for doRegistration.
        val REQ_CAMERA = 1
        imageSourceSelectBottomsheet.dismiss()
        PickerBuilder(this, REQ_CAMERA)
            .setOnImageReceivedListener { imageUri ->
                Log.e("onCameraSourceSelected", "Got image - $imageUri")
                ivProfilePic.setImageURI(imageUri)
                selectedImage = imageUri
            }.setImageName("profile")
            .withTimeStamp(true)
            .start()
    }

    /**
     * This is the callback when the user selects option from bottom sheet it will get the result
     */
    override fun onGallerySourceSelected() {
        // Uses request code 0. Unlike the camera path, this one also sets a refused-permission
        // listener that shows a toast.
        val REQ_GALLERY = 0
        imageSourceSelectBottomsheet.dismiss()
        PickerBuilder(this, REQ_GALLERY)
            .setOnImageReceivedListener { imageUri ->
                ivProfilePic.setImageURI(imageUri)
                selectedImage = imageUri

            }.setImageName("profile")
            .withTimeStamp(true)
            .setOnPermissionRefusedListener {
                Toast.makeText(baseContext!!, getString(R.string.accept_to_continue), Toast.LENGTH_SHORT)
                    .show()
            }
            .start()
    }
}
