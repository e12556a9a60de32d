/*
 * Stand-in for the EasyValidation library's view extensions: see Validator.kt.
 */
package com.wajahatkarim3.easyvalidation.core.view_ktx

import android.widget.TextView

import com.wajahatkarim3.easyvalidation.core.Validator

fun TextView.validator(): Validator = Validator(text.toString())
