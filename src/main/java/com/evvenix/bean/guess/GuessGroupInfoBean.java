/*
 * Holds the detail of one bet group: the outer bean keeps a single DataBean, which carries the
 * group's id, name, status, sort and end time plus a list of BetListBean entries. Each entry
 * reuses GuessListBean.GuessDetailBean.BetListBean.OptionsBean for its choices, so the option
 * shape is shared with the guess list, while the entry itself is a separate class that adds
 * bet_declare_id. Numeric fields are ints, so an unset one reads 0 and cannot be told apart from a
 * real 0. Accessors only store and return references; nothing is copied or checked.
 */
package com.evvenix.bean.guess;

import com.evvenix.bean.BaseBean;

import java.util.List;

/**
 * desc   :  竞猜组的详情信息
 */
public class GuessGroupInfoBean extends BaseBean {
    /**
     * Null until setData runs; read getData() into a local and check it before walking to the bet
     * list.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Same group fields as GuessListBean.GuessDetailBean except that logo_url is absent, so code
     * treating the two alike cannot read a logo from this one.
     */
    public static class DataBean {
        private int bet_group_id;
        private int related_type;
        private String name;
        /**
         * Null and empty are different here; iterate only after checking for null.
         */
        private List<BetListBean> bet_list;
        /**
         * An int holds at most 2147483647, so any larger time value cannot be stored in this
         * field.
         */
        private int end_time;
        private int sort;
        /**
         * Group status code as an int; each bet entry below keeps its own separate status, and
         * neither field changes the other.
         */
        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public int getEnd_time() {
            return end_time;
        }

        public void setEnd_time(int end_time) {
            this.end_time = end_time;
        }

        public int getBet_group_id() {
            return bet_group_id;
        }

        public void setBet_group_id(int bet_group_id) {
            this.bet_group_id = bet_group_id;
        }

        public int getRelated_type() {
            return related_type;
        }

        public void setRelated_type(int related_type) {
            this.related_type = related_type;
        }


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Returns the stored list itself, so edits through it change this bean.
         */
        public List<BetListBean> getBet_list() {
            return bet_list;
        }

        /**
         * Keeps the caller's list by reference rather than a copy.
         */
        public void setBet_list(List<BetListBean> bet_list) {
            this.bet_list = bet_list;
        }

        /**
         * Mirrors GuessListBean.GuessDetailBean.BetListBean field for field, with bet_declare_id
         * added, yet the two are unrelated types, so a value of one cannot be assigned to the
         * other without copying each field.
         */
        public static class BetListBean {
            private int top_user_name;
            private int bet_score_default;
            private int bet_user_count;
            private int bet_info_id;
            private String declare;
            private String declare_name;
            private String title;
            private int bet_end_time;
            private int bet_left_time;
            private String currency_type;
            private int rate_type;
            private int status;
            /**
             * The one field this entry has beyond the guess list's BetListBean; it reads 0 when
             * never set.
             */
            private int bet_declare_id;
            /**
             * Score choices as text, same List<String> type as in GuessListBean, so a list can be
             * handed between them as is.
             */
            private List<String> bet_score_options;
            /**
             * Typed as the option class nested inside GuessListBean, so a list of options taken
             * from a guess list entry can be set here directly and shared, not copied.
             */
            private List<GuessListBean.GuessDetailBean.BetListBean.OptionsBean> options;

            public int getBet_user_count() {
                return bet_user_count;
            }

            public void setBet_user_count(int bet_user_count) {
                this.bet_user_count = bet_user_count;
            }

            public int getTop_user_name() {
                return top_user_name;
            }

            public void setTop_user_name(int top_user_name) {
                this.top_user_name = top_user_name;
            }

            public int getBet_score_default() {
                return bet_score_default;
            }

            public void setBet_score_default(int bet_score_default) {
                this.bet_score_default = bet_score_default;
            }

            public String getCurrency_type() {
                return currency_type;
            }

            public void setCurrency_type(String currency_type) {
                this.currency_type = currency_type;
            }

            public String getDeclare() {
                return declare;
            }

            public void setDeclare(String declare) {
                this.declare = declare;
            }

            public String getDeclare_name() {
                return declare_name;
            }

            public void setDeclare_name(String declare_name) {
                this.declare_name = declare_name;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getBet_left_time() {
                return bet_left_time;
            }

            public void setBet_left_time(int bet_left_time) {
                this.bet_left_time = bet_left_time;
            }

            public int getRate_type() {
                return rate_type;
            }

            public void setRate_type(int rate_type) {
                this.rate_type = rate_type;
            }

            public int getBet_info_id() {
                return bet_info_id;
            }

            public void setBet_info_id(int bet_info_id) {
                this.bet_info_id = bet_info_id;
            }

            public int getBet_declare_id() {
                return bet_declare_id;
            }

            public void setBet_declare_id(int bet_declare_id) {
                this.bet_declare_id = bet_declare_id;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getBet_end_time() {
                return bet_end_time;
            }

            public void setBet_end_time(int bet_end_time) {
                this.bet_end_time = bet_end_time;
            }

            public List<GuessListBean.GuessDetailBean.BetListBean.OptionsBean> getOptions() {
                return options;
            }

            /**
             * Stores the given list reference; later changes made by the caller show up here.
             */
            public void setOptions(List<GuessListBean.GuessDetailBean.BetListBean.OptionsBean> options) {
                this.options = options;
            }

            public List<String> getBet_score_options() {
                return bet_score_options;
            }

            public void setBet_score_options(List<String> bet_score_options) {
                this.bet_score_options = bet_score_options;
            }

        }
    }
}
