/*
 * Three timezone choices; a TimezoneEvent carries one of them.
 */
package com.dravelin.agoa.misc.enums

enum class ApplicationTimezone {

    LOCAL,
    UTC,
    AIRPORT,

}
