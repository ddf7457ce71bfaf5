/*
 * Binds BaseResult's type argument to a single Update as a concrete class.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.Update;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

public class UpdateResult extends BaseResult<Update> {
}
