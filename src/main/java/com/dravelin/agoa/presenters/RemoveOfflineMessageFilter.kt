/*
 * Matches message maps whose "uuid" entry equals the given uuid; a missing entry never matches.
 */
package com.dravelin.agoa.presenters

internal class RemoveOfflineMessageFilter(private val uuid: String) : (Map<String, Any?>) -> Boolean {
    override fun invoke(message: Map<String, Any?>): Boolean {
        return message["uuid"]?.equals(uuid) ?: false
    }
}
