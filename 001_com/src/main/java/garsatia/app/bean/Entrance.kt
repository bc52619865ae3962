package garsatia.app.bean

// 卡片生成类型
fun toCreateType(isRecommend: Boolean): Int {
    return if (!isRecommend) {
        1
    } else {
        2
    }
}
