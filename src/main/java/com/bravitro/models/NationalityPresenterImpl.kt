/*
 * Requests the nationality list from the server for a given Nationality request and reports the
 * outcome to the view. The call runs asynchronously through Retrofit's enqueue, so the view hears
 * back later through exactly one of its two callbacks.
 */
package com.bravitro.models

import android.content.Context

import com.bravitro.RestApi
import com.bravitro.dataclasses.Nationality
import com.bravitro.dataclasses.NationalityResponce
import com.bravitro.presenters.NationalityPresenter
import com.bravitro.views.NationalityView

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NationalityPresenterImpl(private val nationalityView: NationalityView, var context: Context) : NationalityPresenter {
    override fun getnationality(nationality: Nationality) {
        RestApi.getRetrofit(context).getNations(nationality).enqueue(object : Callback<ArrayList<NationalityResponce>> {
            override fun onFailure(call: Call<ArrayList<NationalityResponce>>, t: Throwable) {
                nationalityView.onNationalityLoadFailure()
            }

            override fun onResponse(call: Call<ArrayList<NationalityResponce>>, response: Response<ArrayList<NationalityResponce>>) {
                // Retrofit leaves body null for a non-2xx code or an empty reply, so those cases
                // reach onNationalityLoadFailure just as a network error does.
                if (response.body() != null) {
                    response.body()?.let { nationalityView.onNationalityLoadSuccess(it) }
                } else {
                    nationalityView.onNationalityLoadFailure()
                }
            }
        })

    }

}
