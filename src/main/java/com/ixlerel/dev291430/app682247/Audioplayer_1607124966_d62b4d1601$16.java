/*
 * Holds an owner activity and an audio item and sends loaded metadata, with both of them, to
 * access$3300 on the owner.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124966_d62b4d1601$16 implements RemoteMetadataTask.LoadCallback
{
    final Audioplayer_1607124966_d62b4d1601 owner;
    final AudioItem item;

    Audioplayer_1607124966_d62b4d1601$16(Audioplayer_1607124966_d62b4d1601 activity, AudioItem audioItem)
    {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata)
    {
        Audioplayer_1607124966_d62b4d1601.access$3300(this.owner, this.item, metadata);
    }

    @Override
    public final void onLoadStatus(String message, int code)
    {
        // Only codes -3 and -1 store the message on the owner; any other code leaves
        // streamStatusMessage unchanged.
        if ((code == -3) || (code == -1))
            this.owner.streamStatusMessage = message;
    }
}
