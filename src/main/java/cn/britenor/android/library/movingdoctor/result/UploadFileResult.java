/*
 * Fixes BaseResult's type argument to one UploadFile, giving callers a concrete result type.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.UploadFile;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

public class UploadFileResult extends BaseResult<UploadFile> {
}
