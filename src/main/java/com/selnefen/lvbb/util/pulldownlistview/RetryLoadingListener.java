/*
 * The callback LoadingHelper invokes when the empty prompt, or the prompt after an error, is
 * clicked.
 */
package com.selnefen.lvbb.util.pulldownlistview;

/**
 * 点击错误提示或空数据提示时重新加载
 */
public interface RetryLoadingListener {
	void OnRetryClick();
}
