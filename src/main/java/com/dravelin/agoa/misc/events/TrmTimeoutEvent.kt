/*
 * Field-less event that TrmObserverErrorHandler posts on the default EventBus for socket timeouts
 * and unknown hosts.
 */
package com.dravelin.agoa.misc.events

class TrmTimeoutEvent {
}
