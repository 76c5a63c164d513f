package com.jalbeno.library.delegate;

/**
 * 普通页面基类 (pages without the back header)
 */
public abstract class CommonDelegate extends BaseDelegate {
}
