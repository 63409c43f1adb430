/*
 * Holds two string filter values for a decoration material search, the material type and a state
 * string, as a Serializable bean with plain getters and setters.
 */
package com.welleno.wawuworkers.bean;

import java.io.Serializable;

/**
 * @Description: 装修材料筛选条件
 */
public class MaterialScreen implements Serializable {

    /**
     * Fixed serialization version, so serialized instances stay compatible while the fields are
     * unchanged.
     */
    private static final long serialVersionUID = 2899175390678938807L;
    private String materialType;//材料类型
    private String stateStr; //状态
    /**
     * 材料类型
     */
    public String getMaterialType() {
        return materialType;
    }

    /**
     * 材料类型
     */
    public void setMaterialType(String materialType) {
        this.materialType = materialType;
    }
    public String getStateStr() {
        return stateStr;
    }

    public void setStateStr(String stateStr) {
        this.stateStr = stateStr;
    }

}
