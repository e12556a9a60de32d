/*
 * Gives each extension function in this package a plain call form that takes the receiver as its
 * first argument. Every function only forwards to its extension, so its behaviour and return type
 * are those of the extension it calls.
 */
package com.bravitro.utils

import android.content.Context
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.bravitro.dataclasses.FamilyMember
import com.bravitro.dataclasses.LoginResponse

/*
 * The extension helpers in the plain call form f(receiver, …) that several screens use.
 */

fun isNetworkAvailable(context: Context) = context.isNetworkAvailable()
fun isLocalIp(context: Context) = context.isLocalIp()
fun hideKeyboard(context: Context, button: View) = context.hideKeyboard(button)
fun getUserDetails(context: Context) = context.getUserDetails()
fun setLoginUserInfo(context: Context, loginResponse: List<LoginResponse>) = context.setLoginUserInfo(loginResponse)
fun getLoginStatus(context: Context) = context.getLoginStatus()
fun setLoginStatus(context: Context, loginStatus: Boolean) = context.setLoginStatus(loginStatus)
fun getRegisteredId(context: Context) = context.getRegisteredId()
fun setRegisteredId(context: Context, userId: String) = context.setRegisteredId(userId)
fun getSelectedMember(context: Context) = context.getSelectedMember()
fun setSelectedMember(context: Context, member: FamilyMember) = context.setSelectedMember(member)
fun getFcmToken(context: Context) = context.getFcmToken()
fun setFcmToken(context: Context, token: String) = context.setFcmToken(token)
fun getFcmTokenStatus(context: Context) = context.getFcmTokenStatus()
fun setFcmTokenSaveStatus(context: Context, token: Boolean) = context.setFcmTokenSaveStatus(token)
/**
 * The spread operator passes the collected permissions on to the extension as separate arguments.
 */
fun hasPermissions(activity: AppCompatActivity, vararg permissions: String) = activity.hasPermissions(*permissions)
/**
 * A call that gives no delay passes 0 on to the extension.
 */
fun showAnimation(view: View, startDelay: Long = 0) = view.showAnimation(startDelay)
fun hideAnimation(view: View) = view.hideAnimation()
fun cdFormatMMddyyyyTOddMMMyyyy(date: String) = date.cdFormatMMddyyyyTOddMMMyyyy()
fun cdFormatddMMyyyyTOddMMMyyyy(date: String) = date.cdFormatddMMyyyyTOddMMMyyyy()
fun cdFormatddMMyyyyTOyyyyMMdd(date: String) = date.cdFormatddMMyyyyTOyyyyMMdd()
