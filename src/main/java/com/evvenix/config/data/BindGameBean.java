/*
 * Bean carrying one name/value Detail pair on top of BaseBean.
 */
package com.evvenix.config.data;

import com.evvenix.bean.BaseBean;

public class BindGameBean extends BaseBean{


    /**
     * Null until setDetail is called.
     */
    private Detail detail;
    public Detail getDetail() {
        return detail;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    /**
     * Non-static inner class, so a Detail can only be created through an enclosing BindGameBean
     * instance, e.g. bean.new Detail().
     */
    public class Detail{
        private String name;
        private String value;
        public void setName(String _name){
            this.name = _name;
        }
        public String getName(){
            return this.name;
        }
        public String getValue(){
            return this.value;
        }
        public void setValue(String _value){
            this.value = _value;
        }
    }
}
