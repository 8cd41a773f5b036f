package com.norvabex.sspsdk;

/**
 * The app's description of where an ad goes.
 */
public final class QyAdSlot {
    public String codeId;
}
