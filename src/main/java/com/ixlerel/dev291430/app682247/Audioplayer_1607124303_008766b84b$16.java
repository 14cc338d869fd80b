/*
 * Receives the result of a remote metadata load for one AudioItem and passes item and metadata to
 * access$3300 on the outer object; status reports with code -3 or -1 store their message in
 * metadataErrorMessage, and other codes are ignored.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124303_008766b84b$16
  implements RemoteMetadataTask.LoadCallback
{
  final Audioplayer_1607124303_008766b84b outer;
  final AudioItem item;

  Audioplayer_1607124303_008766b84b$16(Audioplayer_1607124303_008766b84b paramAudioplayer_1607124303_008766b84b, AudioItem paramAudioItem)
  {
    this.outer = paramAudioplayer_1607124303_008766b84b;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onLoaded(RemoteMetadata paramRemoteMetadata)
  {
    Audioplayer_1607124303_008766b84b.access$3300(this.outer, this.item, paramRemoteMetadata);
  }
  
  @Override
  public final void onStatus(String paramString, int paramInt)
  {
    if ((paramInt == -3) || (paramInt == -1)) {
      this.outer.metadataErrorMessage = paramString;
    }
  }
}
