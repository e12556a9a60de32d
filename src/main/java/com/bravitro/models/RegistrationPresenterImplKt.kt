@file:JvmName("RegistrationPresenterImplKt")

package com.bravitro.models

import java.io.File

internal lateinit var image: File
internal lateinit var type: String
