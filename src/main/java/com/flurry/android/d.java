/*
 * Runnable that, when run, calls FlurryAgent.access$500 with the stored context only while the
 * agent's w is false, then always calls FlurryAgent.access$1000 with the context and flag.
 */
package com.flurry.android;

import android.content.Context;

final class d implements Runnable {
    private FlurryAgent agent;
    private Context context;
    private boolean flag;

    d(FlurryAgent agent, Context context, boolean flag) {
        this.agent = agent;
        this.context = context;
        this.flag = flag;
    }

    @Override
    public final void run() {
        if (!agent.w) {
            FlurryAgent.access$500(agent, context);
        }
        FlurryAgent.access$1000(agent, context, flag);
    }
}
