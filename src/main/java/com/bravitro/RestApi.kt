/*
 * Builds Retrofit clients for the endpoint interface against one base URL, with either AES or
 * plain Gson body conversion. Both factory methods use the same HTTP client setup, and every call
 * builds a new Retrofit instance and a new client.
 */
package com.bravitro

import android.content.Context

import com.bravitro.AesEncryption.AesConverterFactory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RestApi {
    companion object {

        /*The server's address, from the bravitro.baseDomain setting when one is given*/
        val BASE_DOMAIN: String = System.getProperty("bravitro.baseDomain") ?: "http://203.0.113.10:82/"
        /**
         * Retrofit resolves endpoint paths relative to this URL, so it must end in "/"; a domain
         * value given without a trailing slash would run straight into "Appointment.svc".
         */
        val BASE_URL = BASE_DOMAIN + "Appointment.svc/"

        /*Endpoints whose bodies go through the AES converter*/
        fun getRetrofit(context: Context): RestApiEndPoints {
            return Retrofit
                .Builder()
                .addConverterFactory(AesConverterFactory.create(context))
                .client(getClient())
                .baseUrl(BASE_URL)
                .build()
                .create(RestApiEndPoints::class.java)
        }

        /*Endpoints with plain Gson conversion*/
        fun getRetrofit(): RestApiEndPoints {
            return Retrofit
                .Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClient())
                .baseUrl(BASE_URL)
                .build()
                .create(RestApiEndPoints::class.java)
        }

//        Client with 30 second timeouts and request logging
        private fun getClient(): OkHttpClient {
            val logging = HttpLoggingInterceptor()
            // BASIC logs only the request and response lines, not headers or bodies.
            logging.level = HttpLoggingInterceptor.Level.BASIC

            return OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build()
        }
    }
}
