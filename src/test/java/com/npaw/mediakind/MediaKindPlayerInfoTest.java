/*
 * Tests MediaKindPlayerInfo: what resetPlayerInfo keeps and clears, how numeric Total counters are
 * reported relative to their values at reset, how the rendition joins resolution and bitrate, and
 * how the playhead subtracts a start offset.
 */
package com.npaw.mediakind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MediaKindPlayerInfoTest {

    private final MediaKindPlayerInfo info = new MediaKindPlayerInfo();

    private static Map<String, String> entities(String errored, String bitrate, String other) {
        Map<String, String> entities = new HashMap<>();
        entities.put("t_TotalErroredSeconds", errored);
        entities.put("r_BitRate", bitrate);
        entities.put("t_TotalOther", other);
        return entities;
    }

    @Test
    public void resetKeepsVersionAndReportsTotalsFromTheBaseline() {
        info.setPlayerVersion("9.1");
        info.setTitle("News");
        info.setParam3("p");
        info.setAdapterEntities(entities("1000", "5", "n/a"));
        // There has been no reset yet, so there is no baseline and every value passes through
        // unchanged.
        assertEquals(entities("1000", "5", "n/a"), info.getAdapterEntities());

        // The entities present here become the baseline: 1000 for errored seconds and the
        // non-numeric "n/a" for t_TotalOther.
        info.resetPlayerInfo();

        assertEquals("9.1", info.getPlayerVersion());
        assertNull(info.getTitle());
        assertNull(info.getParam3());
        assertNull(info.getAdapterEntities());
        // A numeric Total counts from the baseline; others, and Totals that were not numbers, stay raw.
        info.setAdapterEntities(entities("1500", "7", "12"));
        // 1500 − 1000 gives 500. t_TotalOther keeps "12" because its baseline "n/a" is not a
        // number, and r_BitRate is not a Total.
        assertEquals(entities("500", "7", "12"), info.getAdapterEntities());
        info.setAdapterEntities(entities("x", "7", "12"));
        assertEquals(entities("x", "7", "12"), info.getAdapterEntities());
    }

    @Test
    public void renditionJoinsResolutionAndBitrate() {
        // With no bitrate and no resolution the rendition is "0". A bitrate alone gives its
        // digits, and a resolution is put in front with "@".
        assertEquals("0", info.getRendition());
        info.setBitrate(5000000L);
        assertEquals("5000000", info.getRendition());
        info.setResolution("1920x1080");
        assertEquals("1920x1080@5000000", info.getRendition());
    }

    @Test
    public void playheadIsRelativeToTheStart() {
        assertNull(info.getPlayhead());
        info.setCurrentPlayheadInSeconds(125.0);
        assertEquals(125.0, info.getPlayhead(), 0);
        info.setStartPlayheadInSeconds(5.0);
        // 125 − 5 gives 120.
        assertEquals(120.0, info.getPlayhead(), 0);
        info.resetPlayhead();
        assertNull(info.getPlayhead());
    }
}
