/*
 * Gathers trace chains for operations in progress, keyed by trace id, and queues each closed chain
 * for batch upload to a log endpoint. createChain registers a Chain and addChainNode appends nodes
 * to it. closeChain removes the chain and hands it to an IO thread, which loads cached chains,
 * caps the queue at 30 and then either persists the chain or uploads the whole queue. Uploads are
 * gated by a 12-hour interval, a 10-chain batch threshold and a daily failure cap, with their
 * state mirrored to the storage passed to setTraceStorage. Collection only happens when the region
 * mark is "CN".
 */
package com.platform.usercenter.account.ams.trace

import android.content.Context

import com.platform.usercenter.account.ams.apis.LogUploadApi
import com.platform.usercenter.account.ams.interfaces.IAcTraceStorage
import com.platform.usercenter.common.net.AcNetworkBase
import com.platform.usercenter.common.util.AcDeviceUtil
import com.platform.usercenter.common.util.AcLogUtil
import com.platform.usercenter.common.util.AcMD5Util
import com.platform.usercenter.common.util.AcThreadPoolUtils

import kotlin.jvm.JvmStatic
import kotlin.random.Random

object AcChainManager {

    private const val TAG = "AcChainManager"

    /**
     * Stays null until setTraceStorage runs, and every use goes through ?., so until then nothing
     * is persisted or read back.
     */
    private var mTraceStorage: IAcTraceStorage? = null

    /**
     * -1 means the value has not yet been read from storage, and checkCondition loads it lazily on
     * first use.
     */
    private var preUploadTime = -1L
    private var preFailTime = -1L
    private var curFailCount = 0L

    /**
     * Kept oldest first, because cached chains are sorted by timestamp and new ones are appended,
     * so trimSize can drop from index 0.
     */
    private val chainList by lazy { mutableListOf<Chain>() }

    /**
     * Holds chains that are still open; closeChain and removeChain take them out.
     */
    private val currentChainMap by lazy { mutableMapOf<String, Chain>() }

    private const val SP_KEY_UPLOAD_TIME = "SP_KEY_UPLOAD_TIME"
    private const val SP_KEY_UPLOAD_FAIL_TIME = "SP_KEY_UPLOAD_FAIL_TIME"
    private const val SP_KEY_UPLOAD_FAIL_COUNT = "SP_KEY_UPLOAD_FAIL_COUNT"

    /**
     * 12 hours is 43,200,000 ms.
     */
    private const val REQUEST_INTERVAL = 12 * 60 * 60 * 1000L

    private const val UPLOAD_SIZE = 10
    private const val MAX_SIZE = 30
    /**
     * checkCondition compares with >, so uploads stop only after the sixth failure in the window.
     */
    private const val MAX_FAIL_COUNT_ONE_DAY = 5

    @JvmStatic
    fun addChainNode(
        traceId: String?, context: Context, bizMap: Map<String, Any?>, costTimeStart: Long, costTimeEnd: Long,
        key: String, businessMethod: String?, businessParam: String?,
        businessResult: String?, result: Boolean? = null
    ) {
        // A null or unknown traceId drops the node without any error.
        val chain = getChain(traceId)
        if (chain != null) {
            chain.add(context, bizMap, costTimeStart, costTimeEnd, key, businessMethod, businessParam, businessResult, result)
        }
    }

    private fun addChainStr(
        context: Context, networkManager: AcNetworkBase, chain: Chain, forceUpload: Boolean
    ) {
        // The region check runs on the caller's thread, so non-CN devices never dispatch IO work.
        if (checkSwitchOn() == false) return
        //非cn不采集
        AcThreadPoolUtils.runOnIoThread {
            //1.首次，从sp读取缓存数据
            initChainStrList()

            //3.保存到内存
            AcLogUtil.s(TAG, "add chain $chain")
            chainList.add(chain)

            //4.超限检查，持久化和保存到内存的淘汰一次
            trimSize()

            //5.是否需要上传
            AcLogUtil.i(TAG, "add chain, size: ${chainList.size}, forceUpload: $forceUpload")
            // When no upload is due, only the new chain is saved, since earlier chains were
            // persisted when they were added.
            if (!checkCondition(context, forceUpload)) {
                //没有达到条件，更新到持久化目录
                mTraceStorage?.saveTraceChain(chain)
                return@runOnIoThread
            }

            // If the upload fails, the new chain is still persisted so it survives a restart;
            // after a success, storage has already been cleared.
            uploadChains(networkManager, context) {
                //如果失败也要入库
                mTraceStorage?.saveTraceChain(chain)
            }
        }
    }

    private fun initChainStrList() {
        // Storage is read only when the memory list is empty, which covers the first call and the
        // state after a successful upload has cleared both copies.
        if (chainList.isNullOrEmpty()) {
            val allCache = mTraceStorage?.getTraceChainAll() ?: return
            if (allCache.size > 1) {
                //使chain有序
                allCache.sortBy {
                    it.timestamp
                }
            }
            chainList.addAll(allCache)
            AcLogUtil.i(TAG, "read all cache in sp, size ${chainList.size}")
        }
    }

    //2.持久化和保存到内存的淘汰一次
    private fun trimSize() {
        if (chainList.size > MAX_SIZE) {//超过最大限制的数量时，删除旧的数据
            AcLogUtil.i(TAG, "trimSize from ${chainList.size} to $MAX_SIZE")
            // For example, 33 chains remove the 3 oldest from both memory and storage, leaving 30.
            repeat(chainList.size - MAX_SIZE) {
                val chain = chainList.removeAt(0)
                mTraceStorage?.removeTraceChain(chain.traceId)
            }
        }
    }

    private fun checkCondition(context: Context, forceUpload: Boolean): Boolean {
        val curTime = System.currentTimeMillis()
        //取上报失败的时间值
        if (preFailTime == -1L) {
            // The failure time and failure count are loaded together, once, while the time is
            // still unknown.
            preFailTime = mTraceStorage?.getTraceConfig(SP_KEY_UPLOAD_FAIL_TIME, -1L) ?: -1
            mTraceStorage?.let { curFailCount = it.getTraceConfig(SP_KEY_UPLOAD_FAIL_COUNT, 0L) }
        }
        // The window is fixed from the first failure, not sliding. With a first failure at T, both
        // counters reset on the first check at or after T+24h.
        if (preFailTime > 0 && curTime - preFailTime >= 24 * 60 * 60 * 1000L) {
            //超过24小时，上报次数清零
            mTraceStorage?.removeTraceConfig(SP_KEY_UPLOAD_FAIL_TIME)
            mTraceStorage?.removeTraceConfig(SP_KEY_UPLOAD_FAIL_COUNT)
            preFailTime = -1L
            curFailCount = 0L
        }
        if (curFailCount > MAX_FAIL_COUNT_ONE_DAY) {//单日最大请求失败次数
            AcLogUtil.e(TAG, "failed counts bigger than MAX_FAIL_COUNT_ONE_DAY")
            return false
        }
        // Forced uploads, and queues above 10 chains (for example 11), skip the interval check and
        // upload at once.
        if (!forceUpload && chainList.size <= UPLOAD_SIZE) {
            if (preUploadTime == -1L) {
                preUploadTime = mTraceStorage?.getTraceConfig(SP_KEY_UPLOAD_TIME, -1L) ?: -1
                // On the very first run, now is recorded as the baseline, so the first
                // interval-based upload comes 12 hours later.
                if (preUploadTime == -1L) {
                    preUploadTime = System.currentTimeMillis()
                    mTraceStorage?.saveTraceConfig(SP_KEY_UPLOAD_TIME, preUploadTime)
                    return false
                }
            }
            return curTime - preUploadTime > REQUEST_INTERVAL
        }
        return true
    }

    private fun checkSwitchOn(): Boolean {
        if ("CN" != AcDeviceUtil.getRegionMark()) return false// 只有CN才才采集
        return true
    }

    @JvmStatic
    fun checkUpload(context: Context, networkManager: AcNetworkBase) {
        if (checkSwitchOn() == false) return
        //非cn不采集
        AcThreadPoolUtils.runOnIoThread {
            initChainStrList()
            if (checkCondition(context, false)) {
                AcLogUtil.i(TAG, "checkUpload -> upload")
                // The failure callback is empty because every chain in the list was already
                // persisted when it was added.
                uploadChains(networkManager, context) {

                }
            }
        }
    }

    @JvmStatic
    fun closeChain(
        context: Context, networkManager: AcNetworkBase, traceId: String, forceUpload: Boolean
    ) {
        // Removing the chain before queuing means a second closeChain for the same id does
        // nothing.
        currentChainMap.remove(traceId)?.let {
            addChainStr(context, networkManager, it, forceUpload)
        }
    }

    @JvmStatic
    fun createChain(traceId: String, businessId: String, logParentId: String = "0"): Chain {
        // A duplicate traceId returns the existing chain, and the new businessId and logParentId
        // are ignored.
        var chain = currentChainMap[traceId]
        if (chain == null) {
            chain = Chain(traceId, businessId, logParentId)
            currentChainMap[traceId] = chain
        }
        return chain
    }

    @JvmStatic
    fun removeChain(traceId: String) {
        currentChainMap.remove(traceId)
    }

    @JvmStatic
    fun getChain(traceId: String?): Chain? {
        traceId ?: return null
        return currentChainMap[traceId]
    }

    private fun uploadChains(
        networkManager: AcNetworkBase, context: Context, failCallback: () -> Unit,
    ) {
        // An empty queue returns without counting a failure.
        if (chainList.isNullOrEmpty()) {
            AcLogUtil.e(TAG, "uploadChains failed, chainStrList is empty")
            return
        }
        val curTime = System.currentTimeMillis()
        val randomStr = Random(curTime).nextInt()
        val packageName = context.packageName
        // The signature is the MD5 hex of version, package name and time, and the same time and
        // package name are sent alongside it.
        val signStr = AcMD5Util.md5Hex("v1.0,$packageName,$curTime")
        val serviceApi = try {
            // If no Retrofit instance can be built, or building one throws, the method returns
            // without counting a failure or calling failCallback.
            networkManager.getRetrofit(null)?.create(LogUploadApi::class.java) ?: return
        } catch (e: Exception) {
            AcLogUtil.i(TAG, "create logUpLoadApi error")
            return
        }
        val chainStringList = arrayListOf<String>().apply {
            chainList.forEach {
                add(it.toString())
            }
        }
        // isOpen selects the dynamic-host endpoint; otherwise the fixed-host one is used.
        val uploadForCoUrlCall = if (networkManager.isOpen())
            serviceApi.uploadByDynamicHost(curTime, randomStr, packageName, signStr, chainStringList)
        else
            serviceApi.uploadByNoDynamicHost(curTime, randomStr, packageName, signStr, chainStringList)
        AcLogUtil.i(TAG, "uploadChains at ${curTime}")
        // The call is synchronous, which is why every caller reaches this method from the IO
        // thread.
        val apiResponse = networkManager.retrofitCallSync(uploadForCoUrlCall, null)
        if (apiResponse.isSuccess) {//上报成功后，清除数据
            AcLogUtil.i(TAG, "uploadChains success")
            // A success resets the interval baseline but leaves the daily failure counters
            // unchanged.
            preUploadTime = System.currentTimeMillis()
            mTraceStorage?.saveTraceConfig(SP_KEY_UPLOAD_TIME, preUploadTime)
            //清除内存和持久化的数据
            chainList.clear()
            mTraceStorage?.clearTraceChain()
        } else {
            ++curFailCount
            mTraceStorage?.saveTraceConfig(SP_KEY_UPLOAD_FAIL_COUNT, curFailCount)
            // The failure time is set only for the first failure in a window, so later failures do
            // not extend that window.
            if (preFailTime == -1L) {
                preFailTime = System.currentTimeMillis()
                mTraceStorage?.saveTraceConfig(SP_KEY_UPLOAD_FAIL_TIME, preFailTime)
            }
            AcLogUtil.e(TAG, "uploadChains error, code ${apiResponse.code}, msg ${apiResponse.msg}" +
                    " , curFailCount $curFailCount, preFailTime $preFailTime")
            failCallback()
        }
    }

    fun setTraceStorage(traceStorage: IAcTraceStorage) {
        mTraceStorage = traceStorage
    }
}
