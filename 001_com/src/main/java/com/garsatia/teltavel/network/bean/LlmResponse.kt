package com.garsatia.teltavel.network.bean

/** The brief server's reply: code 0 is success, data.content the brief. */
class LlmResponse(val code: Int, val msg: String?, val data: LlmData?)

class LlmData(var content: String?)
