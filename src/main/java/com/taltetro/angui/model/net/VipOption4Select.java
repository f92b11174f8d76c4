/*
 * Pairs a VipOptions with a checked flag for selection; the only constructor sets both, so the
 * false initializer is always overwritten, and the setters change either field afterwards.
 */
package com.taltetro.angui.model.net;

public class VipOption4Select {
    VipOptions vipOptions;
    boolean checked = false;

    public VipOption4Select(boolean ch, VipOptions vo) {
        checked = ch;
        vipOptions = vo;
    }

    public VipOptions getVipOptions() {
        return vipOptions;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setVipOptions(VipOptions vipOptions) {
        this.vipOptions = vipOptions;
    }
}
