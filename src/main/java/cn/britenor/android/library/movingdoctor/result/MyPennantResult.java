/*
 * Fixes BaseResult's payload type to a list of MyPennant entries.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.MyPennant;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

import java.util.List;

public class MyPennantResult extends BaseResult<List<MyPennant>> {
}
