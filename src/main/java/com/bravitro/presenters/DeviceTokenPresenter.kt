/*
 * Contract for sending a DeviceToken; no result comes back through it.
 */
package com.bravitro.presenters

import com.bravitro.dataclasses.DeviceToken

interface DeviceTokenPresenter {
    fun sendDeviceToken(deviceToken: DeviceToken)
}
