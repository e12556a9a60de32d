package com.bravitro.views

import com.bravitro.dataclasses.FamilyMember

/**
 * Callbacks receiving the loaded family member list, or a loading failure.
 */
interface FamilyMembersView {
    fun onMembersLoadedSuccess(responseList: List<FamilyMember>)
    fun onMembersLoadedFailure()
}
