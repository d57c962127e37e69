/*
 * Static getters and setters over the fourteen gameConfig fields inherited from GameConfigBase.
 * Because static methods use those fields directly, the fields are static, so every caller in the
 * process reads and writes one shared set of values. Nothing here loads or checks them: a getter
 * returns whatever the last setter stored, or the value GameConfigBase starts it with.
 */
package com.evvenix.config.data;

import com.evvenix.config.GameConfigBase;

public class GameConfig extends GameConfigBase{
    /**
     * Each getter returns the shared static value as is, with no default substituted.
     */
    public static String getGameConfig1() {
        return gameConfig1;
    }

    public static String getGameConfig2() {
        return gameConfig2;
    }

    public static String getGameConfig3() {
        return gameConfig3;
    }

    public static String getGameConfig4() {
        return gameConfig4;
    }

    public static String getGameConfig5() {
        return gameConfig5;
    }

    public static String getGameConfig6() {
        return gameConfig6;
    }

    public static String getGameConfig7() {
        return gameConfig7;
    }

    public static String getGameConfig8() {
        return gameConfig8;
    }

    public static String getGameConfig9() {
        return gameConfig9;
    }

    public static String getGameConfig10() {
        return gameConfig10;
    }

    public static String getGameConfig11() {
        return gameConfig11;
    }

    public static String getGameConfig12() {
        return gameConfig12;
    }

    public static String getGameConfig13() {
        return gameConfig13;
    }

    public static String getGameConfig14() {
        return gameConfig14;
    }

    /**
     * Setters are listed out of numeric order. Each one writes only its matching field, and a new
     * value replaces the old one for all readers.
     */
    public static void setGameConfig2(String gameConfig) {
        gameConfig2 = gameConfig;
    }
    /**
     * The parameter is named gameConfig1, but its value goes into gameConfig13; gameConfig1 itself
     * stays unchanged.
     */
    public static void setGameConfig13(String gameConfig1) {
        gameConfig13 = gameConfig1;
    }
    public static void setGameConfig14(String gameConfig) {
        gameConfig14 = gameConfig;
    }
    public static void setGameConfig3(String gameConfig) {
        gameConfig3 = gameConfig;
    }
    public static void setGameConfig1(String gameConfig) {
        gameConfig1 = gameConfig;
    }
    public static void setGameConfig4(String gameConfig) {
        gameConfig4 = gameConfig;
    }
    public static void setGameConfig6(String gameConfig) {
        gameConfig6 = gameConfig;
    }
    public static void setGameConfig11(String gameConfig) {
        gameConfig11 = gameConfig;
    }
    public static void setGameConfig12(String gameConfig) {
        gameConfig12 = gameConfig;
    }
    public static void setGameConfig9(String gameConfig) {
        gameConfig9 = gameConfig;
    }
    public static void setGameConfig5(String gameConfig) {
        gameConfig5 = gameConfig;
    }
    public static void setGameConfig7(String gameConfig) {
        gameConfig7 = gameConfig;
    }
    public static void setGameConfig8(String gameConfig) {
        gameConfig8 = gameConfig;
    }
    public static void setGameConfig10(String gameConfig) {
        gameConfig10 = gameConfig;
    }
}
