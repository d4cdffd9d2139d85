/*
 * Declares a single callback, voucherClick, taking no arguments and returning nothing.
 */
package com.fendevio.sdk.ui;

public interface HomeMainFragmentListener {
  public void voucherClick();
}
