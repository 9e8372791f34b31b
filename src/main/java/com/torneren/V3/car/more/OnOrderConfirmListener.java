/*
 * Callback that receives a value and an order number, both already parsed to int.
 */
package com.torneren.V3.car.more;

public interface OnOrderConfirmListener {

    void onConfirm(int value, int order);
}
