package com.evvenix.advert.bean;

/**
 * One expiry entry of an advert.
 */
public class ExpiryDataDetailBean {
}
