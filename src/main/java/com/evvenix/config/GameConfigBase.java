/*
 * Holds the configuration values as fourteen static String slots, which start out null until
 * assigned; protected access makes them reachable from subclasses and from classes in this
 * package, and static makes one copy shared by all callers.
 */
package com.evvenix.config;

/**
 * The fourteen process-wide game configuration values read and written through
 * {@link com.evvenix.config.data.GameConfig}.
 */
public class GameConfigBase {

    protected static String gameConfig1;
    protected static String gameConfig2;
    protected static String gameConfig3;
    protected static String gameConfig4;
    protected static String gameConfig5;
    protected static String gameConfig6;
    protected static String gameConfig7;
    protected static String gameConfig8;
    protected static String gameConfig9;
    protected static String gameConfig10;
    protected static String gameConfig11;
    protected static String gameConfig12;
    protected static String gameConfig13;
    protected static String gameConfig14;
}
