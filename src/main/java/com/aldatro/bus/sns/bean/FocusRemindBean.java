package com.aldatro.bus.sns.bean;

import com.evvenix.bean.BaseBean;
import java.io.Serializable;

/**
 * New posts of followed users (focus.remind).
 */
public class FocusRemindBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private String num;

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }
    }
}
