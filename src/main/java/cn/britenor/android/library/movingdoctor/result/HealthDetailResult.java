/*
 * Fixes BaseResult's payload type to one HealthDetail.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.HealthDetail;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

public class HealthDetailResult extends BaseResult<HealthDetail> {
}
