/*
 * Contract for fetching nationality data for a Nationality request.
 */
package com.bravitro.presenters

import com.bravitro.dataclasses.Nationality

interface NationalityPresenter{
    fun getnationality(nationality: Nationality)
}
