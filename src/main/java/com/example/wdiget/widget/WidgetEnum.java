/*
 * Catalogue of the widget kinds, tying each to an id string, its provider class, its layout
 * resource, a flag for prayer widgets and a needBounds flag.
 */
package com.example.wdiget.widget;

import com.example.wdiget.R;

public enum WidgetEnum {

    Pray2x2("pray_widget", Pray2x2Widget.class, R.layout.pray_2x2_layout, true, false),
    /**
     * The only constant with isPray set to false.
     */
    Study2x2("study_widget", Study2x2Widget.class, R.layout.study_2x2_layout, false, false),
    Pray4x2Pure("pray_widget_4x2_prue", Pray4x2PureWidget.class, R.layout.pray_4x2_pure_layout, true, true),
    /**
     * Carries the same id string as Pray4x2Pure, so the id alone does not tell these two apart.
     */
    Pray4x2Colorful("pray_widget_4x2_prue", Pray4x2ColorfulWidget.class, R.layout.pray_4x2_colorful_layout, true, true),
    PrayRuler("pray_ruler", Pray4x2RulerWidget.class, R.layout.pray_4x2_ruler_layout, true, true);

    final private Class<?> clz;

    final private int layoutRes;

    final private String id;

    final private boolean isPray;

    final private boolean needBounds;

    WidgetEnum(String id, Class<?> clz, int layoutRes, boolean isPray, boolean needBounds) {
        this.id = id;
        this.clz = clz;
        this.layoutRes = layoutRes;
        this.isPray = isPray;
        this.needBounds = needBounds;
    }

    public final Class<?> getClz() {
        return clz;
    }

    public final String getId() {
        return id;
    }

    public final int getLayoutRes() {
        return layoutRes;
    }

    public final boolean isPray() {
        return isPray;
    }

    public final boolean getNeedBounds() {
        return needBounds;
    }


}
