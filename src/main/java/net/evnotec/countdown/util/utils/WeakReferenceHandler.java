/*
 * Handler base that reaches its target only through a WeakReference, so a queued message never
 * keeps the target alive.
 */
package net.evnotec.countdown.util.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 通过弱引用持有目标对象的Handler，目标被回收后不再处理消息
 * @param <T> 目标对象的类型
 */
public abstract class WeakReferenceHandler<T> extends Handler {
    private WeakReference<T> target;//当前对象

    public WeakReferenceHandler(T target) {
        this.target = new WeakReference<T>(target);
    }

    @Override
    public final void handleMessage(Message msg) {
        T object = this.getTarget();
        // A collected target means the message is silently dropped; processMessage only ever
        // receives a non-null target.
        if(object == null) {
            return;
        }

        processMessage(msg, object);
    }

    protected abstract void processMessage(Message message, T target);

    protected T getTarget() {
        return this.target.get();
    }
}
