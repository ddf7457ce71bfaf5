/*
 * Fixes BaseResult's type argument to a list of OrderTime, giving callers one concrete result
 * type.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.OrderTime;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

import java.util.List;

public class OrderTimeResult extends BaseResult<List<OrderTime>> {
}
