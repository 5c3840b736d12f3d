/*
 * Stand-in for the UMC player SDK's analytics configuration, which no registry serves.
 */
package com.azuki.android.imc;

public class ImcAnalyticsConfig {
    public String videoTitle;
}
