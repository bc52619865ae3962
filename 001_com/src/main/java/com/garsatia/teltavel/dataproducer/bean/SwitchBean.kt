package com.garsatia.teltavel.dataproducer.bean

/** 云端下发的一个简报开关（switch_table） */
data class SwitchBean(
    val switchName: String,
    val status: String
)
