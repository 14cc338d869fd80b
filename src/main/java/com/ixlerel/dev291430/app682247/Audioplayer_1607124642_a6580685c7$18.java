/*
 * Runnable that closes dialog 3 and opens dialog 2 using only the item's title and description,
 * with every other track field set to an empty string.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124642_a6580685c7$18 implements Runnable {
    final Audioplayer_1607124642_a6580685c7 owner;
    final AudioItem item;
    
    Audioplayer_1607124642_a6580685c7$18(Audioplayer_1607124642_a6580685c7 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1607124642_a6580685c7.access$5300(owner);
        Audioplayer_1607124642_a6580685c7.access$5500(owner);
        owner.trackTitle = item.title;
        // Cleared so that dialog 2 shows nothing left over from the previous track.
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackYear = "";
        owner.trackShoutcast = "";
        owner.trackDescription = item.description;
        
        Audioplayer_1607124642_a6580685c7.access$5100(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
