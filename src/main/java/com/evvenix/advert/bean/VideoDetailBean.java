package com.evvenix.advert.bean;

/**
 * A video material of an advert.
 */
public class VideoDetailBean {
}
