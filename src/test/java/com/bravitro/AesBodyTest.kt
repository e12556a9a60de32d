package com.bravitro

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

        // On the wire the body is not JSON, and a plain JSON body is answered in plain JSON
        val plain = OkHttpClient().newCall(Request.Builder().url(RestApi.BASE_URL + "checkPhone")
            .post(RequestBody.create(MediaType.get("application/json"), "{\"phonenumber\":\"9000000402\"}")).build()).execute()
        assertEquals("[{\"Respons\":\"true\",\"uId\":\"9000000402\"}]", plain.body()!!.string())
        val encoded = OkHttpClient().newCall(Request.Builder().url(RestApi.BASE_URL + "checkPhone")
            .post(RequestBody.create(MediaType.get("text/plain"), com.bravitro.AesEncryption.AesConverterFactory
                .encrypt(TestHost.app().getString(R.string.aes_key).toByteArray(), "{\"phonenumber\":\"9000000403\"}"))).build()).execute()
        val text = encoded.body()!!.string()
        assertTrue(!text.contains("Respons"))
        assertEquals("[{\"Respons\":\"true\",\"uId\":\"9000000403\"}]",
            com.bravitro.AesEncryption.AesConverterFactory.decrypt(TestHost.app().getString(R.string.aes_key).toByteArray(), text))
    }
}
