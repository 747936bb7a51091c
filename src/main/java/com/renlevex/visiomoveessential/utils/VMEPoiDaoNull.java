package com.renlevex.visiomoveessential.utils;

import com.renlevex.libVisioMove.VgPOIDescriptor;

/**
 * Null implementation of the PoiDao, acting as a placeholder.
 */
public class VMEPoiDaoNull implements VMEPoiDao {
    /**
     * Always null, so callers must handle a missing descriptor.
     */
    @Override
    public VgPOIDescriptor get(String id) {
        return null;
    }

    @Override
    public void remove(String id) {
    }
}
