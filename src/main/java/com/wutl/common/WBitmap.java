package com.wutl.common;

/**
 * The base library's picture loader. The app only creates one (AppContext) and loads its pictures
 * with Picasso, so it holds nothing.
 */
public class WBitmap {
}
