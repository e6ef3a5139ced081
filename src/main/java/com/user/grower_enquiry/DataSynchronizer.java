package com.user.grower_enquiry;

/**
 * Something that brings one kind of mill data into the local store.
 */
public interface DataSynchronizer {
    void importData(DataAdapter adapterDataUpdater);
}
