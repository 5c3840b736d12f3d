/*
 * Tests MediaKindUMCAdapter, fed through a MediaKindUMCCompositeListener in the way the ImcManager
 * calls it, with player values set directly on the ImcManager and PlayerManager. The tests cover
 * how state codes map to events, ad breaks, errors before initialization, unit conversions, and
 * the option that delays start.
 */
package com.npaw.mediakind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;

import com.azuki.android.imc.IMCConf;
import com.azuki.android.imc.ImcAnalyticsConfig;
import com.azuki.android.imc.ImcManager;
import com.ericsson.MediaFirstUC.player.PlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaKindUMCAdapterTest {

    private final ImcManager imc = new ImcManager();
    private final MediaKindUMCAdapter adapter = new MediaKindUMCAdapter(null, new MediaKindPlayerInfo(), imc, true);
    private final MediaKindUMCCompositeListener listener = new MediaKindUMCCompositeListener();

    {
        // The instance initializer runs after the fields are built, so every test starts with the
        // adapter on the listener.
        listener.addListener(adapter);
    }

    @Test
    public void sessionReportsPlaybackEventsAndSkipsContentStatesInAdBreaks() {
        listener.onInitCompleted();
        listener.onStateChanged(17);
        listener.onStateChanged(2);
        listener.onStateChanged(1);
        listener.onStateChanged(6);
        listener.onStateChanged(7);
        // From the expected order: 6 and 7 give the buffer events, info 15 gives seekBegin and
        // state 3 gives seekEnd.
        listener.onInfo(15, null, null);
        listener.onStateChanged(3);
        imc.setVideoPosition(10000);
        assertEquals(10.0, adapter.getPlayhead(), 0);

        // From 14 until 15, pause (2) and completion (5) are skipped, and the playhead stays at 10
        // s although the position is 50 s.
        listener.onStateChanged(14);
        imc.setVideoPosition(50000);
        listener.onStateChanged(2);
        listener.onStateChanged(5);
        assertEquals(10.0, adapter.getPlayhead(), 0);
        listener.onStateChanged(15);
        assertEquals(50.0, adapter.getPlayhead(), 0);
        listener.onStateChanged(5);

        assertEquals(List.of("start", "join", "pause", "resume", "bufferBegin", "bufferEnd", "seekBegin", "seekEnd", "stop"),
                Reported.events());
    }

    @Test
    public void errorsAreDroppedBeforeInitializationWhenAsked() {
        // Before onInitCompleted none of the three error callbacks logs anything.
        listener.onError(1, "one", "details");
        listener.onError(2, "two");
        listener.onUserMediaCallError(3, "three");
        assertEquals(List.of(), Reported.events());

        listener.onInitCompleted();
        // The three-argument form adds metadata=details, and the two-argument forms have none.
        listener.onError(1, "one", "details");
        listener.onError(2, "two");
        listener.onUserMediaCallError(3, "three");
        assertEquals(List.of("start",
                "error code=1 msg=one metadata=details",
                "error code=2 msg=two",
                "error code=3 msg=three"), Reported.events());
    }

    @Test
    public void playerValuesComeFromTheManagersAndConfigs() {
        imc.setVideoPosition(90500);
        imc.setVideoDuration(3600000);
        imc.setBitrate(500);
        imc.setBandwidth(8000);
        imc.getProgramInfo().name = "Evening news";
        PlayerManager.getInstance().setIntProperty("UMC_PROPERTY_IS_LIVE", 0);

        // Conversions: 90500 ms gives 90.5 s, 500 kbps gives 500000 bps and 8000 kbps of bandwidth
        // gives a throughput of 8000000.
        assertEquals(90.5, adapter.getPlayhead(), 0);
        assertEquals(3600.0, adapter.getDuration(), 0);
        assertEquals(500000L, (long) adapter.getBitrate());
        // No surface has been created yet, so the rendition has no resolution, and 500 kbps is
        // shown in Kbps.
        assertEquals("@500Kbps", adapter.getRendition());
        assertEquals(8000000L, (long) adapter.getThroughput());
        assertEquals("Evening news", adapter.getProgram());
        assertFalse(adapter.isLive());
        assertEquals("stand-in", adapter.getPlayerVersion());

        PlayerManager.getInstance().setIntProperty("UMC_PROPERTY_IS_LIVE", 1);
        assertTrue(adapter.isLive());
        SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 1280, 720);
        listener.onSurfaceViewCreated(view);
        // The null surface is ignored, and the 1280x720 size remains in the rendition.
        listener.onSurfaceViewCreated(null);
        listener.onBitrateChanged(4500);
        assertEquals(4500000L, (long) adapter.getBitrate());
        // 4500 kbps is shown as Mbps with two decimals, and it replaces the ImcManager's 500.
        assertEquals("1280x720@4.50Mbps", adapter.getRendition());

        ImcAnalyticsConfig analytics = new ImcAnalyticsConfig();
        analytics.videoTitle = "Movie";
        adapter.setImcAnalyticsConfig(analytics, true);
        IMCConf conf = new IMCConf();
        conf.setRegUrl("http://localhost/reg");
        adapter.setImcConf(conf, true);
        assertEquals("Movie", adapter.getTitle());
        assertEquals("http://localhost/reg", adapter.getResource());
    }

    @Test
    public void ignoreStartOnInitializationWaitsForPlayReady() {
        adapter.setIgnoreStartOnInitialization(true);
        listener.onInitCompleted();
        assertEquals(List.of(), Reported.events());
        listener.onPlayReady();
        // Play-ready gives only start, with no join.
        assertEquals(List.of("start"), Reported.events());
    }
}
