/*
 * Mutable bean for one config entry. MmkvConfigHelper builds its keys from funcType and section
 * and stores priority next to the raw data.
 */
package com.drarivik.cloudconfig.model;

/**
 * One entry of the config file's "data" array.
 */
public class ConfigInfo {
    private String id;
    private int funcType;
    private int priority;
    private String section;
    /**
     * Holds the section's raw data. When it parses as a JSON object, each of its names becomes a
     * stored key of its own.
     */
    private String keyValue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getFuncType() {
        return funcType;
    }

    public void setFuncType(int funcType) {
        this.funcType = funcType;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }
}
