/*
 * Fills the activity's track-info fields for one AudioItem and shows dialog 2 after removing
 * dialog 3. The name and URL always come from the item; a null TrackInfo leaves artist, title and
 * album empty instead of copying them. The extra field is always cleared, and trackInfoShown is
 * set before access$5500 and the dialog.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607122325_a3cbd26212$17 implements TrackInfoCallback {
   final Audioplayer_1607122325_a3cbd26212 this$0;
   final AudioItem val$item;

   Audioplayer_1607122325_a3cbd26212$17(Audioplayer_1607122325_a3cbd26212 activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.this$0.removeDialog(3);
      Audioplayer_1607122325_a3cbd26212.access$5300(this.this$0);
      this.this$0.infoItemName = this.val$item.name;
      if(info != null) {
         this.this$0.infoArtist = info.artist;
         this.this$0.infoTitle = info.title;
         this.this$0.infoAlbum = info.album;
      } else {
         this.this$0.infoArtist = "";
         this.this$0.infoTitle = "";
         this.this$0.infoAlbum = "";
      }

      this.this$0.infoExtra = "";
      this.this$0.infoItemUrl = this.val$item.url;
      Audioplayer_1607122325_a3cbd26212.access$5100(this.this$0);
      this.this$0.trackInfoShown = true;
      Audioplayer_1607122325_a3cbd26212.access$5500(this.this$0);
      this.this$0.showDialog(2);
   }
}
