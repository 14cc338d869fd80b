/*
 * Receives the result of a stream info request for one captured audio item. Loaded metadata is
 * handed to the player together with that item. For error codes -3 and -1, the string argument is
 * kept in the player's lastBadHtml field, and other errors are dropped.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124704_deebf5f5d5$16 implements StreamInfoTask.LoadCallback {
	final Audioplayer_1607124704_deebf5f5d5 player;
	final AudioItem val$item;

	Audioplayer_1607124704_deebf5f5d5$16(Audioplayer_1607124704_deebf5f5d5 audioplayer_1607124704_deebf5f5d, AudioItem audioitem) {
		player = audioplayer_1607124704_deebf5f5d;
		val$item = audioitem;
	}

	@Override
	public final void onMetadataLoaded(StreamMetadata streammetadata) {
		Audioplayer_1607124704_deebf5f5d5.access$3300(player, val$item,
				streammetadata);
	}

	@Override
	public final void onMetadataError(String s, int i) {
		if (i == -3 || i == -1) {
			player.lastBadHtml = s;
		}
	}
}
