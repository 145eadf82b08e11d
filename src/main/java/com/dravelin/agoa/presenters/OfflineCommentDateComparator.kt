/*
 * Sorts CommentOrMessage values by ascending date; a null date sorts before any set date.
 */
package com.dravelin.agoa.presenters

import com.dravelin.agoa.data.model.CommentOrMessage

internal class OfflineCommentDateComparator : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        return compareValues((o1 as CommentOrMessage).date, (o2 as CommentOrMessage).date)
    }

}
