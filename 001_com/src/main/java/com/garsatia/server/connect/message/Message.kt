/*
 * Base of the transferred messages; type holds one of the codes below, which JsonMessageDecoder
 * switches on.
 */
package com.garsatia.server.connect.message

/***
 * 用于传输的消息基类
 *
 */
open class Message(var type: Int = 0) {
    companion object {
        /***请求同步*/
        const val TYPE_REQUEST_SYNC = 1

        /***全量同步*/
        const val TYPE_ALL_SYNC = 2

        /***增量同步*/
        const val TYPE_ADD_SYNC = 3

        /***删除同步*/
        const val TYPE_DELETE_SYNC = 4

        /**
         * Size in bytes of the decoder's inflate buffer.
         */
        const val LENGTH_BYTE = 1024
    }
}
