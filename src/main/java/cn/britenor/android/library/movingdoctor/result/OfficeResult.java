/*
 * Fixes BaseResult's payload type to a list of Office entries.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.Office;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

import java.util.List;

public class OfficeResult extends BaseResult<List<Office>> {
}
