package com.zalbeto.android.core.api;

import com.zalbeto.android.core.model.ApiResponse;
import com.zalbeto.android.core.model.ShopperPrivacyRequest;
import com.zalbeto.shadow.arrow.core.Try;
import com.zalbeto.shadow.com.google.gson.Gson;
import com.zalbeto.shadow.com.google.gson.JsonElement;

import java.io.IOException;

import kotlin.a;

import pl.bralavia.funnyweather.gp.G;

/**
 * Endpoints with shopper-related actions.
 */

@a(Ś = {"Lcom/zalbeto/android/core/api/ShopperPrivacyEndpoints;", "", "client", "Lcom/zalbeto/android/core/api/ApiClient;", "(Lcom/zalbeto/android/core/api/ApiClient;)V", "sendPrivacyRequest", "Lcom/zalbeto/shadow/arrow/core/Try;", "Lcom/zalbeto/android/core/model/ApiResponse;", "privacyRequest", "Lcom/zalbeto/android/core/model/ShopperPrivacyRequest;", "sdk-core_release"}, Ɠ = "\0\"\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\u0018\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u0014\u0010\u0005\u001a\b\u0012\u0004\u0012\u00020\u00070\u00062\u0006\u0010\b\u001a\u00020\tR\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\n")
public final class ShopperPrivacyEndpoints {

    private final ApiClient client;

    public ShopperPrivacyEndpoints(ApiClient client) {
        G.Ś(client, "client");
        this.client = client;
    }

    public final Try<ApiResponse> sendPrivacyRequest(ShopperPrivacyRequest privacyRequest) throws IOException {
        G.Ś(privacyRequest, "privacyRequest");
        ApiClient client = ShopperPrivacyEndpoints.this.client;
        JsonElement element = new Gson().toJsonTree(privacyRequest);
        G.Ɠ(element, "Gson().toJsonTree(privacyRequest)");
        return client.post(element, "privacy", ApiResponse.class);
    }
}
