@file:JvmName("DeviceTypeKt")

package com.garsatia.server.connect.modle

/***
 * 投影仪
 */
const val TYPE_SMART = 1

/***电视*/
const val TYPE_TV = 5

/***电脑*/
const val TYPE_PC = 6

/***平板*/
const val TYPE_PAD = 10

/***手机*/
const val TYPE_PHONE = 8

/***汽车*/
const val TYPE_CAR = 32

/***服务器*/
const val TYPE_SERVER = 64

/***手表*/
const val TYPE_WATCH = 1

/***未定义*/
const val TYPE_UNDEFINED = -1
