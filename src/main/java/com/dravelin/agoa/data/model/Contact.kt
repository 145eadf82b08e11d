/*
 * Contact value tagged with its type. optin defaults to false.
 */
package com.dravelin.agoa.data.model

data class Contact(
    val value: String,
    val type: String,
    val optin: Boolean = false
)
