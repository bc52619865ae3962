/*
 * Status codes and ResultEntity checks; any code other than 200 counts as failure.
 */
@file:JvmName("ResultEntityKt")

package com.garsatia.server.connect.modle

const val CODE_OK = 200

const val CODE_ERROR = -1

fun <T> ResultEntity<T>.isOk() = this.code == CODE_OK

fun <T> ResultEntity<T>.isFail() = this.code != CODE_OK
