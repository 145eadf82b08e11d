package com.dravelin.agoa.misc.observers

import android.text.TextUtils
import com.google.gson.Gson
import com.dravelin.agoa.data.remote.misc.TrmErrorResponse
import com.dravelin.agoa.misc.events.TrmMessageEvent
import com.dravelin.agoa.misc.events.TrmTimeoutEvent
import com.dravelin.agoa.utils.TrmLog
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException

/**
 * Turns a failed call's throwable into an optional TrmMessageEvent. HTTP errors take the detail
 * text from the JSON error body. Timeouts and unknown hosts post a TrmTimeoutEvent at once and
 * return null. Any other throwable uses its own message. Every non-null throwable is logged before
 * returning.
 */
class TrmObserverErrorHandler {

    private val TAG = TrmObserverErrorHandler::class.java.simpleName

    fun handleError (t : Throwable?) : TrmMessageEvent? {
        if (t == null) {
            return null
        }

        var message: TrmMessageEvent? = null

        if (t is HttpException) {
            // The HTTP case yields no event when response() or errorBody() is null, or when the
            // body holds no usable detail.
            val messageFromException = getMessageFromException(t.response()?.errorBody())
            if (messageFromException != null) {
                message = TrmMessageEvent(messageFromException)
            }
        } else if (t is SocketTimeoutException || t is UnknownHostException) {
            // This is posted directly, so callers get null and must not expect a message for these
            // errors.
            EventBus.getDefault().post(TrmTimeoutEvent())
        } else {
            // t.message may be null, giving an event whose getMessage returns null.
            message = TrmMessageEvent(t.message)
        }
        TrmLog.e(TAG, "WS error : " + t.message)
        return message
    }

    private fun getMessageFromException(body: ResponseBody?): String? {
        if (body != null) {
            try {
                // string() consumes the body, so it can be read only once. Malformed JSON or an IO
                // failure lands in the catch, and the method returns null.
                val errorResponse = Gson().fromJson(body.string(), TrmErrorResponse::class.java)
                if (errorResponse != null) {
                    val detail = errorResponse.detail
                    // isEmpty treats a null detail and "" alike; for example, {"detail":""} yields
                    // null.
                    if (!TextUtils.isEmpty(detail)) {
                        return detail
                    }
                }
            } catch (e: Exception) {
                TrmLog.e(TAG, "WS error : " + e.message)
            }
        }
        return null
    }
}
