/*
 * Wraps an update-check result whose status string is matched against three constants.
 */
package com.dravelin.agoa.data.model

data class Update(
        val status: String,
        val message: String
) {
    /**
     * Matching is exact and case-sensitive, so an unknown status makes all three checks false.
     */
    fun isUpToDate() = status == STATUS_UP_TO_DATE
    fun isOptionalUpdate() = status == STATUS_OPTIONAL_UPDATE
    fun isMandatoryUpdate() = status == STATUS_MANDATORY_UPDATE

    companion object {
        const val STATUS_UP_TO_DATE = "UP_TO_DATE"
        const val STATUS_OPTIONAL_UPDATE = "OPTIONAL_UPDATE"
        const val STATUS_MANDATORY_UPDATE = "MANDATORY_UPDATE"
    }
}
