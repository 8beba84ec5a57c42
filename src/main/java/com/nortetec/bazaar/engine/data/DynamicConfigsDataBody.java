/*
 * LitePal configuration record holding creation and modification dates and a version as strings,
 * an int device type, and a list of DynamicConfigsDataBodyConfigInfo entries, each with a plain
 * getter and setter.
 */
package com.nortetec.bazaar.engine.data;

import java.util.List;

import org.litepal.crud.DataSupport;

public class DynamicConfigsDataBody extends DataSupport {
    /**
     * Dates stay as raw strings; nothing here parses them or checks their format.
     */
    private String CreateDate;
    private String ModifyDate;
    private String Version;
    /**
     * Null until setConfigList is called.
     */
    private List<DynamicConfigsDataBodyConfigInfo> ConfigList;
    private int DeviceType;

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getModifyDate() {
        return ModifyDate;
    }

    public void setModifyDate(String modifyDate) {
        ModifyDate = modifyDate;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public List<DynamicConfigsDataBodyConfigInfo> getConfigList() {
        return ConfigList;
    }

    public void setConfigList(List<DynamicConfigsDataBodyConfigInfo> configList) {
        ConfigList = configList;
    }

    public int getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(int deviceType) {
        DeviceType = deviceType;
    }

}
