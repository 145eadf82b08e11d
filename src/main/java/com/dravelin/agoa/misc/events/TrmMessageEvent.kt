/*
 * Event carrying user-facing text as either a raw string or a string resource id. getMessage
 * resolves it at display time, preferring the resource.
 */
package com.dravelin.agoa.misc.events

import android.content.Context

class TrmMessageEvent {

    val message: String?
    val resource: Int

    constructor(message: String?, resource: Int) {
        this.message = message
        this.resource = resource
    }

    constructor(resource: Int) {
        this.message = null
        this.resource = resource
    }

    constructor(message: String?) {
        this.message = message
        this.resource = 0
    }

    /**
     * A resource id of 0 or less falls back to message, which may be null. For example,
     * TrmMessageEvent("x") sets resource 0 and returns "x".
     */
    fun getMessage(context: Context): String? {
        return if (resource > 0) {
            context.getString(resource)
        } else {
            message
        }
    }
}
