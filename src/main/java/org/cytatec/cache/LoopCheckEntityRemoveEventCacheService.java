/*
 * Extends the entity-only cache service with a background thread type that repeatedly runs a check
 * pass and sleeps between passes. startCheck builds that thread once, on its first call, with a
 * 1000 ms pause, and on every call copies the service's current callback into it. The callback
 * should therefore be set before startCheck for the thread to see it. The service and the thread
 * each hold their own callback reference.
 */
package org.cytatec.cache;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cytatec.domain.Identifier;

/**
 * 通过循环来检查移除事件，线程未启动
 */
public class LoopCheckEntityRemoveEventCacheService<KEY extends Serializable, MODEL extends Identifier<KEY>> extends EntityOnlyCacheService<KEY, MODEL>{
	
	LoopCheckEntityRemoveEventCallback loopCheckEntityRemoveEventCallback;
	
	LoopCheckEntityRemoveEventThread eventThread;
	
	
	public LoopCheckEntityRemoveEventCacheService(Class<MODEL> entityClass) {
		super(entityClass);

	}

	@Override
	public void init() {
		super.init();
	}
	
	public void startCheck (){
		// Reusing the existing thread keeps one thread object per service; later calls only
		// refresh its callback.
		if (eventThread == null){
			eventThread = new LoopCheckEntityRemoveEventThread(loopCheckEntityRemoveEventCallback,1000);
		}
		eventThread.setLoopCheckEntityRemoveEventCallback(loopCheckEntityRemoveEventCallback);
	}
	
	public void stopCheck (){
		
	}


	class LoopCheckEntityRemoveEventThread extends Thread {

		/**
		 * Pause between passes in milliseconds; the constructor always overwrites this default.
		 */
		int sleepTime = 60 * 1000;
		// 运行状态标记
		protected AtomicBoolean isRunning = new AtomicBoolean(false);

		public void stopRunning() {
			this.isRunning.set(false);
		}
		
		LoopCheckEntityRemoveEventCallback loopCheckEntityRemoveEventCallback;
		
		public LoopCheckEntityRemoveEventThread(LoopCheckEntityRemoveEventCallback loopCheckEntityRemoveEventCallback,int sleepTime) {
			this.loopCheckEntityRemoveEventCallback = loopCheckEntityRemoveEventCallback;
			this.sleepTime = sleepTime;
		}

		@Override
		public void run() {
			// Any exception thrown by doWork leaves the loop, is logged through the enclosing
			// service's static logger, and ends the thread.
			try {
				isRunning.set(true);
				while (true) {
					doWork();
					// The flag is read after doWork, so stopRunning lets the current pass finish
					// and ends the loop before the next sleep.
					if (this.isRunning.get() == false) {
						return;
					}
					try {
						// An interrupt during the pause ends the thread without logging.
						sleep(this.sleepTime);
					} catch (InterruptedException e) {
						// 被中断时结束检查
						return;
					}
				}
			} catch (Exception e) {
				log.error("LoopCheckEntityRemoveEventThread stopped", e);
			}
		}
		
		void doWork (){
			
		}

		public LoopCheckEntityRemoveEventCallback getLoopCheckEntityRemoveEventCallback() {
			return loopCheckEntityRemoveEventCallback;
		}

		public void setLoopCheckEntityRemoveEventCallback(
				LoopCheckEntityRemoveEventCallback loopCheckEntityRemoveEventCallback) {
			this.loopCheckEntityRemoveEventCallback = loopCheckEntityRemoveEventCallback;
		}
		
	}

	
	public LoopCheckEntityRemoveEventCallback getLoopCheckEntityRemoveEventCallback() {
		return loopCheckEntityRemoveEventCallback;
	}

	public void setLoopCheckEntityRemoveEventCallback(
			LoopCheckEntityRemoveEventCallback loopCheckEntityRemoveEventCallback) {
		this.loopCheckEntityRemoveEventCallback = loopCheckEntityRemoveEventCallback;
	}

	
}
