/*
 * Contract for registration from a string map plus an image Uri.
 */
package com.bravitro.presenters

import android.net.Uri

import java.util.HashMap

interface ImageLessRegistrationPresenter{
    fun doRegistrationByEncoding(imagelessregRequest: HashMap<String,String>, imageurl: Uri)
}
