/*
 * Holds one region's id and display name; being Serializable, it can be put into an Intent or a
 * Bundle.
 */
package com.melroria.module.main.bean;

import java.io.Serializable;

/**
 * A province, city or district of the region tree.
 */
public class RegionBean implements Serializable {

    private String regionId;
    private String regionName;

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }
}
