package cn.jiguang.e;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * STAND-IN for the push SDK's waker: after the delay it starts the other apps' push services that
 * l finds.
 */
final class m implements Runnable {
    private final long delay;
    private final Context context;

    m(long delay, Context context) {
        this.delay = delay;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delay);
            List services = l.access$2900(context);
            if (services == null) return;
            for (Object service : services) {
                context.startService(new Intent().setComponent((ComponentName) service));
            }
        } catch (Exception e) {
            cn.jiguang.c.d.e("m", String.valueOf(e));
        }
    }
}
