/*
 * Fixes BaseResult's type argument to one PayOrder, so this result type needs no generic
 * parameter.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.PayOrder;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

public class PayOrderResult extends BaseResult<PayOrder> {
}
