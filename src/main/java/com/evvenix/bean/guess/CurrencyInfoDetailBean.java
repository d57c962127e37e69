/*
 * Holds three coin fields named a_coins, b_coins and c_coins plus wallet_declare text. All four
 * are Strings read back as set, so any arithmetic on them needs parsing first, and each reads null
 * until its setter runs.
 */
package com.evvenix.bean.guess;

public class CurrencyInfoDetailBean {
    private String a_coins;
    private String b_coins;
    private String c_coins;
    private String wallet_declare;

    public String getA_coins() {
        return a_coins;
    }

    public void setA_coins(String a_coins) {
        this.a_coins = a_coins;
    }

    public String getB_coins() {
        return b_coins;
    }

    public void setB_coins(String b_coins) {
        this.b_coins = b_coins;
    }

    public String getWallet_declare() {
        return wallet_declare;
    }

    public void setWallet_declare(String wallet_declare) {
        this.wallet_declare = wallet_declare;
    }

    public String getC_coins() {
        return c_coins;
    }

    public void setC_coins(String c_coins) {
        this.c_coins = c_coins;
    }
}
