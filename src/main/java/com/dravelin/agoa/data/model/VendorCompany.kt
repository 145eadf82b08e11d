/*
 * Company record nested in Vendor, holding its airport, name and address.
 */
package com.dravelin.agoa.data.model

data class VendorCompany(
    val airport: Airport,
    val name: String,
    val address: String
)
