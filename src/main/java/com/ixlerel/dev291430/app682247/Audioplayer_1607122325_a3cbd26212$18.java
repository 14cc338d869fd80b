/*
 * Fallback that shows dialog 2 with only the item's name and URL: after removing dialog 3, it
 * clears artist, title, album and extra and sets trackInfoShown. Unlike the TrackInfo callback, it
 * calls access$5500 before the fields are filled.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607122325_a3cbd26212$18 implements Runnable {
   final Audioplayer_1607122325_a3cbd26212 this$0;
   final AudioItem val$item;

   Audioplayer_1607122325_a3cbd26212$18(Audioplayer_1607122325_a3cbd26212 activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      Audioplayer_1607122325_a3cbd26212.access$5300(this.this$0);
      Audioplayer_1607122325_a3cbd26212.access$5500(this.this$0);
      this.this$0.infoItemName = this.val$item.name;
      this.this$0.infoArtist = "";
      this.this$0.infoTitle = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoExtra = "";
      this.this$0.infoItemUrl = this.val$item.url;
      Audioplayer_1607122325_a3cbd26212.access$5100(this.this$0);
      this.this$0.trackInfoShown = true;
      this.this$0.showDialog(2);
   }
}
