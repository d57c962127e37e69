package com.evvenix.advert.bean;

/**
 * The app an advert downloads.
 */
public class DownLoadAppInfo {
}
