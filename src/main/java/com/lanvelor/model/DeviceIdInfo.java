/*
 * Holds one string, a cpuid, with a plain getter and setter.
 */
package com.lanvelor.model;

public class DeviceIdInfo {
    private String cpuid;

    public String getCpuid() {
        return cpuid;
    }

    public void setCpuid(String cpuid) {
        this.cpuid = cpuid;
    }
}
