/*
 * Binds BaseResult's type argument to a single VipPrice, yielding a concrete result class.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.VipPrice;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

public class VipPriceResult extends BaseResult<VipPrice> {
}
