/*
 * Single-method callback: implementers supply onFinish, taking no arguments and returning nothing.
 */
package com.bravitro.models

interface MulitiListener{
fun onFinish()
}
