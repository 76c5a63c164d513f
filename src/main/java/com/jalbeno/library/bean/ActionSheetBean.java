package com.jalbeno.library.bean;

/**
 * Item type of the action sheet list; the sheet's adapter subclasses decide what an option
 * holds.
 */
public class ActionSheetBean {
}
