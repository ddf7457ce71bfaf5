/*
 * Fixes BaseResult's type argument to a list of VIPService, giving callers one concrete result
 * type.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.VIPService;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

import java.util.List;

public class VIPServiceResult extends BaseResult<List<VIPService>> {
}
