/*
 * Adapts lambdas that throw checked exceptions into java.util.function Consumer, BiConsumer and
 * Function, so they can be used in streams and other APIs that forbid checked exceptions. Each
 * wrapper catches any Throwable, including Errors, wraps it as the cause of a new RuntimeException
 * and copies the cause's stack trace onto the wrapper.
 */
package stardust.util;

import com.intellij.openapi.util.ThrowableNotNullFunction;
import com.intellij.util.ThrowableConsumer;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class WrapperUtil {

    public static <T> Consumer<T> wrapperThrowerConsumer(@NotNull ThrowableConsumer<T, Exception> throwingConsumer) {
        return item -> {
            try {
                throwingConsumer.consume(item);
            } catch (Throwable ex) {
                RuntimeException runtimeException = new RuntimeException(ex);
                // Copying the trace makes the wrapper point at where the original exception was
                // thrown, not at this lambda.
                runtimeException.setStackTrace(ex.getStackTrace());
                throw runtimeException;
            }
        };
    }

    public static <A, B> BiConsumer<A, B> wrapperThrowerBiConsumer(@NotNull ThrowableBiConsumer<A, B, Exception> throwingConsumer) {
        return (a, b) -> {
            try {
                throwingConsumer.consume(a, b);
            } catch (Throwable ex) {
                RuntimeException runtimeException = new RuntimeException(ex);
                runtimeException.setStackTrace(ex.getStackTrace());
                throw runtimeException;
            }
        };
    }

    public static <S, R> Function<S, R> wrapperThrowerFunction(@NotNull ThrowableNotNullFunction<S, R , Exception> throwingFunction) {
        return item -> {
            try {
                // The function's result passes through unchanged; only failures are converted.
                return throwingFunction.fun(item);
            } catch (Throwable ex) {
                RuntimeException runtimeException = new RuntimeException(ex);
                runtimeException.setStackTrace(ex.getStackTrace());
                throw runtimeException;
            }
        };
    }

    /**
     * Three-argument counterpart of ThrowableBiConsumer; WrapperUtil has no wrapper method for it.
     */
    public interface ThrowableTriConsumer<A, B, C, T extends Throwable> {
        void consume(A a, B b, C c) throws T;
    }

    public interface ThrowableBiConsumer<A, B, T extends Throwable> {
        void consume(A a, B b) throws T;

    }
}
