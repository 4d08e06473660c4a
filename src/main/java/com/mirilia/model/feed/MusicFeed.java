/*
 * Adds one music detail to the fields inherited from FeedBase.
 */
package com.mirilia.model.feed;

/** 音乐动态 */
public class MusicFeed extends FeedBase {
    private BaiduMusicDetail musicDetail;

    /**
     * Returns null until setMusicDetail is called.
     */
    public BaiduMusicDetail getMusicDetail() {
        return musicDetail;
    }

    public void setMusicDetail(BaiduMusicDetail musicDetail) {
        this.musicDetail = musicDetail;
    }
}
