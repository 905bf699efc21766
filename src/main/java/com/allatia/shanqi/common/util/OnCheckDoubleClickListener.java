package com.allatia.shanqi.common.util;

/**
 * What ClickHandler calls for a tap it lets through (the same method as DoubleClickListener2).
 */
public interface OnCheckDoubleClickListener extends DoubleClickListener2 {
}
