package com.fenvevik.net.handler.session;

import com.fenvevik.model.ApiResponse;

/**
 * 解析后的内容, 进行本地分派去处理. 
 */
public interface ResponseHandler
{
	public int getType();
	
	/**
	 * 处理结果.
	 * @param task
	 * @return 0 表示成功, 负数表示异常.
	 */
	public int handle(ApiResponse task);
}
