/*
 * Shows the signed-in user's name and picture above a set of navigation entries, and lets the user
 * edit that profile in place. Tapping an entry stores its index in selectedItem, restyles the
 * entries through resetBottomSheetBg then setSelected, reports the index through
 * bottomSheetCallback and dismisses the sheet. Editing enables the name field and reveals image
 * and save buttons. A picked image flows from ImageSourceSelectBottomsheet through this class's
 * source callbacks and PickerBuilder into selectedImage. Save builds an EditUserRequest for
 * EditUserPresenterImpl, whose outcome comes back through onEditUserCompleted or onEditUserFailed;
 * bottomSheetCallback must be assigned before any entry is tapped.
 */
package com.lordavo.hdwallpaper.bottomsheets

import android.Manifest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.MediaStoreSignature
import com.bravitro.HomeActivity
import com.bravitro.R
import com.bravitro.bottomsheets.ImageSourceSelectBottomsheet
import com.bravitro.bottomsheets.OnImageSourceSelectedListener
import com.bravitro.dataclasses.EditUserRequest
import com.bravitro.dataclasses.LoginResponse
import com.bravitro.imagepicker.PickerBuilder
import com.bravitro.listeners.BottomSheetCallback
import com.bravitro.models.EditUserPresenterImpl
import com.bravitro.utils.LS_VERIFIED
import com.bravitro.utils.getUserDetails
import com.bravitro.utils.hasPermissions
import com.bravitro.utils.hideKeyboard
import com.bravitro.views.EditUserView
import com.google.android.material.snackbar.Snackbar

import kotlinx.android.synthetic.main.navigation_bottomsheet.view.*

class NavigationBottomsheet : RoundCornerBottomSheet(), EditUserView, OnImageSourceSelectedListener {


    // Assigned by the code that shows the sheet; being lateinit, it throws on first use in an
    // entry's click handler if that never happened.
    lateinit var bottomSheetCallback: BottomSheetCallback
    lateinit var rootView: View
    // Index of the highlighted entry: -1 link hospital, 0 lab results, 1 notification, 3 events.
    // Index 2 is sent for logout but never stored here. onCreateView reads this value through
    // setSelected, so it must be set before the view is created to choose the initial highlight.
    var selectedItem = 0
    var isLinkHospital = false
    private lateinit var userDetails: LoginResponse
    private var userImage = ""
    // Built with this sheet as its EditUserView, so the result of editUser arrives at
    // onEditUserCompleted or onEditUserFailed below.
    private var editUserPresenterImpl = EditUserPresenterImpl(this)
    // Stays Uri.EMPTY, whose path is empty, until a picker returns an image; save treats an empty
    // path as "no new picture".
    private var selectedImage: Uri = Uri.EMPTY

    // Created once with this sheet as listener, so the user's choice arrives at
    // onCameraSourceSelected or onGallerySourceSelected.
    private val imageSourceSelectBottomsheet = ImageSourceSelectBottomsheet(this)
    // Assigned in onCreateView; handleSheetComponents and both picker callbacks apply it, so they
    // depend on onCreateView having run first.
    private lateinit var options: RequestOptions

    // Closes the chooser before starting capture, so the chooser does not stay open while the
    // camera is in use.
    override fun onCameraSourceSelected() {
        imageSourceSelectBottomsheet.dismiss()
        PickerBuilder(activity, PickerBuilder.SELECT_FROM_CAMERA)
            .setOnImageReceivedListener(object :
                PickerBuilder.onImageReceivedListener {
                // Displays the captured image at once and remembers its Uri, so that the next save
                // uploads it.
                override fun onImageReceived(imageUri: Uri) {
                    Log.e("onCameraSourceSelected", "Got image - $imageUri")
                    Glide.with(this@NavigationBottomsheet).load(imageUri)
                        .apply(options).into(rootView.ivProfilePic)
                    selectedImage = imageUri
                }
            }).setImageName("profile").withTimeStamp(true).start()
    }

    // Follows the same flow as the camera source, but reads from the gallery and adds a listener
    // for a refused permission.
    override fun onGallerySourceSelected() {
        imageSourceSelectBottomsheet.dismiss()
        PickerBuilder(requireActivity(), PickerBuilder.SELECT_FROM_GALLERY)
            .setOnImageReceivedListener(object :
                PickerBuilder.onImageReceivedListener {
                override fun onImageReceived(imageUri: Uri) {
                    Glide.with(this@NavigationBottomsheet).load(imageUri)
                        .apply(options).into(rootView.ivProfilePic)
                    selectedImage = imageUri
                }
            }).setImageName("profile").withTimeStamp(true)
            .setOnPermissionRefusedListener(object : PickerBuilder.onPermissionRefusedListener {
                // Shows a short prompt asking the user to accept, and leaves selectedImage
                // unchanged.
                override fun onPermissionRefused() {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.accept_to_continue),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }).start()
    }

    // Inflates the layout and loads the stored user details. It styles the entries, fills in the
    // profile and wires every click handler, then hides entries for users who are not verified.
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.navigation_bottomsheet, container)
        userDetails = requireContext().getUserDetails()
        // The no-suggestions flag together with the visible-password variation keeps the keyboard
        // from offering suggestions or corrections while the name is typed.
        rootView.etName.setRawInputType(
            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        )
        options =
            RequestOptions().centerCrop().placeholder(R.drawable.ic_user_filled)
        rootView.tvLabResults.elevation = 4F
        // The order matters: the reset returns every entry to its normal style, then setSelected
        // highlights the entry for selectedItem. Run the other way round, the reset would wipe the
        // highlight.
        resetBottomSheetBg(rootView)
        setSelected(rootView)
        handleSheetComponents(rootView)

        rootView.tvLogout.setOnClickListener {
            // Logout sends index 2 without changing selectedItem or any styling, because the sheet
            // closes straight away.
            bottomSheetCallback.onNavigationItemPressed(2)
            dismiss()
        }
        rootView.tvLinkHospital.setOnClickListener {
            // Each entry handler runs the same steps: store the index, reset all entries,
            // highlight the chosen one, notify the callback, dismiss.
            selectedItem = -1
            resetBottomSheetBg(rootView)
            rootView.tvLinkHospital.setBackgroundResource(R.drawable.nav_selected_id)
            setSelected(rootView)
            bottomSheetCallback.onNavigationItemPressed(selectedItem)
            dismiss()
        }
        rootView.tvNotification.setOnClickListener {
            selectedItem = 1
            resetBottomSheetBg(rootView)
            rootView.tvNotification.setBackgroundResource(R.drawable.nav_selected_id)
            setSelected(rootView)
            bottomSheetCallback.onNavigationItemPressed(selectedItem)
            dismiss()
        }
        rootView.tvEvents.setOnClickListener {
            selectedItem = 3
            resetBottomSheetBg(rootView)
            rootView.tvEvents.setBackgroundResource(R.drawable.nav_selected_id)
            setSelected(rootView)
            bottomSheetCallback.onNavigationItemPressed(selectedItem)
            dismiss()
        }
        rootView.tvLabResults.setOnClickListener {
            selectedItem = 0
            resetBottomSheetBg(rootView)
            rootView.tvLabResults.setBackgroundResource(R.drawable.nav_selected_id)
            setSelected(rootView)
            bottomSheetCallback.onNavigationItemPressed(selectedItem)
            dismiss()
        }
        // Unlocks the name field and moves the cursor after the existing text; for the name "Ann"
        // the selection goes to 3. An empty field gets no selection call.
        rootView.ibEditProfile.setOnClickListener {
            rootView.etName.isEnabled = true
            rootView.etName.requestFocus()
            if (rootView.etName.text == null || rootView.etName.text.toString() == "")
            else rootView.etName.setSelection(rootView.etName.text.toString().length)
            rootView.ibEditImage.visibility = View.VISIBLE
            rootView.ibSaveEdit.visibility = View.VISIBLE
        }

        rootView.ibEditImage.setOnClickListener {
            // The chooser opens only when both storage and camera permissions are held; otherwise
            // both are requested together with request code 1.
            if ((requireActivity() as HomeActivity).hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && (requireActivity() as HomeActivity).hasPermissions(Manifest.permission.CAMERA)
            ) {
                imageSourceSelectBottomsheet.show(
                    requireFragmentManager(), "IMAGE SELECT DIALOG"
                )
            } else {
                // Runtime permission requests apply only from Android M onward, so older versions
                // skip the request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(
                        requireActivity(),
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        ), 1
                    )
                }
            }
        }

        rootView.ibSaveEdit.setOnClickListener {
            // A name that is empty after trimming fails the check and shows the name error; no
            // request is sent.
            if (rootView.etName.text != null) {
                if (rootView.etName.text.toString().trim() != "") {
                    // Swaps the save button for the progress bar while the request is being
                    // decided or sent.
                    rootView.pbEditProfile.visibility = View.VISIBLE
                    rootView.ibSaveEdit.visibility = View.GONE

                    val userEditRequest = EditUserRequest()
                    userEditRequest.editedName = rootView.etName.text.toString().trim()
                    // The proCode comes from the stored user details, so the request is tied to
                    // the signed-in account.
                    userEditRequest.proCode = requireContext().getUserDetails().proCode
                    // Nothing to save when neither a new image was picked nor the name changed
                    if (selectedImage.path!!.isEmpty() && rootView.etName.text.toString() == requireContext().getUserDetails().name) {
                        Snackbar.make(
                            requireView().ivProfilePic,
                            getString(R.string.warning_edit_profile), Snackbar.LENGTH_SHORT
                        ).show()
                        // No request was made, so the save button is restored for another try.
                        rootView.pbEditProfile.visibility = View.GONE
                        rootView.ibSaveEdit.visibility = View.VISIBLE
                    } else {
                        requireContext().hideKeyboard(rootView.ibSaveEdit)
                        // Passes the trimmed name and selectedImage, which is still Uri.EMPTY when
                        // only the name changed.
                        editUserPresenterImpl.editUser(userEditRequest, selectedImage)
                    }
                } else {
                    Snackbar.make(
                        requireView().ivProfilePic,
                        getString(R.string.error_edit_name), Snackbar.LENGTH_SHORT
                    ).show()
                }
            }
        }
        // Clips each entry's content to its background outline, so the selected background's shape
        // shows cleanly.
        rootView.tvLabResults.clipToOutline = true
        rootView.tvNotification.clipToOutline = true
        rootView.tvLinkHospital.clipToOutline = true
        rootView.tvEvents.clipToOutline = true
        // Unverified users get the link-hospital entry in place of lab results and follow-ups; the
        // events entry stays. Because lab results (the default, 0) is hidden, its highlight moves
        // to link hospital while selectedItem stays 0.
        if (userDetails.isLinked != LS_VERIFIED) {
            rootView.tvLinkHospital.visibility = View.VISIBLE
            rootView.tvLabResults.visibility = View.GONE
            rootView.tvNotification.visibility = View.GONE
            if (selectedItem == 0) {
                rootView.tvLinkHospital.elevation = 4F
                rootView.tvLinkHospital.setBackgroundResource(R.drawable.nav_selected_id)
                rootView.tvLinkHospital.setTextColor(resources.getColor(R.color.darkGray))
                rootView.tvLinkHospital.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_hospital_selected, 0, 0, 0
                )
            }
        }

        return rootView
    }

    // Locks the name field and fills it from the stored details, then loads the stored image. The
    // MediaStoreSignature is built from the current time, so each load has a new cache key and
    // Glide fetches the image again rather than reusing a cached copy.
    private fun handleSheetComponents(rootView: View) {
        rootView.etName.isEnabled = false
        rootView.etName.setText(requireContext().getUserDetails().name)
        Glide.with(this).load(requireContext().getUserDetails().image)
            .signature(MediaStoreSignature(
                System.currentTimeMillis().toString(),
                System.currentTimeMillis(), 1))
            .apply(options).into(rootView.ivProfilePic)
    }

    // Highlights the entry that matches selectedItem with the selected background, elevation 4,
    // dark text and the selected icon. A value with no branch, such as 2, leaves every entry in
    // its normal style.
    private fun setSelected(rootView: View) {
        when (selectedItem) {
            -1 -> {
                rootView.tvLinkHospital.setBackgroundResource(R.drawable.nav_selected_id)
                rootView.tvLinkHospital.elevation = 4F
                rootView.tvLinkHospital.setTextColor(resources.getColor(R.color.darkGray))
                rootView.tvLinkHospital.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_hospital_selected, 0, 0, 0
                )
            }

            0 -> {
                rootView.tvLabResults.setBackgroundResource(R.drawable.nav_selected_id)
                rootView.tvLabResults.elevation = 4F
                rootView.tvLabResults.setTextColor(resources.getColor(R.color.darkGray))
                rootView.tvLabResults.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_chemistry_selected, 0, 0, 0
                )
            }

            1 -> {
                rootView.tvNotification.setBackgroundResource(R.drawable.nav_selected_id)
                rootView.tvNotification.elevation = 4F
                rootView.tvNotification.setTextColor(ContextCompat.getColor(requireContext(), R.color.darkGray))
                rootView.tvNotification.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_notification_selected, 0, 0, 0
                )
            }
            3 -> {
                rootView.tvEvents.setBackgroundResource(R.drawable.nav_selected_id)
                rootView.tvEvents.elevation = 4F
                rootView.tvEvents.setTextColor(ContextCompat.getColor(requireContext(), R.color.darkGray))
                rootView.tvEvents.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_event_selected, 0, 0, 0
                )
            }
        }
    }

    // Returns every entry, including logout, to the normal background, mid-gray text and plain
    // icon, so that setSelected can then highlight just one.
    private fun resetBottomSheetBg(rootView: View) {
        rootView.tvNotification.elevation = 0F
        rootView.tvLabResults.elevation = 0F
        rootView.tvLinkHospital.elevation = 0F
        rootView.tvLinkHospital.setBackgroundResource(R.drawable.nav_normal_id)
        rootView.tvLabResults.setBackgroundResource(R.drawable.nav_normal_id)
        rootView.tvNotification.setBackgroundResource(R.drawable.nav_normal_id)
        rootView.tvLogout.setBackgroundResource(R.drawable.nav_normal_id)
        rootView.tvEvents.setBackgroundResource(R.drawable.nav_normal_id)

        rootView.tvLinkHospital.setTextColor(resources.getColor(R.color.midGray))
        rootView.tvLabResults.setTextColor(resources.getColor(R.color.midGray))
        rootView.tvNotification.setTextColor(resources.getColor(R.color.midGray))
        rootView.tvLogout.setTextColor(resources.getColor(R.color.midGray))
        rootView.tvEvents.setTextColor(resources.getColor(R.color.midGray))

        rootView.tvLabResults.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_chemistry, 0, 0, 0
        )
        rootView.tvNotification.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_notification, 0, 0, 0
        )
        rootView.tvLogout.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_logout, 0, 0, 0
        )
        rootView.tvEvents.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_event, 0, 0, 0
        )
        rootView.tvLinkHospital.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_hospital, 0, 0, 0
        )
    }

    fun setImage(image: String) {
        userImage = image
    }

    // Runs on the activity's UI thread and passes HomeActivity the picked image's path and the
    // name now in the field, so the activity can refresh the displayed profile.
    override fun onEditUserCompleted() {
        (requireActivity() as HomeActivity).runOnUiThread {
            (requireActivity() as HomeActivity).updateProfile(
                selectedImage.path, requireView().etName.text.toString()
            )
        }
    }

    // Hides the progress bar and shows the save button again, so the user can retry after the
    // generic error message.
    override fun onEditUserFailed() {
        (requireActivity() as HomeActivity).runOnUiThread {
            rootView.pbEditProfile.visibility = View.GONE
            rootView.ibSaveEdit.visibility = View.VISIBLE
            Snackbar.make(
                requireView().ivProfilePic,
                getString(R.string.error_common),
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }
}
