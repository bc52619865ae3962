/*
 * Lists fifteen fixed slogans about moderate phone use and eye or sleep health; each constant
 * exposes its Chinese text through word.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.device.durationhelper

import androidx.annotation.Keep

/**
 * 总结
 */
@Keep
enum class Conclusion(val word: String) {
    CONCLUSION1("用机有度，用眼不设限"),
    CONCLUSION2("刷累即停，护眼超“灵”"),
    CONCLUSION3("用机有节奏，护眼不将就"),
    CONCLUSION4("用机歇一歇，颈椎松一松"),
    CONCLUSION5("控时不扫兴，健康超省心"),
    CONCLUSION6("手机休息早，入睡没烦恼"),
    CONCLUSION7("适度用机，眼睛放轻松"),
    CONCLUSION8("用机别贪久，护眼更长久"),
    CONCLUSION9("控时用机，健康常伴你"),
    CONCLUSION10("用眼别过度，舒服又靠谱"),
    CONCLUSION11("用机有分寸，护眼不费力"),
    CONCLUSION12("用机不超时，健康不缺席"),
    CONCLUSION13("闭眼歇一歇，视界更澄澈"),
    CONCLUSION14("刷累就停手，护眼不用愁"),
    /**
     * The constants carry no data besides word, so reordering them changes only their ordinal
     * values.
     */
    CONCLUSION15("歇机护双眼，好梦伴整晚");

}
