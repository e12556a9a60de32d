/*
 * Lets Retrofit turn each request object into JSON with Gson, encrypt it and send it as text, and
 * decrypt each response text before Gson parses it into the declared type. Both directions use the
 * one key held by the factory and the shared encrypt and decrypt helpers, so the two sides always
 * agree on the format.
 */
package com.bravitro.AesEncryption

import android.content.Context
import android.util.Base64

import com.bravitro.R
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.security.SecureRandom

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Converts request and response bodies to JSON and carries them AES-encrypted: the body is the
 * Base64 text of a random 16-byte IV followed by the AES/CBC/PKCS5Padding cipher text of the JSON.
 * The key is the app's aes_key string.
 */
class AesConverterFactory private constructor(private val key: ByteArray, private val gson: Gson) : Converter.Factory() {

    companion object {
        private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
        private val MEDIA_TYPE = MediaType.get("text/plain; charset=UTF-8")

        /**
         * The key is the UTF-8 bytes of the string resource, read once per factory; Cipher.init
         * throws on first use unless they number 16, 24 or 32.
         */
        fun create(context: Context): AesConverterFactory =
            AesConverterFactory(context.getString(R.string.aes_key).toByteArray(Charsets.UTF_8), Gson())

        fun encrypt(key: ByteArray, plain: String): String {
            // A new random IV per call makes identical JSON encrypt differently each time.
            // Example: 20 JSON bytes pad to 32 cipher bytes, plus the 16-byte IV makes 48, which
            // Base64 writes as 64 characters.
            val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
            return Base64.encodeToString(iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        }

        fun decrypt(key: ByteArray, encoded: String): String {
            // trim drops surrounding whitespace before decoding; decoded data shorter than 16
            // bytes can't hold the IV, so building the IvParameterSpec throws.
            val data = Base64.decode(encoded.trim(), Base64.NO_WRAP)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(data, 0, 16))
            return String(cipher.doFinal(data, 16, data.size - 16), Charsets.UTF_8)
        }
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> {
        // The adapter is chosen from the declared parameter type; the cast lets the converter pass
        // any value to it.
        @Suppress("UNCHECKED_CAST")
        val adapter = gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any>
        return Converter<Any, RequestBody> { value ->
            RequestBody.create(MEDIA_TYPE, encrypt(key, adapter.toJson(value)))
        }
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        @Suppress("UNCHECKED_CAST")
        val adapter = gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any>
        // use closes the response body even when decrypting or parsing throws.
        return Converter<ResponseBody, Any> { body ->
            body.use { adapter.fromJson(decrypt(key, it.string())) }
        }
    }
}
