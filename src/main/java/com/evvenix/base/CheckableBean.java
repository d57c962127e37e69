/*
 * A BaseBean carrying a checked flag, false until setChecked changes it.
 */
package com.evvenix.base;

import com.evvenix.bean.BaseBean;

public class CheckableBean extends BaseBean {

    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
