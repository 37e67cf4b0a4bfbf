/*
 * Builds a BaseTask whose observable upper-cases its input and throws on an empty one, then runs
 * it through execute twice. The observer records each callback in events, with whether it ran on
 * the main looper, and workThreads records the thread the work ran on. await sleeps briefly and
 * idles the main looper so that results posted back to the main thread are delivered.
 */
package com.elmevia.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

/**
 * A task's result and its error reach the observer, on the main thread, after the work has run in
 * the background.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseTaskTest {

    private final List<String> events = new ArrayList<>();
    private final List<Thread> workThreads = new ArrayList<>();

    private final BaseTask<String, String> task = new BaseTask<String, String>() {
        @Override
        Observable<String> buildObservable(final String params) {
            return Observable.fromCallable(() -> {
                workThreads.add(Thread.currentThread());
                // An empty string throws here, and fromCallable passes the exception to onError
                // with its message.
                if (params.isEmpty()) {
                    throw new IllegalArgumentException("empty");
                }
                return params.toUpperCase();
            });
        }
    };

    private DisposableObserver<String> observer() {
        return new DisposableObserver<String>() {
            @Override
            public void onNext(String s) {
                events.add("next " + s + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onError(Throwable e) {
                events.add("error " + e.getMessage() + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }
        };
    }

    /**
     * It waits up to about 5 seconds (500 × 10 ms) for count events and does not assert itself. A
     * missing event shows up in the event-list comparison that follows.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 500 && events.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void deliversResultAndError() throws Exception {
        task.execute(observer(), "ring");
        await(2);
        assertEquals("[next RING main=true, complete]", events.toString());
        // The work ran off the main thread, while the events above show delivery on it.
        assertNotEquals(Looper.getMainLooper().getThread(), workThreads.get(0));

        events.clear();
        task.execute(observer(), "");
        // Waiting for a single event is enough, since an error ends the stream without onComplete.
        await(1);
        assertEquals("[error empty main=true]", events.toString());
    }
}
