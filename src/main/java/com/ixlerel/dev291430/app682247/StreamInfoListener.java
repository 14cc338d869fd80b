/*
 * Carries RemoteMetadataTask results for one AudioItem back to the player: loaded metadata goes to
 * onStreamMetadataLoaded together with that item, and onError may store the message in
 * streamError.
 */
package com.ixlerel.dev291430.app682247;

final class StreamInfoListener
  implements RemoteMetadataTask.LoadCallback
{
  final Audioplayer_1607122744_aa993b2e8c audioPlayer;
  final AudioItem item;

  StreamInfoListener(Audioplayer_1607122744_aa993b2e8c player, AudioItem audioItem)
  {
    audioPlayer = player;
    item = audioItem;
  }

  @Override
  public final void onLoaded(StreamMetadata metadata)
  {

    audioPlayer.onStreamMetadataLoaded(item, metadata);
  }

  @Override
  public final void onError(String message, int code)
  {
    // only these error codes are kept for display
    if ((code != -3) && (code != -1))
      return;
    // Any other code returns early and leaves the previous streamError in place.
    audioPlayer.streamError = message;
  }
}
