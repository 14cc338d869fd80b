/*
 * Callback for a remote metadata load about one AudioItem: it passes a result and that item to the
 * owner's access$3300, and records the message in lastBadHtml for error codes -3 and -1.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607125103_88176138e1$16
  implements RemoteMetadataTask.LoadCallback
{
  final Audioplayer_1607125103_88176138e1 owner;
  
  final AudioItem val$item;
  
  Audioplayer_1607125103_88176138e1$16(Audioplayer_1607125103_88176138e1 paramAudioplayer_1607125103_88176138e1, AudioItem paramAudioItem)
  {
    owner = paramAudioplayer_1607125103_88176138e1;
    val$item = paramAudioItem;
  }
  
  @Override
  public final void onResult(StreamMetadata paramStreamMetadata) { Audioplayer_1607125103_88176138e1.access$3300(owner, val$item, paramStreamMetadata); }
  
  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Any other error code is ignored, leaving lastBadHtml unchanged.
    if ((paramInt == -3) || (paramInt == -1))
      owner.lastBadHtml = paramString;
  }
}
