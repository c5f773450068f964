/*
 * Stand-in for Realm's io.realm.internal.RealmObjectProxy (the 0.8x line is not served): the
 * marker of the generated proxies and the cache entry of their detached copies.
 */
package io.realm.internal;

import io.realm.RealmObject;

public interface RealmObjectProxy {

    class CacheData<E extends RealmObject> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
