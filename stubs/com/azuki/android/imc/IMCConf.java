/*
 * Stand-in for the UMC player SDK's configuration, which no registry serves: the registration URL.
 */
package com.azuki.android.imc;

public class IMCConf {
    private String regUrl;

    public String getRegUrl() { return regUrl; }
    public void setRegUrl(String url) { regUrl = url; }
}
