/*
 * Runs the main screen after login. It puts one of four fragments in the container, shows profile
 * and family-member icons in the toolbar, and routes choices from the navigation and member bottom
 * sheets. The stored user details decide the first fragment. FamilyPresenterImpl reports back
 * through onMembersLoadedSuccess or onMembersLoadedFailure, and those fill memberList, which the
 * member picker was built with. Confirmation sheets come from showWarningDialogue, whose positive
 * button acts on a type code. The device token is sent through DeviceTokenPresenterImpl until a
 * success is recorded. onCreate must set userInfo and options before setProfile, setDefaultMember
 * or onResume read them.
 */
package com.bravitro

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.MediaStoreSignature
import com.bravitro.activities.LabResultDetailsDummyActivity
import com.bravitro.activities.LoginActivity
import com.bravitro.bottomsheets.DialogBottomsheet
import com.bravitro.dataclasses.DeviceToken
import com.bravitro.dataclasses.FamilyMember
import com.bravitro.dataclasses.FamilyMemberRequest
import com.bravitro.dataclasses.LabResult
import com.bravitro.dataclasses.LoginResponse
import com.bravitro.listeners.BottomDialogCallback
import com.bravitro.listeners.BottomSheetCallback
import com.bravitro.listeners.EventDeleteListener
import com.bravitro.listeners.MemberSelectCallback
import com.bravitro.models.DeviceTokenPresenterImpl
import com.bravitro.models.FamilyPresenterImpl
import com.bravitro.ui.Events.EventListFragment
import com.bravitro.ui.home.FollowupFragment
import com.bravitro.ui.home.HomeFragment
import com.bravitro.ui.home.HospitalLinkFragment
import com.bravitro.utils.FID_EVENTS_FRAGMENT
import com.bravitro.utils.FID_FOLLOWUP_FRAGMENT
import com.bravitro.utils.FID_LAB_RESULT_FRAGMENT
import com.bravitro.utils.FID_LINK_FRAGMENT
import com.bravitro.utils.IK_FROM_FCM
import com.bravitro.utils.LS_VERIFIED
import com.bravitro.utils.PREF_SHARED
import com.bravitro.utils.PreferenceHelper
import com.bravitro.utils.TAG_EVENT_LIST
import com.bravitro.utils.TAG_FOLLOWUPS
import com.bravitro.utils.TAG_LAB_RESULT
import com.bravitro.utils.TAG_LINK_HOSPITAL
import com.bravitro.utils.getFcmToken
import com.bravitro.utils.getFcmTokenStatus
import com.bravitro.utils.getSelectedMember
import com.bravitro.utils.getUserDetails
import com.bravitro.utils.isNetworkAvailable
import com.bravitro.utils.replaceFragmentSafely
import com.bravitro.utils.setFcmTokenSaveStatus
import com.bravitro.utils.setLoginUserInfo
import com.bravitro.utils.setSelectedMember
import com.bravitro.views.DeviceTokenView
import com.bravitro.views.FamilyMembersView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.lordavo.hdwallpaper.bottomsheets.MemberSelectBottomsheet
import com.lordavo.hdwallpaper.bottomsheets.NavigationBottomsheet
import kotlinx.android.synthetic.main.home_activity.*

class HomeActivity : AppCompatActivity( ), BottomSheetCallback,
    MemberSelectCallback, FamilyMembersView, EventDeleteListener,DeviceTokenView {


    // Read in onCreate and read again by loadFamilyMembers and updateProfile. onResume reads
    // isAdmin from it, so it must be set before the first resume.
    private lateinit var userInfo: LoginResponse
    private var navigationBottomsheet = NavigationBottomsheet()
    private lateinit var memberBottomSheet: MemberSelectBottomsheet
    // The same list object is given to MemberSelectBottomsheet in onCreate. onMembersLoadedSuccess
    // therefore clears and refills it in place instead of assigning a new list.
    val memberList : MutableList<FamilyMember> = ArrayList()
    // Built at field initialization with this activity for both arguments. Its results come back
    // through the FamilyMembersView callbacks below.
    private val familyPresenterImpl : FamilyPresenterImpl = FamilyPresenterImpl(this,this)
    private lateinit var deviceTokenPresenterImpl : DeviceTokenPresenterImpl

    private var bmp : Bitmap? = null
    // Shared Glide options for setProfile. They are set up in onCreate before the first setProfile
    // call, which would otherwise read an uninitialized lateinit.
    private lateinit var options: RequestOptions
    // Holds the sheet most recently made by showWarningDialogue. Each call replaces it, and the
    // callbacks act on this field rather than on a local.
    private lateinit var dialogBottom: DialogBottomsheet
    private var member: FamilyMember? = null

    //fragments
    private lateinit var hospitalLinkFragment: HospitalLinkFragment
    private lateinit var homeFragment: HomeFragment
    private lateinit var followupFragment: FollowupFragment
    private lateinit var eventListFragment: EventListFragment



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_activity)
        setSupportActionBar(toolbar)
        deviceTokenPresenterImpl = DeviceTokenPresenterImpl(this,this)
        navigationBottomsheet.bottomSheetCallback = this
        deviceTokenPresenterImpl = DeviceTokenPresenterImpl(this,this)


        // Everything below that reads userInfo depends on this line, starting with setProfile and
        // setDefaultMember right after it.
        userInfo = getUserDetails(this)


        //setting profile info
        options = RequestOptions()
        options.centerCrop()
        options.placeholder(R.drawable.ic_user_filled)
        setProfile(userInfo.image,1,userInfo.name)
        // Each creation resets the selected member to the logged-in user, built from userInfo's
        // name and pat_id.
        setDefaultMember()

        memberBottomSheet = MemberSelectBottomsheet(memberList)
        memberBottomSheet.bottomSheetCallback = this


        ivMemberProfilePicToolbar.setOnClickListener {
            // When no members have been loaded, a tap fades the icon out and brings the progress
            // bar back in place of the picker. The icon moves 100px right over 500ms after a 200ms
            // delay, ending at 700ms. The bar starts at 800ms, so the two motions do not overlap.
            if (memberList.size < 1){
                ivMemberProfilePicToolbar.animate().translationX(100f).alpha(0f).setStartDelay(200L).setInterpolator(AccelerateInterpolator(3F)).setDuration(500L)
                pbFamilyMember.animate().translationX(0f).alpha(1f).setStartDelay(800L).setInterpolator(DecelerateInterpolator(3F)).setDuration(500L)

            }else {
                memberBottomSheet.show(supportFragmentManager,navigationBottomsheet.tag)

            }
        }

        //FRAGMENTS
        // After recreation the fragment manager restores whichever fragment was showing; that one
        // is taken back by its tag, so the checks and calls below reach the fragment on screen.
        hospitalLinkFragment = supportFragmentManager.findFragmentByTag(TAG_LINK_HOSPITAL) as? HospitalLinkFragment ?: HospitalLinkFragment.newInstance()
        homeFragment = supportFragmentManager.findFragmentByTag(TAG_LAB_RESULT) as? HomeFragment ?: HomeFragment.newInstance()
        followupFragment = supportFragmentManager.findFragmentByTag(TAG_FOLLOWUPS) as? FollowupFragment ?: FollowupFragment.newInstance()
        eventListFragment = supportFragmentManager.findFragmentByTag(TAG_EVENT_LIST) as? EventListFragment ?: EventListFragment.newInstance()
        // The first fragment is chosen only on first creation.
        if (savedInstanceState == null) {
            // A launch with the IK_FROM_FCM extra set to true opens events first, whatever the
            // link status, and does not load family members here.
            if(intent.getBooleanExtra(IK_FROM_FCM,false)){
                replaceFragment(FID_EVENTS_FRAGMENT)
            }else{
                // Only LS_VERIFIED leads to lab results and a member load. Any other status shows
                // the linking screen.
                if (userInfo.isLinked == LS_VERIFIED){
                    replaceFragment(FID_LAB_RESULT_FRAGMENT)
                    loadFamilyMembers()
                }else{
                    replaceFragment(FID_LINK_FRAGMENT)
                }
            }
        } else if (userInfo.isLinked == LS_VERIFIED) {
            // The members are not kept across recreation, so a linked user's are loaded again.
            loadFamilyMembers()
        }
        ivProfilePicToolbar.setOnClickListener {
            if (!navigationBottomsheet.isVisible)
            navigationBottomsheet.show(supportFragmentManager,navigationBottomsheet.tag)
        }
        fabAddEvent.setOnClickListener {
            eventListFragment.addEventRequest()
        }
        // Runs on every creation, but setDeviceFcmToken sends only while the saved status is
        // false.
        setDeviceFcmToken()
    }


    // A success sets the saved status to true, so later launches skip the send. A failure keeps it
    // false, so the next onCreate tries again. Without a network it only shows a snackbar, with no
    // retry until the next creation. userId comes from proCode in freshly read user details.
    private fun setDeviceFcmToken() {
        if(!getFcmTokenStatus(this)) {
            if (isNetworkAvailable(this)) {
                val deviceToken = DeviceToken()
                deviceToken.deviceToken = getFcmToken(this)
                deviceToken.deviceType = "Android"
                deviceToken.flag = "I"
                deviceToken.userId = getUserDetails(this).proCode
                deviceTokenPresenterImpl.sendDeviceToken(deviceToken)
            } else {
                Snackbar.make(toolbar,getString(R.string.error_network), Snackbar.LENGTH_SHORT).show()
            }
        }

    }

    override fun onDevicetokenSendSuccess() {
        setFcmTokenSaveStatus(this,true)
    }

    override fun onDevicetokenSendFailed() {
        setFcmTokenSaveStatus(this,false)
    }

    // The member is built from userInfo alone, with only firstname and patId set.
    private fun setDefaultMember() {
        val member = FamilyMember()
        member.firstname = userInfo.name
        member.patId = userInfo.pat_id
        setSelectedMember(this,member)
    }

    // The image loads only when the URL is non-empty; otherwise the current picture stays. The
    // time-based signature gives each call its own cache key, so Glide fetches again even for an
    // unchanged URL. Type 2, used by updateProfile, also closes the navigation sheet. Type 1, used
    // from onCreate, does not.
    private fun setProfile(image: String?, type:Int, name: String?) {
        runOnUiThread{
            if (!image.isNullOrEmpty()){
                Glide.with(this@HomeActivity).load(image).signature(MediaStoreSignature(System.currentTimeMillis().toString(),
                    System.currentTimeMillis(),1)).apply(options).into(ivProfilePicToolbar)
            }
            if (type == 2){
                navigationBottomsheet.dismiss()
            }
        }

    }






    fun setLinkWithHospital(value: Boolean) {
        navigationBottomsheet.isLinkHospital = value
    }

    // User details are read again, so the request carries the current pat_id. With no network it
    // goes straight to onMembersLoadedFailure, and the icon shows the no-people image.
    fun loadFamilyMembers() {
        userInfo = getUserDetails(this)
        if (isNetworkAvailable(this)){
            pbFamilyMember.visibility = View.VISIBLE
            val request = FamilyMemberRequest()
            request.userId = userInfo.pat_id
            request.status = "1"
            familyPresenterImpl.loadFamilymembers(request)
        }else{
            onMembersLoadedFailure()
        }

    }

    fun hideFab() {
        fabAddEvent.hide()
    }

    fun showFab() {
        fabAddEvent.show()
    }



    // memberList always starts with the logged-in user, then the response in order. For example,
    // three returned members give a list of four. With an empty response the list holds only the
    // user, and the icon is not faded back in here.
    override fun onMembersLoadedSuccess(responseList: List<FamilyMember>) {
        pbFamilyMember.animate().translationX(100f).alpha(0f).setStartDelay(200L).setInterpolator(AccelerateInterpolator(3F)).setDuration(500L)
        if (responseList.size > 0) {
            ivMemberProfilePicToolbar.animate().translationX(0f).alpha(1f).setStartDelay(800L).setInterpolator(DecelerateInterpolator(3F)).setDuration(500L)

        }
        ivMemberProfilePicToolbar.setImageResource(R.drawable.ic_people)
        memberList.clear()
        val member = FamilyMember()
        member.firstname = userInfo.name
        member.patId = userInfo.pat_id
        memberList.add(member)
        for (familyMember in responseList){
            memberList.add(familyMember)
        }
    }

    // memberList is left as it was, so an earlier successful load still feeds the picker.
    override fun onMembersLoadedFailure() {
        pbFamilyMember.animate().translationX(100f).alpha(0f).setStartDelay(200L).setInterpolator(AccelerateInterpolator(3F)).setDuration(500L)
        ivMemberProfilePicToolbar.animate().translationX(0f).alpha(1f).setStartDelay(800L).setInterpolator(DecelerateInterpolator(3F)).setDuration(500L)
        ivMemberProfilePicToolbar.setImageResource(R.drawable.ic_no_people)
    }

    // The detail screen gets the patient id and lab number as strings, plus the whole LabResult
    // serialized with Gson under "labHead".
    fun onLabResultItemClicked(ivIcon: View, labResult: LabResult) {
        val intent = Intent(this,LabResultDetailsDummyActivity::class.java)
        ivMemberProfilePicToolbar.transitionName = "hai"
        intent.putExtra("patId",labResult.patientId.toString())
        intent.putExtra("title",labResult.leNo.toString())
        intent.putExtra("labHead",Gson().toJson(labResult))
        intent.putExtra("leNo",labResult.leNo.toString())
        startActivity(intent)

    }

    // Codes other than the four FID_ values do nothing.
    fun replaceFragment(position: Int) {
        when(position){
            FID_LINK_FRAGMENT->{
                // Each branch uses the same tag that onCreate looks up, so after recreation the
                // fragment found there is the one being replaced. Each branch also sets the
                // collapsing toolbar title.
                replaceFragmentSafely(hospitalLinkFragment,TAG_LINK_HOSPITAL,true,R.id.container)
                ctHome.title = "Link with Examplecare"
            }
            FID_LAB_RESULT_FRAGMENT->{
                replaceFragmentSafely(homeFragment,TAG_LAB_RESULT,true,R.id.container)
                ctHome.title = "Lab Results"
            }
            FID_FOLLOWUP_FRAGMENT->{
                replaceFragmentSafely(followupFragment,TAG_FOLLOWUPS,true,R.id.container)
                ctHome.title = "Follow-up"
            }
            FID_EVENTS_FRAGMENT->{
                replaceFragmentSafely(eventListFragment,TAG_EVENT_LIST,true,R.id.container)
                ctHome.title = "News & Events"
            }

        }
    }

    // Navigation positions -1, 0, 1 and 3 open the hospital link, lab results, follow-ups and
    // events. Position 2 asks before logging out.
    override fun onNavigationItemPressed(position: Int) {
        when(position){
            -1-> replaceFragment(FID_LINK_FRAGMENT)
            0->replaceFragment(FID_LAB_RESULT_FRAGMENT)
            1->replaceFragment(FID_FOLLOWUP_FRAGMENT)
            2->{
                showWarningDialogue(getString(R.string.warning_logout_head), getString(R.string.warning_logout),1)
            }
            3->{
                replaceFragment(FID_EVENTS_FRAGMENT)
            }
        }
    }


    // Back never pops fragments. It always asks to exit, and confirming finishes the activity
    // through type 2.
    override fun onBackPressed() {
        showWarningDialogue(getString(R.string.warning_exit_head), getString(R.string.warning_exit_message),2)

    }

    // Positive actions by type: 1 logs out, 2 finishes, 3 dismisses and then asks
    // eventListFragment to delete its event. Any other type does nothing on confirm. Negative
    // always dismisses. The sheet is returned so callers can keep a handle on it.
    fun showWarningDialogue( headtext : String, warningMessage : String, type : Int) : DialogBottomsheet{
        dialogBottom = DialogBottomsheet(headtext, warningMessage)
        dialogBottom.show(supportFragmentManager,dialogBottom.tag)
        dialogBottom.bottomSheetCallback = object : BottomDialogCallback{
            override fun onPositiveButtonPressed() {
                when(type){
                    1->{
                        // Clears every entry in the PREF_SHARED preferences, then opens login.
                        // finish takes this screen out of the back stack.
                        PreferenceHelper.customPrefs(baseContext,PREF_SHARED).edit().clear().apply()
                        startActivity(Intent(baseContext,LoginActivity::class.java))
                        finish()
                    }
                    2->{
                        finish()
                    }
                    3->{
                        dialogBottom.dismiss()
                        eventListFragment.deleteEvent()
                    }


                }

            }

            override fun onNegativeButtonPressed() {
                dialogBottom.dismiss()

            }
        }
        return dialogBottom
    }


    override fun onResume() {
        super.onResume()
        // The button shows only for admins ("1") while the events fragment is visible. An admin on
        // lab results, or a non-admin anywhere, sees it hidden. This check runs on resume only, so
        // fragment switches rely on hideFab and showFab.
        if(userInfo.isAdmin == "1"){
            if(eventListFragment.isVisible){
                showFab()
            }else{
                hideFab()
            }
        }else{
            hideFab()
        }

    }

    // Uses the member icon as a shared element. The transition name is set on the line before, so
    // the non-null assertion holds. The name also goes into the "tra" extra.
    fun onLabResultItemClicked() {
        val intent = Intent(this,LabResultDetailsDummyActivity::class.java)
        ivMemberProfilePicToolbar.transitionName = "hai"
        intent.putExtra("tra",ViewCompat.getTransitionName(ivMemberProfilePicToolbar))
        startActivity(intent,ActivityOptionsCompat.makeSceneTransitionAnimation(this,ivMemberProfilePicToolbar,
            ViewCompat.getTransitionName(ivMemberProfilePicToolbar)!!).toBundle())

    }

    // Reads the selection back from storage. Only whichever of lab results or follow-ups is
    // visible is told the new patId; the other fragments are not notified.
    override fun onMemberSelected() {
        val member : FamilyMember = getSelectedMember(this)
        val options = RequestOptions()
        options.centerCrop()
        options.placeholder(R.drawable.ic_user_filled)

        if(homeFragment.isVisible){
            homeFragment.notifyUserChanged(member.patId)
        }
        if(followupFragment.isVisible){
            followupFragment.notifyUserChanged(member.patId)
        }

    }

    // Reloads userInfo after the profile image update. A non-empty image replaces the stored image
    // URL. The result is saved as a one-element list, and the snackbar shows whether or not
    // anything changed.
    fun updateProfile(image: String?, name: String) {
        setProfile(image,2,name)
        val member : FamilyMember = getSelectedMember(this)
        userInfo = getUserDetails(this)
        val list = ArrayList<LoginResponse>()
        if (image != null && image.isNotEmpty()){
            userInfo.image = image
        }
        // An empty name leaves both the selected member and the stored name unchanged. The
        // selection is renamed only while it is the user; a family member keeps their name.
        if (name.isNotEmpty()) {
            if (member.patId == userInfo.pat_id) {
                member.firstname = name
                setSelectedMember(this,member)
            }
            userInfo.name = name
            if (homeFragment.isVisible) homeFragment.refreshAdapter()
            if (followupFragment.isVisible) followupFragment.refreshAdapter()
        }
        // The list is saved even when neither image nor name changed, which rewrites the same
        // details.
        list.add(userInfo)
        Snackbar.make(toolbar,getString(R.string.info_profile_updated), Snackbar.LENGTH_SHORT).show()
        setLoginUserInfo(this,list)

    }

    fun setFamilyiconVisible() {
        ivMemberProfilePicToolbar.visibility = View.VISIBLE
    }

    override  fun ondeleteRequesTaken() {

    }

}
