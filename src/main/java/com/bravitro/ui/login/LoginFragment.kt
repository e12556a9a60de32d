/*
 * Drives the login screen's panels (sign-in, create-account link, sign-up and forgotten password)
 * and hands each form to its own presenter. onCreateView inflates the layout, builds the four
 * presenters with this fragment as their view, places the panels and wires the click handlers; the
 * other members depend on the rootView and presenters it sets up. A button press validates its
 * form, checks the network, swaps the button label for a loading animation and calls a presenter.
 * The presenter answers through one of the view callbacks below, which restores the button and
 * either shows an error or moves on. A successful login stores the user, sends the FCM device
 * token and starts HomeActivity, while a successful OTP request records an action type on
 * LoginActivity and replaces this fragment.
 */
package com.bravitro.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.bravitro.HomeActivity
import com.bravitro.R
import com.bravitro.RestApi
import com.bravitro.activities.LoginActivity
import com.bravitro.dataclasses.DeviceToken
import com.bravitro.dataclasses.ForgetPasswordOtpRequest
import com.bravitro.dataclasses.LoginRequest
import com.bravitro.dataclasses.LoginResponse
import com.bravitro.dataclasses.SignUpOtpRequest
import com.bravitro.dataclasses.SignUpResponse
import com.bravitro.models.DeviceTokenPresenterImpl
import com.bravitro.models.ForgetPasswordPresenterImpl
import com.bravitro.models.LoginPresenterImpl
import com.bravitro.models.SignUpPresenterImpl
import com.bravitro.utils.hideAnimation
import com.bravitro.utils.showAnimation
import com.bravitro.utils.getFcmToken
import com.bravitro.utils.getUserDetails
import com.bravitro.utils.hideKeyboard
import com.bravitro.utils.isNetworkAvailable
import com.bravitro.utils.setFcmTokenSaveStatus
import com.bravitro.utils.setLoginStatus
import com.bravitro.utils.setLoginUserInfo
import com.bravitro.utils.setRegisteredId
import com.bravitro.utils.ACTION_FORGOT_PASSWORD
import com.bravitro.utils.ACTION_SIGN_UP
import com.bravitro.utils.VANI_DIR_VERTICAL
import com.bravitro.views.DeviceTokenView
import com.bravitro.views.ForgetPasswordView
import com.bravitro.views.LoginView
import com.bravitro.views.SignUpView
import com.google.android.material.snackbar.Snackbar
import com.wajahatkarim3.easyvalidation.core.view_ktx.validator
import kotlinx.android.synthetic.main.fragment_login.view.*

import retrofit2.Response

class LoginFragment : Fragment(), LoginView, SignUpView, ForgetPasswordView, DeviceTokenView {
    /**
     * Delay in milliseconds passed to showAnimation for the incoming panel when switching panels.
     */
    private val ANIM_DURATION: Long = 600
    private val ANIM_WAIT_DURATION: Long = 400
    /**
     * Set only in onCreateView; every callback and validator reads views through it, so none may
     * run before the view is created.
     */
    lateinit var rootView: View
    private lateinit var loginPresenterImpl: LoginPresenterImpl
    private lateinit var signUpPresenterImpl: SignUpPresenterImpl
    private lateinit var forgetPasswordPresenterImpl: ForgetPasswordPresenterImpl
    private lateinit var deviceTokenPresenterImpl: DeviceTokenPresenterImpl
    /**
     * Shared scratch flag written by the validator callbacks. Each perform-validation method
     * resets it before checking and returns it, so a result never carries over from an earlier
     * check.
     */
    private var isValid: Boolean = false

    companion object {
        /**
         * Builds a fragment with no arguments, since all setup happens in onCreateView.
         */
        fun newInstance() = LoginFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_login, container, false)
        // Each presenter gets this fragment as its callback view, so its answers arrive at the
        // override methods further down.
        loginPresenterImpl = LoginPresenterImpl(this, context!!)
        signUpPresenterImpl = SignUpPresenterImpl(this, context!!)
        forgetPasswordPresenterImpl = ForgetPasswordPresenterImpl(this, context!!)
        deviceTokenPresenterImpl = DeviceTokenPresenterImpl(this, context!!)
        // The sign-in panel starts offset by -400 and is then made visible and animated in, along
        // with the create-account link. The forgot and sign-up panels are only given the same
        // offset, ready for their own showAnimation calls.
        rootView.signinContainer.translationY = -400f

        rootView.signinContainer.visibility = View.VISIBLE
        rootView.signinContainer.showAnimation()
        rootView.createNewAccountContainer.showAnimation()

        rootView.forgotContainer.translationY = -400f

        rootView.signupContainer.translationY = -400f

        rootView.btnLogin.setOnClickListener {

            if (loginPerformValidation()) {
                hideKeyboard(context!!,rootView.btnLogin)
                // Clearing the label and disabling the button makes room for lavLoading and blocks
                // a second request while one is in flight. Both login callbacks undo all three
                // changes, and the offline branch below undoes them at once.
                rootView.btnLogin.text = ""
                rootView.btnLogin.isEnabled = false
                rootView.lavLoading.visibility = View.VISIBLE
                val loginRequest = LoginRequest()
                loginRequest.userName = rootView.etUserName.text.toString()
                loginRequest.password = rootView.etPassword.text.toString()

                if (isNetworkAvailable(context!!)) {
                    loginPresenterImpl.doLogin(loginRequest)
                } else {
                    Snackbar.make(
                        rootView.btnLogin,
                        getString(R.string.error_network),
                        Snackbar.LENGTH_SHORT
                    ).show()
                    rootView.btnLogin.isEnabled = true
                    rootView.btnLogin.text = getString(R.string.label_button)
                    rootView.lavLoading.visibility = View.INVISIBLE
                }
            }

        }

        rootView.btnSignUp.setOnClickListener {

            if (signUpPerformValidation()) {
                // checkNumber runs only after the non-empty check passes. A number it rejects gets
                // a snackbar, and the button state is reset.
                if (checkNumber(rootView.etUserIdSignUp.text.toString())) {
                    hideKeyboard(context!!,rootView.btnSignUp)
                    val request = SignUpOtpRequest()
                    request.userId = rootView.etUserIdSignUp.text.toString()
                    // The typed id is saved with setRegisteredId before the network check, so it
                    // is stored even when no request goes out.
                    setRegisteredId(context!!,rootView.etUserIdSignUp.text.toString())

                    if (isNetworkAvailable(context!!)) {
                        signUpPresenterImpl.requestOtp(request)
                        rootView.btnSignUp.isEnabled = false
                        rootView.btnSignUp.text = ""
                        rootView.lavLoadingSignup.visibility = View.VISIBLE
                    } else {
                        Snackbar.make(
                            rootView.btnLogin,
                            getString(R.string.error_network),
                            Snackbar.LENGTH_SHORT
                        ).show()
                        rootView.btnLogin.isEnabled = true
                        rootView.btnSignUp.text = "Request OTP"
                        rootView.lavLoadingSignup.visibility = View.INVISIBLE
                    }
                } else {
                    Snackbar.make(
                        rootView.btnSignUp,
                        getString(R.string.error_invalid_signup_number),
                        Snackbar.LENGTH_SHORT
                    ).show()
                    rootView.btnSignUp.isEnabled = true
                    rootView.btnSignUp.text = "Request OTP"
                    rootView.lavLoadingSignup.visibility = View.INVISIBLE
                }
            }

        }

        // Unlike login and sign-up, this handler checks the network before validating, so an
        // offline press shows the network snackbar even if the field is empty.
        rootView.btnForgetPassword.setOnClickListener {

            if (isNetworkAvailable(context!!)) {
                if (forgetPasswordPerformValidation()) {
                    hideKeyboard(context!!,rootView.btnForgetPassword)
                    val request = ForgetPasswordOtpRequest()
                    request.userId = rootView.etForgetPasswordUserId.text.toString()
                    setRegisteredId(context!!,rootView.etForgetPasswordUserId.text.toString())
                    forgetPasswordPresenterImpl.requestForgetPasswordOtp(request)
                    rootView.btnForgetPassword.isEnabled = false
                    rootView.btnForgetPassword.text = ""
                    rootView.lavLoadingForgot.visibility = View.VISIBLE
                }
            } else {
                Snackbar.make(
                    rootView.btnLogin,
                    getString(R.string.error_network),
                    Snackbar.LENGTH_SHORT
                ).show()
                rootView.btnLogin.isEnabled = true
                rootView.btnLogin.text = getString(R.string.label_button)
                rootView.lavLoading.visibility = View.INVISIBLE
            }
        }
        // Masks the password field from code.
        rootView.etPassword.transformationMethod = PasswordTransformationMethod()
        rootView.tvCreateNewAccount.setOnClickListener {
            // Each panel switch hides the outgoing panel upwards and shows the incoming one after
            // ANIM_DURATION (600 ms).
            rootView.signinContainer.hideAnimation(direction = VANI_DIR_VERTICAL)
            rootView.signupContainer.showAnimation(ANIM_DURATION)
            rootView.createNewAccountContainer.hideAnimation()
        }

        rootView.btnSignUpBack.setOnClickListener {
            rootView.signupContainer.hideAnimation(direction = VANI_DIR_VERTICAL)
            rootView.signinContainer.showAnimation(ANIM_DURATION)
            rootView.createNewAccountContainer.showAnimation()
        }

        rootView.tvForgotPassword.setOnClickListener {
            rootView.signinContainer.hideAnimation(direction = VANI_DIR_VERTICAL)
            rootView.forgotContainer.showAnimation(ANIM_DURATION)
            rootView.createNewAccountContainer.hideAnimation()
        }

        rootView.btnForgotBack.setOnClickListener {
            rootView.forgotContainer.hideAnimation(direction = VANI_DIR_VERTICAL)
            rootView.signinContainer.showAnimation(ANIM_DURATION)
            rootView.createNewAccountContainer.showAnimation()
        }

        return rootView
    }

    /**
     * Accepts exactly ten characters that also match Patterns.PHONE. For example, "12345" fails
     * the length test, and "+919876543210" fails it with 13 characters.
     */
    private fun checkNumber(number: String): Boolean {
        return number.length==10 && (android.util.Patterns.PHONE.matcher(number)).matches()
    }
    /**
     * isValid starts false and only the success callback sets it true. The result therefore comes
     * from the callbacks that check() runs on the user-id field, and an empty field sets the error
     * text on tilSignUpUserId.
     */
    private fun signUpPerformValidation(): Boolean {
        isValid = false

        rootView.etUserIdSignUp.validator()
            .nonEmpty()
            .addErrorCallback {
                isValid = false
                rootView.tilSignUpUserId.error = it
            }
            .addSuccessCallback {
                isValid = true
                rootView.tilSignUpUserId.error = null
            }
            .check()

        return isValid
    }

    /**
     * Same pattern as sign-up validation, applied to the forgotten-password user-id field and its
     * input layout.
     */
    private fun forgetPasswordPerformValidation(): Boolean {
        isValid = false

        rootView.etForgetPasswordUserId.validator()
            .nonEmpty()
            .addErrorCallback {
                isValid = false
                rootView.tiletForgetPasswordUserId.error = it
            }
            .addSuccessCallback {
                isValid = true
                rootView.tiletForgetPasswordUserId.error = null
            }
            .check()

        return isValid
    }

    /**
     * Both errors are cleared and isValid starts true, then either field's error callback can set
     * it false. Both validators run whatever the first result is, so an empty user name and an
     * empty password show both errors at once.
     */
    private fun loginPerformValidation(): Boolean {
        rootView.tilPassword.error = null
        rootView.tilUserName.error = null
        isValid = true
        rootView.etUserName.validator()
            .nonEmpty()
            .addErrorCallback {
                isValid = false
                rootView.tilUserName.error = it
            }
            .addSuccessCallback {
                rootView.tilUserName.error = null
            }
            .check()

        rootView.etPassword.validator()
            .nonEmpty()
            .addErrorCallback {
                isValid = false
                rootView.tilPassword.error = it
            }
            .addSuccessCallback {
                rootView.tilPassword.error = null
            }
            .check()

        return isValid
    }
    /**
     * The isInitialized guard lets the activity call this before onCreateView has built the
     * presenter; reading the lateinit field then would throw UninitializedPropertyAccessException.
     */
    fun terminateLogin()
    {
        if(::loginPresenterImpl.isInitialized)
        {
            loginPresenterImpl.terminateLogin()
        }
    }
    /**
     * Same guard as terminateLogin, for a pending sign-up OTP request.
     */
    fun terminateSignup()
    {
        if(::signUpPresenterImpl.isInitialized)
        {
            signUpPresenterImpl.cancelRequest()
        }
    }

    /**
     * Same guard, for a pending forgotten-password OTP request.
     */
    fun terminateForgotPassword()
    {
        if(::forgetPasswordPresenterImpl.isInitialized)
        {
            forgetPasswordPresenterImpl.cancelRequest()
        }
    }

    /**
     * The action type is set before the fragment is replaced. Sign-up uses ACTION_SIGN_UP and
     * this path ACTION_FORGOT_PASSWORD.
     */
    override fun onRequestOtpForgetPasswordSuccess(userId: String) {
        (activity as LoginActivity).setActionType(ACTION_FORGOT_PASSWORD)
        rootView.btnForgetPassword.isEnabled = true
        rootView.btnForgetPassword.text = "REQUEST OTP"
        rootView.lavLoadingForgot.visibility = View.INVISIBLE
        (activity as LoginActivity).replaceFragment(1, title = "Change Password")
    }

    /**
     * Restores the request button and shows a generic retry snackbar anchored on btnLogin.
     */
    override fun onRequestOtpForgetPasswordFailed() {
        rootView.btnForgetPassword.isEnabled = true
        rootView.btnForgetPassword.text = "REQUEST OTP"
        rootView.lavLoadingForgot.visibility = View.INVISIBLE
        Snackbar.make(
            rootView.btnLogin,
            "Please try again",
            Snackbar.LENGTH_SHORT
        ).show()
    }

    /**
     * Shows the message inline on the user-id input layout rather than as a snackbar.
     */
    override fun onRequestOtpForgetPasswordNoUser() {
        rootView.btnForgetPassword.isEnabled = true
        rootView.btnForgetPassword.text = "REQUEST OTP"
        rootView.lavLoadingForgot.visibility = View.INVISIBLE
        rootView.tiletForgetPasswordUserId.error = "Phone number is incorrect"
    }

    /**
     * Only the first element is read; the presenter reports an empty list as a failure. The
     * typed user name is stored as the phone rather than any value from the response.
     */
    override fun onLoginSuccess(response: List<LoginResponse>) {
        rootView.btnLogin.text = getString(R.string.label_button)
        rootView.btnLogin.isEnabled = true
        rootView.lavLoading.visibility = View.INVISIBLE
        // The server image path is turned into a full URL by prefixing RestApi.BASE_DOMAIN. For
        // example, "u/p.png" becomes BASE_DOMAIN followed by "u/p.png".
        response[0].image=RestApi.BASE_DOMAIN+response[0].image
        response[0].phone = rootView.etUserName.text.toString()
        // The user info must be saved before sendDeviceToken, since that method reads proCode back
        // through getUserDetails.
        setLoginUserInfo(context!!,response)
        setLoginStatus(context!!, true)
        sendDeviceToken()
        // The home screen starts and the login activity finishes without waiting for the
        // device-token answer.
        startActivity(Intent(context!!, HomeActivity::class.java))
        activity?.finish()
    }

    /**
     * Builds a DeviceToken from the stored FCM token and the saved user's proCode, then sends it
     * through the presenter. When offline, it only shows a network snackbar, so nothing is sent
     * and the saved flag is not written.
     */
    private fun sendDeviceToken() {
        if (isNetworkAvailable(context!!)) {
            val request = DeviceToken()
            request.deviceToken = getFcmToken(context!!)
            request.deviceType = "Android"
            // The flag value is passed to the server as-is.
            request.flag = "I"
            request.userId = getUserDetails(context!!).proCode
            deviceTokenPresenterImpl.sendDeviceToken(request)
        } else Snackbar.make(
            view!!.btnLogin,
            getString(R.string.error_network),
            Snackbar.LENGTH_SHORT
        ).show()
    }

    /**
     * The saved flag records whether the FCM token reached the server. It is written through the
     * presenter's context, as the answer may come after this fragment has left its activity.
     */
    override fun onDevicetokenSendSuccess() {
        setFcmTokenSaveStatus(deviceTokenPresenterImpl.context, true)
    }

    /**
     * A failed send stores false, so the saved flag reflects the latest attempt.
     */
    override fun onDevicetokenSendFailed() {
        setFcmTokenSaveStatus(deviceTokenPresenterImpl.context, false)
    }

    /**
     * Re-enables the login button, hides the loader and shows the login error snackbar.
     */
    override fun onLoginFailure() {
        rootView.btnLogin.isEnabled = true
        rootView.btnLogin.text = getString(R.string.label_button)
        rootView.lavLoading.visibility = View.INVISIBLE
        Snackbar
            .make(rootView.btnLogin, getString(R.string.error_login), Snackbar.LENGTH_SHORT)
            .show()

    }

    /**
     * Restores the sign-up button before handing over to LoginActivity. ACTION_SIGN_UP is set
     * before replaceFragment so the next fragment sees the sign-up action.
     */
    override fun onSignUpRequestSuccess(
        it: Response<List<SignUpResponse>>,
        userId: String
    ) {

        rootView.btnSignUp.isEnabled = true
        rootView.btnSignUp.text = "REQUEST OTP"
        rootView.lavLoadingSignup.visibility = View.INVISIBLE
        (activity as LoginActivity).setActionType(ACTION_SIGN_UP)
        (activity as LoginActivity).replaceFragment(1, title = "Complete Sign up")

    }

    /**
     * Shows the common error snackbar and restores the sign-up button, so the user can request the
     * OTP again.
     */
    override fun onSignUpRequestFailed() {
        Snackbar.make(
            rootView.btnSignUp,
            getString(R.string.error_common),
            Snackbar.LENGTH_SHORT
        )
            .show()
        rootView.btnSignUp.isEnabled = true
        rootView.btnSignUp.text = "REQUEST OTP"
        rootView.lavLoadingSignup.visibility = View.INVISIBLE
    }

    /**
     * Shows the number-in-use warning and restores the sign-up button without moving on.
     */
    override fun onNumberExists() {
        Snackbar.make(
            rootView.btnSignUp,
            getString(R.string.warning_number_in_use),
            Snackbar.LENGTH_SHORT
        )
            .show()
        rootView.btnSignUp.isEnabled = true
        rootView.btnSignUp.text = "REQUEST OTP"
        rootView.lavLoadingSignup.visibility = View.INVISIBLE
    }

}
