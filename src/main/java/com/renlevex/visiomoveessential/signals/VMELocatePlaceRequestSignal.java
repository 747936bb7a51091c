package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.utils.VMELocatePlaceFilter;
import com.renlevex.visiomoveessential.utils.VMELocatePlaceStyler;

import java.util.UUID;

/**
 * This class is an implementation of {@link AbstractSignal}
 * Asks to search a place
 */
@Signal(name = "LocatePlaceRequest")
public class VMELocatePlaceRequestSignal extends AbstractSignal {
    /**
     * ID of the object that sent the locate place request
     */
    public UUID mReceiverID;

    /**
     * String to search
     */
    public String mTitle;

    /**
     * Styler to apply to searched point
     */
    public VMELocatePlaceStyler mStyler;

    /**
     * Filter used to update place selection
     */
    public VMELocatePlaceFilter mFilter;

    /**
     * Empty CTor
     */
    public VMELocatePlaceRequestSignal() {
    }

    /**
     * CTor with essential fields
     * @param receiverID
     * @param title
     */
    public VMELocatePlaceRequestSignal(UUID receiverID, String title) {
        // Styler and filter both default to null. The four constructors differ only in which of
        // the two they set.
        mReceiverID = receiverID;
        mTitle = title;
        mStyler = null;
        mFilter = null;
    }

    /**
     * CTor with filter
     * @param receiverID
     * @param title
     * @param filter
     */
    public VMELocatePlaceRequestSignal(UUID receiverID, String title, VMELocatePlaceFilter filter) {
        // Filter only; the styler stays null. Passing a bare null as the third argument is
        // ambiguous between this and the styler constructor, and needs a cast to compile.
        mReceiverID = receiverID;
        mTitle = title;
        mStyler = null;
        mFilter = filter;
    }

    /**
     * CTor with styler
     * @param receiverID
     * @param title
     * @param styler
     */
    public VMELocatePlaceRequestSignal(UUID receiverID, String title, VMELocatePlaceStyler styler) {
        // Styler only; the filter stays null.
        mReceiverID = receiverID;
        mTitle = title;
        mStyler = styler;
        mFilter = null;
    }

    /**
     * CTor with filter and styler
     * @param receiverID
     * @param title
     * @param styler
     * @param filter
     */
    public VMELocatePlaceRequestSignal(UUID receiverID, String title, VMELocatePlaceStyler styler,
            VMELocatePlaceFilter filter) {
        // The argument order is styler before filter, the reverse of the field comments above.
        mReceiverID = receiverID;
        mTitle = title;
        mStyler = styler;
        mFilter = filter;
    }
}
