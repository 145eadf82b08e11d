/*
 * Wraps android.util.Log behind one switch; with SHOULD_LOG false, every level drops its message.
 */
package com.dravelin.agoa.utils

import android.util.Log

class TrmLog {

    companion object {
        /**
         * Being a const false, every check below is constant, so changing this one value turns all
         * six levels on.
         */
        private const val SHOULD_LOG = false

        fun d(tag: String?, message: String) {
            if (SHOULD_LOG) Log.d(tag, message)
        }

        fun v(tag: String?, message: String) {
            if (SHOULD_LOG) Log.v(tag, message)
        }

        fun i(tag: String?, message: String) {
            if (SHOULD_LOG) Log.i(tag, message)
        }

        fun w(tag: String?, message: String) {
            if (SHOULD_LOG) Log.w(tag, message)
        }

        fun e(tag: String?, message: String) {
            if (SHOULD_LOG) Log.e(tag, message)
        }

        fun wtf(tag: String?, message: String) {
            if (SHOULD_LOG) Log.wtf(tag, message)
        }
    }
}
