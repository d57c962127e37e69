/*
 * Wraps a single device_id string in the data member; DeviceIdBean is a non-static inner class, so
 * each of its instances belongs to an outer DeviceBean.
 */
package com.evvenix.report.bean;

import com.evvenix.bean.BaseBean;

public class DeviceBean extends BaseBean{
	private DeviceIdBean data;

	public void setData(DeviceIdBean data) {
		this.data = data;
	}

	public DeviceIdBean getData() {
		return data;
	}

	public class DeviceIdBean {
		private String device_id;

		public void setDevice_id(String device_id) {
			this.device_id = device_id;
		}

		public String getDevice_id() {
			return device_id;
		}
	}
}
