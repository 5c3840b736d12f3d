/*
 * Plays one UCGMS session and then one UMC session under Robolectric, and prints each adapter's
 * playhead, duration, rendition and title along with the analytics lines logged under
 * PlayerAdapter.TAG. In the UCGMS part, the adapter and a polling diagnostics helper share one
 * MediaKindPlayerInfo. The code changes the diagnostics JSON that the UcgmsManager returns and
 * waits until a poll has copied the new counters into that info before printing. In the UMC part,
 * callbacks pass through a MediaKindUMCCompositeListener to the adapter, which reads position and
 * duration from the ImcManager. printEvents clears the log after printing, so the UMC list shows
 * only UMC events.
 */
package com.npaw.mediakind.example;

import android.view.SurfaceView;

import com.azuki.android.imc.IMCConf;
import com.azuki.android.imc.ImcAnalyticsConfig;
import com.azuki.android.imc.ImcManager;
import com.ericsson.MediaFirstUC.tv.ucgms.sdk.UcgmsManager;
import com.npaw.analytics.video.player.PlayerAdapter;
import com.npaw.mediakind.MediaKindPlayerInfo;
import com.npaw.mediakind.MediaKindUCGMSAdapter;
import com.npaw.mediakind.MediaKindUCGMSAdapterDiagnosticsHelper;
import com.npaw.mediakind.MediaKindUMCAdapter;
import com.npaw.mediakind.MediaKindUMCCompositeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs both adapters as an app joins them, with the players' stand-ins in the players' place, and
 * prints what the adapters reported. Run it with: mvn test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class MediaKindExample {

    @Test
    public void run() throws Exception {
        // UCGMS: the adapter and the diagnostics helper share one MediaKindPlayerInfo.
        UcgmsManager ucgms = new UcgmsManager();
        MediaKindPlayerInfo ucgmsInfo = new MediaKindPlayerInfo();
        MediaKindUCGMSAdapter ucgmsAdapter = new MediaKindUCGMSAdapter(null, ucgmsInfo, ucgms, true);
        MediaKindUCGMSAdapterDiagnosticsHelper helper = new MediaKindUCGMSAdapterDiagnosticsHelper(ucgms, ucgmsInfo);
        // With the adapter registered, the helper tracks the errored and outage counters and
        // reports their growth as errors. Without a listener it only updates the entities, as the
        // helper test shows.
        helper.setDiagnosticsListener(ucgmsAdapter);
        helper.setInterval(1);
        // Set before the scheduler starts, so the first poll reads 0 errored and 10 receiving
        // seconds.
        ucgms.setCompleteDiagnosticsJsonString(diagnostics(0, 10));
        helper.startScheduler();

        ucgmsAdapter.onPlayerInitialized();
        ucgmsAdapter.onPlaybackStatePlaying();
        ucgmsAdapter.OnFirstFrameRendered();
        ucgmsAdapter.onPlaybackPositionChanged(30);
        ucgmsAdapter.onPlaybackPositionChanged(42);

        // The first poll comes 5 s after start, then one a second.
        waitForEntity(ucgmsInfo, "t_TotalReceivingSeconds", "10");
        // Errored seconds go from 0 to 4. The helper test shows that growth like this becomes an
        // ErroredSeconds error with deltaSeconds 4.
        ucgms.setCompleteDiagnosticsJsonString(diagnostics(4, 11));
        waitForEntity(ucgmsInfo, "t_TotalErroredSeconds", "4");
        Thread.sleep(200);
        print("UCGMS", ucgmsAdapter);

        ucgmsAdapter.onPlaybackStatePaused();
        ucgmsAdapter.onPlaybackStatePlaying();
        // The adapter test shows that a channel change reports the errored and outage totals as
        // errors, then reports stop and start.
        ucgmsAdapter.onChannelChanged();
        Thread.sleep(200);
        ucgmsAdapter.onPlaybackStateStopped();
        // Stopped after the session ends so that no later poll changes the shared info.
        helper.stopScheduler();
        printEvents("UCGMS");

        // UMC: the adapter takes one place on the composite listener that the ImcManager calls.
        ImcManager imc = new ImcManager();
        // The ImcManager works in milliseconds, and the adapter divides by 1000, so this prints
        // playhead=90.5 and duration=3600.0.
        imc.setVideoPosition(90500);
        imc.setVideoDuration(3600000);
        MediaKindUMCAdapter umcAdapter = new MediaKindUMCAdapter(null, new MediaKindPlayerInfo(), imc, true);
        ImcAnalyticsConfig analyticsConfig = new ImcAnalyticsConfig();
        analyticsConfig.videoTitle = "Example movie";
        // The title printed below comes from this config's videoTitle.
        umcAdapter.setImcAnalyticsConfig(analyticsConfig, true);
        IMCConf conf = new IMCConf();
        conf.setRegUrl("http://localhost/register");
        umcAdapter.setImcConf(conf, true);
        MediaKindUMCCompositeListener listener = new MediaKindUMCCompositeListener();
        listener.addListener(umcAdapter);

        SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 1920, 1080);
        listener.onSurfaceViewCreated(view);
        listener.onInitCompleted();
        // In the UMC adapter test, state 17 after init gives join, 2 gives pause, 1 gives resume
        // and 5 gives stop.
        listener.onStateChanged(17); // first frame
        listener.onBitrateChanged(4500);
        listener.onStateChanged(2); // paused
        listener.onStateChanged(1); // play started again
        print("UMC", umcAdapter);
        listener.onStateChanged(5); // completed
        printEvents("UMC");
    }

    private static void printEvents(String session) {
        System.out.println(session + " analytics events:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(PlayerAdapter.TAG)) {
            System.out.println("  " + item.msg);
        }
        ShadowLog.clear();
    }

    /**
     * Only the errored and receiving counts vary. Outage stays 0, so it never counts as growth.
     */
    private static String diagnostics(int erroredSeconds, int receivingSeconds) {
        return "{\"tuner\":{\"t_Type\":\"live\",\"t_TotalErroredSeconds\":" + erroredSeconds
                + ",\"t_TotalOutageSeconds\":0,\"t_TotalReceivingSeconds\":" + receivingSeconds
                + "},\"render\":{\"r_BitRate\":3000000,\"r_VideoCodec\":\"h264\"}}";
    }

    /**
     * Tries up to 200 times at 50 ms, about 10 s, and then returns without failing, so the example
     * still prints whatever was reported.
     */
    private static void waitForEntity(MediaKindPlayerInfo info, String key, String value) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (info.getAdapterEntities() != null && value.equals(info.getAdapterEntities().get(key))) {
                return;
            }
            Thread.sleep(50);
        }
    }

    private static void print(String name, PlayerAdapter<?> adapter) {
        System.out.println(name + " playhead=" + adapter.getPlayhead() + " duration=" + adapter.getDuration()
                + " rendition=" + adapter.getRendition() + " title=" + adapter.getTitle());
    }
}
