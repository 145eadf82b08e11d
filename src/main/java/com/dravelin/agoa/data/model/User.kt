/*
 * Describes a user read by Gson from snake_case keys, and derives display text and rights from its
 * fields. Rights checks look for exact permission strings. The display helpers treat one business
 * group as the position and sort the remaining groups by type, then by name.
 */
package com.dravelin.agoa.data.model

import com.google.gson.annotations.SerializedName

data class User(
        val id: Int,
        val username: String = "",
        @SerializedName("first_name")
        val firstname: String = "",
        @SerializedName("last_name")
        val lastname: String = "",
        val email: String = "",
        val phones: Map<String, String>,
        @SerializedName("business_groups")
        val businessGroups: List<BusinessGroup> = mutableListOf(),
        @SerializedName("is_staff")
        val isStaff: Boolean,
        @SerializedName("is_active")
        val isActive: Boolean,
        @SerializedName("date_joined")
        val inscriptionDate: String,
        val permissions: List<String> = mutableListOf(),
        @SerializedName("feature_access_references")
        val featureAccessReferences: List<FeatureAccessReference> = mutableListOf()
) {
        /**
         * Joins with a single space, so an empty first name gives a leading space.
         */
        fun getName() = "$firstname $lastname"

        /**
         * Takes the first group whose isPosition() is true and formats its name, or returns null
         * if there is none.
         */
        fun getPosition() =
                businessGroups.filter { it.isPosition() }
                        .firstOrNull()
                        ?.let { format(it.name) }

        fun hasEditRights(): Boolean = permissions.contains("tarmac.change_flight")
                && permissions.contains("tarmac.change_turnaround")

        fun hasReportRights(): Boolean = permissions.contains("tarmac.view_turnaroundclosereportformat")

        /**
         * Also needs both permissions checked by hasEditRights().
         */
        fun hasChangeReportRights(): Boolean = permissions.contains("tarmac.change_turnaroundclosereportformat")
                && hasEditRights()

        fun hasPasswordEditRights(): Boolean = permissions.contains("users.change_customuser")

        /**
         * Position groups are left out. Types are compared ignoring case, and names decide the
         * order only within the same type: types "b" and "A" put "A" first.
         */
        fun getShownBusinessGroups() =
                businessGroups
                        .filter { !it.isPosition() }
                        .sortedWith(kotlin.Comparator { group1, group2 ->
                                if (group1.type.equals(group2.type, ignoreCase = true)) group1.name.compareTo(group2.name, ignoreCase = true)
                                else group1.type.compareTo(group2.type, ignoreCase = true)
                        })

        private fun format(position: String): String {
                val formatted = position.replace("_", " ")
                // "team_lead" becomes "team lead", then "Team lead". Results of three characters
                // or fewer, such as "q a", are kept as they are.
                return if (formatted.length > 3) formatted.capitalize() else formatted
        }
}
