/*
 * Receives the result of a remote metadata request made by the player for one item. Loaded
 * metadata is passed, with the player and the item, to handleStreamMetadata.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607123442_47579ab64f$16
  implements RemoteMetadataTask.LoadCallback
{
  final Audioplayer_1607123442_47579ab64f player;
  final AudioItem item;

  Audioplayer_1607123442_47579ab64f$16(Audioplayer_1607123442_47579ab64f player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onFailed(String message, int code)
  {
    // Only codes -3 and -1 store the message in errorText; any other failure code is ignored.
    if ((code == -3) || (code == -1))
      this.player.errorText = message;
  }

  @Override
  public final void onLoaded(StreamMetadata metadata)
  {
    Audioplayer_1607123442_47579ab64f.handleStreamMetadata(this.player, this.item, metadata);
  }
}
