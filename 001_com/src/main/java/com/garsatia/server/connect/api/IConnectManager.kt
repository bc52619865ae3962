package com.garsatia.server.connect.api

import com.garsatia.server.connect.modle.MetaDataInfo
import com.garsatia.server.connect.modle.ResultEntity
import com.garsatia.server.connect.ploy.http.QueryRequest
import com.garsatia.server.connect.ploy.http.QueryResponse
import com.garsatia.server.connect.ploy.http.QueryResponseV3
import com.garsatia.server.connect.ploy.http.ServiceRequest
import com.garsatia.server.connect.ploy.http.ServiceResponse

import okhttp3.ResponseBody

/**
 * Set up connect server manager
 *
 */
interface IConnectManager {
    /**
     * 查询已使能的设备和能力信息
     *
     * @param params 服务信息列表
     * @return 服务信息列表有效性， 是否成功的标记
     */
    suspend fun queryDomainEnable(params: List<QueryRequest>): ResultEntity<List<QueryResponse>>?

        /**
     * 查询已使能的设备和能力信息
     *
     * @param params 服务信息列表
     * @return 服务信息列表有效性， 是否成功的标记
     */
    suspend fun queryDomainEnableV3(params: List<QueryRequest>): ResultEntity<List<QueryResponseV3>>?

    /**
     * 查询已使能的设备和能力信息
     *
     * @param params 服务信息列表
     * @return 服务信息列表有效性， 是否成功的标记
     */
    suspend fun queryDomainEnableGroup(params: List<QueryRequest>): List<ResultEntity<List<QueryResponseV3>>>?

    /**
     * 查询生长点
     *
     * @param params 查询生长点请求内容
     * @param findById 是否按ID查找
     */
    suspend fun findSeedlingService(
        params: List<ServiceRequest>,
        findById: Boolean
    ): ResultEntity<List<ServiceResponse>>?

    /**
     * upk文件下载
     * @param url 文件地址
     */
    suspend fun downloadUpkFile(url: String): ResultEntity<ResponseBody>?

    /**
     * 查询服务包元数据
     *
     * @param servicePkgId 服务包ID
     * @param servicePkgVersion 服务包版本
     */
    suspend fun queryServicePkgMeta(servicePkgId: String, servicePkgVersion: Int): ResultEntity<MetaDataInfo>?
}
