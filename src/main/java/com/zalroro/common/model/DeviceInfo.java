/*
 * Plain holder of string attributes describing a device, with a general group and a
 * telephony-service group; every field is public, starts as null and has no behaviour attached.
 */
package com.zalroro.common.model;

/**
 * device information
 */
public class DeviceInfo {

    /**
     * uniqueId sits apart from both groups and, like every other field, is only ever set by
     * outside code.
     */
    public String uniqueId = null;

    public String board = null;
    public String brand = null;
    public String cpuAbi = null;
    public String device = null;
    public String display = null;
    public String fingerprint = null;
    public String host = null;
    public String id = null;
    public String manufacturer = null;
    public String model = null;
    public String product = null;
    public String tags = null;
    public String time = null;
    public String type = null;
    public String user = null;

    // telephony service
    public String phoneNumber = null;
    /**
     * The telephony fields are independent strings; nothing here checks their format or keeps them
     * in step.
     */
    public String deviceId = null;
    public String deviceSoftwareVersion = null;
    public String networkOperatorName = null;
    public String networkOperator = null;
    public String networkCountryIso = null;
    public String networkType = null;
    public String phoneType = null;
    public String simCountryIso = null;
    public String simSerialNumber = null;
    public String simOperator = null;
    public String simOperatorName = null;
    public String subscriberId = null;

}
