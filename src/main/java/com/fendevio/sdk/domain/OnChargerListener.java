/*
 * Serializable callback: chargerFail receives ordered and money, chargerSuccess only money.
 */
package com.fendevio.sdk.domain;

import java.io.Serializable;

public interface OnChargerListener extends Serializable {
    public void chargerFail(String ordered, double money);

    public void chargerSuccess(double money);
}
