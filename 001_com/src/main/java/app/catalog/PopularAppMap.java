/*
 * Maps third-party app package names to integer codes from 1 to 16, for lookup by package name; no
 * entry uses 8. The static initializer runs once at class initialization and inserts 140 distinct
 * packages. They are listed by ascending code, so packages that share a code sit together in the
 * source. Insertion order has no effect on lookups, because ArrayMap keeps its keys sorted by hash
 * and finds them by binary search. A get for an unlisted package returns null rather than a
 * default code.
 */
package app.catalog;

import android.util.ArrayMap;

import org.jetbrains.annotations.NotNull;

public final class PopularAppMap {

    /**
     * The field is public and static, so every reader shares this one map. Values are autoboxed
     * Integers held in a raw ArrayMap, so reads return Object.
     */
    @NotNull
    public static final ArrayMap apps = new ArrayMap<>();

    static {
        // Local alias of the static field; each put below writes into the shared map.
        ArrayMap arrayMap = apps;
        // Entries run in blocks of equal code, in ascending order; this first block of eleven
        // packages all map to 1.
        arrayMap.put("com.taobao.taobao", 1);
        arrayMap.put("com.jingdong.app.mall", 1);
        arrayMap.put("com.taobao.litetao", 1);
        arrayMap.put("com.taobao.idlefish", 1);
        arrayMap.put("com.tmall.wireless", 1);
        arrayMap.put("com.mogujie", 1);
        arrayMap.put("com.huanshou.taojj", 1);
        arrayMap.put("com.achievo.vipshop", 1);
        arrayMap.put("com.xunmeng.pinduoduo", 1);
        arrayMap.put("com.alibaba.wireless", 1);
        arrayMap.put("com.suning.mobile.ebuy", 1);
        // Largest block: 27 packages mapped to 2. It includes com.coloros.yoli, which gets the
        // same 2 as com.heytap.yoli in the ColorOS map.
        arrayMap.put("com.baidu.haokan", 2);
        arrayMap.put("com.meitu.meipaimv", 2);
        arrayMap.put("com.letv.android.client", 2);
        arrayMap.put("tv.danmaku.bili", 2);
        arrayMap.put("com.ss.android.ugc.aweme.lite", 2);
        arrayMap.put("com.tencent.weishi", 2);
        arrayMap.put("com.le123.ysdq", 2);
        arrayMap.put("com.sohu.sohuvideo", 2);
        arrayMap.put("com.qiyi.video", 2);
        arrayMap.put("com.duowan.mobile", 2);
        arrayMap.put("com.youku.phone", 2);
        arrayMap.put("com.ss.android.ugc.live", 2);
        arrayMap.put("tv.yixia.bobo", 2);
        arrayMap.put("com.cmcc.cmvideo", 2);
        arrayMap.put("com.coloros.yoli", 2);
        arrayMap.put("com.kuaishou.nebula", 2);
        arrayMap.put("tv.pps.mobile", 2);
        arrayMap.put("com.ss.android.ugc.aweme", 2);
        arrayMap.put("com.ss.android.article.video", 2);
        arrayMap.put("com.hunantv.imgo.activity", 2);
        arrayMap.put("com.baidu.tieba", 2);
        arrayMap.put("com.baidu.video", 2);
        arrayMap.put("com.smile.gifmaker", 2);
        arrayMap.put("com.tencent.qqlive", 2);
        arrayMap.put("com.babycloud.hanju", 2);
        arrayMap.put("com.duowan.kiwi", 2);
        arrayMap.put("air.tv.douyu.android", 2);
        arrayMap.put("com.benqu.wuta", 3);
        arrayMap.put("com.meitu.meiyancamera", 3);
        arrayMap.put("com.campmobile.snowcamera", 3);
        arrayMap.put("com.tencent.ttpic", 3);
        arrayMap.put("com.lemon.lv", 3);
        arrayMap.put("com.mt.mtxx.mtxx", 3);
        arrayMap.put("com.gorgeous.lite", 3);
        arrayMap.put("com.lemon.faceu", 3);
        arrayMap.put("com.picsart.studio", 3);
        arrayMap.put("com.immomo.momo", 4);
        arrayMap.put("com.xingin.xhs", 4);
        arrayMap.put("com.sina.weibo", 4);
        arrayMap.put("com.tencent.mm", 4);
        arrayMap.put("com.p1.mobile.putong", 4);
        arrayMap.put("com.qzone", 4);
        arrayMap.put("com.zenmen.palmchat", 4);
        arrayMap.put("com.tencent.mobileqq", 4);
        arrayMap.put("com.zhihu.android", 4);
        arrayMap.put("com.netease.cloudmusic", 5);
        arrayMap.put("cn.kuwo.player", 5);
        arrayMap.put("com.tencent.qqmusic", 5);
        arrayMap.put("com.shoujiduoduo.ringtone", 5);
        // com.oppo.music shares code 5 with com.heytap.music in the ColorOS map, so both package
        // names resolve to the same code.
        arrayMap.put("com.oppo.music", 5);
        arrayMap.put("com.kugou.android", 5);
        arrayMap.put("com.tencent.karaoke", 5);
        arrayMap.put("com.ximalaya.ting.android", 5);
        // Block of 14 packages with code 6, which is also the most common code in the ColorOS map.
        arrayMap.put("com.tencent.qqpim", 6);
        arrayMap.put("com.snda.lantern.wifilocating", 6);
        arrayMap.put("com.UCMobile", 6);
        arrayMap.put("com.moji.mjweather", 6);
        arrayMap.put("com.eg.android.AlipayGphone", 6);
        arrayMap.put("com.tencent.mtt", 6);
        arrayMap.put("com.snda.wifilocating", 6);
        arrayMap.put("com.baidu.searchbox.lite", 6);
        arrayMap.put("com.tencent.wifimanager", 6);
        arrayMap.put("com.iflytek.inputmethod", 6);
        arrayMap.put("com.xunlei.downloadprovider", 6);
        arrayMap.put("com.sohu.inputmethod.sogou", 6);
        arrayMap.put("com.android.browser", 6);
        arrayMap.put("com.baidu.searchbox", 6);
        arrayMap.put("com.dianping.v1", 7);
        arrayMap.put("com.wuba", 7);
        arrayMap.put("com.greenpoint.android.mc10086.activity", 7);
        arrayMap.put("com.sinovatech.unicom.ui", 7);
        arrayMap.put("com.cubic.autohome", 7);
        arrayMap.put("com.sankuai.meituan", 7);
        arrayMap.put("com.xiachufang", 7);
        arrayMap.put("cn.gov.tax.its", 7);
        arrayMap.put("com.ct.client", 7);
        arrayMap.put("me.ele", 7);
        arrayMap.put("com.sankuai.meituan.takeoutnew", 7);
        arrayMap.put("com.pingan.carowner", 7);
        // The code jumps from 7 to 9 here. No package in this map is given 8, so a lookup here
        // never yields 8, although the ColorOS map does use 8.
        arrayMap.put("com.icbc.im", 9);
        arrayMap.put("com.unionpay", 9);
        arrayMap.put("com.nearme.atlas", 9);
        arrayMap.put("com.chinamworld.bocmbci", 9);
        arrayMap.put("com.chinatelecom.bestpayclient", 9);
        arrayMap.put("com.chinamworld.main", 9);
        arrayMap.put("com.android.bankabc", 9);
        arrayMap.put("com.pingan.lifeinsurance", 9);
        arrayMap.put("com.yitong.mbank.psbc", 9);
        // com.icbc and com.icbc.im are separate keys, because lookups match the exact package
        // string, not a prefix.
        arrayMap.put("com.icbc", 9);
        arrayMap.put("com.shuqi.controller", 10);
        arrayMap.put("com.tencent.news", 10);
        arrayMap.put("com.tencent.reading", 10);
        arrayMap.put("com.sina.news", 10);
        arrayMap.put("com.ss.android.article.lite", 10);
        arrayMap.put("com.jifen.qukan", 10);
        arrayMap.put("com.kmxs.reader", 10);
        arrayMap.put("com.dragon.read", 10);
        arrayMap.put("com.ss.android.article.news", 10);
        arrayMap.put("com.netease.newsreader.activity", 10);
        arrayMap.put("com.kuaikan.comic", 10);
        arrayMap.put("com.hipu.yidian", 10);
        // Nine packages at 11. The ColorOS map has no package with 11 or 13, so those codes come
        // only from this map.
        arrayMap.put("cn.xuexi.android", 11);
        arrayMap.put("com.baidu.homework", 11);
        arrayMap.put("com.handsgo.jiakao.android", 11);
        arrayMap.put("com.mampod.ergedd", 11);
        arrayMap.put("com.duoduo.child.story", 11);
        arrayMap.put("com.fenbi.android.solar", 11);
        arrayMap.put("com.youdao.dict", 11);
        arrayMap.put("com.jzzs.ParentsHelper", 11);
        arrayMap.put("com.kuaiduizuoye.scan", 11);
        // Blocks shrink toward the end: 6 packages at 12, then 2 at 13, 3 at 14 and 2 at 15.
        arrayMap.put("com.sdu.didi.psnger", 12);
        arrayMap.put("com.tmri.app.main", 12);
        arrayMap.put("com.baidu.BaiduMap", 12);
        arrayMap.put("com.autonavi.minimap", 12);
        arrayMap.put("com.jingyao.easybike", 12);
        arrayMap.put("com.tencent.map", 12);
        arrayMap.put("ctrip.android.view", 13);
        arrayMap.put("com.Qunar", 13);
        arrayMap.put("com.qihoo.cleandroid_cn", 14);
        arrayMap.put("com.tencent.qqpimsecure", 14);
        arrayMap.put("com.cleanmaster.mguard_cn", 14);
        arrayMap.put("com.gotokeep.keep", 15);
        arrayMap.put("com.lingan.seeyou", 15);
        // Final block: 6 packages at code 16, the highest value in either map.
        arrayMap.put("com.baidu.netdisk", 16);
        arrayMap.put("com.tencent.wework", 16);
        arrayMap.put("com.tencent.androidqqmail", 16);
        arrayMap.put("cn.wps.moffice_eng", 16);
        arrayMap.put("com.netease.mail", 16);
        arrayMap.put("com.alibaba.android.rimet", 16);

    }
}
