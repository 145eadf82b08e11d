/*
 * Holds a turnaround close-report layout read by Gson: free-form fields, string lists keyed by
 * name, and string-to-string turnaround fields, each empty by default.
 */
package com.dravelin.agoa.data.model

import com.google.gson.annotations.SerializedName

data class TurnaroundCloseReportFormat(

        @SerializedName("free_form_fields")
        var freeFormFields: MutableList<FreeFomField> = mutableListOf(),

        @SerializedName("turnaround_task_fields")
        var turnaroundTaskFields: Map<String, List<String>> = hashMapOf(),

        @SerializedName("turnaround_fields")
        var turnaroundFields: MutableMap<String, String> = hashMapOf()
)
