package com.evvenix.bean;

/**
 * Reply naming the app currency.
 */
public class CurrencyNameBean extends BaseBean {
}
