/*
 * Holds an airport code, airline code and feature name, which Gson reads from snake_case JSON
 * keys.
 */
package com.dravelin.agoa.data.model

import com.google.gson.annotations.SerializedName

/**
 * Generated equals and hashCode compare all three strings, so two instances with the same three
 * values are equal.
 */
data class FeatureAccessReference(
    @SerializedName("airport_iata_code") val airportIataCode: String,
    @SerializedName("airline_iata_code") val airlineIataCode: String,
    @SerializedName("feature_name") val featureName: String
)
