/*
 * Stand-in for Realm's io.realm.internal.LinkView (native core, not served for the 0.8x line): the
 * link list of one row, kept as the indexes of the target table's rows.
 */
package io.realm.internal;

import java.util.List;

public class LinkView {

    private final List<Long> links;

    LinkView(List<Long> links) {
        this.links = links;
    }

    public long size() {
        return links.size();
    }

    public long getTargetRowIndex(long pos) {
        return links.get((int) pos);
    }

    public void add(long rowIndex) {
        links.add(rowIndex);
    }

    public void clear() {
        links.clear();
    }
}
