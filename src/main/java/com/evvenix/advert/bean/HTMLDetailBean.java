package com.evvenix.advert.bean;

/**
 * An HTML material of an advert.
 */
public class HTMLDetailBean {
}
