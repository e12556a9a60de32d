/*
 * Runs the login flow. If getLoginStatus reports an existing login, onCreate goes straight to
 * HomeActivity and finishes. Otherwise it creates a login fragment and an OTP fragment and gives
 * them paired slide transitions. The fragments then drive the flow by calling replaceFragment and
 * setActionType on this activity. presentActivity opens HomeActivity with a scene transition and
 * reveal coordinates. onDestroy asks whichever fragments were created to stop their pending
 * operations.
 */
package com.bravitro.activities

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.transition.Slide
import com.bravitro.HomeActivity
import com.bravitro.R
import com.bravitro.ui.login.LoginFragment
import com.bravitro.ui.login.LoginOtpFragment
import com.bravitro.utils.EXTRA_CIRCULAR_REVEAL_X
import com.bravitro.utils.EXTRA_CIRCULAR_REVEAL_Y
import com.bravitro.utils.TAG_LOGIN_FRAGMENT
import com.bravitro.utils.TAG_LOGIN_OTP_FRAGMENT
import com.bravitro.utils.getLoginStatus
import com.bravitro.utils.isLocalIp
import com.bravitro.utils.replaceFragmentSafely
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging

class LoginActivity : AppCompatActivity() {
    private lateinit var fbAnalytics: FirebaseAnalytics
    lateinit var loginOtpFragment: LoginOtpFragment
    lateinit var loginFragment: LoginFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        isLocalIp(this)
        fbAnalytics = FirebaseAnalytics.getInstance(this)
        FirebaseMessaging.getInstance().subscribeToTopic("news")
        // Finishing after starting HomeActivity keeps the login screen out of the back stack. On
        // this path the fragment fields stay uninitialized.
        if (getLoginStatus(this)) {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        } else {
            loginFragment = LoginFragment.newInstance()
            loginOtpFragment = LoginOtpFragment.newInstance()
            replaceFragmentSafely(loginFragment, TAG_LOGIN_FRAGMENT, true, R.id.container)
            // The login fragment uses the same slide from the start edge to enter and to exit,
            // over 500 ms with an accelerating curve.
            val slideRightEnter = Slide().apply {
                interpolator = AccelerateInterpolator(3.0f)
                duration = 500
                slideEdge = Gravity.START
            }
            val slideLeftEnter = Slide().apply {
                interpolator = DecelerateInterpolator(3.0f)
                duration = 800
                // The 600 ms delay lets the 500 ms exit slide of the login fragment finish before
                // the OTP fragment slides in from the end edge over 800 ms.
                startDelay = 600
                slideEdge = Gravity.END
            }
            loginFragment.exitTransition = slideRightEnter
            loginOtpFragment.enterTransition = slideLeftEnter
            loginFragment.enterTransition = slideRightEnter
            // A copy of the OTP enter slide without its delay, so the enter slide keeps its 600 ms.
            val slideLeftExit = slideLeftEnter.clone()
            slideLeftExit.startDelay = 0
            loginOtpFragment.exitTransition = slideLeftExit
        }
    }

    /**
     * Shows the login fragment for position 0 and the OTP fragment for position 1; any other
     * position does nothing. It relies on onCreate having created the fragments, otherwise the
     * lateinit access throws.
     */
    fun replaceFragment(position: Int, userId: String = "", title: String = "") {
        when (position) {
            0 -> {
                replaceFragmentSafely(loginFragment, TAG_LOGIN_FRAGMENT, true, R.id.container)
            }
            1 -> {
                // userId and title are set before the replace so the OTP fragment has them when it
                // is shown.
                loginOtpFragment.userId = userId
                loginOtpFragment.title = title
                replaceFragmentSafely(
                    loginOtpFragment,
                    TAG_LOGIN_OTP_FRAGMENT,
                    true,
                    R.id.container
                )
            }
        }
    }

    /**
     * Forwards the action code to the OTP fragment. This has the same precondition as
     * replaceFragment.
     */
    fun setActionType(action: Int) {
        loginOtpFragment.actionType = action
    }

    fun presentActivity(view: View) {
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "transition")
        // The reveal centre is the view's position plus half its size. For example, x = 100f and
        // width = 51 gives 100 + 25 (integer division) = 125.
        val revealX = (view.x + view.width / 2).toInt()
        val revealY = (view.y + view.height / 2).toInt()
        val intent = Intent(this, HomeActivity::class.java).apply {
            putExtra(EXTRA_CIRCULAR_REVEAL_X, revealX)
            putExtra(EXTRA_CIRCULAR_REVEAL_Y, revealY)
        }
        ActivityCompat.startActivity(this, intent, options.toBundle())
    }

    private fun checkLogin() {
        if (getLoginStatus(this)) {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }
    }

    override fun onDestroy() {

        super.onDestroy()
        // The isInitialized checks are needed because the already-logged-in path finishes without
        // creating either fragment.
        if (this::loginFragment.isInitialized) {
            loginFragment.terminateForgotPassword()
            loginFragment.terminateLogin()
            loginFragment.terminateSignup()
        }
        if (this::loginOtpFragment.isInitialized) {
            loginOtpFragment.terminateChangePassword()
            loginOtpFragment.terminateOtpVerification()
        }
    }
}
