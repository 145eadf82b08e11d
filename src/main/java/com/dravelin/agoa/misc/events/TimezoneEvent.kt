/*
 * Event holding one ApplicationTimezone, fixed at construction and read-only.
 */
package com.dravelin.agoa.misc.events

import com.dravelin.agoa.misc.enums.ApplicationTimezone

class TimezoneEvent(val timezone: ApplicationTimezone) {
}
