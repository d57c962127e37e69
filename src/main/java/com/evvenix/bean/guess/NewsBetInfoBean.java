/*
 * Holds one bet choice together with its totals and the user's scores in a single flat bean, all
 * as Strings with no nested types and no base class. Getters and setters only store and return
 * values, so every field reads null until set and any number must be parsed by the caller.
 */
package com.evvenix.bean.guess;

public class NewsBetInfoBean {

    /**
     * The only camelCase field here; the others keep snake_case names, so any mapper that binds by
     * field name needs the key spelled guessId.
     */
    private String guessId;
    private String bet_score_total;
    private String name;
    /**
     * Text like rate in BetOptionBean; parse with new BigDecimal to keep decimals exact, e.g.
     * "2.10" stays 2.10.
     */
    private String rate;
    private String id;
    private String bet_count;
    private String bet_score;
    private String usable_score;
    /**
     * status and bet_status are separate fields; neither setter touches the other.
     */
    private String status;
    private String bet_status;

    public String getGuessId() {
        return guessId;
    }

    public void setGuessId(String guessId) {
        this.guessId = guessId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getBet_count() {
        return bet_count;
    }

    public void setBet_count(String bet_count) {
        this.bet_count = bet_count;
    }

    public String getBet_score_total() {
        return bet_score_total;
    }

    public void setBet_score_total(String bet_score_total) {
        this.bet_score_total = bet_score_total;
    }

    public String getBet_score() {
        return bet_score;
    }

    public void setBet_score(String bet_score) {
        this.bet_score = bet_score;
    }

    public String getUsable_score() {
        return usable_score;
    }

    public void setUsable_score(String usable_score) {
        this.usable_score = usable_score;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBet_status() {
        return bet_status;
    }

    public void setBet_status(String bet_status) {
        this.bet_status = bet_status;
    }
}
