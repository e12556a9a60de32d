/*
 * Declares a single no-argument callback for a taken delete request.
 */
package com.bravitro.listeners

interface EventDeleteListener
{
fun ondeleteRequesTaken()
}
