package com.nortetec.bazaar.engine.data;

/**
 * One entry of the dynamic configuration's ConfigList: a key and its value, both as text. Nothing
 * reads them one by one; Configs keeps the whole list as JSON.
 */
public class DynamicConfigsDataBodyConfigInfo {
    private String Key;
    private String Value;
}
