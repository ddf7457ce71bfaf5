/*
 * Specializes BaseResult to a list of Request entries and adds a private integer id of its own.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.Request;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

import java.util.List;

public class RequestsResult extends BaseResult<List<Request>> {
    private int id;
}
