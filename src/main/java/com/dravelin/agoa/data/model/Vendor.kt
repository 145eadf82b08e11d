/*
 * Gson-parsed vendor: JSON keys vendor_company and tasks_aircraft_airline fill company and
 * airlines; constructor defaults give empty lists, null contacts.
 */
package com.dravelin.agoa.data.model

import com.google.gson.annotations.SerializedName

data class Vendor(
    val id: Int,
    @SerializedName("vendor_company")
    val company: VendorCompany,
    val name: String,
    val tasks: List<String> = arrayListOf(),
    @SerializedName("tasks_aircraft_airline")
    val airlines: List<TaskAircraftAirline> = arrayListOf(),
    val contacts: Map<String, Contact>? = null
)
