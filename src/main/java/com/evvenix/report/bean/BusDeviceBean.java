package com.evvenix.report.bean;

/**
 * Reply of device.get: the same {data:{device_id}} as device.getdeviceid.
 */
public class BusDeviceBean extends DeviceBean {
}
