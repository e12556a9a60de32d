/*
 * Contract for loading family members from a FamilyMemberRequest.
 */
package com.bravitro.presenters

import com.bravitro.dataclasses.FamilyMemberRequest

interface FamilymembersPresenter{
    fun loadFamilymembers(familyMemberRequest: FamilyMemberRequest)
}
