package io.parking.core.data.query

import androidx.room.Entity

/**
 * The ids a paged query has stored so far, its total, and the offset of the next page (null when
 * there is none).
 */
@Entity(tableName = "query_result", primaryKeys = ["query", "key"])
data class QueryResult(
    val query: String,
    val key: String,
    val ids: ArrayList<Long>,
    val totalCount: Int,
    val next: Int?
)
