/*
 * Fixes BaseResult's payload type to a list of FAQ entries.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.FAQ;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

import java.util.List;

public class FAQResult extends BaseResult<List<FAQ>> {
}
