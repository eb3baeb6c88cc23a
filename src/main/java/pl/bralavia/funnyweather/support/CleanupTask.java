package pl.bralavia.funnyweather.support;

import kotlin.coroutines.Continuation;
import pl.bralavia.funnyweather.BaseApplication;

public interface CleanupTask {
    /**
     * The Java form of a suspend function returning the bytes freed (a Long; -2 asks for a retry).
     * Kotlin sees it as `suspend fun execute(application): Long`.
     */
    Object execute(BaseApplication application, Continuation<? super Long> continuation);
}
