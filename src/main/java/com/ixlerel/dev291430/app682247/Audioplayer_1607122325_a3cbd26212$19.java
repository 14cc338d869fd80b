/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message, using the
 * activity as context.
 */
package com.ixlerel.dev291430.app682247;

import android.widget.Toast;

final class Audioplayer_1607122325_a3cbd26212$19 implements Runnable {
   final Audioplayer_1607122325_a3cbd26212 this$0;

   Audioplayer_1607122325_a3cbd26212$19(Audioplayer_1607122325_a3cbd26212 activity) {
      this.this$0 = activity;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
