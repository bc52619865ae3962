/*
 * Serializable holder for a String-to-Object map, null until set, and a boxed Integer data type.
 */
package com.oplus.omes.pcc.ssdk.entity;

import java.io.Serializable;
import java.util.Map;

public class DataConstraintsRelation implements Serializable {
    /**
     * Values are typed Object, so serializing throws NotSerializableException if any stored value
     * isn't Serializable.
     */
    private Map<String, Object> dataConstrationsMap = null;
    private Integer dataType;

    public Map<String, Object> getDataConstrationsMap() {
        return dataConstrationsMap;
    }

    public Integer getDataType() {
        return dataType;
    }

    public void setDataConstrationsMap(Map<String, Object> dataConstrationsMap) {
        this.dataConstrationsMap = dataConstrationsMap;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }
}
