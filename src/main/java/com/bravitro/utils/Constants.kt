/*
 * Declares compile-time string and integer constants grouped under headings; the two view
 * animation direction values are the ones the view animation extensions match on.
 */
package com.bravitro.utils

//Shared pref constants.
const val PREF_SHARED = "pref_shared"
const val PREF_REGEISTERED_USER_ID = "pref_registered_user_id"
const val PREF_LOGIN_STATUS = "pref_login_status"
const val PREF_KEY_SELECTED_MEMBER = "selected_family_member"
const val PREF_KEY_USER_INFO = "pref_key_user_info"
const val PREF_FCM_TOKEN = "pref_fcm_token"
const val PREF_FCM_TOKEN_STATUS = "pref_fcm_token_status"
const val PREF_NAME_LOGIN = "pref_name_login"
const val PREF_SESSION_ID = "pref_session_id"
const val PREF_TOKEN_STATUS = "pref_token_fcm_status"
const val PREF_TOKEN_FCM = "pref_token_fcm"




//Login status
const val LS_NOT_VERIFIED = "NotVerified"
const val LS_VERIFIED = "Verified"
const val LS_NOT_LINKED = "NotLinked"


//Extra constants
const val EXTRA_CIRCULAR_REVEAL_X = "reveal_X"
const val EXTRA_CIRCULAR_REVEAL_Y = "reveal_Y"
const val CO_SUB_CODE = "1"
const val HOSPITAL_CO_CODE = "HO" //For hospitals
const val IK_FROM_FCM =  "is_from_fcm"


//Animation
const val ANIM_TOP = 1
const val ANIM_BOTTOM = 2
const val ANIM_LEFT = 3
const val ANIM_RIGHT = 4

//Actions
const val ACTION_SIGN_UP = 1
const val ACTION_FORGOT_PASSWORD = 2


//View animation directions
const val VANI_DIR_VERTICAL = 1
const val VANI_DIR_HORIZONTAL = 2

//Fragment tags

const val TAG_LOGIN_FRAGMENT = "tag_login_fragment"
const val TAG_LINK_HOSPITAL = "tag_link_hospital"
const val TAG_EVENT_LIST = "tag_event_list"
const val TAG_EVENT_ADMIN = "tag_event_admin"
const val TAG_LOGIN_OTP_FRAGMENT = "tag_otp_login_fragment"
const val TAG_LAB_RESULT = "tag_lab_results"
const val TAG_FOLLOWUPS = "tag_followups"



//Fragment IDs

const val FID_LINK_FRAGMENT = 1001
const val FID_LAB_RESULT_FRAGMENT = 1002
const val FID_FOLLOWUP_FRAGMENT = 1003
const val FID_EVENTS_FRAGMENT = 1004
