/*
 * Turns API Response objects into plain values or exceptions. isSuccess treats null as failure.
 * requireSuccess passes a successful response through or throws. requireResult builds on
 * requireSuccess and also rejects a null result.
 */
package io.bravovia.extensions;

import io.bravovia.api.models.Response;
import io.bravovia.api.models.ResponseException;

import kotlin.Metadata;

@Metadata
public final class ResponseKt {
    public static final boolean isSuccess(Response<?> response) {
        return response != null ? response.getSuccess() : false;
    }

    public static final <T> T requireResult(Response<T> response) {
        T result = requireSuccess(response).getResult();
        if (result != null) {
            return result;
        }
        // Reached when the response succeeded but carried no result.
        throw new IllegalArgumentException("Required value was null.".toString());
    }

    /**
     * A null response or a failed one throws ResponseException whose message is the error's
     * toString, or null when there is no error object.
     */
    public static final <T> Response<T> requireSuccess(Response<T> response) {
        String str = null;
        if (response != null && response.getSuccess()) {
            return response;
        }
        if (response != null) {
            Object error = response.getError();
            if (error != null) {
                str = error.toString();
            }
        }
        throw rethrow(new ResponseException(str));
    }

    // Throws the given exception without declaring it in the caller's signature.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
