/*
 * Field-less event whose whole meaning lies in its type.
 */
package com.dravelin.agoa.misc.events

class SignoutEvent {
}
