package com.flurry.android;

import android.content.Context;

final class d implements Runnable {
    private FlurryAgent c;
    private Context a;
    private boolean b;

    d(FlurryAgent agent, Context context, boolean flag) {
        this.c = agent;
        this.a = context;
        this.b = flag;
    }

    @Override
    public final void run() {
        if (!c.w) {
            FlurryAgent.access$500(c, a);
        }
        FlurryAgent.access$1000(c, a, b);
    }
}
