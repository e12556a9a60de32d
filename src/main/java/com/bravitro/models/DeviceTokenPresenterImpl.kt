/*
 * Posts a device token's user id, token, flag and device type to the server and tells
 * DeviceTokenView whether it went through.
 */
package com.bravitro.models

import android.content.Context

import com.bravitro.RestApi
import com.bravitro.dataclasses.DeviceToken
import com.bravitro.presenters.DeviceTokenPresenter
import com.bravitro.views.DeviceTokenView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeviceTokenPresenterImpl(private var deviceTokenView:DeviceTokenView,var context: Context) : DeviceTokenPresenter {
    override fun sendDeviceToken(deviceToken: DeviceToken) {
        RestApi.getRetrofit().saveDevicetoken(deviceToken.userId,deviceToken.deviceToken,deviceToken.flag,deviceToken.deviceType).enqueue(object : Callback<String>{
            override fun onFailure(call: Call<String>, t: Throwable) {
                deviceTokenView.onDevicetokenSendFailed()
            }
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // Any non-null String body counts as success without its content being inspected;
                // a null body or a network failure reports failure.
                if(response.body()!=null)
                {
                    deviceTokenView.onDevicetokenSendSuccess()
                }
                else{
                    deviceTokenView.onDevicetokenSendFailed()
                }
            }

        })
    }
}
