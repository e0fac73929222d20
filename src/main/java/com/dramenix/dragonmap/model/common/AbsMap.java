/*
 * Abstract contract for a downloadable, purchasable map covering format, price, size, local file,
 * purchase state and source address; LyGuideItem and OnlineMap implement it.
 */
package com.dramenix.dragonmap.model.common;

import java.io.File;

public abstract class AbsMap {

    public abstract boolean isPdf();

    public abstract boolean isFree();

    public abstract long getSize();

    public abstract boolean isDownloaded();

    public abstract File getLocalStorageFile();

    public abstract boolean isBuy();

    public abstract void markBuy();

    public abstract String getOriginalUrl();

    public abstract Object getTitle();
}
