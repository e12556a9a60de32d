/*
 * Loads family members for a FamilyMemberRequest through Retrofit and hands the list to
 * FamilyMembersView, or signals failure on a network error.
 */
package com.bravitro.models

import android.content.Context

import com.bravitro.RestApi
import com.bravitro.dataclasses.FamilyMember
import com.bravitro.dataclasses.FamilyMemberRequest
import com.bravitro.presenters.FamilymembersPresenter
import com.bravitro.views.FamilyMembersView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FamilyPresenterImpl(val context: Context,val familyMembersView:FamilyMembersView) : FamilymembersPresenter
{
    override fun loadFamilymembers(familyMemberRequest: FamilyMemberRequest) {
        RestApi.getRetrofit().getFamilyMembers(familyMemberRequest).enqueue(object : Callback<List<FamilyMember>>
        {
            override fun onFailure(call: Call<List<FamilyMember>>, t: Throwable) {
                familyMembersView.onMembersLoadedFailure()
            }

            override fun onResponse(
                call: Call<List<FamilyMember>>,
                response: Response<List<FamilyMember>>
            ) {

                // Any non-null body counts as success, so an empty list still reaches
                // onMembersLoadedSuccess, unlike the empty-list rule for events.
                if(response.body()!=null)
                {
                    familyMembersView.onMembersLoadedSuccess(response.body()!!)
                }
                else
                {
                    familyMembersView.onMembersLoadedFailure()
                }

            }

        })
    }
}
