/*
 * Runs a code-entry screen. The user types a five-character code, and ValidateOtpPresenterImpl
 * checks it against the registered id. Its result callbacks then swap animated panels. What
 * happens next depends on actionType. For sign-up, the screen opens RegistrationActivity and
 * closes the host LoginActivity. For forgot-password, a change-password panel slides in, and its
 * inputs go through ChangePasswordPresenterImpl. The loading indicator and button text are changed
 * on submit and restored in the success or failure callbacks. title and actionType are plain
 * fields that the host sets: title is only read when the view is built, while actionType is read
 * when the code result arrives.
 */
package com.bravitro.ui.login

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.bravitro.R
import com.bravitro.RegistrationActivity
import com.bravitro.activities.LoginActivity
import com.bravitro.dataclasses.ChangePassword
import com.bravitro.dataclasses.ValidateOtp
import com.bravitro.models.ChangePasswordPresenterImpl
import com.bravitro.models.ValidateOtpPresenterImpl
import com.bravitro.utils.ACTION_FORGOT_PASSWORD
import com.bravitro.utils.ACTION_SIGN_UP
import com.bravitro.utils.getRegisteredId
import com.bravitro.utils.hideAnimation
import com.bravitro.utils.hideKeyboard
import com.bravitro.utils.isNetworkAvailable
import com.bravitro.utils.showAnimation
import com.bravitro.views.ChangePasswordView
import com.bravitro.views.ValidateOtpView
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.wajahatkarim3.easyvalidation.core.view_ktx.validator

class LoginOtpFragment : Fragment(), ValidateOtpView, ChangePasswordView {


    companion object {
        fun newInstance() = LoginOtpFragment()
    }

    /**
     * Assigned in onCreateView; every presenter callback reads views through it, so a callback
     * must not arrive before the view exists.
     */
    lateinit var rootView: View

    lateinit var validateOtpPresenterImpl: ValidateOtpPresenterImpl

    /**
     * Local copies of the action constants, compared against actionType in onOtpValid.
     */
    private var signUp = ACTION_SIGN_UP
    private var forgotPassword = ACTION_FORGOT_PASSWORD

    /**
     * Filled from getRegisteredId in onCreateView. It is sent as phonenumber for code validation
     * and as userid for the password change.
     */
    var userId: String = ""
    private lateinit var changePasswordPresenterImpl: ChangePasswordPresenterImpl


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    var title: String = ""
    /**
     * If actionType matches neither action constant when the code is accepted, onOtpValid only
     * clears the input field and no panel changes.
     */
    var actionType: Int = -1
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.login_otp_fragment, container, false)
        val tvTitle: TextView = rootView.findViewById(R.id.tvTitle)
        // title is copied once here, so changing it after the view is created has no effect on the
        // screen.
        tvTitle.text = title
        validateOtpPresenterImpl = ValidateOtpPresenterImpl(this, context!!)
        userId = getRegisteredId(context!!)
        // Both panels start off-screen and slide in later
        val layoutRequestOtpAnim: LinearLayout = rootView.findViewById(R.id.layoutRequestOtpAnim)
        layoutRequestOtpAnim.translationY = 600F
        val layoutChangePassword: LinearLayout = rootView.findViewById(R.id.layoutChangePassword)
        layoutChangePassword.translationY = 600F
        changePasswordPresenterImpl = ChangePasswordPresenterImpl(context!!, this)

        val btnValidateOtp: MaterialButton = rootView.findViewById(R.id.btnValidateOtp)
        btnValidateOtp.setOnClickListener {
            // Only the length is checked locally. A four- or six-character entry shows "Invalid
            // OTP" and sends nothing to the presenter.
            if (requireView().findViewById<EditText>(R.id.etValidateOtp).text.toString().length == 5) {
                hideKeyboard(context!!, rootView.findViewById(R.id.btnValidateOtp))
                val validateOtp: ValidateOtp = ValidateOtp()
                validateOtp.code = requireView().findViewById<EditText>(R.id.etValidateOtp).text.toString()
                validateOtp.phonenumber = userId
                // The validation request is deferred by 800 ms on a Handler. Meanwhile the entry
                // panel hides and the loading panel is shown with 600 passed to showAnimation.
                Handler().postDelayed({
                    validateOtpPresenterImpl.validateOtp(validateOtp)
                }, 800)
                hideAnimation(rootView.findViewById(R.id.layoutVerifyOtp))
                showAnimation(rootView.findViewById(R.id.layoutRequestOtpAnim), 600)



            } else {
                rootView.findViewById<TextView>(R.id.tvErrorValidateOtp).text =
                    "Invalid OTP"
                rootView.findViewById<TextView>(R.id.tvErrorValidateOtp).visibility =
                    View.VISIBLE
            }

        }

        val btnChangePassword: MaterialButton = rootView.findViewById(R.id.btnChangePassword)
        btnChangePassword.setOnClickListener {
            if (isNetworkAvailable(context!!)) {
                // The match test runs before the empty test. So two empty fields count as matching
                // and fall through to changePasswordValidation, which then marks both as empty.
                if (!comparePasswords()) {
                    requireView().findViewById<TextInputLayout>(R.id.tilNewPassword).error =
                        "Password doesn't match"
                    requireView().findViewById<TextInputLayout>(R.id.tilReenterPassword).error =
                        "Password doesn't match"
                } else if (changePasswordValidation()) {
                    hideKeyboard(context!!, rootView.findViewById(R.id.btnChangePassword))
                    val changePassword: ChangePassword = ChangePassword()
                    changePassword.userid = userId
                    changePassword.password = rootView.findViewById<TextInputEditText>(R.id.etNewPasword).text.toString()
                    // The button text is blanked so the loading animation shows in its place.
                    // onPasswordchangeSuccess and onPasswordChangefail restore both.
                    changePasswordPresenterImpl.doChangePassword(changePassword)
                    (rootView.findViewById<LottieAnimationView>(R.id.lavLoadingChangePassword)).visibility =
                        View.VISIBLE
                    (rootView.findViewById<MaterialButton>(R.id.btnChangePassword)).text = ""
                }
            } else {
                (Snackbar.make(
                    rootView.findViewById<MaterialButton>(R.id.btnLogin),
                    getString(R.string.error_network),
                    Snackbar.LENGTH_SHORT
                )).show()
            }
        }

        return rootView
    }

    /**
     * Compares the raw field texts exactly, with no trimming, so "abc " and "abc" do not match.
     */
    private fun comparePasswords(): Boolean {
        val password = rootView.findViewById<TextInputEditText>(R.id.etNewPasword).text.toString()
        val reEnterpassword = rootView.findViewById<TextInputEditText>(R.id.etReenterPassword).text.toString()
        return (password == reEnterpassword)
    }

    private var isValid = false
    /**
     * Each validator callback overwrites the shared isValid, so the returned value comes from the
     * second, re-enter check. This only runs after comparePasswords has succeeded, so both fields
     * hold the same text and both checks agree. For example, two empty fields give false, and
     * "pass1"/"pass1" gives true.
     */
    private fun changePasswordValidation(): Boolean {
        isValid = false
        // Each check also sets or clears the error on its own TextInputLayout, so the messages
        // refresh on every press.
        requireView().findViewById<TextInputEditText>(R.id.etNewPasword).validator()
            .nonEmpty()
            .addErrorCallback {
                isValid = false
                requireView().findViewById<TextInputLayout>(R.id.tilNewPassword).error = it
            }
            .addSuccessCallback {
                isValid = true
                requireView().findViewById<TextInputLayout>(R.id.tilNewPassword).error = null
            }
            .check()
        requireView().findViewById<TextInputEditText>(R.id.etReenterPassword).validator()
            .nonEmpty()
            .addErrorCallback {
                isValid = false
                requireView().findViewById<TextInputLayout>(R.id.tilReenterPassword).error = it
            }
            .addSuccessCallback {
                isValid = true
                requireView().findViewById<TextInputLayout>(R.id.tilReenterPassword).error = null
            }
            .check()
        return isValid
    }

    /**
     * The isInitialized guard lets the host call this before onCreateView has created the
     * presenter without throwing.
     */
    fun terminateChangePassword() {
        if (this::changePasswordPresenterImpl.isInitialized) {
            changePasswordPresenterImpl.terminateChangePassword()
        }
    }

    /**
     * Same guard as above for the validation presenter, which is also created in onCreateView.
     */
    fun terminateOtpVerification() {
        if (this::validateOtpPresenterImpl.isInitialized) {
            validateOtpPresenterImpl.terminateOtpVerification()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onOtpValid(userId: String) {
        // The field is cleared before branching, so it is empty if the user returns to the entry
        // panel.
        rootView.findViewById<EditText>(R.id.etValidateOtp).setText("")
        // The host is cast to LoginActivity and finished, so after registration starts the user
        // cannot go back to this screen.
        if (actionType == signUp) {
            startActivity(Intent(context, RegistrationActivity::class.java))
            ((activity as LoginActivity).finish())
        } else if (actionType == forgotPassword) {
            // Forgot-password flow: the loading panel is replaced by the change-password panel,
            // which had been held off-screen since onCreateView.
            hideAnimation(rootView.findViewById(R.id.layoutRequestOtpAnim))
            showAnimation(rootView.findViewById(R.id.layoutChangePassword), 600)
        }

    }

    /**
     * Reverses the swap made on submit. The loading panel hides, the entry panel returns with the
     * error text, and the button label is reset.
     */
    override fun onOtpNotValid(userId: String) {
        hideAnimation(rootView.findViewById(R.id.layoutRequestOtpAnim))
        showAnimation(rootView.findViewById(R.id.layoutVerifyOtp), 600)
        rootView.findViewById<TextView>(R.id.tvErrorValidateOtp).text =
            getString(R.string.error_forget_password)
        rootView.findViewById<TextView>(R.id.tvErrorValidateOtp).visibility = View.VISIBLE
        rootView.findViewById<MaterialButton>(R.id.btnValidateOtp).text = "VERIFY OTP"
    }

    /**
     * The host is cast to LoginActivity and asked to replace the fragment with index 0. The
     * loading state is then reset on this fragment's views.
     */
    override fun onPasswordchangeSuccess() {
        (activity as LoginActivity).replaceFragment(0)
        (rootView.findViewById<LottieAnimationView>(R.id.lavLoadingChangePassword)).visibility =
            View.INVISIBLE
        (rootView.findViewById<MaterialButton>(R.id.btnChangePassword)).text = "CHANGE PASSWORD"
    }

    /**
     * The change-password panel stays on screen and tvError is shown. The user can fix the input
     * and press the button again, since its label and the loader are reset.
     */
    override fun onPasswordChangefail() {
        requireView().findViewById<TextView>(R.id.tvError).visibility = View.VISIBLE
        (requireView().findViewById<LottieAnimationView>(R.id.lavLoadingChangePassword)).visibility =
            View.INVISIBLE
        (requireView().findViewById<MaterialButton>(R.id.btnChangePassword)).text =
            "CHANGE PASSWORD"
    }

}
