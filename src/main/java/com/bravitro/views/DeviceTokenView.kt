package com.bravitro.views

/**
 * Callbacks reporting whether sending the device token succeeded or failed.
 */
interface DeviceTokenView {
    fun onDevicetokenSendSuccess()
    fun onDevicetokenSendFailed()
}
