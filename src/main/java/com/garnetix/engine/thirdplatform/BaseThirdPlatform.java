package com.garnetix.engine.thirdplatform;

import java.util.Map;

/**
 * What every platform shares: the parameters it was configured with.
 */
public abstract class BaseThirdPlatform implements ThirdPlatform {

    private final Map<String, String> params;

    public BaseThirdPlatform(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public String getParam(String key) {
        return params.get(key);
    }

    /**
     * Whether Google services are offered on this build, from the "support_google" parameter.
     */
    @Override
    public boolean isSupportGoogle() {
        return Boolean.parseBoolean(getParam("support_google"));
    }
}
