package com.aldatro.bus.sns.bean;

/**
 * 占位用Bean
 */
public class PlaceholderBean {
}
