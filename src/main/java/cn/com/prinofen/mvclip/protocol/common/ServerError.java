/*
 * Business error raised for a server error code. It maps each known code to a readable Chinese
 * message and leaves unknown codes to PlainException.
 */
package cn.com.prinofen.mvclip.protocol.common;

import com.renrelor.error.PlainException;

import java.util.HashMap;

/**
 * 功能：定义业务接口产生的错误<br/>
 * 
 */
public final class ServerError extends PlainException {

	/**
	 * Filled once in the static block and only read afterwards.
	 */
	private static HashMap<Integer, String> ERROR_MESSAGES;

	static {
		ERROR_MESSAGES = new HashMap<Integer, String>();
		ERROR_MESSAGES.put(5101, "java bean constructor error");
		ERROR_MESSAGES.put(201, "用户token失效");
		ERROR_MESSAGES.put(202, "名称已存在");
		ERROR_MESSAGES.put(203, "无效的参数");
		ERROR_MESSAGES.put(206, "操作频度太快");
		ERROR_MESSAGES.put(207, "操作的数据不存在（如删除、点赞）");
		ERROR_MESSAGES.put(208, "含敏感词");
		ERROR_MESSAGES.put(209, "没有权限");
		ERROR_MESSAGES.put(210, "上传文件失败");
		ERROR_MESSAGES.put(211, "用户被封禁（被安全部门封禁）");
		ERROR_MESSAGES.put(212, "用户登录失败（其他异常情况）");
		ERROR_MESSAGES.put(213, "数据已存在");
		ERROR_MESSAGES.put(214, "达到配额限制");
		ERROR_MESSAGES.put(215, "用户不存在（不存在或者被删除）");
		ERROR_MESSAGES.put(216, "缺少必传参数");
		ERROR_MESSAGES.put(217, "超过天数限制(项目已经完结)");
		ERROR_MESSAGES.put(218, "接口已经被停用");

		// 301 has the same text as 214.
		ERROR_MESSAGES.put(301, "达到配额限制");

		ERROR_MESSAGES.put(500, "服务器内部错误");
		ERROR_MESSAGES.put(501, "服务器操作失败");
		ERROR_MESSAGES.put(502, "数据库操作失败");
		ERROR_MESSAGES.put(503, "缓存操作失败");
		ERROR_MESSAGES.put(504, "服务器处理超时");
	}

	public ServerError(int code) {
		super(code, null);
	}

	@Override
	public final String describeCode(int code) {
		String message = ERROR_MESSAGES.get(code);
		// For example, describeCode(202) gives the name-exists text, while 999 has no entry and
		// falls back to super.describeCode.
		return message != null ? message : super.describeCode(code);
	}

}
