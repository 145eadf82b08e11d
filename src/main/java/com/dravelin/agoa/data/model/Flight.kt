/*
 * Holds one flight's schedule, its estimated, rescheduled, actual and gate or runway times, its
 * terminals, gates and stands, and both its planned and actual airports, read from JSON whose
 * snake_case keys the SerializedName annotations map onto the fields. The computed members compare
 * or choose between the planned and actual airport pairs, so callers get the airport that applies
 * without checking both fields.
 */
package com.dravelin.agoa.data.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * This class represents a flight
 */
data class Flight(
    val id: Int,
    @SerializedName("carrier_code")
    val carrierCode: String?,
    @SerializedName("flight_number")
    val flightNumber: String,
    @SerializedName("scheduled_time_departure_datetime")
    val scheduledTimeDeparture: Date?,
    @SerializedName("scheduled_time_arrival_datetime")
    val scheduledTimeArrival: Date?,
    @SerializedName("status")
    val status: String,
    @SerializedName("estimated_gate_departure_datetime")
    var estimatedGateDeparture: Date?,
    @SerializedName("estimated_runway_departure_datetime")
    val estimatedRunwayDeparture: Date?,
    @SerializedName("rescheduled_time_departure_datetime")
    val rescheduledTimeDeparture: Date?,
    @SerializedName("actual_gate_departure_datetime")
    val actualGateDeparture: Date?,
    @SerializedName("actual_runway_departure_datetime")
    val actualRunwayDeparture: Date?,
    @SerializedName("estimated_gate_arrival_datetime")
    val estimatedGateArrival: Date?,
    @SerializedName("estimated_runway_arrival_datetime")
    val estimatedRunwayArrival: Date?,
    @SerializedName("rescheduled_time_arrival_datetime")
    val rescheduledTimeArrival: Date?,
    @SerializedName("actual_gate_arrival_datetime")
    val actualGateArrival: Date?,
    @SerializedName("actual_runway_arrival_datetime")
    val actualRunwayArrival: Date?,
    @SerializedName("departure_terminal")
    val departureTerminal: String?,
    @SerializedName("departure_gate")
    val departureGate: String?,
    @SerializedName("arrival_terminal")
    val arrivalTerminal: String?,
    @SerializedName("arrival_gate")
    val arrivalGate: String?,
    @SerializedName("parking_stand_arrival")
    val parkingStandArrival: String?,
    @SerializedName("parking_stand_departure")
    val parkingStandDeparture: String?,
    @SerializedName("departure_airport")
    val departureAirport: Airport?,
    @SerializedName("arrival_airport")
    val arrivalAirport: Airport?,
    @SerializedName("actual_departure_airport")
    val actualDepartureAirport: Airport?,
    @SerializedName("actual_arrival_airport")
    val actualArrivalAirport: Airport?,
    val aircraft: Aircraft?,
    @SerializedName("departure_reference")
    var departureReference: Date?
) {
    // Joins carrier code and flight number with one space, so carrier XY and flight 101 give "XY
    // 101".
    val name get() = "$carrierCode $flightNumber"
    // Compares only IATA codes through safe calls: when both airports are null the result is
    // false, but an actual airport that is null against a planned one with a code gives true. The
    // arrival check below follows the same rules.
    val isDepartureAirportChanged get() = actualDepartureAirport?.iataCode != departureAirport?.iataCode
    val isArrivalAirportChanged get() = actualArrivalAirport?.iataCode != arrivalAirport?.iataCode

    // Prefers the actual airport and falls back to the planned one, returning null only when both
    // are null. The destination works the same way.
    fun getOriginAirport() = actualDepartureAirport ?: departureAirport

    fun getDestinationAirport() = actualArrivalAirport ?: arrivalAirport
}
