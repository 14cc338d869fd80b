/*
 * Metadata callback for one item: a successful result goes to the owner through access$3300
 * together with that item, and some failure codes keep the returned HTML.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124642_a6580685c7$16 implements RemoteMetadataTask.LoadCallback {
    final Audioplayer_1607124642_a6580685c7 owner;
    final AudioItem item;
    
    Audioplayer_1607124642_a6580685c7$16(Audioplayer_1607124642_a6580685c7 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void a(StreamMetadata metadata) {
        Audioplayer_1607124642_a6580685c7.access$3300(owner, item, metadata);
    }
    
    @Override
    public final void a(String html, int httpCode) {
        // Only codes -3 and -1 store the HTML on the owner; any other failure is dropped.
        if (httpCode == -3 || httpCode == -1) {
            owner.lastBadHtml = html;
        }
    }
}
