package com.brinetec.android.plugin.keyboard;

/**
 * What owns a shown keyboard; the keyboard keeps a reference to its owner but calls nothing on it.
 */
interface KeyboardOwner {
}
