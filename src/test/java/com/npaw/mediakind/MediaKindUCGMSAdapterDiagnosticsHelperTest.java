/*
 * Tests MediaKindUCGMSAdapterDiagnosticsHelper. It polls the UcgmsManager's diagnostics JSON on a
 * background schedule, flattens it into key/value entities in MediaKindPlayerInfo and notifies a
 * listener. Each test sets new JSON and waits for a poll to take it, tagging each payload with a
 * fresh "seq" value so that an earlier poll cannot satisfy the wait. The tests cover copying
 * values into info fields and custom params, errors for counter growth, a drop that resets the
 * baseline, running without a listener, a listener that throws, a key filter, arrays, and text
 * that is not JSON.
 */
package com.npaw.mediakind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.MediaFirstUC.tv.ucgms.sdk.UcgmsManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The first poll comes 5 s after start, then one a second: each test waits a few seconds. */
@RunWith(RobolectricTestRunner.class)
public class MediaKindUCGMSAdapterDiagnosticsHelperTest {

    private final UcgmsManager ucgms = new UcgmsManager();
    private final MediaKindPlayerInfo info = new MediaKindPlayerInfo();
    private final MediaKindUCGMSAdapter adapter = new MediaKindUCGMSAdapter(null, info, ucgms, true);
    /**
     * Not final, because two tests replace it with a differently built helper.
     */
    private MediaKindUCGMSAdapterDiagnosticsHelper helper = new MediaKindUCGMSAdapterDiagnosticsHelper(ucgms, info);

    @After
    public void stop() {
        // Stops each test's polling thread so that it cannot feed the next test's info.
        helper.stopScheduler();
    }

    /**
     * Checks up to 200 times, 50 ms apart (about 10 s), then asserts once more so that a timeout
     * fails with "timed out".
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Hands the player the JSON and waits for the poll that takes it. */
    private void poll(String json) throws InterruptedException {
        // The entity is compared as text, so the value must print the same way it was written, and
        // a plain long does. nanoTime keeps each call in a test distinct.
        String seq = String.valueOf(System.nanoTime());
        ucgms.setCompleteDiagnosticsJsonString(json.replace("SEQ", seq));
        await(() -> info.getAdapterEntities() != null && seq.equals(info.getAdapterEntities().get("seq")));
    }

    private static String counters(int errored, int outage, int receiving) {
        return "{\"seq\":SEQ,\"tuner\":{\"t_TotalErroredSeconds\":" + errored + ",\"t_TotalOutageSeconds\":" + outage
                + ",\"t_TotalReceivingSeconds\":" + receiving + "}}";
    }

    private static JSONObject metadata(String error) throws Exception {
        // Parses the JSON that follows " metadata=" in an error line, for example into an object
        // holding totalSeconds and deltaSeconds.
        return new JSONObject(error.substring(error.indexOf(" metadata=") + " metadata=".length()));
    }

    private void start() {
        helper.setDiagnosticsListener(adapter);
        helper.setInterval(1);
        helper.startScheduler();
    }

    @Test
    public void pollsFillPlayerInfoUntilStopped() throws Exception {
        // "cdn" sits inside the tuner object, so this only works because nested keys are flattened
        // to their own names.
        adapter.addDiagnosticToParamsMap("param1", "cdn");
        start();
        // Values come from the tuner and render objects and from the object inside the net array,
        // so keys at every level reach the info.
        poll("{\"seq\":SEQ,\"tuner\":{\"t_Type\":\"LIVE\",\"cdn\":\"edge-3\"},\"render\":{\"r_BitRate\":3000000,"
                + "\"r_VideoCodec\":\"hevc\",\"r_AudioCodec\":\"aac\",\"r_BytesReceived\":5000,\"r_VideoFramesDropped\":3},"
                + "\"net\":[{\"VideoThroughput\":8000}]}");
        // Waited for separately, because param1 is filled from the entities after the seq that
        // poll() waits for has already appeared.
        await(() -> "edge-3".equals(info.getParam1()));

        // "LIVE" in upper case still counts as live.
        assertTrue(adapter.isLive());
        assertEquals(3000000L, (long) adapter.getBitrate());
        assertEquals("hevc", adapter.getVideoCodec());
        assertEquals("aac", adapter.getAudioCodec());
        assertEquals(8000L, (long) adapter.getThroughput());
        assertEquals(5000L, (long) adapter.getTotalBytes());
        assertEquals(3, (int) adapter.getDroppedFrames());

        helper.stopScheduler();
        ucgms.setCompleteDiagnosticsJsonString("{\"seq\":0}");
        // 1.5 s is longer than one 1 s interval, so "cdn" still being present shows that no poll
        // ran after the stop.
        Thread.sleep(1500);
        assertEquals("edge-3", info.getAdapterEntities().get("cdn"));
    }

    @Test
    public void counterGrowthIsReportedAsAnError() throws Exception {
        start();
        // The first poll compares against zero: errored seconds 3 gives an error with deltaSeconds
        // 3, and outage 0 gives none.
        poll(counters(3, 0, 11));
        await(() -> Reported.errors().size() == 1);
        // Only outage grows, from 0 to 2, so just one more error is reported, with total 2 and
        // delta 2.
        poll(counters(3, 2, 11));
        await(() -> Reported.errors().size() == 2);

        List<String> errors = Reported.errors();
        assertTrue(errors.get(0).startsWith("error code=ErroredSeconds "));
        assertEquals(3, metadata(errors.get(0)).getInt("deltaSeconds"));
        assertTrue(errors.get(1).startsWith("error code=OutageSeconds "));
        assertEquals(2, metadata(errors.get(1)).getInt("totalSeconds"));
        assertEquals(2, metadata(errors.get(1)).getInt("deltaSeconds"));
    }

    @Test
    public void aCounterThatDropsBecomesTheNewBaseline() throws Exception {
        start();
        poll(counters(5, 0, 10));
        // 5 falls to 1. No error is reported, and 1 becomes the baseline, so 3 next gives a delta
        // of 3 − 1 = 2.
        poll(counters(1, 0, 11));
        poll(counters(3, 0, 12));
        await(() -> Reported.errors().size() == 2);

        assertEquals(5, metadata(Reported.errors().get(0)).getInt("deltaSeconds"));
        assertEquals(2, metadata(Reported.errors().get(1)).getInt("deltaSeconds"));
    }

    @Test
    public void withoutAListenerEntitiesUpdateButCountersAreNotTracked() throws Exception {
        helper.setInterval(1);
        helper.startScheduler();
        // The poll still fills the entities, so poll() returns even though no error is reported.
        poll(counters(5, 0, 10));
        assertEquals(List.of(), Reported.errors());

        helper.setDiagnosticsListener(adapter);
        // The delta is 5 and not 0, so the earlier poll did not move the baseline while there was
        // no listener.
        poll(counters(5, 0, 11));
        await(() -> Reported.errors().size() == 1);
        assertEquals(5, metadata(Reported.errors().get(0)).getInt("deltaSeconds"));
    }

    @Test
    public void aListenerThatThrowsDoesNotKeepTheLock() throws Exception {
        helper.setDiagnosticsListener(new MediaKindDiagnosticsListener() {
            @Override public void onErrorDetected(String type, String description, String details) { }
            @Override public void onEntitiesUpdated() { throw new IllegalStateException("listener failed"); }
        });
        helper.setInterval(1);
        helper.startScheduler();
        // poll() returning shows that the entities are stored before the throwing listener is
        // called.
        poll(counters(0, 0, 10));

        // helper::stopScheduler binds the receiver when the reference is evaluated, so this still
        // stops the first helper after the field is reassigned.
        FutureTask<Void> stopping = new FutureTask<>(helper::stopScheduler, null);
        helper = new MediaKindUCGMSAdapterDiagnosticsHelper(ucgms, info); // so that stop() cannot hang
        new Thread(stopping).start();
        // Throws TimeoutException, failing the test, if stopping takes more than 3 s, as it would
        // if the failed poll kept the lock.
        stopping.get(3, TimeUnit.SECONDS);
    }

    @Test
    public void keyFilterArraysAndTextThatIsNotJson() throws Exception {
        helper = new MediaKindUCGMSAdapterDiagnosticsHelper(ucgms, info, new HashSet<>(List.of("seq", "t_Type", "r_BitRate")));
        start();
        // Across a top-level array of two objects, only the three filtered keys survive, including
        // r_BitRate from inside render, and "extra" is dropped.
        poll("[{\"seq\":SEQ,\"t_Type\":\"vod\",\"extra\":1},{\"render\":{\"r_BitRate\":700}}]");
        assertEquals(3, info.getAdapterEntities().size());
        assertEquals("700", info.getAdapterEntities().get("r_BitRate"));

        ucgms.setCompleteDiagnosticsJsonString("not json");
        // Text that is not JSON gives an empty entity map rather than leaving the previous values.
        await(() -> Map.of().equals(info.getAdapterEntities()));
    }
}
