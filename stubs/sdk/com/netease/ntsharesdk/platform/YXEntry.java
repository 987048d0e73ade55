package com.netease.ntsharesdk.platform;

/**
 * Stand-in for the share SDK's YXEntry base: see ShareEntry.
 */
public class YXEntry extends ShareEntry {
}
