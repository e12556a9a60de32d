/*
 * Stand-in for the EasyValidation library (com.wajahatkarim3.easyvalidation), which no registry
 * here serves: only the members this app calls. Each rule checks the text for real and check()
 * runs the error callback with the first failing rule's message, or the success callback.
 */
package com.wajahatkarim3.easyvalidation.core

class Validator(private val text: String) {

    private val rules = mutableListOf<Pair<(String) -> Boolean, String>>()
    private var errorCallback: ((String) -> Unit)? = null
    private var successCallback: (() -> Unit)? = null

    fun nonEmpty(): Validator {
        rules.add(Pair({ value: String -> value.isNotEmpty() }, "Can't be empty!"))
        return this
    }

    fun addErrorCallback(callback: (String) -> Unit): Validator {
        errorCallback = callback
        return this
    }

    fun addSuccessCallback(callback: () -> Unit): Validator {
        successCallback = callback
        return this
    }

    fun check(): Boolean {
        val failed = rules.firstOrNull { !it.first(text) }
        if (failed != null) errorCallback?.invoke(failed.second) else successCallback?.invoke()
        return failed == null
    }
}
