/*
 * Extends the media banner with four persisted playback flags: provider visibility, auto-play,
 * loop and resizing. Each flag has a getter from the video interface and a plain setter. Equality
 * and hashing add the four flags, in a fixed order, to the parent's comparison and hash.
 */
package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.StoreElementVideoBannerInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = StoreElementVideo.DB_TABLE_NAME)
public class StoreElementVideo extends StoreElementMediaBanner implements StoreElementVideoBannerInterface{

    public static final String DB_TABLE_NAME = "StoreElementVideo";
    public static final String PROVIDER_PUBLIC_FIELD_NAME = "isProviderPublic";
    public static final String RESIZABLE_FIELD_NAME = "resizable";
    public static final String LOOP_FIELD_NAME = "loop";
    public static final String AUTO_PLAY_FIELD_NAME = "autoPlay";

    @DatabaseField(columnName = PROVIDER_PUBLIC_FIELD_NAME)
    private boolean _isProviderPublic;
    @DatabaseField(columnName = AUTO_PLAY_FIELD_NAME)
    private boolean _autoPlay;
    @DatabaseField(columnName = LOOP_FIELD_NAME)
    private boolean _loop;
    @DatabaseField(columnName = RESIZABLE_FIELD_NAME)
    private boolean _resizable;

    @Override
    public boolean isProviderPublic() {
        return _isProviderPublic;
    }

    @Override
    public boolean isResizable() {
        return _resizable;
    }

    public void setResizable(boolean resizable) {
        _resizable = resizable;
    }

    @Override
    public boolean isLoop() {
        return _loop;
    }

    public void setLoop(boolean loop) {
        _loop = loop;
    }

    @Override
    public boolean isAutoPlay() {
        return _autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        _autoPlay = autoPlay;
    }

    public void setProviderPublic(boolean providerPublic) {
        _isProviderPublic = providerPublic;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so a video never equals a media banner or another subclass,
        // even when the shared fields match.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        StoreElementVideo that = (StoreElementVideo) o;

        // These flags are read only after the parent check passes, so a mismatch in inherited
        // fields returns false first.
        if (_isProviderPublic != that._isProviderPublic) return false;
        if (_autoPlay != that._autoPlay) return false;
        if (_loop != that._loop) return false;
        return _resizable == that._resizable;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the flags in the order provider, auto-play, loop, resizable; with all four true
        // over a parent hash h, the result is ((((31h+1)*31+1)*31+1)*31+1).
        result = 31 * result + (_isProviderPublic ? 1 : 0);
        result = 31 * result + (_autoPlay ? 1 : 0);
        result = 31 * result + (_loop ? 1 : 0);
        result = 31 * result + (_resizable ? 1 : 0);
        return result;
    }
}
