/*
 * Binds BaseResult's type argument to a single PassWord, yielding a concrete, non-generic result
 * class.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.PassWord;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

public class PassWordResult  extends BaseResult<PassWord>{
}
