/*
 * Callback for when track details arrive for one item: it closes dialog 3, fills the owner's track
 * fields from the item and the details, sets showingTrackInfo, and then opens dialog 2.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124642_a6580685c7$17 implements TrackInfoCallback {
    final Audioplayer_1607124642_a6580685c7 owner;
    final AudioItem item;
    
    Audioplayer_1607124642_a6580685c7$17(Audioplayer_1607124642_a6580685c7 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void a(TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audioplayer_1607124642_a6580685c7.access$5300(owner);
        owner.trackTitle = item.title;
        
        if (trackInfo != null) {
            owner.trackArtist = trackInfo.artist;
            owner.trackAlbum = trackInfo.album;
            owner.trackYear = trackInfo.year;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackYear = "";
        }
        
        owner.trackShoutcast = "";
        owner.trackDescription = item.description;
        
        Audioplayer_1607124642_a6580685c7.access$5100(owner);
        owner.showingTrackInfo = true;
        
        Audioplayer_1607124642_a6580685c7.access$5500(owner);
        owner.showDialog(2);
    }
}
