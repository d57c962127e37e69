/*
 * Holds a list of bet groups, each a GuessDetailBean with its id, name, logo, status, sort, end
 * time and a list of BetListBean entries. Each entry carries its title, declare text, counts,
 * times, currency and rate type, score choices and a list of OptionsBean choices, giving three
 * levels of nesting under data. GuessGroupInfoBean reuses OptionsBean from here, so changing
 * OptionsBean changes both beans. Numeric fields are ints that read 0 when unset, and every
 * accessor only stores or returns a reference.
 */
package com.evvenix.bean.guess;

import com.evvenix.bean.BaseBean;

import java.util.List;

public class GuessListBean extends BaseBean {
    /**
     * Unlike the single-object data of the group and bet detail beans, data here is a list of
     * groups; null when never set.
     */
    private List<GuessDetailBean> data;

    public List<GuessDetailBean> getData() {
        return data;
    }

    public void setData(List<GuessDetailBean> data) {
        this.data = data;
    }

    /**
     * Static nested class, so instances are built as new GuessListBean.GuessDetailBean() without
     * an outer object.
     */
    public static class GuessDetailBean {
        private int sort;
        /**
         * An int; a time above 2147483647 does not fit, and an unset value reads 0.
         */
        private int end_time;
        private int bet_group_id;
        private int status;
        private int related_type;
        private String name;
        /**
         * Present only on this group shape; GuessGroupInfoBean.DataBean has no logo field.
         */
        private String logo_url;
        /**
         * The list reference is stored and returned as is, so edits through getBet_list change
         * this bean.
         */
        private List<BetListBean> bet_list;

        public int getBet_group_id() {
            return bet_group_id;
        }

        public void setBet_group_id(int bet_group_id) {
            this.bet_group_id = bet_group_id;
        }

        public int getEnd_time() {
            return end_time;
        }

        public void setEnd_time(int end_time) {
            this.end_time = end_time;
        }

        public String getLogo_url() {
            return logo_url;
        }

        public void setLogo_url(String logo_url) {
            this.logo_url = logo_url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public List<BetListBean> getBet_list() {
            return bet_list;
        }

        public void setBet_list(List<BetListBean> bet_list) {
            this.bet_list = bet_list;
        }

        public int getRelated_type() {
            return related_type;
        }

        public void setRelated_type(int related_type) {
            this.related_type = related_type;
        }

        /**
         * Same fields as GuessGroupInfoBean's BetListBean minus bet_declare_id, but a separate
         * type, so values between them must be copied field by field.
         */
        public static class BetListBean {
            private int bet_score_default;
            private int bet_info_id;
            private String declare;
            private String declare_name;
            /**
             * bet_end_time and bet_left_time are two separate ints; this class never derives one
             * from the other, so both must be set to stay in step.
             */
            private int bet_end_time;
            private int bet_user_count;
            private int bet_left_time;
            private String currency_type;
            private int rate_type;
            private int status;
            private String title;
            private int top_user_name;
            /**
             * Score choices kept as text; convert each with Integer.parseInt before using one as a
             * number, e.g. "100" becomes 100.
             */
            private List<String> bet_score_options;
            /**
             * Null differs from an empty list; check for null before looping over the options.
             */
            private List<OptionsBean> options;

            public int getBet_end_time() {
                return bet_end_time;
            }

            public int getBet_left_time() {
                return bet_left_time;
            }

            public void setBet_left_time(int bet_left_time) {
                this.bet_left_time = bet_left_time;
            }

            public void setBet_end_time(int bet_end_time) {
                this.bet_end_time = bet_end_time;
            }

            public int getBet_info_id() {
                return bet_info_id;
            }

            public void setBet_info_id(int bet_info_id) {
                this.bet_info_id = bet_info_id;
            }

            public int getBet_score_default() {
                return bet_score_default;
            }

            public void setBet_score_default(int bet_score_default) {
                this.bet_score_default = bet_score_default;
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

            public int getBet_user_count() {
                return bet_user_count;
            }

            public void setBet_user_count(int bet_user_count) {
                this.bet_user_count = bet_user_count;
            }

            public String getCurrency_type() {
                return currency_type;
            }

            public void setCurrency_type(String currency_type) {
                this.currency_type = currency_type;
            }

            public int getRate_type() {
                return rate_type;
            }

            public void setRate_type(int rate_type) {
                this.rate_type = rate_type;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getTop_user_name() {
                return top_user_name;
            }

            public void setTop_user_name(int top_user_name) {
                this.top_user_name = top_user_name;
            }

            public List<String> getBet_score_options() {
                return bet_score_options;
            }

            public void setBet_score_options(List<String> bet_score_options) {
                this.bet_score_options = bet_score_options;
            }

            public List<OptionsBean> getOptions() {
                return options;
            }

            public void setOptions(List<OptionsBean> options) {
                this.options = options;
            }


            /**
             * Shared with GuessGroupInfoBean, whose bet entries hold lists of this type, so a
             * field added or renamed here changes both shapes.
             */
            public static class OptionsBean {
                private int sort_order;
                private String name;
                private String rate;
                /**
                 * Int id, whereas BetInfoBean.BetOptionBean uses a String id and GuessBetDataBean
                 * a String betOptionId, so moving it across needs String.valueOf or
                 * Integer.parseInt.
                 */
                private int bet_option_id;
                /**
                 * An int here but a String in BetInfoBean.BetOptionBean, so a test against 1 here
                 * corresponds to a test against "1" there.
                 */
                private int is_win;

                public int getIs_win() {
                    return is_win;
                }

                public void setIs_win(int is_win) {
                    this.is_win = is_win;
                }

                public int getBet_option_id() {
                    return bet_option_id;
                }

                public void setBet_option_id(int bet_option_id) {
                    this.bet_option_id = bet_option_id;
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

                public int getSort_order() {
                    return sort_order;
                }

                public void setSort_order(int sort_order) {
                    this.sort_order = sort_order;
                }
            }
        }
    }


}
