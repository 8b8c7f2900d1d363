package module;

import com.garnetix.engine.GarnetixRunConfig;

/**
 * A part of the SDK that is set up from the run config when the platform starts.
 */
public interface MovgaModule {

    void init(GarnetixRunConfig runConfig);

    void release();
}
