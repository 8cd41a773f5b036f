package com.norvabex.sspsdk.internal;

import java.util.ArrayList;

/**
 * The group an ad item was served in, with the other items of that group.
 */
public final class AdGroup {
    public int groupType;
    public ArrayList<AdItem> siblings = new ArrayList<>();
}
