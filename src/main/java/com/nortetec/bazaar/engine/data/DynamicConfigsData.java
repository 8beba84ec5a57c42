/*
 * Wrapper extending CommonData whose result is one DynamicConfigsDataBody, null until set.
 */
package com.nortetec.bazaar.engine.data;

/**
 * 动态配置信息
 */
public class DynamicConfigsData extends CommonData{
    private DynamicConfigsDataBody result;

    public DynamicConfigsDataBody getResult() {
        return result;
    }

    public void setResult(DynamicConfigsDataBody result) {
        this.result = result;
    }
}
