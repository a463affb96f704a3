/*
 * Room entity for legal documents in the terms_and_conditions table. Rows are keyed by type,
 * environment, major and minor version, and the updated column is what the DAO filters and sorts
 * on.
 */
package io.parking.core.data.termsconditions

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(
    tableName = "terms_and_conditions", primaryKeys = arrayOf("type", "environment", "major", "minor")
)
data class TermsAndConditions(
    var environment: String,
    var source: String,
    var type: String,
    var id: String,
    var major: Long,
    var minor: Long,
    var content: String? = null,
    var title: String,
    @Transient @ColumnInfo(name = "updated") var updated: Long = 0
) {
    companion object Type {
        /**
         * These strings match the literals in the DAO's type filter, so changing one here drops
         * those rows from getDocuments.
         */
        const val PRIVACY_POLICY_TYPE = "Privacy Policy"
        const val TERMS_OF_SERVICE_TYPE = "Terms of Service"
    }
}
