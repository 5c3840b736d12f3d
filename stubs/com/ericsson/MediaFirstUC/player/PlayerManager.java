/*
 * Stand-in for the player SDK's PlayerManager singleton, which no registry serves. It plays no
 * video: a property reads what was last set under its name, and 0 before that.
 */
package com.ericsson.MediaFirstUC.player;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerManager {
    private static final PlayerManager INSTANCE = new PlayerManager();
    private final Map<String, Integer> intProperties = new ConcurrentHashMap<>();

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    public int getIntProperty(String name) {
        return intProperties.getOrDefault(name, 0);
    }

    public void setIntProperty(String name, int value) {
        intProperties.put(name, value);
    }
}
