/*
 * Declares one callback reporting which navigation item position was pressed.
 */
package com.bravitro.listeners

interface BottomSheetCallback {

    fun onNavigationItemPressed(position: Int)
}
