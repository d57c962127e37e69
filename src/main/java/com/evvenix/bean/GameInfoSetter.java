/*
 * Lets a bean accept a gameinfo JSON string; each implementation chooses whether to keep it.
 */
package com.evvenix.bean;

public interface GameInfoSetter {
    public void setGameinfo(String json);
}
