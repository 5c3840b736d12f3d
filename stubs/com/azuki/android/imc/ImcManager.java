/*
 * Stand-in for the UMC player SDK's manager, which no registry serves. It plays no video: each
 * getter returns what its setter was last given.
 */
package com.azuki.android.imc;

public class ImcManager {

    /** The program being played. */
    public static class ProgramInfo {
        public String name;
    }

    private volatile long videoPosition;
    private volatile int videoDuration;
    private volatile int bitrate;
    private volatile int bandwidth;
    private final ProgramInfo programInfo = new ProgramInfo();

    public static String getIMCVersion() {
        return "stand-in";
    }

    /** In milliseconds. */
    public long getVideoPosition() { return videoPosition; }
    public void setVideoPosition(long milliseconds) { videoPosition = milliseconds; }

    /** In milliseconds. */
    public int getVideoDuration() { return videoDuration; }
    public void setVideoDuration(int milliseconds) { videoDuration = milliseconds; }

    /** In kbps. */
    public int getBitrate() { return bitrate; }
    public void setBitrate(int kbps) { bitrate = kbps; }

    /** In kbps. */
    public int getBandwidth() { return bandwidth; }
    public void setBandwidth(int kbps) { bandwidth = kbps; }

    public ProgramInfo getProgramInfo() { return programInfo; }
}
