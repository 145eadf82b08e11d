package com.dravelin.agoa.data.model

import com.google.gson.annotations.SerializedName

data class Timings (
    @SerializedName("service_type")
    val serviceType: String?,

    @SerializedName("status")
    val status: String?,

    @SerializedName("timings")
    val timings: List<Timing>?
) {
    /**
     * Rebuilt and re-sorted by time on every access, with null times first; the index properties
     * below refer to this order, not the raw list.
     */
    val sortedTimings: List<Timing>
        get() {
            // An absent list gives an empty one, so every index lookup returns -1.
            return if (timings != null)
                timings.sortedBy { it.value }
            else
                listOf()
        }

    /**
     * @return The index of the OUT Timing in the Timings List
     */
    val outTimingIndex: Int
        get() = sortedTimings.indexOfFirst { it.label == "ATD" }

    /**
     * @return The index of the IN Timing in the Timings List
     */
    val inTimingIndex: Int
        get() = sortedTimings.indexOfFirst { it.label == "ATA" }

    /**
     * @return The index of the OFF Timing in the Timings List
     */
    val offTimingIndex: Int
        get() = sortedTimings.indexOfFirst { it.label == "ATOT" }

    /**
     * @return The index of the ON Timing in the Timings List
     */
    val onTimingIndex: Int
        get() = sortedTimings.indexOfFirst { it.label == "ALDT" }

}
