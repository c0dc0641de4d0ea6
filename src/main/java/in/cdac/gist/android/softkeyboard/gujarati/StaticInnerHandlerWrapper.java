package in.cdac.gist.android.softkeyboard.gujarati;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Handler base for static subclasses that must not keep their owner alive; subclasses should call
 * getOuterInstance each time and skip work when it returns null.
 */
public class StaticInnerHandlerWrapper<T> extends Handler {

	private final WeakReference<T> mOuterInstanceRef;

	/**
	 * @param outerInstance
	 *            Outer instance that owns the {@link StaticInnerHandlerWrapper}. The
	 *            {@link StaticInnerHandlerWrapper} holds only a weak reference to it, so it may be GC'ed.
	 */
	public StaticInnerHandlerWrapper(T outerInstance) {
		// Rejected here so that a later null from getOuterInstance always means the owner was
		// collected.
		if (outerInstance == null)
			throw new NullPointerException("outerInstance is null");
		mOuterInstanceRef = new WeakReference<T>(outerInstance);
	}

	/**
	 * @param outerInstance
	 *            Outer instance that owns the {@link StaticInnerHandlerWrapper}. The
	 *            {@link StaticInnerHandlerWrapper} holds only a weak reference to it, so it may be GC'ed.
	 * @param looper
	 *            Looper that {@link StaticInnerHandlerWrapper} would use.
	 */
	public StaticInnerHandlerWrapper(T outerInstance, Looper looper) {
		// Messages are handled on the given looper rather than the current thread's.
		super(looper);
		if (outerInstance == null)
			throw new NullPointerException("outerInstance is null");
		mOuterInstanceRef = new WeakReference<T>(outerInstance);
	}

	/**
	 * @return null if outer instance has been GC'ed
	 */
	public T getOuterInstance() {
		return mOuterInstanceRef.get();
	}
}
