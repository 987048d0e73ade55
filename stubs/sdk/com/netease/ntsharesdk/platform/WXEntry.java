package com.netease.ntsharesdk.platform;

/**
 * Stand-in for the share SDK's WXEntry base: see ShareEntry.
 */
public class WXEntry extends ShareEntry {
}
