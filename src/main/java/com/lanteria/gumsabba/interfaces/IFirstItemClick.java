/*
 * Callback that passes a clicked ImageItem to the listener.
 */
package com.lanteria.gumsabba.interfaces;

import com.lanteria.gumsabba.item.ImageItem;

public interface IFirstItemClick {
    public void onFirstItemClick(ImageItem item);
}
