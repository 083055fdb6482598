package org.cytatec.cache;

/**
 * 函数调用类型.<br>
 */
public enum InvokeType {
	/**只从缓存中获取数据*/
	JustGetFromCache,
	/**从缓存中获取数据，如果没有结果就调用函数*/
	GetAndInvokeIfCacheNotHit,
	/**先获取数据，再调用，并把调用结果更新到缓存中*/
	Get_Invoke_Then_Put
}
