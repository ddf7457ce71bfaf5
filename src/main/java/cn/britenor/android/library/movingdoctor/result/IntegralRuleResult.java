/*
 * Reuses Protocol as the payload, so the data is a single contents string.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.Protocol;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

public class IntegralRuleResult extends BaseResult<Protocol> {
}
