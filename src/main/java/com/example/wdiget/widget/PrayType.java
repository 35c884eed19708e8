/*
 * Lists the six prayer types. Each holds three drawable ids: the plain icon, the selected icon and
 * the colourful selected icon. PrayTypeConvert matches the constant names against JSON text.
 */
package com.example.wdiget.widget;

import com.example.wdiget.R;

//枚举礼拜的名字和对应的icon
public enum PrayType {
    Fajr(R.drawable.svg_fajr, R.drawable.svg_fajr_sel, R.drawable.svg_fajr_sel_colorful),
    Sunrise(R.drawable.svg_sunrise, R.drawable.svg_sunrise_sel, R.drawable.svg_sunrise_sel_colorful),
    Dhuhr(R.drawable.svg_dhuhr, R.drawable.svg_dhuhr_sel, R.drawable.svg_dhuhr_sel_colorful),
    Asr(R.drawable.svg_asr, R.drawable.svg_asr_sel, R.drawable.svg_asr_sel_colorful),
    Maghrib(R.drawable.svg_maghrib, R.drawable.svg_maghrib_sel, R.drawable.svg_maghrib_sel_colorful),
    Isha(R.drawable.svg_isha, R.drawable.svg_isha_sel, R.drawable.svg_isha_sel_colorful);
    private final int res;
    private final int selColorful;
    private final int selRes;

    //礼拜类型对应图标的ID
    PrayType(int res, int selRes, int selColorful) {
        this.res = res;
        this.selRes = selRes;
        this.selColorful = selColorful;
    }

    public final int getRes() {
        return this.res;
    }

    public final int getSelColorful() {
        return this.selColorful;
    }

    public final int getSelRes() {
        return this.selRes;
    }
}
