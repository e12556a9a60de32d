/*
 * Checks that request and response bodies travel AES-encoded. A sign-up call through
 * RestApi.getRetrofit must come back with status "true" and leave an OTP on the backend. A raw
 * OkHttp post of JSON encrypted with the app's aes_key string must then carry no readable field
 * names in either direction, and its reply must decode to the expected JSON.
 */
package com.bravitro

import com.bravitro.AesEncryption.AesConverterFactory
import com.bravitro.dataclasses.SignUpOtpRequest
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Bodies sent through getRetrofit(context) go AES-encoded to the backend and come back so. */
@RunWith(RobolectricTestRunner::class)
class AesBodyTest {

    @Test
    fun bodyRoundTripsThroughTheBackend() {
        val backend = TestHost.start()
        val answer = RestApi.getRetrofit(TestHost.app()).doSignUp(SignUpOtpRequest().apply { userId = "9000000401" }).execute()
        assertEquals("true", answer.body()!![0].status)
        assertNotNull(backend.otpFor("9000000401"))

        // On the wire both bodies are the encoded text, not JSON
        val key = TestHost.app().getString(R.string.aes_key).toByteArray()
        val request = AesConverterFactory.encrypt(key, "{\"phonenumber\":\"9000000403\"}")
        // The raw call goes around Retrofit's converter, so the assertions below see the exact
        // text that was sent and received.
        val encoded = OkHttpClient().newCall(Request.Builder().url(RestApi.BASE_URL + "checkPhone")
            .post(RequestBody.create(MediaType.get("text/plain"), request)).build()).execute()
        val text = encoded.body()!!.string()
        assertTrue(!request.contains("phonenumber") && !text.contains("Respons"))
        assertEquals("[{\"Respons\":\"true\",\"uId\":\"9000000403\"}]", AesConverterFactory.decrypt(key, text))
    }
}
