/*
 * Contract for saving an event together with a selected image Uri.
 */
package com.bravitro.presenters

import android.net.Uri

import com.bravitro.dataclasses.SaveEvents

interface SaveEventPresenter {
    fun saveEvent(saveEvent: SaveEvents,selectedImage: Uri)
}
