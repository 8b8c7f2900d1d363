package com.garnetix.engine.thirdplatform;

import java.util.Map;

/**
 * One enabled platform of the run config: its class name in this package and its parameters.
 */
public class ThirdPlatformConfig {

    private final String name;
    private final Map<String, String> paramMap;

    public ThirdPlatformConfig(String name, Map<String, String> paramMap) {
        this.name = name;
        this.paramMap = paramMap;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }
}
