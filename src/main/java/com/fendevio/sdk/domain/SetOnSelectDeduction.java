/*
 * Single-method callback that receives a list of DeductionInfo objects.
 */
package com.fendevio.sdk.domain;

import java.util.List;

public interface SetOnSelectDeduction {
    void getDeduction( List<DeductionInfo> deductionInfos);
}
