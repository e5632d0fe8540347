package com.taltetro.controlador.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.taltetro.controlador.ActivityNotas;
import com.taltetro.controlador.Host;

import ltvserver.LtvServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** The install referrer reaches the LTV endpoint (its stand-in on this machine). */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    private static final String REFERRER = "utm_source=notas&utm_medium=cpc";
    private Application app;
    private SharedPreferences prefs;
    private LtvServer server;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        System.setProperty("playstore.referrer", REFERRER);
        Host.installPlayStore(app);
        server = new LtvServer(443, "target/ltv.p12", "changeit");
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Whether the server received a request that starts so; a test's own device id tells its requests apart. */
    private boolean received(String request) {
        return server.received().stream().anyMatch(each -> each.startsWith(request));
    }

    private MyWorker newWorker() {
        return new MyWorker(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, null, null, null, null, null));
    }

    @Test
    public void firstLaunchStoresTheReferrerAndTakesTheServersClientId() throws Exception {
        prefs.edit().putString("device_id", "device-1").commit();

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_FIRST_LAUNCH));
        Host.idleUntil(() -> prefs.getString("device_id", "").startsWith("b1-"));

        assertEquals(REFERRER, prefs.getString("REFERRER_DATA", null));
        assertTrue(received("/data {\"client_id\":\"bx-device-1\",\"install_referrer\":\"" + REFERRER + "\""));
    }

    @Test
    public void theAppSchedulesMyWorkerAndItKeepsThePlayStoresReferrer() throws Exception {
        Robolectric.buildActivity(ActivityNotas.class).setup();
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("MyWorker").get();
        assertEquals(1, work.size());

        // WorkManager runs it at once; its referrer connection answers on the main thread.
        Host.idleUntil(() -> prefs.contains("REFERRER_DATA") && !prefs.getBoolean("first_launch", true));
        assertEquals(REFERRER, prefs.getString("REFERRER_DATA", null));
        assertFalse(prefs.getBoolean("first_launch", true));
    }

    @Test
    public void aFirstRunAwaitsTheReferrerThenRegistersAndALaterRunVerifies() throws Exception {
        prefs.edit().putString("device_id", "device-2").commit();

        // Its referrer connection answers on the main thread, after this run: the run is retried.
        assertEquals(ListenableWorker.Result.retry(), newWorker().doWork());
        assertTrue(prefs.getBoolean("first_launch", true));
        Host.idleUntil(() -> prefs.contains("REFERRER_DATA"));
        newWorker().doWork();
        Host.idleUntil(() -> prefs.getString("device_id", "").startsWith("b1-"));
        assertTrue(received("/data {\"client_id\":\"bx-device-2\",\"install_referrer\":\"" + REFERRER
                + "\",\"android_version\":\"15\",\"pckage_name\":\"com.taltetro.controlador\"}"));
        assertFalse(prefs.getBoolean("first_launch", true));

        String verify = "/data/verify {\"client_id\":\"" + prefs.getString("device_id", null) + "\",\"install_referrer\":\""
                + REFERRER + "\",\"android_version\":\"15\",\"pckage_name\":\"com.taltetro.controlador\"}";
        newWorker().doWork();
        Host.idleUntil(() -> received(verify));
        assertTrue(received(verify));
    }

    @Test
    public void aDayAfterItsFirstRunItCancelsAllWork() throws Exception {
        Robolectric.buildActivity(ActivityNotas.class).setup();
        prefs.edit().putLong("TIMESTART", System.currentTimeMillis() - 2 * 86400000L).putString("REFERRER_DATA", REFERRER)
                .putString("device_id", "device-3").commit();

        newWorker().doWork();

        Host.idleUntil(() -> WorkManager.getInstance(app).getWorkInfosForUniqueWork("MyWorker").get().get(0).getState() == WorkInfo.State.CANCELLED);
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("MyWorker").get().get(0).getState());
        assertFalse(server.received().stream().anyMatch(each -> each.contains("device-3")));
    }
}
