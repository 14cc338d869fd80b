package com.ixlerel.dev291430.app682247;

/**
 * How the audio service plays tracks. Its ordinal is the PLAYER_TYPE extra, which the player
 * screen sends as 0, that is STREAM.
 */
public enum PlayerType {
    STREAM
}
