package com.garsatia.server.connect.modle

/***
 *  设备类型
 *
 */
enum class DeviceType(code: Int = -1) {
    /***投影仪*/
    SMART(1),

    /***电视*/
    TV(5),

    /***手表*/
    WATCH(1),

    /***平板*/
    PAD(10),

    /***手机*/
    PHONE(8),

    /***汽车*/
    CAR(32),

    /***服务器*/
    SERVER(64),

    /***电脑*/
    PC(6),

    /***未定义*/
    UNDEFINED(-1);

    companion object {
        /***
         * 获取设备类型
         * @param code 设备类型编码
         * @return 设备类型枚举对象
         */
        fun getDeviceType(code: Int): DeviceType {
            return when (code) {
                1 -> SMART
                5 -> TV
                6 -> PC
                10 -> PAD
                8 -> PHONE
                32 -> CAR
                64 -> SERVER
                else -> UNDEFINED
            }
        }
    }
}
