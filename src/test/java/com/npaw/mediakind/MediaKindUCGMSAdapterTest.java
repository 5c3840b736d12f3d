/*
 * Tests MediaKindUCGMSAdapter by driving its player callbacks and reading the analytics events
 * back from the log through Reported. The tests cover the order of session events, a channel
 * change that reports the counters and restarts, the whitelist for errors before initialization,
 * updates to position, duration and speed, the options for skipping start and stop checks, custom
 * params copied from entities, and values that cannot be parsed. JUnit builds a new instance for
 * each test, so every test gets a fresh adapter and info.
 */
package com.npaw.mediakind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ericsson.MediaFirstUC.tv.ucgms.sdk.UcgmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MediaKindUCGMSAdapterTest {

    private final MediaKindPlayerInfo info = new MediaKindPlayerInfo();
    private final MediaKindUCGMSAdapter adapter = new MediaKindUCGMSAdapter(null, info, new UcgmsManager(), true);

    /**
     * The exact text of the counter errors that a channel change logs. " metadata=" and the JSON
     * follow it.
     */
    private static final String ERRORED = "error code=ErroredSeconds msg=Seconds with lost RTP packets that could not be recovered";
    private static final String OUTAGE = "error code=OutageSeconds msg=Seconds for which no RTP packets were received";

    /** An error in the map form. */
    private static void assertMapError(String event, String code, String msg) {
        assertTrue(event, event.startsWith("error {") && event.contains("errorCode=" + code)
                && event.contains("errorMsg=" + msg));
    }

    @Test
    public void sessionReportsPlaybackEventsAndResetsInfoOnStop() {
        adapter.onPlayerInitialized();
        adapter.onPlaybackStatePlaying();
        adapter.onPlaybackStatePaused();
        // A second pause in a row adds no event. Later, playing after buffering gives bufferEnd
        // rather than resume.
        adapter.onPlaybackStatePaused();
        adapter.onPlaybackStatePlaying();
        adapter.onPlaybackStateBuffering();
        adapter.onPlaybackStatePlaying();
        adapter.onPlaybackPositionChanged(10);
        info.setTitle("News");
        adapter.onPlaybackStateStopped();

        assertEquals(List.of("start", "join", "pause", "resume", "bufferBegin", "bufferEnd", "stop"), Reported.events());
        assertNull(adapter.getPlayhead());
        assertNull(adapter.getTitle());
        // The player version survives resetPlayerInfo, while the playhead and title are cleared.
        assertEquals("stand-in", adapter.getPlayerVersion());
    }

    @Test
    public void channelChangeReportsCountersRestartsAndDropsTheStopInsideTheWindow() throws Exception {
        adapter.onPlayerInitialized();
        adapter.onPlaybackStatePlaying();
        Map<String, String> entities = new HashMap<>();
        entities.put("t_TotalErroredSeconds", "7");
        entities.put("t_TotalOutageSeconds", "2");
        info.setAdapterEntities(entities);
        adapter.setChannelChangeWindowThreshold(500);
        // The test expects the stop 600 ms later to be reported, so the window in force after this
        // negative value is shorter than 600 ms.
        adapter.setChannelChangeWindowThreshold(-1);

        adapter.onChannelChanged();
        adapter.onPlaybackStateStopped();
        // Six events: start, join, the errored and outage errors, stop and start. The stop just
        // sent fell inside the window and was dropped.
        assertEquals(6, Reported.events().size());
        Thread.sleep(600);
        adapter.onPlaybackStateStopped();

        assertEquals(List.of("start", "join", ERRORED + " metadata={\"totalSeconds\":7}",
                OUTAGE + " metadata={\"totalSeconds\":2}", "stop", "start", "stop"), Reported.events());
    }

    @Test
    public void errorsBeforeInitializationPassOnlyThroughTheWhitelist() {
        // Before initialization, 101 is not whitelisted and is dropped, while 105 is reported in
        // map form without being added, as the first expected error shows.
        adapter.onError(101);
        adapter.onError(105);
        adapter.addErrorToWhiteList(MediaKindUCGMSErrorCodes.getErrorString(101));
        adapter.onError(101);
        adapter.onPlayerInitialized();
        // After initialization the whitelist no longer applies, and the error uses the plain
        // code/msg form.
        adapter.onError(107);

        List<String> errors = Reported.errors();
        assertEquals(3, errors.size());
        assertMapError(errors.get(0), "UCGMS_STATUS_TUNE_FAILED (105)", "Tune has failed.");
        assertMapError(errors.get(1), "UCGMS_STATUS_NOT_INITIALIZED (101)", "Initialization was not performed.");
        assertEquals("error code=UCGMS_STATUS_DECODING_FAILED (107) msg=Decoding error.", errors.get(2));
    }

    @Test
    public void whitelistSettersReplaceAndRemoveEntries() {
        String notInitialized = MediaKindUCGMSErrorCodes.getErrorString(101);
        // Replaces the whole set. Afterwards 100 is dropped and 101 passes, and once 101 is
        // removed the set is empty.
        adapter.setInitializeErrorsWhiteList(Set.of(notInitialized));
        adapter.onError(100);
        adapter.onError(101);
        adapter.removeErrorFromWhiteList(notInitialized);
        adapter.onError(101);

        assertEquals(Set.of(), adapter.getInitializeErrorsWhiteList());
        assertEquals(1, Reported.errors().size());
        assertMapError(Reported.errors().get(0), notInitialized, "Initialization was not performed.");
    }

    @Test
    public void positionDurationAndSpeedReachPlayerInfo() {
        adapter.onPlaybackPositionChanged(0);
        adapter.onPlaybackPositionChanged(5);
        adapter.onPlaybackPositionChanged(8);
        // The test expects 8 − 5 = 3, so the start offset is taken from 5, not from the 0 reported
        // first.
        adapter.onPlaybackDurationChanged(120);
        adapter.onPlaybackSpeedChanged(1.5f);

        assertEquals(3.0, adapter.getPlayhead(), 0);
        assertEquals(120.0, adapter.getDuration(), 0);
        assertEquals(1.5, adapter.getPlayRate(), 0);

        // Negative values are ignored, and all three readings keep their earlier values.
        adapter.onPlaybackPositionChanged(-1);
        adapter.onPlaybackDurationChanged(-1);
        adapter.onPlaybackSpeedChanged(-1f);
        assertEquals(3.0, adapter.getPlayhead(), 0);
        assertEquals(120.0, adapter.getDuration(), 0);
        assertEquals(1.5, adapter.getPlayRate(), 0);
    }

    @Test
    public void ignoreStartOnInitializationWaitsForPlaying() {
        adapter.setIgnoreStartOnInitialization(true);
        adapter.onPlayerInitialized();
        assertEquals(List.of(), Reported.events());
        adapter.onPlaybackStatePlaying();
        // The start skipped at initialization comes with the first playing state, followed at once
        // by join.
        assertEquals(List.of("start", "join"), Reported.events());
    }

    @Test
    public void stopBeforePlaybackIsIgnoredUnlessTheCheckIsSkipped() {
        adapter.onPlayerInitialized();
        adapter.onPlaybackStateStopped();
        // Before playing has begun, stop is ignored, and skipping the check lets it through.
        assertEquals(List.of("start"), Reported.events());
        adapter.setSkipPlayerStartedCheck(true);
        adapter.onPlaybackStateStopped();
        assertEquals(List.of("start", "stop"), Reported.events());
    }

    @Test
    public void customParamSettersChooseTheEntitiesCopied() {
        Map<String, String> entities = new HashMap<>();
        entities.put("a", "A");
        entities.put("b", "B");
        entities.put("c", "C");
        info.setAdapterEntities(entities);
        // Add and remove still work after an immutable Map.of is passed, so the adapter does not
        // change the map it is given.
        adapter.setCustomParamsToDiagnoticsMap(Map.of("param2", "a", "param20", "b"));
        adapter.addDiagnosticToParamsMap("param7", "c");
        adapter.removeDiagnosticFromParamsMap("param20");
        adapter.onEntitiesUpdated();

        assertEquals(Map.of("param2", "a", "param7", "c"), adapter.getCustomParamsToDiagnoticsMap());
        assertEquals("A", info.getParam2());
        assertEquals("C", info.getParam7());
        assertNull(info.getParam20());
    }

    @Test
    public void unparsableNumbersInEntitiesSkipOnlyWhatFollows() {
        Map<String, String> entities = new HashMap<>();
        entities.put("t_Type", "live");
        entities.put("r_BitRate", "fast");
        entities.put("VideoThroughput", "900");
        entities.put("t_TotalErroredSeconds", "many");
        entities.put("t_TotalOutageSeconds", "4");
        info.setAdapterEntities(entities);
        adapter.onEntitiesUpdated();

        assertTrue(info.isLive());
        // "fast" cannot be parsed, so neither the bitrate nor the throughput read after it is set,
        // while t_Type still makes the session live.
        assertEquals(0L, (long) info.getBitrate());
        assertEquals(0L, (long) info.getThroughput());

        adapter.onChannelChanged();
        // "many" cannot be parsed and is not reported, but the outage total of 4 still is.
        assertEquals(List.of(OUTAGE + " metadata={\"totalSeconds\":4}"), Reported.errors());
    }
}
