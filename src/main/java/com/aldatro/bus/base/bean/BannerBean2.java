/*
 * Adds no fields or methods to BaseBean, so it behaves exactly like one.
 */
package com.aldatro.bus.base.bean;

import com.evvenix.bean.BaseBean;

public class BannerBean2 extends BaseBean {
}
