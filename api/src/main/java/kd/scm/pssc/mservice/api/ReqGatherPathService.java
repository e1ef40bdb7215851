/*
 * Declares two path queries, each taking a request string and returning a string result.
 */
package kd.scm.pssc.mservice.api;

/**
 * @Description 接口层暴露接口规范类
 */
public interface ReqGatherPathService {

	public String queryReqGatherPath (String reqData);
	
	public String singleQueryReqGatherPath(String reqData);
}
