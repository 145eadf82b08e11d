/*
 * Event carrying one Turnaround, fixed at construction.
 */
package com.dravelin.agoa.misc.events

import com.dravelin.agoa.data.model.Turnaround

class TurnaroundRefreshedEvent(val turnaround: Turnaround) {
}
