/*
 * Adapts lambdas that throw checked Throwables into java.util.function Consumer, BiConsumer and
 * Function so they can be used in streams. Each wrapper rethrows ProcessCanceledException
 * unchanged and wraps any other Throwable, Errors included, in a RuntimeException.
 */
package nebula.util;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.util.ThrowableNotNullFunction;
import com.intellij.util.ThrowableConsumer;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * A util class for wrapping calls which can throw.
 */
public class WrapperUtil {

	public static <T> Consumer<T> wrapperThrowerConsumer(@NotNull ThrowableConsumer<T, Throwable> throwingConsumer) {
		return item -> {
			try {
				throwingConsumer.consume(item);
			} catch (ProcessCanceledException progressCanceled) {
				// Rethrown unwrapped so IntelliJ's cancellation handling still recognises it.
				// Wrapping it would turn a cancel into an ordinary failure.
				throw progressCanceled;
			} catch (Throwable e) {
				RuntimeException exceptionWrapper = new RuntimeException(e);
				// Copies the cause's stack trace onto the wrapper so logs point at the failing
				// code rather than the lambda. The original stays reachable through getCause.
				exceptionWrapper.setStackTrace(e.getStackTrace());
				throw exceptionWrapper;
			}
		};
	}

	public static <A, B> BiConsumer<A, B> wrapperThrowerBiConsumer(@NotNull ThrowableBiConsumer<A, B, Throwable> throwingConsumer) {
		return (a, b) -> {
			try {
				throwingConsumer.consume(a, b);
			} catch (ProcessCanceledException progressCanceled) {
				throw progressCanceled;
			} catch (Throwable e) {
				RuntimeException exceptionWrapper = new RuntimeException(e);
				exceptionWrapper.setStackTrace(e.getStackTrace());
				throw exceptionWrapper;
			}
		};
	}

	public static <S, R> Function<S, R> wrapperThrowerFunction(@NotNull ThrowableNotNullFunction<S, R, Throwable> throwingFunction) {
		return item -> {
			try {
				return throwingFunction.fun(item);
			} catch (ProcessCanceledException progressCanceled) {
				throw progressCanceled;
			} catch (Throwable e) {
				RuntimeException exceptionWrapper = new RuntimeException(e);
				exceptionWrapper.setStackTrace(e.getStackTrace());
				throw exceptionWrapper;
			}
		};
	}

	/**
	 * Checked-throwing counterpart of BiConsumer, taken by wrapperThrowerBiConsumer.
	 */
	public interface ThrowableBiConsumer<A, B, T extends Throwable> {
		void consume(A someOwnerWhereToPut, B whatToPut) throws T;
	}

	public interface ThrowableTriConsumer<A, B, C, T extends Throwable> {
		void consume(A someOwnerWhereToPut, B whatToPut, C whereToPut) throws T;
	}

}
