/*
 * Maps one holiday record to a row of special_holiday, with id as the primary key.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar.date

import androidx.annotation.Keep
import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * These fields fix the schema Room expects, so changing them without a new database version makes
 * opening an existing file fail validation.
 */
@Entity(
    tableName = "special_holiday",
)
@Keep
data class SpecialHolidayEntry(
    @NonNull
    @PrimaryKey
    val id: String,
    @NonNull
    var version: Int,
    @NonNull
    val name: String,
    @NonNull
    val desc: String,
    @NonNull
    val date: String,
    @NonNull
    val lunar: Int,
    @NonNull
    val start: String,
    @NonNull
    val end: String,
    @NonNull
    val type: Int,
    @NonNull
    val classify: Int,
)
