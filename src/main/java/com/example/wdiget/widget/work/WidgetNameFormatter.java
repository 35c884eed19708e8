package com.example.wdiget.widget.work;

import Ld.l_2;

import Md.o_2;
import Md.p_2;

import com.example.wdiget.widget.WidgetEnum;

final class WidgetNameFormatter extends p_2 implements l_2 {
    public static final WidgetNameFormatter INSTANCE = new WidgetNameFormatter();

    public WidgetNameFormatter() {
        super(1);
    }

    public final CharSequence invoke(yd.l_2 it) {
        o_2.f(it, "it");
        String simpleNameClz = ((WidgetEnum) it.c()).getClz().getSimpleName();
        o_2.e(simpleNameClz, "it.first.clz.simpleName");
        return simpleNameClz;
    }

    @Override
    public Object invoke(Object o) {
        return invoke((yd.l_2) o);
    }
}
