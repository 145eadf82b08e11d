/*
 * Orders pairs whose first value is a task type by the ordering date of that task in the
 * turnaround; a missing task or date gives null, which sorts first.
 */
package com.dravelin.agoa.presenters

import com.dravelin.agoa.data.model.Task
import com.dravelin.agoa.data.model.Turnaround

internal class CloseTasksOrderingDateComparator(private val turnaround: Turnaround) :
    Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        val (taskType1, _) = o1 as Pair<*, *>
        val task1: Task? = turnaround.getTask(taskType1 as String)
        val (taskType2, _) = o2 as Pair<*, *>
        val task2: Task? = turnaround.getTask(taskType2 as String)
        return compareValues(task1?.getOrderingDate(), task2?.getOrderingDate())
    }

}
