/*
 * Binds BaseResult's type argument to a single Request as a concrete class.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.Request;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

public class RequestResult extends BaseResult<Request> {
}
