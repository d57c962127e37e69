/*
 * Plain holder for the values of a single bet choice, combining ids, display names, score options
 * and scale settings in one object; unlike the response beans it does not extend BaseBean and has
 * no nested types. Every method only stores or returns a field, so int fields read 0 and the rest
 * null until set.
 */
package com.evvenix.bean.guess;

import java.util.List;

public class GuessBetDataBean {
    private String betId;
    /**
     * A String, while OptionsBean.bet_option_id is an int, so filling it from that bean needs
     * String.valueOf, e.g. 42 becomes "42".
     */
    private String betOptionId;
    /**
     * Int like related_type in the guess list and group beans, so it copies from them directly but
     * needs parsing when taken from BetInfoBean's String field.
     */
    private int related_type;
    private String guessesName;//竞猜主题的名称
    private String guessName;
    private String betName;
    private List<String> scoreOptions;
    /**
     * scale is text and scaleType an int; this class never links them, so keeping the pair
     * consistent is up to the code that sets them.
     */
    private String scale;
    private int scaleType;
    /**
     * Same int type as bet_score_default in the bet list beans; an unset value reads 0.
     */
    private int betScoreDefault;

    public int getRelated_type() {
        return related_type;
    }

    public void setRelated_type(int related_type) {
        this.related_type = related_type;
    }

    public String getBetId() {
        return betId;
    }

    public void setBetId(String betId) {
        this.betId = betId;
    }

    public String getBetOptionId() {
        return betOptionId;
    }

    public void setBetOptionId(String betOptionId) {
        this.betOptionId = betOptionId;
    }

    public String getGuessesName() {
        return guessesName;
    }

    public void setGuessesName(String guessesName) {
        this.guessesName = guessesName;
    }

    public String getGuessName() {
        return guessName;
    }

    public void setGuessName(String guessName) {
        this.guessName = guessName;
    }

    public String getBetName() {
        return betName;
    }

    public void setBetName(String betName) {
        this.betName = betName;
    }

    public List<String> getScoreOptions() {
        return scoreOptions;
    }

    public void setScoreOptions(List<String> scoreOptions) {
        this.scoreOptions = scoreOptions;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public int getScaleType() {
        return scaleType;
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public int getBetScoreDefault() {
        return betScoreDefault;
    }

    public void setBetScoreDefault(int betScoreDefault) {
        this.betScoreDefault = betScoreDefault;
    }
}
