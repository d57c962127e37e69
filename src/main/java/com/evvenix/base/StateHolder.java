/*
 * Holds one AppState in a public static field, null until some caller assigns it.
 */
package com.evvenix.base;

/**
 * 一个数据共享机制
 */
public class StateHolder {

    public static AppState state;

}
