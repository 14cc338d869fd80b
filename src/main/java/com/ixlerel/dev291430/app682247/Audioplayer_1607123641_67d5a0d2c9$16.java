/*
 * Result callback bound to one outer instance and one AudioItem; it passes a fetched TrackInfo
 * with the item to access$3300 and keeps the error message for two error codes.
 */
package com.ixlerel.dev291430.app682247;

import com.ixlerel.dev291430.app682247.TrackInfoFetcher.ResultCallback;

final class Audioplayer_1607123641_67d5a0d2c9$16 implements ResultCallback
{
    final Audioplayer_1607123641_67d5a0d2c9 outer;
    final AudioItem item;

    Audioplayer_1607123641_67d5a0d2c9$16 (Audioplayer_1607123641_67d5a0d2c9 paramAudioplayer_1607123641_67d5a0d2c9, AudioItem paramAudioItem)
    {
	outer = paramAudioplayer_1607123641_67d5a0d2c9;
	item = paramAudioItem;
    }

    @Override
    public final void onSuccess (TrackInfo trackInfo)
    {
	Audioplayer_1607123641_67d5a0d2c9.access$3300(outer, item, trackInfo);
    }

    @Override
    public final void onError (String errorMsg, int errorCode)
    {
	// Only codes -3 and -1 store the message; any other error code is ignored here.
	if (errorCode == -3 || errorCode == -1)
	    outer.lastErrorMessage = errorMsg;
    }
}
