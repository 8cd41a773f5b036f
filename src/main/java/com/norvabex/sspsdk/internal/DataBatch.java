package com.norvabex.sspsdk.internal;

import java.util.ArrayList;

/**
 * The items of one ad request.
 */
public final class DataBatch {
    public ArrayList<AdItem> items = new ArrayList<>();
}
