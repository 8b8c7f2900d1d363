/*
 * Builds one ThirdPlatform per configured entry at init and keeps them in config order; name
 * lookups, enabled checks and the name list all read that list. The config name must match a class
 * in this package, while lookups match the instance's getName value instead.
 */
package com.garnetix.engine.thirdplatform;

import module.MovgaModule;

import com.garnetix.engine.GarnetixRunConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 实现第三方字符的加载， 所有的第三方平台的接口均缓存在此
 */
public class ThirdPlatformManager implements MovgaModule {


    private List<ThirdPlatform> platformList = new ArrayList<>();

    @Override
    public void init(GarnetixRunConfig runConfig) {
        // A bad entry throws from initThirdPlatform, so entries after it are not created.
        for (ThirdPlatformConfig config : runConfig.getThirdPlatformList()) {
            util.Logger.debug("third platform ", config.getName());
            initThirdPlatform(config);
        }
    }

    /**
     * 是否启用了某个第三方平台
     */
    public boolean isThirdPlatformEnabled(String thirdPlatformName) {
        return getThirdPlatformByName(thirdPlatformName) != null;
    }

    /**
     * 返回启用的第三方List
     */
    public List<String> getEnabledThirdPlatformNames() {
        List<String> nameList = new ArrayList<>();
        for (ThirdPlatform platform : platformList) {
            nameList.add(platform.getName());
        }
        return nameList;
    }

    @Override
    public void release() {

    }

    public interface TokenListener {
        public void getToken(String channelType, String tokenType, String token);
    }


    /**
     * 从已经创建的列表获取
     */
    public ThirdPlatform getThirdPlatformByName(String name) {
        // The first match in config order wins; a platform whose getName is null never matches,
        // and no match returns null.
        for (ThirdPlatform platform : platformList) {
            if (platform.getName() != null && platform.getName().equals(name)) {
                return platform;
            }
        }
        return null;
    }


    /**
     * 从包路径下初始化第三方平台
     */
    public void initThirdPlatform(ThirdPlatformConfig config) {
        try {
            // The config name is used as a simple class name in this package, and that class needs
            // a constructor taking one Map, as GoogleGame has.
            Class<?> clz = Class.forName("com.garnetix.engine.thirdplatform." + config.getName());
            ThirdPlatform platform = (ThirdPlatform) clz.getDeclaredConstructor(Map.class).newInstance(config.getParamMap());
            platformList.add(platform);
            util.Logger.info(clz.toString());
        } catch (Exception e) {
            e.printStackTrace();
            util.Logger.info(e.getLocalizedMessage());
            // Any reflection or constructor failure becomes this RuntimeException naming the
            // platform; the original exception is only printed and logged.
            throw new RuntimeException("Cannot init this Platform : " + config.getName());
        }
    }
}
