/*
 * Wraps the server API and in-memory caches behind one object that screens call for airports,
 * vendors, turnarounds, tasks, comments, additional task information, offline synchronization and
 * favorites. Nearly every network call subscribes on the IO scheduler and delivers on the Android
 * main thread, so the map and flatMap steps after observeOn run on the main thread. Those steps
 * are where results are written back into the caches. Task edits made online pass through
 * updateTask so the task maps and each cached turnaround stay in step. Offline edits are queued in
 * one SynchronizationRequest until synchronizeOffline sends them. Unsent additional-info edits
 * wait in two maps until updateAdditionalInfos pushes them.
 */
package com.dravelin.agoa.presenters

import android.content.Context
import com.onesignal.OneSignal
import com.dravelin.agoa.data.model.AircraftConfiguration
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.data.model.AirportInfrastructure
import com.dravelin.agoa.data.model.Channel
import com.dravelin.agoa.data.model.CommentOrMessage
import com.dravelin.agoa.data.model.Country
import com.dravelin.agoa.data.model.Favorite
import com.dravelin.agoa.data.model.Flight
import com.dravelin.agoa.data.model.Task
import com.dravelin.agoa.data.model.TaskAdditionalInfo
import com.dravelin.agoa.data.model.TaskAdditionalInfoPicture
import com.dravelin.agoa.data.model.Timings
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.data.model.TurnaroundCloseReportFormat
import com.dravelin.agoa.data.model.TypeBMessage
import com.dravelin.agoa.data.model.User
import com.dravelin.agoa.data.model.Vendor
import com.dravelin.agoa.data.remote.request.checks.AdditionalInfoPictureRequest
import com.dravelin.agoa.data.remote.request.checks.AdditionalInfoPictureWrapperRequest
import com.dravelin.agoa.data.remote.request.checks.AdditionalInfoRequest
import com.dravelin.agoa.data.remote.request.comments.CommentRequest
import com.dravelin.agoa.data.remote.request.comments.CommentRequestWrapper
import com.dravelin.agoa.data.remote.request.comments.MessageRequest
import com.dravelin.agoa.data.remote.request.comments.MessageRequestWrapper
import com.dravelin.agoa.data.remote.request.synchronization.SynchronizationAdditionalInfo
import com.dravelin.agoa.data.remote.request.synchronization.SynchronizationRequest
import com.dravelin.agoa.data.remote.request.tasks.FinishTaskRequest
import com.dravelin.agoa.data.remote.request.tasks.FinishTaskRequestWrapper
import com.dravelin.agoa.data.remote.request.tasks.StartTaskRequest
import com.dravelin.agoa.data.remote.request.tasks.StartTaskRequestWrapper
import com.dravelin.agoa.data.remote.request.tasks.TaskApplicableRequest
import com.dravelin.agoa.data.remote.request.turnaround.CloseRequest
import com.dravelin.agoa.data.remote.request.turnaround.RegisterToTurnaround
import com.dravelin.agoa.data.remote.request.turnaround.UpdateGateRequest
import com.dravelin.agoa.data.remote.request.turnaround.UpdateSpacialOperationRequest
import com.dravelin.agoa.data.remote.request.turnaround.UpdateSpacialOperationRequestValue
import com.dravelin.agoa.data.remote.request.turnaround.UpdateTimeRequest
import com.dravelin.agoa.data.remote.response.CommentPicture
import com.dravelin.agoa.data.remote.response.CommentPictures
import com.dravelin.agoa.network.services.Api
import com.dravelin.agoa.utils.TrmDateUtils
import com.dravelin.agoa.utils.TrmFileUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.io.File
import java.util.Date
import java.util.Locale

/**
 * Holds only in-memory state apart from favorites, which go through the shared-preferences
 * presenter, so every cache here is lost when the instance is dropped. Image URLs are built from
 * the resource base URL that the keys presenter supplies.
 */
class BusinessPresenter(private val mContext: Context,
                        private val mKeysPresenter: KeysPresenter,
                        private val mSharedPrefPresenter: SharedPrefPresenter,
                        private val mApi: Api) {

    /**
     * Filled by loadAirports. getAirport and getAirports read only this list and stay empty until
     * that call has emitted.
     */
    private var mAirports = listOf<Airport>()
    /**
     * Vendor list for the current airport, cached by getVendorsTasks and getVendorsFromWs. It is
     * cleared by resetSubstation so the next getVendorsTasks reloads it from the server.
     */
    private var mVendors : List<Vendor> = listOf()
    /**
     * Draft close reports keyed by the Turnaround object itself, so a lookup only matches when
     * Turnaround equality and hashing treat the two instances as the same.
     */
    private var mCloseReports : MutableMap<Turnaround, CloseRequest> = hashMapOf()
    /**
     * Pending non-picture values per additional info. Entries are removed once the server has
     * accepted the update.
     */
    private var mAdditionalValues : MutableMap<TaskAdditionalInfo, String?> = hashMapOf()
    /**
     * Pending picture lists per additional info. New pictures have id 0 and carry their value,
     * while pictures already on the server keep their ids.
     */
    private var mAdditionalPictures : MutableMap<TaskAdditionalInfo, MutableList<TaskAdditionalInfoPicture>> = hashMapOf()
    /**
     * Turnarounds by id. They are replaced whole on each setTurnaround, and their task lists are
     * patched by updateTask.
     */
    private var mTurnarounds : MutableMap<Int, Turnaround> = hashMapOf()
    /**
     * Task maps keyed by task id. setTurnaround adds to them without clearing first, so they keep
     * growing across turnarounds until resetTurnaround replaces them.
     */
    private var mBelowTasks : MutableMap<Int, Task> = mutableMapOf()
    private var mAboveTasks : MutableMap<Int, Task> = mutableMapOf()
    /**
     * Offline queue. Turnaround fields, task changes, additional info and comments accumulate here
     * until startOffline or a successful synchronizeOffline replaces it with an empty request.
     */
    private var mSynchronizationRequest : SynchronizationRequest = SynchronizationRequest()
    var mAdditionalInfoForShowPictures : TaskAdditionalInfo? = null
    /**
     * Compared in getTurnaroundDetail. When it equals the requested id, the cached turnaround is
     * returned instead of fetching it again.
     */
    var mLoadedTurnaround : Int? = null

    /**
     * Shared-preferences key under which the favorite list is stored.
     */
    private val FAVORITES = "favorites"

    //region Substations
    fun resetSubstation() {
        mVendors = listOf()
    }
    //endregion

    //region Airport
    fun loadAirports() : Observable<List<Airport>> {
        // Caches the received list in the map step, which runs on the main thread after observeOn.
        return mApi.getAirports()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { airports ->
                mAirports = airports
                airports
            }
    }

    fun getAirports() : List<Airport> {
        // Returns a new list ordered by IATA code on each call, leaving the cached order
        // untouched.
        return mAirports.sortedBy { it.iataCode }
    }

    /**
     * Returns a drawable resource id found by the lowercased country code, or null when no country
     * is given. Android's getIdentifier returns 0 when no drawable has that name.
     */
    fun getFlag(country : Country?) : Int? {
        return if (country != null) {
            val code = country.code.lowercase(Locale.getDefault())

            // A resource cannot be named "do" because it is a Java keyword, so that code maps to
            // the drawable "do2".
            val resourceName = when (code) {
                "do" -> "do2"
                else -> code
            }

            mContext.resources.getIdentifier(resourceName, "drawable", mContext.packageName)
        } else {
            null
        }
    }

    fun getArrivalLogo(turnaround : Turnaround) : String {
        // Falls back to the "default" logo file when there is no arrival flight or it has no
        // carrier code.
        return getImageResource("img/airlines/${turnaround.arrivalFlight?.carrierCode ?: "default"}.png")
    }

    fun getDepartureLogo(turnaround : Turnaround) : String {
        return getImageResource("img/airlines/${turnaround.departureFlight?.carrierCode ?: "default"}.png")
    }

    fun getCompanyLogo(company : String?) : String? {
        return if(company == null) {
            null
        } else {
            getImageResource("img/airlines/$company.png")
        }
    }

    fun getChannelLogo(channel : Channel?) : String? {
        return if (channel == null) {
            null
        } else {
            // Uses the first two characters of the channel section as the file name, so the
            // section must have at least two characters.
            getImageResource("img/airlines/${channel.section.slice(0..1)}.png")
        }
    }

    fun getLogo(task : Task) : String {
        return getLogo(task.name)
    }

    fun getLogo(task: String) : String {
        // Normalizes the task name into a file name. For example, "Fuel Truck - A" is lowercased,
        // trimmed and has spaces then hyphens turned into underscores, giving
        // "fuel_truck___a.png".
        return getImageResource("img/tasks/${task.lowercase(Locale.getDefault()).trim().replace(" ", "_").replace("-", "_")}.png")
    }

    /**
     * Every logo URL is the configured resource base URL followed by the given relative path.
     */
    private fun getImageResource(url : String) : String {
        return "${mKeysPresenter.resourceUrl}$url"
    }

    /**
     * Looks only in the cached airport list, so it returns null for a null code, an unknown code,
     * or before loadAirports has run.
     */
    fun getAirport(code : String?) : Airport? {
        if (code != null) {
            return mAirports.find { code == it.iataCode }
        }

        return null
    }
    //endregion

    //region Turnaround
    fun resetTurnaround() {
        // Empties only the task maps; mTurnarounds and the other caches are kept.
        mBelowTasks = mutableMapOf()
        mAboveTasks = mutableMapOf()
    }

    /**
     * Asks for one airport's turnarounds between the start and end of the given day, using today
     * when no date is passed.
     */
    fun getTurnarounds(airport : Airport, date : Date? = null) : Observable<List<Turnaround>> {
        val dateToUse = date ?: Date()
        return mApi.getTurnarounds(listOf(airport.iataCode),
            TrmDateUtils.formatDateWsWithZone(TrmDateUtils.getBegginingOfDay(dateToUse)),
            TrmDateUtils.formatDateWsWithZone(TrmDateUtils.getEndOfDay(dateToUse)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Stores the turnaround by id and indexes its above-wing and below-wing tasks by task id. A
     * task id already present is overwritten with the newer task.
     */
    fun setTurnaround(turnaround : Turnaround) {
        mTurnarounds[turnaround.id] = turnaround
        turnaround.normalTasksBelowWing?.forEach {
            mBelowTasks[it.id] = it
        }

        turnaround.normalTasksAboveWing?.forEach {
            mAboveTasks[it.id] = it
        }
    }

    /**
     * Reads only the cache. The result is null until the turnaround has passed through
     * setTurnaround.
     */
    fun getTurnaround(id : Int) : Turnaround? {
        return mTurnarounds[id]
    }

    fun getTurnaroundDetail(turnaround: Turnaround, force : Boolean = false) : Observable<Turnaround> {
        val id = turnaround.id

        // The server is called when nothing has been marked as loaded, when another turnaround was
        // loaded, or when force is true. Otherwise the cached turnaround with the same id is
        // emitted.
        return if (mLoadedTurnaround == null || mLoadedTurnaround != id || force) {
            getTurnaroundDetailFromWs(turnaround)
        } else {
            Observable.just(mTurnarounds[turnaround.id])
        }
    }

    /**
     * Fetches the detail, then registers the device for this turnaround's push notifications, then
     * caches the result. The cache step only runs after registration has emitted, so a failed
     * registration fails the whole call.
     */
    private fun getTurnaroundDetailFromWs(turnaround: Turnaround) : Observable<Turnaround> {
        return mApi.getTurnaround(turnaround.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { registerToTurnaround(it) }
            .map { turnaroundInfos ->
                setTurnaround(turnaroundInfos)
                turnaroundInfos
            }
    }

    private fun registerToTurnaround(turnaround: Turnaround) : Observable<Turnaround> {
        // Reads the OneSignal push subscription id of the current device.
        val key = OneSignal.User.pushSubscription.id

        // Without a push subscription id there is nothing to register
        return if (key.isEmpty()) {
            Observable.just(turnaround)
        } else {
            // The registration response is discarded and the turnaround fetched earlier is passed
            // on unchanged.
            mApi.registerToTurnaround(turnaround.id, RegisterToTurnaround(key))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { turnaround }
        }
    }

    fun getVendorsTasks(airport : Airport) : Observable<List<String>> {
        // Reuses cached vendors when there are any. An empty cache always triggers a server call.
        val observable = if (mVendors.isEmpty()) {
            getVendorsFromWs(airport)
        } else {
            Observable.just(mVendors)
        }

        // Flattens all vendors' task names into one list without duplicates and in sorted order.
        // For example, vendors offering [Fuel, Catering] and [Catering, Cleaning] give [Catering,
        // Cleaning, Fuel].
        return observable.map {
            mVendors = it

            mutableListOf<String>().apply {
                it.forEach {vendor ->
                    addAll(vendor.tasks)
                }
            }.distinct()
             .sorted()
        }
    }

    /**
     * Searches only the cached vendors, so it returns an empty list until getVendorsTasks has
     * filled them.
     */
    fun getVendorsFromTask(task : String) : List<Vendor> {
        return mVendors.filter {
            it.tasks.contains(task)
        }
    }

    private fun getVendorsFromWs(airport : Airport) : Observable<List<Vendor>> {
        return mApi.getVendors(listOf(airport.iataCode))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                mVendors = it
                it
            }
    }

    /**
     * Filter 1 returns above-wing tasks, 2 returns below-wing tasks, and any other value returns
     * both. The order comes from Task's own comparison. The task maps are read, not the given
     * turnaround.
     */
    fun getTasks(turnaround: Turnaround, filter : Int = 0) : List<Task> {
        return when (filter) {
            1 -> mAboveTasks.values.toList().sorted()
            2 -> mBelowTasks.values.toList().sorted()
            else -> mAboveTasks.values.toList().plus(mBelowTasks.values.toList()).sorted()
        }
    }

    /**
     * Fetches the latest task from the server and routes it through updateTask so every cache
     * holds the new version.
     */
    fun getTask(turnaround: Turnaround, task : Task) : Observable<Task> {
        return mApi.getTask(task.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { updateTask(it) }
    }

    fun getComments(task: Task) : Observable<List<CommentOrMessage>> {
        return mApi.getTaskComments(task.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { comments ->
                comments.map { CommentOrMessage(it) }
            }
    }

    /**
     * Rebuilds queued offline comments for one task from the maps written by stackOfflineMessage,
     * oldest first. The entries are attributed to the given user.
     */
    fun getOfflineComments(task: Task, user : User) : List<CommentOrMessage> {
        return mSynchronizationRequest.turnaroundComments
            .filter { it["id"] == task.id }
            .map { CommentOrMessage(it["uuid"] as String, user.username, it["date"] as Date, it["comment"] as String?, it["picture"] as String?) }
            .sortedBy { it.date }
    }

    fun getMessages(task: Task) : Observable<List<CommentOrMessage>> {
        return mApi.getTaskMessages(task.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { messages ->
                messages.map { CommentOrMessage(it) }
            }
    }

    fun addMessage(turnaround: Turnaround, task: Task, text : String?) : Observable<List<CommentOrMessage>> {
        // A null text produces an observable that completes without emitting and sends nothing.
        if (text == null) {
            return Observable.empty()
        }

        // After the message is posted, the returned task refreshes the caches and the full message
        // list is then reloaded and emitted.
        return mApi.messageTask(task.id, MessageRequestWrapper(MessageRequest(text)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { updateTask(it) }
            .flatMap { getMessages(task) }
    }

    fun deleteComment(turnaround: Turnaround, task: Task, comment: CommentOrMessage): Observable<List<CommentOrMessage>> {
        // The API answers with the task, which refreshes the caches and is then used to reload
        // that task's comments.
        return mApi.deleteComment(comment.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { updateTask(it) }
            .flatMap { getComments(it) }
    }

    fun deleteComment(commentId : String) : Observable<Boolean> {
        // Emits true once the server responds; errors pass through unchanged.
        return mApi.deleteComment(commentId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { true }
    }

    /**
     * Resizes the image to the given size and encodes it as Base64 on a new thread. A null file
     * completes without emitting.
     */
    fun convertFile(file: File?, size: Int = 1024) : Observable<String> {
        if (file == null) {
            return Observable.empty()
        }

        return Observable.create<String> {
            val bm = TrmFileUtils.resizeImage(mContext, file, size)
            val text = TrmFileUtils.convertFileToBase64(bm)
            it.onNext(text)
            it.onComplete()
        }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun addComments(task: Task, message: String?, files: List<File>): Observable<List<CommentOrMessage>> {
        // With no files, a single text comment is posted. If the message is also null, addComment
        // completes empty, so nothing is reloaded or emitted.
        return if (files.isEmpty()) {
            addComment(task, message, null)
        } else {
            // Posts one comment per file and attaches the message only to the comment for the last
            // file. For example, three files and message "ok" give two picture-only comments and
            // then a picture with "ok".
            val observables = files.map {
                val messageToAdd = if(it == files.last()) {
                    message
                } else {
                    null
                }

                return@map addComment(task, messageToAdd, it)
            }

            // Keep the task state that holds the most comments
            Observable.zip(observables) { tasks ->
                tasks.maxByOrNull { (it as Task).numberOfComments } as Task
            }
        }.flatMap { updateTask(it) }
            .flatMap { getComments(task) }
    }

    /**
     * Returns an empty observable when there is neither text nor file, so callers emit nothing in
     * that case.
     */
    private fun addComment(task: Task, message: String?, file: File?) : Observable<Task> {
        if (message == null && file == null) {
            return Observable.empty()
        }

        // A file must be converted to Base64 before the comment request can be sent with it as the
        // picture.
        val observable = if (file != null) {
            convertFile(file).flatMap {
                addImageToComment(task, message, it)
            }
        } else {
            addImageToComment(task, message, null)
        }

        return observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun addImageToComment(task: Task, message: String?, picture: String?) : Observable<Task> {
        return mApi.commentTask(task.id, CommentRequestWrapper(CommentRequest(message, picture)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * A null date sends a null start time. Otherwise the date is rounded down to the whole minute
     * before formatting, so 10:42:59 is sent as 10:42.
     */
    fun startTask(turnaround: Turnaround, task: Task, date: Date? = Date()): Observable<Task> {
        val dateToTransmit = date?.let {
            TrmDateUtils.formatDateWsWithZone(TrmDateUtils.roundToMinuteDown(date))
        }

        return mApi.startTask(task.id, StartTaskRequestWrapper(StartTaskRequest(dateToTransmit)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { updateTask(it) }
    }

    fun finishTask(turnaround: Turnaround,  task: Task, date: Date? = Date()): Observable<Task> {
        val dateToTransmit = date?.let {
            TrmDateUtils.formatDateWsWithZone(TrmDateUtils.roundToMinuteDown(date))
        }

        // Same date handling as startTask. The returned task is written back through updateTask.
        return mApi.finishTask(task.id, FinishTaskRequestWrapper(FinishTaskRequest(dateToTransmit )))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { updateTask(it) }
    }

    /**
     * Replaces the task only in the maps that already hold its id, so an unknown task is not
     * added. It also swaps it into every cached turnaround's task lists. It always emits the given
     * task, which lets it be used directly inside flatMap.
     */
    fun updateTask(task : Task) : Observable<Task> {
        if (mBelowTasks[task.id] != null) {
            mBelowTasks[task.id] = task
        }

        if (mAboveTasks[task.id] != null) {
            mAboveTasks[task.id] = task
        }

        // The chart draws the loaded turnaround's own task lists.
        mTurnarounds.values.forEach { turnaround ->
            turnaround.normalTasksAboveWing = turnaround.normalTasksAboveWing?.map { if (it.id == task.id) task else it }
            turnaround.normalTasksBelowWing = turnaround.normalTasksBelowWing?.map { if (it.id == task.id) task else it }
        }

        return Observable.just(task)
    }

    fun getTask(id : Int) : Task? {
        // Looks in above-wing tasks first, so if the same id is in both maps, the above-wing task
        // wins.
        return mAboveTasks[id] ?: mBelowTasks[id]
    }

    /**
     * Falls back to the given task when it is not cached.
     */
    fun getTask(task : Task) : Task {
        return getTask(task.id) ?: task
    }

    fun updateAdditionalInfo(info : TaskAdditionalInfo, value: String?) : Observable<TaskAdditionalInfo> {
        // Picture infos are sent from the pending picture list and ignore the value argument;
        // other infos send the value.
        return if (info.isPicture()) {
            updatePictureAdditionalInfo(info)
        } else {
            updateCommonAdditionalInfo(info, value)
        }
    }

    private fun updatePictureAdditionalInfo(info : TaskAdditionalInfo) : Observable<TaskAdditionalInfo> {
        // Starts empty. If no pictures are pending for this info, an empty list is sent.
        var request = mutableListOf<AdditionalInfoPictureRequest>()
        val picturesIds = info.pictures.map { it.id }
        val storedPicturesIds = mAdditionalPictures[info]?.map { picture -> picture.id }
        if (storedPicturesIds != null) {
            // New pictures, which have id 0 and a value, are sent with a null id and their Base64
            // value.
            mAdditionalPictures[info]
                ?.filter { picture -> picture.id == 0 && picture.value != null }
                ?.forEach { picture ->
                    request.add(AdditionalInfoPictureRequest(null, picture.value ?: ""))
                }

            // Server-side picture ids missing from the pending list are sent with a null value.
            // For example, server ids [4, 7] and pending [4, new] produce the entries (null, new
            // value) and (7, null).
            picturesIds.subtract(storedPicturesIds.toSet()).forEach {
                request.add(AdditionalInfoPictureRequest(it, null))
            }
        }

        return mApi.additionalInfoPictureUpdate(info.id, AdditionalInfoPictureWrapperRequest(request))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // The pending entry is dropped only after a successful response. On error it stays
                // for a later attempt.
                mAdditionalPictures.remove(info)

                it
            }
    }

    private fun updateCommonAdditionalInfo(info : TaskAdditionalInfo, value: String?) : Observable<TaskAdditionalInfo> {
        return mApi.additionalInfoUpdate(info.id, AdditionalInfoRequest(value))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // Clears the pending value only once the server has accepted it.
                mAdditionalValues.remove(info)

                it
            }
    }

    fun updateAdditionalInfos(task: Task): Observable<List<TaskAdditionalInfo>> {
        val observables : MutableList<Observable<TaskAdditionalInfo>> = mutableListOf()
        // One request is made per pending value and one per pending picture list, and zip emits
        // only when every request has answered. Any failure fails the whole batch.
        mAdditionalValues.forEach {
            observables.add(updateAdditionalInfo(it.key, it.value))
        }

        mAdditionalPictures.forEach {
            // Uses the task's current copy of the info with the same id when there is one, so the
            // picture diff runs against the latest server pictures.
            observables.add(updateAdditionalInfo(task.additionnalInfo?.firstOrNull { info -> info.id == it.key.id } ?: it.key, null))
        }

        return Observable.zip(observables) { infos ->
            infos.map { info -> info as TaskAdditionalInfo }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { infos ->
                infos.forEach { info ->
                    mAdditionalValues.remove(info)
                    mAdditionalPictures.remove(info)
                }

                infos
            }
    }

    /**
     * True when the user has at least one feature reference named "chat" for this airport's IATA
     * code.
     */
    fun isChatEnabled(airport : Airport, user : User) : Boolean {
        return user.featureAccessReferences.filter {
            "chat" == it.featureName && airport.iataCode == it.airportIataCode
        }.isNotEmpty()
    }

    fun updateTime(turnaround: Turnaround, field : String, date : Date?) : Observable<Turnaround> {
        // Sends a one-entry map from the field name to the formatted date; a null date sends null
        // for that field. The returned turnaround replaces the cached one.
        return mApi.updateTime(turnaround.id, UpdateTimeRequest(mapOf(Pair(field, date?.let { TrmDateUtils.formatDateWsWithZone(it) }))))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { turnaroundResponse ->
                setTurnaround(turnaroundResponse)
                turnaroundResponse
            }
    }

    fun updateGate(turnaround: Turnaround, field: String, gate: String?, copyField : String?) : Observable<Turnaround> {
        // The gate is written to the given field and, when copyField is set, to that field too.
        // For example, field "A" with copyField "B" and gate "12" sends {A: 12, B: 12}.
        val request = mutableMapOf<String, String?>(Pair(field, gate))
        copyField?.let {
            request[it] = gate
        }

        return mApi.updateGate(turnaround.id, UpdateGateRequest(request))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { turnaroundResponse ->
                setTurnaround(turnaroundResponse)
                turnaroundResponse
            }
    }

    fun updateSpecialOperation(turnaround: Turnaround, value: Boolean) : Observable<Turnaround> {
        return mApi.updateSpecialOperation(turnaround.id, UpdateSpacialOperationRequest(UpdateSpacialOperationRequestValue(value)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { turnaroundResponse ->
                setTurnaround(turnaroundResponse)
                turnaroundResponse
            }
    }

    fun getCloseFormat(turnaround: Turnaround) : Observable<TurnaroundCloseReportFormat> {
        return mApi.getCloseformat(turnaround.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun closeTurnaround(turnaround: Turnaround, request: CloseRequest, save : Boolean = false): Observable<Turnaround> {
        // The save flag travels as the text "true" or "false".
        return mApi.closeTurnaround(turnaround.id, request, if (save) "true" else "false")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { response ->
                if(response.isSuccessful) {
                    Observable.just(response.body())
                } else {
                    Observable.error(HttpException(response))
                }
            }
            .map {turnaroundResponse ->
                setTurnaround(turnaroundResponse)
                turnaroundResponse
            }
    }

    fun getReport(turnaround: Turnaround) : Observable<ByteArray> {
        // Reads the whole response body into memory as one byte array.
        return mApi.getReport(turnaround.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { responseBody -> responseBody.bytes() }
    }

    fun getFlyer(turnaround: Turnaround) : Observable<ByteArray> {
        return mApi.getFlyer(turnaround.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { responseBody -> responseBody.bytes() }
    }

    fun startOffline() {
        // Starts a fresh offline queue and discards anything queued before.
        mSynchronizationRequest = SynchronizationRequest()
    }

    fun stackOfflineTurnaroundUpdate(field : String, value:Date?) {
        // A later value for the same field overwrites the earlier one; a null date queues null.
        mSynchronizationRequest.turnaroundFields[field] = value?.let { TrmDateUtils.formatDateWsWithZone(it) }
    }

    /**
     * Compares the edited task with the current one and queues only the fields that changed,
     * always with the task id. For example, if only the end time changed, the entry holds id and
     * actual_end_datetime.
     */
    fun stackOfflineTaskUpdate(task: Task, currentTask : Task) {
        val stackedValue = mutableMapOf<String, Any?>(Pair("id", task.id))
        if(task.startTime != currentTask.startTime) {
            stackedValue["actual_start_datetime"] = task.startTime?.let { TrmDateUtils.formatDateWsWithZone(it) }
        }

        if (task.endTime != currentTask.endTime) {
            stackedValue["actual_end_datetime"] = task.endTime?.let { TrmDateUtils.formatDateWsWithZone(it) }
        }

        if(task.isApplicable != currentTask.isApplicable) {
            stackedValue["is_applicable"] = task.isApplicable
            // Marking a task as not applicable drops any start or end time queued in this same
            // entry.
            if (!task.isApplicable) {
                stackedValue.remove("actual_start_datetime")
                stackedValue.remove("actual_end_datetime")
            }
        }

        // At most one entry exists per task id. A new entry replaces the earlier one instead of
        // merging with it, so fields changed in an earlier call but not in this one are no longer
        // queued.
        val index = mSynchronizationRequest.turnaroundTasks.indexOfFirst { it["id"] == task.id }
        if (index >= 0) {
            mSynchronizationRequest.turnaroundTasks[index] = stackedValue
        } else {
            mSynchronizationRequest.turnaroundTasks.add(stackedValue)
        }
    }

    fun stackOfflineTaskAdditionalInfo(additionalInfo: TaskAdditionalInfo) {
        val additionalInformation = SynchronizationAdditionalInfo(additionalInfo.id, additionalInfo.value)
        // Which entry counts as the same is decided by SynchronizationAdditionalInfo equality. A
        // match is overwritten in place; otherwise the info is appended.
        if (mSynchronizationRequest.turnaroundTaskAdditionalInformation.contains(additionalInformation)) {
            val index = mSynchronizationRequest.turnaroundTaskAdditionalInformation.indexOf(additionalInformation)
            mSynchronizationRequest.turnaroundTaskAdditionalInformation[index] = additionalInformation
        } else {
            mSynchronizationRequest.turnaroundTaskAdditionalInformation.add(additionalInformation)
        }
    }

    fun stackOfflineMessage(task: Task, message: String?, file: String?, uuid : String) {
        // With no text and no file nothing is queued. Empty strings still queue an entry, but
        // without a comment or picture key.
        if(message == null && file == null) {
            return
        }

        // The uuid lets removeOfflineMessage find this entry later, and the date orders entries in
        // getOfflineComments.
        val messageStacked = mutableMapOf<String, Any?>(
            Pair("id", task.id),
            Pair("date", Date()),
            Pair("uuid", uuid)
        )

        message?.let {
            if(it.isNotEmpty()) {
                messageStacked["comment"] = it
            }
        }

        file?.let {
            if(it.isNotEmpty()) {
                messageStacked["picture"] = it
            }
        }

        mSynchronizationRequest.turnaroundComments.add(messageStacked)
    }

    fun removeOfflineMessage(task: Task, uuid: String) {
        // Removes every queued comment with this uuid. The task argument does not narrow the
        // search.
        mSynchronizationRequest.turnaroundComments.removeAll { it["uuid"] == uuid }
    }

    fun synchronizeOffline(turnaround: Turnaround): Observable<Turnaround> {
        // The queue is reset in the first map, before observeOn, only after the server has
        // answered. A failed call leaves every queued change in place for a retry.
        return mApi.synchronize(turnaround.id, mSynchronizationRequest)
            .map { turnaroundResponse ->
                mSynchronizationRequest = SynchronizationRequest()
                turnaroundResponse
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { turnaroundResponse ->
                setTurnaround(turnaroundResponse)
                turnaroundResponse
            }
    }

    fun storeCloseReport(turnaround: Turnaround, request: CloseRequest) {
        mCloseReports[turnaround] = request
    }

    fun getCloseReport(turnaround: Turnaround) : CloseRequest? {
        return mCloseReports[turnaround]
    }

    fun getCloseTasks(turnaround: Turnaround, turnaroundTaskFields: Map<String, List<String>>) : Map<String, List<String>> {
        // Keeps fields whose list is not empty and whose task exists in the turnaround and is
        // applicable, then orders the entries by task. toMap keeps that order in the returned map.
        return turnaroundTaskFields.filter {
            !it.value.isEmpty()
        }.filter {
            turnaround.getTask(it.key)?.isApplicable ?: false
        }.toList()
            .sortedBy { turnaround.getTask(it.first) }.toMap()
    }
    //endregion

    fun getFullImage(comment: CommentOrMessage): Observable<CommentPicture> {
        return mApi.getFullImage(comment.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getCommentImages(id: String): Observable<CommentPictures> {
        return mApi.getCommentPictures(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun setTaskApplicable(task : Task, applicable : Boolean) : Observable<Task> {
        return mApi.setTaskApplicable(task.id, TaskApplicableRequest(applicable))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { updateTask(it) }
    }

    fun setAdditionalInfoApplicable(additionalInfo : TaskAdditionalInfo, applicable : Boolean) : Observable<TaskAdditionalInfo> {
        return mApi.additionalInfoApplicable(additionalInfo.id, TaskApplicableRequest(applicable))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun saveAdditionalValue(additionalInfo: TaskAdditionalInfo, value : String?) {
        mAdditionalValues[additionalInfo] = value
    }

    fun getAdditionalValue(additionalInfo: TaskAdditionalInfo) : String? {
        // getOrDefault returns the server's realValue only when no entry exists. A pending entry
        // holding null returns null.
        return mAdditionalValues.getOrDefault(additionalInfo, additionalInfo.realValue)
    }

    fun getAdditionalValues() : Map<TaskAdditionalInfo, String?> {
        // Returns the live map, so changes made by the caller alter the pending values.
        return mAdditionalValues
    }

    fun saveAdditionalPicture(additionalInfo : TaskAdditionalInfo, value : TaskAdditionalInfoPicture) {
        // Starts from the pending list, or from a copy of the server pictures when nothing is
        // pending, and stores the list with the new picture appended.
        val pictures = getAdditionalPictures(additionalInfo)
        pictures.add(value)

        mAdditionalPictures[additionalInfo] = pictures
    }

    fun getAdditionalPictures(additionalInfo: TaskAdditionalInfo) : MutableList<TaskAdditionalInfoPicture> {
        // The fallback is a new list each time, so changing it has no effect until it is stored in
        // mAdditionalPictures.
        return mAdditionalPictures[additionalInfo] ?: ArrayList<TaskAdditionalInfoPicture>().apply {
            addAll(additionalInfo.pictures)
        }
    }

    fun getAdditionalPictures() : MutableMap<TaskAdditionalInfo, MutableList<TaskAdditionalInfoPicture>> {
        return mAdditionalPictures
    }

    /**
     * An index at or past the end is ignored.
     */
    fun removeAdditionalPicture(additionalInfo: TaskAdditionalInfo, index: Int) {
        val pictures = getAdditionalPictures(additionalInfo)

        if (index >= pictures.size) {
            return
        }

        pictures.removeAt(index)

        val ids = pictures.map { it.id }
        val oldIds = additionalInfo.pictures.map { it.id }

        // Drops the pending entry once the list holds no new pictures and has as many pictures as
        // the server copy. For example, server ids [3, 5] plus a new picture give [3, 5, 0], and
        // removing index 2 leaves [3, 5], so the entry is removed.
        if(ids.none { it == 0 } && oldIds.size == ids.size) {
            mAdditionalPictures.remove(additionalInfo)
        } else {
            mAdditionalPictures[additionalInfo] = pictures
        }
    }

    fun getAircraftConfiguration(flight: Flight): Observable<AircraftConfiguration> {
        return mApi.getAircraftConfiguration(flight.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getAirportInfrastructure(flight: Flight): Observable<AirportInfrastructure> {
        return mApi.getAirportInfrastructure(flight.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getTypeBMessages(flight: Flight): Observable<Map<String, List<TypeBMessage>>> {
        return mApi.getTypeBMessages(flight.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getTimings(flight: Flight): Observable<Timings> {
        return mApi.getTimings(flight.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun isTurnaroundInFavorites(turnaround: Turnaround) : Boolean {
        // Checks membership by turnaround id against the stored favorites.
        return getFavoritesTurnarounds().map { it.id }.contains(turnaround.id)
    }

    fun addTurnaroundToFavorites(turnaround: Turnaround) {
        // Appends a favorite stamped with the current time and writes the full list back. An
        // existing entry for the same id is not checked for.
        getFavoritesTurnarounds().toMutableList().apply {
            add(Favorite(turnaround.id, Date()))
        }.let {
            mSharedPrefPresenter.putFavorites(FAVORITES, it)
        }
    }

    fun removeTurnaroundFromFavorites(turnaround: Turnaround) {
        getFavoritesTurnarounds().toMutableList().apply {
            // Removes every favorite with this turnaround id and then stores the remaining list.
            removeIf { it.id == turnaround.id }
        }.let {
            mSharedPrefPresenter.putFavorites(FAVORITES, it)
        }
    }

    fun getFavoritesTurnarounds() : List<Favorite> {
        return mSharedPrefPresenter.getFavorites(FAVORITES)
    }

    fun hasFavorites() : Boolean {
        return getFavoritesTurnarounds().isNotEmpty()
    }

    fun clearFavorites() {
        getFavoritesTurnarounds()
            .toMutableList()
            .apply {
                // Keeps only favorites added within the last seven days. For example, one stamped
                // eight days ago is dropped, and one stamped six days ago stays.
                removeIf {it.date.before(TrmDateUtils.addDays(Date(), -7))}
            }.let {
                mSharedPrefPresenter.putFavorites(FAVORITES, it)
            }
    }
}
