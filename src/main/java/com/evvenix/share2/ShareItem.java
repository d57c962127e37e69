/*
 * Holds a share entry's label together with an enabled flag, both of which can be changed after
 * construction.
 */
package com.evvenix.share2;

public class ShareItem {
    private String label;
    private boolean enabled;

    public ShareItem(String label, boolean enabled) {
        this.label = label;
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
