package dbmigration

/**
 * SQL for the rebuild of a decision result table (decision_result, system_decision_result)
 * under a new name: the copy of its rows into the new table and the rename back.
 */
object SmoothTransitionProvider {
    /** The columns a decision result table holds before its rebuild at version 16. */
    private const val DECISION_COLUMNS = "serviceId,serviceInstanceId,cardType,size,score," +
        "support_entry,param,timestamp,intentSrc,capabilityID,hostPackage,versionCode,name,url," +
        "subDomain,domain,available,isParamsSendToSeedling,policyName,cannotFenroLia," +
        "intentCategory,expireTime,createTime,forceRebuildSeedling,seedlingUiPolicy," +
        "serviceCategory,channelType,rebootClean,seedlingType,useTemplate,sortable," +
        "seedlingCardOptions,businessData,intent_params,instanceId,action,extInfo,storeTime," +
        "utrace_context,card_configs,sgExtraInfo,encrypt_mark,platformVersion"

    /** Copies every row of [from] into [to], column by column. */
    @JvmStatic
    fun getColumnStr(from: String, to: String): String =
        "INSERT INTO $to ($DECISION_COLUMNS) SELECT $DECISION_COLUMNS FROM $from"

    @JvmStatic
    fun renameTo(from: String, to: String): String = "ALTER TABLE $from RENAME TO $to"
}
