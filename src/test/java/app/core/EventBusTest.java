package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusTest {
    @Test
    public void eventPostedOnWorkerThreadIsDeliveredOnMainThread() throws Exception {
        final Thread[] deliveredOn = new Thread[1];
        final Object[] received = new Object[1];
        DataCallback callback = new DataCallback() {
            @Override
            public void onSuccess(int event, Object data) {
                deliveredOn[0] = Thread.currentThread();
                received[0] = data;
            }
        };
        callback.register(301);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().post(301, "reload");
            }
        });
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        callback.release();
        assertSame(Looper.getMainLooper().getThread(), deliveredOn[0]);
        assertEquals("reload", received[0]);
    }
}
