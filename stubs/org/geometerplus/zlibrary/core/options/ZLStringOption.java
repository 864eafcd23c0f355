// Stand-in for the FBReader engine's string option, kept in memory.
package org.geometerplus.zlibrary.core.options;

public class ZLStringOption {
    private String value;

    public ZLStringOption(String defaultValue) {
        value = defaultValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
