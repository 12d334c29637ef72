// Stand-in for the platform's AdmRuntime (not the real one): per-class pool and storage settings of model entities.
package com.neeve.adm.runtime;

import com.neeve.config.Config;
import com.neeve.util.UtlPool;

public final class AdmRuntime {
    private AdmRuntime() {}

    /**
     * Grows a native block to at least capacity bytes and returns its possibly new address.
     */
    public interface BufferSizer {
        long ensureCapacity(long addr, int capacity);
    }

    public enum DataStoragePolicy {OnlySerialized, OnlyPojo, SerializedOrPojo, SerializedAndPojo}

    /**
     * Pools keep the parameters they are created with.
     */
    public static UtlPool.Params configurePoolParams(Class<?> c, UtlPool.Params params) {
        return params;
    }

    /**
     * From the setting nv.adm.&lt;simple class name&gt;.storagepolicy, else nv.adm.storagepolicy, else
     * SerializedAndPojo.
     */
    public static DataStoragePolicy getDataStoragePolicyForState(Class<?> c) {
        return DataStoragePolicy.valueOf(Config.getValue("nv.adm." + c.getSimpleName() + ".storagepolicy", Config.getValue("nv.adm.storagepolicy", "SerializedAndPojo")));
    }
}
