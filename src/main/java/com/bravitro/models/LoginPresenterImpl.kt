/*
 * Submits login credentials and decides from the first element of the returned list whether to let
 * the user in: the account must be active and match must be true. Every other outcome, including
 * an empty list and a network error, calls onLoginFailure. The pending call is kept so
 * terminateLogin can cancel it.
 */
package com.bravitro.models

import android.content.Context

import com.bravitro.RestApi
import com.bravitro.dataclasses.LoginRequest
import com.bravitro.dataclasses.LoginResponse
import com.bravitro.presenters.LoginPresenter
import com.bravitro.views.LoginView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginPresenterImpl(private val loginView:LoginView, var context: Context):LoginPresenter {
    /**
     * Only the latest login call is kept; terminateLogin cancels that one and does nothing before
     * the first doLogin.
     */
    private lateinit var call: Call<List<LoginResponse>>
    override fun terminateLogin() {
        if (this::call.isInitialized) {
            call.cancel()
        }
    }

    override fun doLogin(loginData: LoginRequest) {
        call = RestApi.getRetrofit(context).doLogin(loginData)
        call.enqueue(object : Callback<List<LoginResponse>> {
            override fun onFailure(call: Call<List<LoginResponse>>, t: Throwable) {
                loginView.onLoginFailure()
            }

            override fun onResponse(
                call: Call<List<LoginResponse>>,
                response: Response<List<LoginResponse>>
            ) {

                if(!response.body().isNullOrEmpty()){
                    if (response.body()!![0].active) {
                        if(response.body()!![0]!=null){
                            if (response.body()!![0].match) {
                                // On success the full list, not just the first entry, is handed to
                                // the view.
                                loginView.onLoginSuccess(response.body()!!)
                            } else loginView.onLoginFailure()
                        }else loginView.onLoginFailure()
                        } else loginView.onLoginFailure()
                } else loginView.onLoginFailure()

            }
        })
    }

    override fun getPassword(userName: String) {

    }

}
