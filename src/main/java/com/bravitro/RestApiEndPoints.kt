/*
 * Declares the server's operations as a Retrofit interface, each one a POST to a path under the
 * base URL. Bodies go through whichever converter RestApi installed, except the multipart upload
 * and the device-token call, which sends query parameters. Each method returns a Call that does
 * nothing until it is executed or enqueued. Response shapes differ: several operations return a
 * list, one returns a raw body and the rest return a single object.
 */
package com.bravitro

import com.bravitro.dataclasses.ChangePassword
import com.bravitro.dataclasses.EventRequest
import com.bravitro.dataclasses.EventsResponse
import com.bravitro.dataclasses.FamilyMember
import com.bravitro.dataclasses.FamilyMemberRequest
import com.bravitro.dataclasses.FollowUpRequest
import com.bravitro.dataclasses.FollowUpResponse
import com.bravitro.dataclasses.ForgetPasswordOtpRequest
import com.bravitro.dataclasses.ForgotPasswordResponse
import com.bravitro.dataclasses.ImageLessRegRequest
import com.bravitro.dataclasses.LabDetailsRequest
import com.bravitro.dataclasses.LabResultDetails
import com.bravitro.dataclasses.LabResultRequest
import com.bravitro.dataclasses.LabResultResponse
import com.bravitro.dataclasses.LinkOtpResponse
import com.bravitro.dataclasses.LinkOtpVerficationRequest
import com.bravitro.dataclasses.LinkRequest
import com.bravitro.dataclasses.LinkRequestResponse
import com.bravitro.dataclasses.LoginRequest
import com.bravitro.dataclasses.LoginResponse
import com.bravitro.dataclasses.Nationality
import com.bravitro.dataclasses.NationalityResponce
import com.bravitro.dataclasses.ProfileDetailRequest
import com.bravitro.dataclasses.RegistrationResponse
import com.bravitro.dataclasses.SaveEventResponse
import com.bravitro.dataclasses.SaveEvents
import com.bravitro.dataclasses.SecondRegistrationRequest
import com.bravitro.dataclasses.SecondRegistrationResponse
import com.bravitro.dataclasses.SignUpOtpRequest
import com.bravitro.dataclasses.SignUpResponse
import com.bravitro.dataclasses.ValidateOtp
import com.bravitro.dataclasses.ValidateOtpResponce

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface RestApiEndPoints {

    /**
     * Login returns a list, so callers read its entries rather than a single object.
     */
    @POST("PatientRegistration")
    fun doLogin(@Body loginRequest: LoginRequest):Call<List<LoginResponse>>

    @POST("checkPhone")
    fun doSignUp(@Body signUpOtpRequest : SignUpOtpRequest):Call<List<SignUpResponse>>

    @POST("Patientverification")
    fun doValidateOtp(@Body otpRequest: ValidateOtp):Call<List<ValidateOtpResponce>>

    @POST("saveProMember")
    fun doSecondRegistration(@Body secondregistrationrequest: SecondRegistrationRequest):Call<SecondRegistrationResponse>

    @Multipart
    @POST("UploadFileios")
    fun doRegistrationMulti(@Part("phone") phone:RequestBody,
                            @Part image: MultipartBody.Part):Call<RegistrationResponse>

    /**
     * Returns the same type as the multipart upload but sends the registration as a normal
     * converted body without an image.
     */
    @POST("UploadFileioscraft")
    fun doImageLessRegistration(@Body imageLessRegistrationrequest: ImageLessRegRequest):Call<RegistrationResponse>

    @POST("GetProDetails_Craft")
    fun getFamilyMembers(@Body familyMemberRequest: FamilyMemberRequest):Call<List<FamilyMember>>

    @POST("forgotPassword")
    fun doGetOtpForgetPassword(@Body otpRequest: ForgetPasswordOtpRequest?): Call<ForgotPasswordResponse>

    @POST("updatePassword")
    fun doChangePassword(@Body updateRequest: ChangePassword):Call<List<SignUpResponse>>

    /**
     * A raw ResponseBody skips the converter, so the caller reads the bytes itself and must close
     * the body.
     */
    @POST("GetImage_User")
    fun getProfileDetails(@Body profileDataRequest: ProfileDetailRequest):Call<ResponseBody>

    @POST("GetEventDetails")
    fun getEvents(@Body eventrequest: EventRequest):Call<EventsResponse>

    @POST("linkHospitalnew")
    fun doLinkOtpVerification(@Body linkOtpVerification: LinkOtpVerficationRequest):Call<LinkOtpResponse>

    @POST("GetFollowup")
    fun getFolloups(@Body followUps: FollowUpRequest):Call<FollowUpResponse>

    @POST("ConfDetails_Hos")
    fun getLabResults(@Body labResultRequest: LabResultRequest):Call<LabResultResponse>

    @POST("GetLabDetails")
    fun getlabDetails(@Body labDetailsRequest: LabDetailsRequest):Call<List<LabResultDetails>>

    /**
     * Asks for a concrete java.util.ArrayList, which the converter builds directly.
     */
    @POST("GetCountry")
    fun getNations(@Body nationality: Nationality):Call<ArrayList<NationalityResponce>>

    /**
     * Sends no body: each argument is URL-encoded into the query string under its annotated name,
     * such as UserId, and the reply is read as a String through the installed converter.
     */
    @POST("SaveDeviceToken")
    fun saveDevicetoken(@Query("UserId") userId:String,
                        @Query("DeviceToken") deviceToken:String,
    @Query("Flag") flag:String,
    @Query("DeviceType") deviceType:String):Call<String>

    @POST("SendLinkReq")
    fun sendLinkrequest(@Body linkRequest: LinkRequest):Call<LinkRequestResponse>

    @POST("SaveEventDetails")
    fun saveEvents(@Body saveRequest: SaveEvents):Call<SaveEventResponse>

}
