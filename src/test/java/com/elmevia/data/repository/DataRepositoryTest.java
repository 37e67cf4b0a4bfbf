/*
 * Runs each request task against one StubServer shared by the whole class and checks the entities
 * the tasks hand back. The run helper subscribes an observer that keeps the item or error in a
 * one-slot array. It then alternates 10 ms sleeps with main-looper idles until the slot fills, so
 * results delivered on the main thread arrive. Some tests read the server's SMS and event logs to
 * see what the app sent. The last test points the server setting at a socket that never answers,
 * then sets it back to the shared server before stopServer restores the original value.
 */
package com.elmevia.data.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elmevia.data.entity.AdvertisementEntity;
import com.elmevia.data.entity.DataEntity;
import com.elmevia.data.entity.ResponseEntity;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.data.entity.RingListDataEntity;
import com.elmevia.data.entity.UserEntity;
import com.elmevia.data.entity.VcodeEntity;
import com.elmevia.error.ServerException;
import com.elmevia.manager.EventReporter;
import com.elmevia.request.AdvertisementTask;
import com.elmevia.request.BaseTask;
import com.elmevia.request.CrbtDataLoader;
import com.elmevia.request.LoginRequest;
import com.elmevia.request.RingEntityTask;
import com.elmevia.request.RingPageTask;
import com.elmevia.request.UserDataLoader;
import com.elmevia.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * The server's services through the tasks that call DataRepository, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRepositoryTest {

    /**
     * Static because JUnit's class-level hooks are static; every test in the class talks to this
     * one server.
     */
    private static StubServer server;
    /**
     * The setting as it was before the class ran, restored in stopServer, with an empty string in
     * place of null because setProperty refuses null.
     */
    private static String setting;

    @BeforeClass
    public static void startServer() throws Exception {
        setting = System.getProperty(StubServer.SETTING);
        server = StubServer.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.setProperty(StubServer.SETTING, setting == null ? "" : setting);
    }

    /** Runs the task and idles the main looper until it ends; answers its item or its error. */
    private static <T, P> Object run(BaseTask<T, P> task, P params) throws InterruptedException {
        // A one-element array lets the anonymous observer write the result. A null slot means "not
        // ended yet", so a task that ends with only onComplete keeps the loop waiting its full
        // time.
        final Object[] result = new Object[1];
        task.execute(new DisposableObserver<T>() {
            @Override
            public void onNext(T value) {
                result[0] = value;
            }

            @Override
            public void onError(Throwable e) {
                result[0] = e;
            }

            @Override
            public void onComplete() {
            }
        }, params);
        // Waits at most 500 rounds of 10 ms (about 5 seconds). The slot is returned as it is, so
        // it may still be null, and the test then fails when it uses it.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void ringListPageIsTheSecondPageOfThePart() throws Exception {
        RingListDataEntity page = (RingListDataEntity) run(new RingPageTask(), RingPageTask.RingPageParams.create("p101", 20, 20));
        assertEquals("推荐", page.getList_name());
        assertEquals(4, page.getList_count());
        assertEquals("月光奏鸣", page.getList().get(0).getName());
        assertEquals(45, page.getList().get(0).getPlaytime());
    }

    @Test
    public void searchFindsTheRingsOfTheKeyword() throws Exception {
        @SuppressWarnings("unchecked")
        List<RingEntity> rings = ((DataEntity<RingEntity>) run(new RingEntityTask(), RingEntityTask.RingEntityParams.create("林小雨", 0))).getList();
        assertEquals(3, rings.size());
        for (RingEntity ring : rings) {
            assertEquals("林小雨", ring.getSonger());
        }
    }

    @Test
    public void verificationCodeIsSentAndChecked() throws Exception {
        String mobile = "13300133000";
        Object sent = run(new CrbtDataLoader(), CrbtDataLoader.LoadParams.create(mobile, 6, 3, "-1"));
        assertTrue(sent instanceof VcodeEntity);
        List<String> sms = server.smsLog();
        // Each SMS log line is tab-separated with the code in its second field; the last line is
        // the SMS just sent.
        String code = sms.get(sms.size() - 1).split("\t")[1];

        // Chooses a code that cannot match: 000000, unless the real code is 000000, in which case
        // 111111.
        Object wrong = run(new LoginRequest(), LoginRequest.createParams(mobile, code.equals("000000") ? "111111" : "000000"));
        // The rejected code reaches onError as a ServerException carrying the server's message.
        assertEquals("验证码错误", ((ServerException) wrong).getMessage());
        Object right = run(new LoginRequest(), LoginRequest.createParams(mobile, code));
        assertEquals(1, ((ResponseEntity) right).getCode());
    }

    @Test
    public void userOfTheGivenNumberIsLoaded() throws Exception {
        UserEntity user = (UserEntity) run(new UserDataLoader(), UserDataLoader.UserLoadParams.create("13000130000"));
        assertEquals("u1002", user.getUid());
    }

    @Test
    public void advertisementIsTheStandInsPicture() throws Exception {
        AdvertisementEntity ad = (AdvertisementEntity) run(new AdvertisementTask(), null);
        assertEquals(server.base() + "/pic/ad-spring.png", ad.getPicpath());
    }

    @Test
    public void reportedEventReachesTheLog() throws Exception {
        EventReporter.getInstance().reportEventWithLabel("click_test_event", "我的页");
        // The report is sent asynchronously, so the test waits up to about 5 seconds for the first
        // line to reach the server's event log.
        for (int i = 0; i < 500 && server.eventLog().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A limit of -1 keeps trailing empty fields, so the count stays 18 even when the last
        // fields are blank.
        String[] fields = server.eventLog().get(0).split("\t", -1);
        assertEquals(18, fields.length);
        assertEquals("click_test_event", fields[7]);
        assertEquals("我的页", fields[14]);
    }

    @Test
    public void requestWhoseObserverIsGoneHandsItsErrorToNobody() throws Exception {
        final List<Throwable> undelivered = new ArrayList<>();
        // Errors RxJava cannot hand to a disposed observer go to this handler instead of the
        // default handling, so the test can see them.
        RxJavaPlugins.setErrorHandler(undelivered::add);
        // Port 0 picks a free port, and the backlog of 1 is on loopback only. The socket accepts
        // the request's connection but never writes an answer.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(StubServer.SETTING, "http://127.0.0.1:" + silent.getLocalPort());
            TestObserver<AdvertisementEntity> gone = DataRepository.getInstance().getAdvertisement().subscribeOn(Schedulers.io()).test();
            // accept blocks until the request has connected, so the dispose below happens while
            // the request is in flight.
            Socket request = silent.accept();
            // the observer goes while the request waits; the request then fails
            gone.dispose();
            request.close();
            // Gives the failing request a second to run its error path on the io thread before the
            // list is checked.
            Thread.sleep(1000);
        } finally {
            // Set back to the shared server rather than the saved value, because later tests in
            // this class still use that server.
            System.setProperty(StubServer.SETTING, server.base());
            // Removes the handler so other tests get RxJava's default error handling again.
            RxJavaPlugins.reset();
        }
        // Compared as a string so that a failure prints whatever errors were undelivered.
        assertEquals("[]", undelivered.toString());
    }
}
