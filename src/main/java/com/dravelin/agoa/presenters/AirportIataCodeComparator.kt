/*
 * Orders Airport values by their IATA code; any other argument type makes the cast throw.
 */
package com.dravelin.agoa.presenters

import com.dravelin.agoa.data.model.Airport

internal class AirportIataCodeComparator : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        return compareValues((o1 as Airport).iataCode, (o2 as Airport).iataCode)
    }

}
