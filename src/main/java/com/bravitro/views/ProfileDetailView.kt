package com.bravitro.views

import okhttp3.ResponseBody

/**
 * Profile callbacks: the raw, possibly null response body, or a failure.
 */
interface ProfileDetailView {
    fun onProfileDetailLoaded(body: ResponseBody?)
    fun onProfileLoadingFailed()
}
