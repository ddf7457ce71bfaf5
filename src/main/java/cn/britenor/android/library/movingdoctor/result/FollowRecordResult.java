/*
 * Fixes BaseResult's payload type to a list of FollowRecord entries, read through getData.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.FollowRecord;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

import java.util.List;

public class FollowRecordResult extends BaseResult<List<FollowRecord>> {
}
