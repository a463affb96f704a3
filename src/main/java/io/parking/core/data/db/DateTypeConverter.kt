/*
 * Lets Room store an OffsetDateTime as ISO-8601 text with its offset and read it back; null stays
 * null both ways.
 */
package io.parking.core.data.db

import androidx.room.TypeConverter
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter

object DateTypeConverter {

  private val formatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME

  @TypeConverter
  @JvmStatic
  fun toOffsetDateTime(value: String?): OffsetDateTime? =
      value?.let {
        // Text in any other format throws a DateTimeParseException here.
        formatter.parse(it, OffsetDateTime::from)
      }

  @TypeConverter
  @JvmStatic
  fun fromOffsetDateTime(date: OffsetDateTime?): String? = date?.format(formatter)
}
