/*
 * On an index change, refreshes the owner's stored current index from its image view and passes
 * the new index to the owner's listener if one is set.
 */
package com.norvabex.sspsdk.internal;

import com.norvabex.sspsdk.component.imageview2.QYImageView2;

/**
 * 图集索引条目切换时的转发器
 */
public final class PageIndexForwarder implements IntegerCallback {

    public final ImageHost owner;

    public PageIndexForwarder(ImageHost owner) {
        this.owner = owner;
    }

    @Override
    public final void onIndexChanged(Object value) {
        Integer index = (Integer) value;
        // The cast requires owner.imageView to be a QYImageView2, and the stored index comes from
        // the view, not from the callback value.
        owner.currentIndex = ((QYImageView2) owner.imageView).getCurrentIndex();
        if (null != owner.indexListener) {
            owner.indexListener.onIndexChanged(index);
        }
    }
}
