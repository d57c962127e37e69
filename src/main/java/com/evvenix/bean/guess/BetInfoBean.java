/*
 * Describes one bet's detail as a tree of plain holders: the outer bean keeps one
 * BetInfoMasterBean in data, and that master bean links a list of BetOptionBean choices, a list of
 * score option strings, one BetResultBean record and one BetUserBean. Every scalar in the tree is
 * a String, including those named for times, scores, rates and counts, so callers must parse
 * numbers themselves and compare codes as text. No method computes or checks anything: each getter
 * returns the stored reference and each setter replaces it. Fields never set read as null.
 */
package com.evvenix.bean.guess;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * desc   : 竞猜详情bean信息
 */
public class BetInfoBean extends BaseBean {
    /**
     * Only payload of this response; it stays null until setData runs, so chained calls such as
     * getData().getOptions() need a null check on each step.
     */
    private BetInfoMasterBean data;

    public BetInfoMasterBean getData() {
        return data;
    }

    public void setData(BetInfoMasterBean data) {
        this.data = data;
    }

    /**
     * Static nested class, so it can be built on its own without any outer BetInfoBean instance.
     */
    public static class BetInfoMasterBean {
        private String id;
        private String title;
        private String content;
        /**
         * related_type is a String here, while GuessBetDataBean, GuessGroupInfoBean and
         * GuessListBean hold it as int; moving it across needs Integer.parseInt, which throws
         * NumberFormatException on null as well as on non-numeric text.
         */
        private String related_type;
        private String related_id;
        /**
         * The three time values are raw text; this class enforces no format and does not relate
         * start, end and countdown to each other.
         */
        private String bet_start_time;
        private String bet_end_time;
        private String bet_countdown_time;
        /**
         * bet_status and status are two separate fields; setting one leaves the other unchanged.
         */
        private String bet_status;
        private String status;
        /**
         * Null means no list was set, which differs from an empty list, so check both before
         * reading options.get(0).
         */
        private ArrayList<BetOptionBean> options;
        /**
         * Declared as ArrayList, so it can be assigned to a List<String> field such as
         * GuessListBean's bet_score_options directly, but a List coming back needs new
         * ArrayList<>(list) first.
         */
        private ArrayList<String> bet_score_options;
        /**
         * Single record for this bet; null when the source had none.
         */
        private BetResultBean bet_record;
        private BetUserBean user;
        /**
         * A String, the same type as currency_type in the guess list and group beans, so it copies
         * across without conversion.
         */
        private String currency_type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getRelated_type() {
            return related_type;
        }

        public void setRelated_type(String related_type) {
            this.related_type = related_type;
        }

        public String getRelated_id() {
            return related_id;
        }

        public void setRelated_id(String related_id) {
            this.related_id = related_id;
        }

        public String getBet_start_time() {
            return bet_start_time;
        }

        public void setBet_start_time(String bet_start_time) {
            this.bet_start_time = bet_start_time;
        }

        public String getBet_end_time() {
            return bet_end_time;
        }

        public void setBet_end_time(String bet_end_time) {
            this.bet_end_time = bet_end_time;
        }

        public String getBet_countdown_time() {
            return bet_countdown_time;
        }

        public void setBet_countdown_time(String bet_countdown_time) {
            this.bet_countdown_time = bet_countdown_time;
        }

        public String getBet_status() {
            return bet_status;
        }

        public void setBet_status(String bet_status) {
            this.bet_status = bet_status;
        }

        /**
         * Returns the stored list itself, so adding or removing items through it changes this
         * bean.
         */
        public ArrayList<BetOptionBean> getOptions() {
            return options;
        }

        /**
         * Keeps the caller's list by reference; later changes to that list show through
         * getOptions.
         */
        public void setOptions(ArrayList<BetOptionBean> options) {
            this.options = options;
        }

        public BetUserBean getUser() {
            return user;
        }

        public void setUser(BetUserBean user) {
            this.user = user;
        }

        public ArrayList<String> getBet_score_options() {
            return bet_score_options;
        }

        public void setBet_score_options(ArrayList<String> bet_score_options) {
            this.bet_score_options = bet_score_options;
        }

        public BetResultBean getBet_record() {
            return bet_record;
        }

        public void setBet_record(BetResultBean bet_record) {
            this.bet_record = bet_record;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCurrency_type() {
            return currency_type;
        }

        public void setCurrency_type(String currency_type) {
            this.currency_type = currency_type;
        }
    }

    /**
     * One choice within a bet; unlike GuessListBean's OptionsBean, which uses an int bet_option_id
     * and int sort_order and is_win, this class keeps id, sort_order and is_win as String, so
     * mapping one shape to the other must convert each field.
     */
    public static class BetOptionBean {
        private String id;
        private String name;
        private String bet_score_total;
        /**
         * Parsing with new BigDecimal keeps decimal digits exact, e.g. "1.85" times "100" gives
         * 185.00, where double arithmetic can add rounding error.
         */
        private String rate;
        /**
         * Ordering by this String compares text, so "10" sorts before "9"; parse to int before
         * sorting options numerically.
         */
        private String sort_order;
        private String bet_score;
        /**
         * Text here but int in OptionsBean, so a check against "1" here must become a check
         * against 1 there.
         */
        private String is_win;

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

        public String getBet_score_total() {
            return bet_score_total;
        }

        public void setBet_score_total(String bet_score_total) {
            this.bet_score_total = bet_score_total;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        public String getSort_order() {
            return sort_order;
        }

        public void setSort_order(String sort_order) {
            this.sort_order = sort_order;
        }

        public String getBet_score() {
            return bet_score;
        }

        public void setBet_score(String bet_score) {
            this.bet_score = bet_score;
        }

        public String getIs_win() {
            return is_win;
        }

        public void setIs_win(String is_win) {
            this.is_win = is_win;
        }
    }

    /**
     * Three score figures for the current user, all text; this class ties none of them to the
     * others, so any limit between usable, maximum and own bet scores lives outside it.
     */
    public static class BetUserBean {
        private String usable_score;
        private String max_bet_score;
        private String my_bet_score;

        public String getUsable_score() {
            return usable_score;
        }

        public void setUsable_score(String usable_score) {
            this.usable_score = usable_score;
        }

        public String getMax_bet_score() {
            return max_bet_score;
        }

        public void setMax_bet_score(String max_bet_score) {
            this.max_bet_score = max_bet_score;
        }

        public String getMy_bet_score() {
            return my_bet_score;
        }

        public void setMy_bet_score(String my_bet_score) {
            this.my_bet_score = my_bet_score;
        }
    }

    /**
     * Result and ranking figures of one bet record, all Strings with no checks between them, so
     * result_status, result_text and the counts can disagree without any error here.
     */
    public static class BetResultBean {
        private String id;
        private String bet_score;
        private String bet_score_rank;
        private String result_status;
        private String result_text;
        private String result_score;
        private String percent_rank;
        private String win_count;
        private String win_score_rank;
        private String continue_win_count;
        private String continue_lose_count;
        /**
         * Text like the other sort_order fields here; compare numerically only after parsing.
         */
        private String sort_order;
        /**
         * Stored as given; nothing in this class checks that it is a well-formed URL.
         */
        private String share_url;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getBet_score() {
            return bet_score;
        }

        public void setBet_score(String bet_score) {
            this.bet_score = bet_score;
        }

        public String getBet_score_rank() {
            return bet_score_rank;
        }

        public void setBet_score_rank(String bet_score_rank) {
            this.bet_score_rank = bet_score_rank;
        }

        public String getResult_status() {
            return result_status;
        }

        public void setResult_status(String result_status) {
            this.result_status = result_status;
        }

        public String getResult_text() {
            return result_text;
        }

        public void setResult_text(String result_text) {
            this.result_text = result_text;
        }

        public String getResult_score() {
            return result_score;
        }

        public void setResult_score(String result_score) {
            this.result_score = result_score;
        }

        public String getPercent_rank() {
            return percent_rank;
        }

        public void setPercent_rank(String percent_rank) {
            this.percent_rank = percent_rank;
        }

        public String getWin_count() {
            return win_count;
        }

        public void setWin_count(String win_count) {
            this.win_count = win_count;
        }

        public String getWin_score_rank() {
            return win_score_rank;
        }

        public void setWin_score_rank(String win_score_rank) {
            this.win_score_rank = win_score_rank;
        }

        public String getContinue_win_count() {
            return continue_win_count;
        }

        public void setContinue_win_count(String continue_win_count) {
            this.continue_win_count = continue_win_count;
        }

        public String getContinue_lose_count() {
            return continue_lose_count;
        }

        public void setContinue_lose_count(String continue_lose_count) {
            this.continue_lose_count = continue_lose_count;
        }

        public String getSort_order() {
            return sort_order;
        }

        public void setSort_order(String sort_order) {
            this.sort_order = sort_order;
        }

        public String getShare_url() {
            return share_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }
    }
}
