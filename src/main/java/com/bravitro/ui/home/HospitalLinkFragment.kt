/*
 * Runs the screen where a signed-in user links a hospital patient ID to their account and then
 * confirms the link with an OTP. onCreateView builds two presenters, one that sends the link
 * request and one that checks the OTP, and wires the buttons to them. The presenters report back
 * through the four view callbacks this class implements. Three panels (link form, OTP entry and a
 * shared message panel) are swapped with animations, and the message panel's button does whatever
 * NO_RESULT_ACTION was last set to. On success the cached user record is changed and written back
 * with setLoginUserInfo.
 */
package com.bravitro.ui.home

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.airbnb.lottie.LottieAnimationView
import com.bravitro.HomeActivity
import com.bravitro.R
import com.bravitro.dataclasses.LinkOtpResponse
import com.bravitro.dataclasses.LinkOtpVerficationRequest
import com.bravitro.dataclasses.LinkRequest
import com.bravitro.dataclasses.LoginResponse
import com.bravitro.models.LinkOtpVerifyImpl
import com.bravitro.models.LinkRequestPresenterImpl
import com.bravitro.utils.CO_SUB_CODE
import com.bravitro.utils.FID_LAB_RESULT_FRAGMENT
import com.bravitro.utils.HOSPITAL_CO_CODE
import com.bravitro.utils.LS_NOT_LINKED
import com.bravitro.utils.LS_NOT_VERIFIED
import com.bravitro.utils.LS_VERIFIED
import com.bravitro.utils.getSelectedMember
import com.bravitro.utils.getUserDetails
import com.bravitro.utils.hideAnimation
import com.bravitro.utils.hideKeyboard
import com.bravitro.utils.isNetworkAvailable
import com.bravitro.utils.setLoginUserInfo
import com.bravitro.utils.setSelectedMember
import com.bravitro.utils.showAnimation
import com.bravitro.views.LinkOtpVerificationView
import com.bravitro.views.LinkRequestView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

class HospitalLinkFragment : Fragment() , LinkRequestView ,LinkOtpVerificationView {

    lateinit var rootView: View
    /**
     * Loaded once in onCreateView and then changed in place by the callbacks, which save it as a
     * one-element list, so changes pile up on the same object.
     */
    lateinit var userDetails: LoginResponse
    /**
     * Decides what btnNoResult does. It starts at 0 (no action), onLinkResquestSuccess sets
     * ACTION_ENTER_OTP (2) and onLinkOtpVerified sets ACTION_GO_RESULT (1); any other value makes
     * the button do nothing.
     */
    var NO_RESULT_ACTION = 0
    val ACTION_GO_RESULT = 1
    val ACTION_ENTER_OTP = 2

    companion object {
        fun newInstance(): HospitalLinkFragment {

            return HospitalLinkFragment()
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The presenters are locals captured by the click listeners below, and each is given this
        // fragment as the view it reports results to.
        val linkRequestPresenterImpl =LinkRequestPresenterImpl(context!!,this)
        val linkOtpVerifyImpl =LinkOtpVerifyImpl(context!!,this)

        rootView = inflater.inflate(R.layout.hospital_link_fragment, container, false)

        userDetails=getUserDetails(context!!)

        rootView.findViewById<MaterialButton>(R.id.btnLinkHospital).setOnClickListener {
            if (isNetworkAvailable(context!!)) {
                // A blank or whitespace-only ID, such as "   ", trims to length 0, so only the
                // field error is set and nothing is sent.
                if (rootView.findViewById<TextInputEditText>(R.id.etPatientId).text.toString().trim().length <= 0) {
                    rootView.findViewById<TextInputEditText>(R.id.etPatientId).error = "Enter petient ID"

                } else {
                    val request = LinkRequest()
                    // Only the patient ID comes from the form; uid, proCode and phone come from
                    // the stored user record.
                    request.patId = rootView.findViewById<TextInputEditText>(R.id.etPatientId).text.toString().trim()
                    request.uid = userDetails.uid
                    request.proCode = userDetails.proCode
                    request.phone = userDetails.phone
                    rootView.findViewById<LinearLayout>(R.id.layoutNoResult).hideAnimation()

                    // Checked after hideAnimation has been started: if the message panel still
                    // reports VISIBLE, showAnimation gets 600, otherwise its default.
                    if (rootView.findViewById<LinearLayout>(R.id.layoutNoResult).visibility == View.VISIBLE)
                        rootView.findViewById<LinearLayout>(R.id.layoutRequestOtpAnim).showAnimation(600)
                    else
                        rootView.findViewById<LinearLayout>(R.id.layoutRequestOtpAnim).showAnimation()

                    rootView.findViewById<LottieAnimationView>(R.id.lavLoading).setAnimation("loading_plane.json")
                    rootView.findViewById<LottieAnimationView>(R.id.lavLoading).playAnimation()
                    hideKeyboard(context!!, rootView.findViewById<MaterialButton>(R.id.btnLinkHospital))

                    // The button stays disabled until onLinkResquestSuccess or
                    // onLinkRequestFailure turns it back on, so a second tap sends nothing.
                    rootView.findViewById<MaterialButton>(R.id.btnLinkHospital).isEnabled = false
                    // Send the request once the hide animation has had time to run
                    Handler().postDelayed({
                        linkRequestPresenterImpl.sendRequest(request)

                        // Runs in the same delayed block, right after the request has been handed
                        // to the presenter.
                        rootView.findViewById<LinearLayout>(R.id.layoutRequestOtpAnim).showAnimation()
                    }, 600)

                }
            } else {
                // Offline path: no request is sent and the link button stays enabled. After 600 ms
                // the message panel is refilled as a connection error with its action button and
                // resend link hidden, so tapping it does nothing.
                rootView.findViewById<LinearLayout>(R.id.layoutNoResult).hideAnimation()
                Handler().postDelayed({
                    rootView.findViewById<LinearLayout>(R.id.layoutNoResult).visibility = View.VISIBLE
                    rootView.findViewById<MaterialButton>(R.id.btnNoResult).visibility = View.GONE
                    rootView.findViewById<TextView>(R.id.tvResendOtp).visibility = View.GONE
                    rootView.findViewById<ImageView>(R.id.ivNoResult).setImageResource(R.drawable.ic_worldwide)
                    rootView.findViewById<TextView>(R.id.tvNoResult).text = "Please check your Internet Connection"
                    rootView.findViewById<LinearLayout>(R.id.layoutNoResult).showAnimation()
                }, 600)

            }
        }

        // Neither resend link sends anything itself. This one swaps the message panel for the OTP
        // entry panel, while tvResendOtpBottom below swaps the link form for it.
        rootView.findViewById<TextView>(R.id.tvResendOtp).setOnClickListener {
            rootView.findViewById<LinearLayout>(R.id.layoutNoResult).hideAnimation(duration = 600)
            rootView.findViewById<RelativeLayout>(R.id.layoutEnterOtp).showAnimation(600)
        }
        rootView.findViewById<TextView>(R.id.tvResendOtpBottom).setOnClickListener {
            rootView.findViewById<RelativeLayout>(R.id.layoutLink).hideAnimation(duration = 600)
            rootView.findViewById<RelativeLayout>(R.id.layoutEnterOtp).showAnimation(700)
        }

        // ACTION_ENTER_OTP brings the link form back, and ACTION_GO_RESULT tells the host to open
        // lab results and reload family members. The cast needs the host activity to be a
        // HomeActivity.
        rootView.findViewById<MaterialButton>(R.id.btnNoResult).setOnClickListener {
            when {
                NO_RESULT_ACTION == ACTION_ENTER_OTP -> {
                    rootView.findViewById<LinearLayout>(R.id.layoutNoResult).hideAnimation()
                    rootView.findViewById<RelativeLayout>(R.id.layoutLink).showAnimation(600)
                }
                NO_RESULT_ACTION == ACTION_GO_RESULT -> {
                    (activity as HomeActivity).replaceFragment(FID_LAB_RESULT_FRAGMENT)
                    (activity as HomeActivity).loadFamilyMembers()
                }
            }
        }
        // The OTP request uses the user's phone as id plus the fixed HOSPITAL_CO_CODE and
        // CO_SUB_CODE. The OTP text is sent as typed, untrimmed and possibly empty. Clearing the
        // button text and showing the spinner stand as the loading state until a verification
        // callback restores them.
        rootView.findViewById<MaterialButton>(R.id.btnVerifyOtp).setOnClickListener {

            hideKeyboard(context!!, rootView.findViewById<MaterialButton>(R.id.btnVerifyOtp))
            val request = LinkOtpVerficationRequest()
            request.proCode = userDetails.proCode
            request.co_code = HOSPITAL_CO_CODE
            request.co_sub_code = CO_SUB_CODE
            request.id = userDetails.phone
            request.otp = rootView.findViewById<EditText>(R.id.etLinkOtp).text.toString()

            linkOtpVerifyImpl.verifyLinkOtp(request)
            rootView.findViewById<MaterialButton>(R.id.btnVerifyOtp).text = ""
            rootView.findViewById<LottieAnimationView>(R.id.lavLoadingVerifyOtp).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.tvError).visibility = View.INVISIBLE
        }
        // Picks the first panel from the stored link status. LS_NOT_VERIFIED shows only the link
        // form, LS_NOT_LINKED shows OTP entry and the message panel, and any other status, for
        // example LS_VERIFIED, keeps the layout's own visibilities.
        if (userDetails.isLinked.equals(LS_NOT_VERIFIED)) {

            rootView.findViewById<RelativeLayout>(R.id.layoutLink).visibility = View.VISIBLE
            rootView.findViewById<RelativeLayout>(R.id.layoutEnterOtp).visibility = View.GONE
            rootView.findViewById<LinearLayout>(R.id.layoutNoResult).visibility = View.GONE
        } else if (userDetails.isLinked.equals(LS_NOT_LINKED)) {
            rootView.findViewById<RelativeLayout>(R.id.layoutLink).visibility = View.GONE
            rootView.findViewById<RelativeLayout>(R.id.layoutEnterOtp).visibility = View.VISIBLE
            rootView.findViewById<LinearLayout>(R.id.layoutNoResult).visibility = View.VISIBLE
        }


        return rootView
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }


    /**
     * Called by the link presenter when the request is accepted. It records LS_NOT_VERIFIED and
     * saves it, so on the next visit the check in onCreateView opens the link form. The message
     * panel then shows the waiting-for-OTP text with its button and resend link, and the button is
     * set to go back to the link form.
     */
    override fun onLinkResquestSuccess() {
        rootView.findViewById<MaterialButton>(R.id.btnLinkHospital).isEnabled = true
        userDetails.isLinked = LS_NOT_VERIFIED
        val list = mutableListOf<LoginResponse>()
        list.add(userDetails)
        setLoginUserInfo(context!!, list)
        rootView.findViewById<LinearLayout>(R.id.layoutRequestOtpAnim).hideAnimation()

        rootView.findViewById<RelativeLayout>(R.id.layoutEnterOtp).hideAnimation()
        rootView.findViewById<ImageView>(R.id.ivNoResult).setImageResource(R.drawable.ic_mail)
        rootView.findViewById<TextView>(R.id.tvNoResult).text = "It may take a while to verify your patient ID and you'll receive an OTP to the Mobile Number registered with the hospital."
        rootView.findViewById<MaterialButton>(R.id.btnNoResult).visibility = View.VISIBLE

        rootView.findViewById<TextView>(R.id.tvResendOtp).visibility = View.VISIBLE


        NO_RESULT_ACTION=ACTION_ENTER_OTP
        rootView.findViewById<LinearLayout>(R.id.layoutNoResult).showAnimation(600)
    }

    /**
     * NO_RESULT_ACTION is left as it was, but the action button is hidden, so the failure panel
     * offers no action. The user retries with the re-enabled link button.
     */
    override fun onLinkRequestFailure() {
        rootView.findViewById<MaterialButton>(R.id.btnLinkHospital).isEnabled = true

        rootView.findViewById<MaterialButton>(R.id.btnNoResult).visibility = View.GONE
        rootView.findViewById<TextView>(R.id.tvResendOtp).visibility = View.GONE
        rootView.findViewById<LinearLayout>(R.id.layoutRequestOtpAnim).hideAnimation()

        rootView.findViewById<ImageView>(R.id.ivNoResult).setImageResource(R.drawable.ic_mailbox)
        rootView.findViewById<TextView>(R.id.tvNoResult).text = "OTP Send Failed, Please Try again"
        rootView.findViewById<LinearLayout>(R.id.layoutNoResult).showAnimation(600)
    }

    /**
     * The message panel is first placed 500 px lower and made transparent so that the animate()
     * call below can slide it in. The link form slides down and fades over 600 ms, and the message
     * panel starts after a 600 ms delay, so the two play one after the other.
     */
    override fun onLinkOtpVerified(response: LinkOtpResponse) {
        rootView.findViewById<LinearLayout>(R.id.layoutNoResult).translationY = 500f
        rootView.findViewById<LinearLayout>(R.id.layoutNoResult).alpha = 0f
        rootView.findViewById<TextView>(R.id.tvResendOtp).visibility = View.GONE
        rootView.findViewById<RelativeLayout>(R.id.layoutLink).animate().
                translationY(500f).alpha(0f).setInterpolator(AccelerateInterpolator(3f)).setDuration(600)

        rootView.findViewById<ImageView>(R.id.ivNoResult).setImageResource(R.drawable.ic_link_success)
        rootView.findViewById<MaterialButton>(R.id.btnNoResult).text = "Continue to lab results"
        rootView.findViewById<TextView>(R.id.tvNoResult).text = "You're Successfully Linked with Craft"
        NO_RESULT_ACTION=ACTION_GO_RESULT
        rootView.findViewById<LinearLayout>(R.id.layoutNoResult).visibility = View.VISIBLE
        rootView.findViewById<MaterialButton>(R.id.btnNoResult).visibility = View.VISIBLE

        rootView.findViewById<LinearLayout>(R.id.layoutNoResult).animate().
                translationY(0f).alpha(1f).setStartDelay(600).setInterpolator(DecelerateInterpolator(3f)).setDuration(600)

        // The patient ID from the response is stored and also appended to the name: a name "A"
        // with ID 42 becomes "A(42)". Because the same object is reused, a second verification
        // would append again.
        userDetails.isLinked = LS_VERIFIED
        userDetails.pat_id=response.patientId
        userDetails.name=userDetails.name+"("+response.patientId+")"
        val list = mutableListOf<LoginResponse>()
        list.add(userDetails)
        setLoginUserInfo(context!!, list)



        // The selected family member also gets the new patient ID and is saved before the host
        // reloads family members.
        val selectedMember=getSelectedMember(context!!)
        selectedMember.patId=userDetails.pat_id
        setSelectedMember(context!!,selectedMember)
        (activity as HomeActivity).loadFamilyMembers()
    }

    /**
     * Restores the verify button with the label RETRY and shows the error. The spinner is set to
     * INVISIBLE rather than GONE, so the layout keeps its space, and the user can submit the same
     * or an edited OTP again.
     */
    override fun onlinkOtpVerificationfailed() {
        rootView.findViewById<MaterialButton>(R.id.btnVerifyOtp).text = "RETRY"
        rootView.findViewById<TextView>(R.id.tvError).visibility = View.VISIBLE
        rootView.findViewById<LottieAnimationView>(R.id.lavLoadingVerifyOtp).visibility = View.INVISIBLE
    }
}
