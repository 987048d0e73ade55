package com.netease.ntsharesdk.platform;

/**
 * Stand-in for the share SDK's WBShareResponse base: see ShareEntry.
 */
public class WBShareResponse extends ShareEntry {
}
