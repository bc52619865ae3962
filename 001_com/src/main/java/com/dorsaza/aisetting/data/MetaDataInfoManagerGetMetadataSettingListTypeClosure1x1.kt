/*
 * Captures the generic type List<MetadataInfo> so that Gson can deserialize it.
 */
package com.dorsaza.aisetting.data

import com.google.gson.reflect.TypeToken
import com.dorsaza.aisetting.bean.MetadataInfo

class MetaDataInfoManagerGetMetadataSettingListTypeClosure1x1 : TypeToken<List<MetadataInfo>>()
