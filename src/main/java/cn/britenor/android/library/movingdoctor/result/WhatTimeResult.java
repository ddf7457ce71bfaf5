/*
 * Fixes BaseResult's type argument to a list of WhatTime, giving callers one concrete result type.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.WhatTime;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

import java.util.List;

public class WhatTimeResult extends BaseResult<List<WhatTime>> {
}
