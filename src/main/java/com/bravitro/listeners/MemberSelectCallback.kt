/*
 * Declares a single no-argument callback for member selection.
 */
package com.bravitro.listeners

interface MemberSelectCallback
{
    fun onMemberSelected()
}
