/*
 * Declares the Retrofit endpoints of the main backend, each returning an RxJava Observable that
 * emits the parsed response for a call. Paths are relative to the base URL configured where the
 * interface is built, and method arguments fill the {id} placeholders. Several operations share
 * one URL and HTTP method and differ only in their request body type. Observables typed with a
 * model emit an HttpException on a non-2xx status, while those wrapping Response emit any status
 * as a normal item.
 */
package com.dravelin.agoa.network.services

import com.dravelin.agoa.data.model.AircraftConfiguration
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.data.model.AirportInfrastructure
import com.dravelin.agoa.data.model.Channel
import com.dravelin.agoa.data.model.Comment
import com.dravelin.agoa.data.model.Message
import com.dravelin.agoa.data.model.Task
import com.dravelin.agoa.data.model.TaskAdditionalInfo
import com.dravelin.agoa.data.model.Timings
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.data.model.TurnaroundCloseReportFormat
import com.dravelin.agoa.data.model.TypeBMessage
import com.dravelin.agoa.data.model.User
import com.dravelin.agoa.data.model.Vendor
import com.dravelin.agoa.data.remote.request.chat.SendMessageRequest
import com.dravelin.agoa.data.remote.request.checks.AdditionalInfoPictureWrapperRequest
import com.dravelin.agoa.data.remote.request.checks.AdditionalInfoRequest
import com.dravelin.agoa.data.remote.request.checks.DoneCheckRequest
import com.dravelin.agoa.data.remote.request.comments.CommentRequestWrapper
import com.dravelin.agoa.data.remote.request.comments.MessageRequestWrapper
import com.dravelin.agoa.data.remote.request.synchronization.SynchronizationRequest
import com.dravelin.agoa.data.remote.request.tasks.FinishTaskRequestWrapper
import com.dravelin.agoa.data.remote.request.tasks.StartTaskRequestWrapper
import com.dravelin.agoa.data.remote.request.tasks.TaskApplicableRequest
import com.dravelin.agoa.data.remote.request.turnaround.CloseRequest
import com.dravelin.agoa.data.remote.request.turnaround.RegisterToTurnaround
import com.dravelin.agoa.data.remote.request.turnaround.UpdateGateRequest
import com.dravelin.agoa.data.remote.request.turnaround.UpdateSpacialOperationRequest
import com.dravelin.agoa.data.remote.request.turnaround.UpdateTimeRequest
import com.dravelin.agoa.data.remote.request.user.ResetPasswordRequest
import com.dravelin.agoa.data.remote.response.CommentPicture
import com.dravelin.agoa.data.remote.response.CommentPictures

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface Api {

    @GET("user")
    fun getUser(): Observable<User>

    @GET("airports")
    fun getAirports(): Observable<List<Airport>>

    /**
     * A List bound to "airports[]" repeats the parameter once per element, e.g.
     * airports[]=A&airports[]=B; an empty list adds no parameter.
     */
    @GET("vendors")
    fun getVendors(@Query("airports[]") airports: List<String>): Observable<List<Vendor>>

    /**
     * Parsed as a JSON object whose string keys each map to a list of TypeBMessage.
     */
    @GET("flight/{id}/type_b_messages")
    fun getTypeBMessages(@Path("id") flightId: Int): Observable<Map<String, List<TypeBMessage>>>

    @GET("turnarounds?lightened=true")
    fun getTurnarounds(@Query("airports[]") airports: List<String>, @Query("from_date") fromDate: String, @Query("to_date") toDate: String): Observable<List<Turnaround>>

    @GET("channels")
    fun getChatChannels(@Query("airports[]") airports: List<String>, @Query("from_date") fromDate: String, @Query("to_date") toDate: String): Observable<List<Channel>>

    /**
     * Returns the raw body unparsed, so the subscriber must read and close it; getFlyer works the
     * same way.
     */
    @GET("turnaround/{id}/view_report")
    fun getReport(@Path("id") turnaroundId: Int): Observable<ResponseBody>

    @GET("turnaround/{id}/view_flyer")
    fun getFlyer(@Path("id") turnaroundId: Int): Observable<ResponseBody>

    @PATCH("task/{id}")
    fun setTaskApplicable(@Path("id") taskId: Int, @Body taskApplicableRequest: TaskApplicableRequest): Observable<Task>

    @GET("task/{id}")
    fun getTask(@Path("id") taskId: Int): Observable<Task>

    @GET("turnaround/{id}?lightened=true")
    fun getTurnaround(@Path("id") turnaroundId: Int): Observable<Turnaround>

    @GET("task/{id}/comments")
    fun getTaskComments(@Path("id") taskId: Int): Observable<List<Comment>>

    @GET("task/{id}/messages")
    fun getTaskMessages(@Path("id") taskId: Int): Observable<List<Message>>

    /**
     * startTask and finishTask POST to the same URL, and only the wrapper type in the body tells
     * them apart.
     */
    @POST("task/{id}")
    fun startTask(@Path("id") taskId: Int, @Body startTaskRequest: StartTaskRequestWrapper): Observable<Task>

    @POST("task/{id}")
    fun finishTask(@Path("id") taskId: Int, @Body finishTaskRequest: FinishTaskRequestWrapper): Observable<Task>

    /**
     * additionalInfoUpdate, additionalInfoApplicable and additionalInfoPictureUpdate all PATCH
     * this resource. Each sends a different body type and parses the response as a
     * TaskAdditionalInfo.
     */
    @PATCH("task_additional_information/{id}")
    fun additionalInfoUpdate(@Path("id") informationId: Int, @Body additionalInfoRequest: AdditionalInfoRequest): Observable<TaskAdditionalInfo>

    @PATCH("task_additional_information/{id}")
    fun additionalInfoApplicable(@Path("id") additionalInformationId: Int, @Body taskApplicableRequest: TaskApplicableRequest): Observable<TaskAdditionalInfo>

    @POST("task/{id}/message")
    fun messageTask(@Path("id") id: Int, @Body message: MessageRequestWrapper): Observable<Task>

    @POST("task/{id}/comment")
    fun commentTask(@Path("id") id: Int, @Body comment: CommentRequestWrapper): Observable<Task>

    @POST("check/{id}/done")
    fun checkDone(@Path("id") checkId: Int, @Body doneCheckRequest: DoneCheckRequest): Observable<Task>

    @GET("flight/{id}/timings")
    fun getTimings(@Path("id") flightId: Int): Observable<Timings>

    /**
     * Channel ids are strings here, unlike the integer ids used for turnarounds, tasks and
     * flights.
     */
    @GET("channel/{id}")
    fun getChatChannel(@Path("id") channelId: String): Observable<Channel>

    @PUT("channel/{id}")
    fun sendChatMessage(@Path("id") channelId: String, @Body sendMessageRequest: SendMessageRequest): Observable<Channel>

    /**
     * updateGate, updateTime and updateSpecialOperation share this PUT URL, differing only in body
     * type, and each parses the reply as a Turnaround.
     */
    @PUT("turnaround/{id}")
    fun updateGate(@Path("id") turnaroundId: Int, @Body updateGateRequest: UpdateGateRequest): Observable<Turnaround>

    @PUT("turnaround/{id}")
    fun updateTime(@Path("id") turnaroundId: Int, @Body updateTimeRequest: UpdateTimeRequest): Observable<Turnaround>

    /**
     * Comment ids for the delete and picture endpoints are strings, and the delete response is
     * parsed as a Task.
     */
    @DELETE("task_comment/{id}")
    fun deleteComment(@Path("id") commentId: String): Observable<Task>

    @GET("task_comment/{id}/picture")
    fun getFullImage(@Path("id") commentId: String): Observable<CommentPicture>

    @PUT("turnaround/{id}")
    fun updateSpecialOperation(@Path("id") id: Int, @Body specialOperation: UpdateSpacialOperationRequest): Observable<Turnaround>

    @GET("task_comment/{id}/pictures")
    fun getCommentPictures(@Path("id") commentId: String): Observable<CommentPictures>

    @GET("flight/{id}/airport_infrastructure")
    fun getAirportInfrastructure(@Path("id") flightId: Int): Observable<AirportInfrastructure>

    /**
     * Wrapping in Response makes non-2xx statuses arrive as a normal emission instead of an error;
     * the body type Unit means only the status is used.
     */
    @POST("user/reset_password_with_check")
    fun resetPassword(@Body resetPasswordRequest: ResetPasswordRequest): Observable<Response<Unit>>

    /**
     * Unlike checkDone, this sends no body, only the check id in the path.
     */
    @POST("check/{id}/undone")
    fun checkUndone(@Path("id") checkId: Int): Observable<Task>

    /**
     * Sends a SynchronizationRequest for one turnaround with PUT and parses the reply as a
     * Turnaround.
     */
    @PUT("sync_turnaround/{id}")
    fun synchronize(@Path("id") turnaroundId: Int, @Body synchronizeRequest: SynchronizationRequest): Observable<Turnaround>

    /**
     * Wrapped in Response like resetPassword, so only the status of the registration is used.
     */
    @POST("turnaround/{id}/register_for_notification")
    fun registerToTurnaround(@Path("id") turnaroundId: Int, @Body playerId: RegisterToTurnaround): Observable<Response<Unit>>

     /**
      * Wrapped in Response so a rejected close still emits; body() is then null and errorBody()
      * holds the reply. onlySave goes out unchanged as the only_saving query value.
      */
     @POST("turnaround/{id}/close")
    fun closeTurnaround(@Path("id") turnaroundId: Int, @Body closeRequestobj: CloseRequest, @Query("only_saving") onlySave: String): Observable<Response<Turnaround>>

   @GET("turnaround/{id}/close_report_format")
    fun getCloseformat(@Path("id") turnaroundId: Int): Observable<TurnaroundCloseReportFormat>

    /**
     * The argument fills the flight/{id} placeholder, as the flight id does in getTimings and
     * getAirportInfrastructure.
     */
    @GET("flight/{id}/aircraft_configuration")
    fun getAircraftConfiguration(@Path("id") turnaroundId: Int): Observable<AircraftConfiguration>

    @PATCH("task_additional_information/{id}")
    fun additionalInfoPictureUpdate(@Path("id") informationId: Int, @Body pictureRequest: AdditionalInfoPictureWrapperRequest): Observable<TaskAdditionalInfo>
}
