/*
 * Callback bound to an activity and an AudioItem: loaded metadata is handed with both to
 * access$3300, and on error the message is kept in lastErrorMessage only for codes -3 and -1,
 * while other codes are ignored.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607122325_a3cbd26212$16 implements StreamMetadataLoader.LoadCallback {
   final Audioplayer_1607122325_a3cbd26212 this$0;
   final AudioItem val$item;

   Audioplayer_1607122325_a3cbd26212$16(Audioplayer_1607122325_a3cbd26212 activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void onLoaded(StreamMetadata metadata) {
      Audioplayer_1607122325_a3cbd26212.access$3300(this.this$0, this.val$item, metadata);
   }

   @Override
   public final void onError(String message, int code) {
      if(code == -3 || code == -1) {
         this.this$0.lastErrorMessage = message;
      }

   }
}
