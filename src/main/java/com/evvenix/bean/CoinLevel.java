/*
 * Plain holder for one coin level's id, name and URL, all stored as Strings with a getter and
 * setter each; nothing validates or converts them.
 */
package com.evvenix.bean;

public class CoinLevel {

    public String getCoin_level_id() {
        return coin_level_id;
    }

    public void setCoin_level_id(String coin_level_id) {
        this.coin_level_id = coin_level_id;
    }

    public String getCoin_level_name() {
        return coin_level_name;
    }

    public void setCoin_level_name(String coin_level_name) {
        this.coin_level_name = coin_level_name;
    }

    public String getCoin_level_url() {
        return coin_level_url;
    }

    public void setCoin_level_url(String coin_level_url) {
        this.coin_level_url = coin_level_url;
    }

    /**
     * The fields sit below their accessors and all start null.
     */
    private String coin_level_id;
    private String coin_level_name;
    private String coin_level_url;
}
