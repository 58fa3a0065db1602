package com.tortenix.common.utils;

/** The same helpers as the base library's StringUtils. */
public class StringUtils extends com.wutl.common.utils.StringUtils {
}
