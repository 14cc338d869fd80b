package com.ixlerel.dev291430.app682247;

/**
 * The player screen's binding to the audio cache service; the screen only ever clears it.
 */
public class CacheBinding {
}
