package app.billing

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import app.ui.tint.DatabaseName
import app.util.CastChecks
import app.work.AwaitableValue
import com.android.billingclient.api.A_2
import com.android.billingclient.api.C_2
import com.android.billingclient.api.D_2
import com.android.billingclient.api.ProxyBillingActivity
import com.android.billingclient.api.Q_2
import com.android.billingclient.api.S_2
import com.android.billingclient.api.W_2
import com.android.billingclient.api.Y
import com.google.android.gms.internal.play_billing.zzai
import com.google.android.gms.internal.play_billing.zzan
import com.google.android.gms.internal.play_billing.zzb
import com.google.android.material.navigation.I_2
import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class BillingFlowLauncher(kind: Int) : I_2(kind) {
  suspend fun launchBillingFlow2(
    billingClientState: A_2,
    billingFlowParams: D_2
  ): LegalFlowAction {
    // Waits for the activity that hosts the purchase flow.
    val activity = (b as AwaitableValue).await() as Activity

    // Rejects before anything else when c or c.a is null; unlike the later rejections, this one
    // passes its result only to h, not to e.
    if (billingClientState.c == null || billingClientState.c.a == null) {
      val billingResult = Y.p
      billingClientState.h(W_2.Ɋ(12, 2, billingResult))
      return LegalFlowAction(billingResult)
    }

    // Every later rejection hands the same result to h (each with its own first code) and to e,
    // then returns it, so those three always agree.
    if (!billingClientState.Ɋ()) {
      val billingResult = Y.i
      billingClientState.h(W_2.Ɋ(2, 2, billingResult))
      billingClientState.e(billingResult)
      return LegalFlowAction(billingResult)
    }

    // Copies f into a fresh list, so the size checks and iteration below never touch the params'
    // own list.
    val skuList = ArrayList<Any?>()
    skuList.addAll(billingFlowParams.f as ArrayList<*>)
    val productDetailsList: List<*> = billingFlowParams.e as zzai<*>
    CastChecks.checkCast(zzan.zza(skuList, null))

    val productDetailsParams = zzan.zza(productDetailsList, null) as C_2
    val skuId = productDetailsParams.Ɋ.b
    val skuType = productDetailsParams.Ɋ.c
    // The skuId and skuType taken here also drive both buy-intent requests below, so a "subs"
    // product is refused before any extra-param or multi-item check.
    if (skuType.equals("subs") && !billingClientState.h) {
      zzb.zzk("BillingClient", "Current client doesn't support subscriptions.")
      val billingResult2 = Y.k
      billingClientState.h(W_2.Ɋ(9, 2, billingResult2))
      billingClientState.e(billingResult2)
      return LegalFlowAction(billingResult2)
    }

    // Any account id, profile id, original transaction id, nonzero proration mode, Ɋ or a needs
    // the extras request, so a client without j is refused even for one item.
    if ((billingFlowParams.b as String?) != null ||
      (billingFlowParams.c as String?) != null ||
      (billingFlowParams.d as DatabaseName)
        .getOriginalTransactionId() !=
      null ||
      (billingFlowParams.d as DatabaseName).getProrationMode() !=
      0 ||
      billingFlowParams.Ɋ ||
      billingFlowParams.a
    ) {
      if (!billingClientState.j) {
        zzb.zzk(
          "BillingClient",
          "Current client doesn't support extra params for buy intent."
        )
        val billingResult3 = Y.e
        billingClientState.h(W_2.Ɋ(18, 2, billingResult3))
        billingClientState.e(billingResult3)
        return LegalFlowAction(billingResult3)
      }
    }

    // Counts only the legacy list: two entries in f need o, while several product details are
    // judged by p below.
    if (skuList.size > 1 && !billingClientState.o) {
      zzb.zzk(
        "BillingClient",
        "Current client doesn't support multi-item purchases."
      )
      val billingResult4 = Y.l
      billingClientState.h(W_2.Ɋ(19, 2, billingResult4))
      billingClientState.e(billingResult4)
      return LegalFlowAction(billingResult4)
    }

    if (!productDetailsList.isEmpty() && !billingClientState.p) {
      zzb.zzk(
        "BillingClient",
        "Current client doesn't support purchases with ProductDetails."
      )
      val billingResult5 = Y.n
      billingClientState.h(W_2.Ɋ(20, 2, billingResult5))
      billingClientState.e(billingResult5)
      return LegalFlowAction(billingResult5)
    }

    val bundle: Bundle
    val buyIntentRunnable: Future<*>?
    val errorType: Int
    // Without j the plain request is built from skuId and skuType alone and nothing in the bundle
    // below is sent; 80 and 78 mark which path failed.
    if (!billingClientState.j) {
      buyIntentRunnable = billingClientState.g(
        Q_2(billingClientState, skuId, skuType, 3),
        5000L,
        null,
        billingClientState.b
      )
      errorType = 80
    } else {
      val shouldNotifyAllPurchases = billingClientState.k
      val isSubscriptionConfig = billingClientState.q
      val enableAlternativeForPending = billingClientState.t.a
      val billingLibVersion = billingClientState.a
      bundle = Bundle()
      bundle.putString("playBillingLibraryVersion", billingLibVersion)
      val prorationMode =
        (billingFlowParams.d as DatabaseName).getProrationMode()
      // Zero is left out of the bundle rather than sent as a mode.
      if (prorationMode != 0) {
        bundle.putInt("prorationMode", prorationMode)
      }
      if (!TextUtils.isEmpty(billingFlowParams.b as String?)) {
        bundle.putString("accountId", billingFlowParams.b as String?)
      }
      if (!TextUtils.isEmpty(billingFlowParams.c as String?)) {
        bundle.putString(
          "obfuscatedProfileId",
          billingFlowParams.c as String?
        )
      }
      if (billingFlowParams.a) {
        bundle.putBoolean("isOfferPersonalizedByDeveloper", true)
      }
      if (!TextUtils.isEmpty(null)) {
        bundle.putStringArrayList("skusToReplace", ArrayList(Arrays.asList(null as String?)))
      }
      if (!TextUtils.isEmpty(
          (billingFlowParams.d as DatabaseName)
            .getOldPurchaseToken()
        )
      ) {
        bundle.putString(
          "oldSkuPurchaseToken",
          (billingFlowParams.d as DatabaseName)
            .getOldPurchaseToken()
        )
      }
      if (!TextUtils.isEmpty(null)) {
        bundle.putString("oldSkuPurchaseId", null)
      }
      if (!TextUtils.isEmpty(
          (billingFlowParams.d as DatabaseName)
            .getOriginalTransactionId()
        )
      ) {
        bundle.putString(
          "originalExternalTransactionId",
          (billingFlowParams.d as DatabaseName)
            .getOriginalTransactionId()
        )
      }
      if (!TextUtils.isEmpty(null)) {
        bundle.putString("paymentsPurchaseParams", null)
      }
      if (shouldNotifyAllPurchases) {
        bundle.putBoolean("enablePendingPurchases", true)
      }
      // Both q and t.a must hold; either one alone adds nothing.
      if (isSubscriptionConfig && enableAlternativeForPending) {
        bundle.putBoolean("enablePendingPurchaseForSubscriptions", true)
      }
      if (billingClientState.u) {
        bundle.putBoolean("enableAlternativeBilling", true)
      }
      if (!skuList.isEmpty()) {
        val arrayList = ArrayList<String?>()
        ArrayList<String?>()
        ArrayList<String?>()
        ArrayList<String?>()
        ArrayList<String?>()
        // Any entry of the legacy SKU list fails here.
        val iterator = skuList.iterator()
        if (iterator.hasNext()) {
          CastChecks.checkCast(iterator.next())
          throw NullPointerException()
        }
        if (!arrayList.isEmpty()) {
          bundle.putStringArrayList("skuDetailsTokens", arrayList)
        }
        if (skuList.size > 1) {
          val arrayList2 = ArrayList<String?>(skuList.size - 1)
          val arrayList3 = ArrayList<String?>(skuList.size - 1)
          if (1 < skuList.size) {
            CastChecks.checkCast(skuList[1])
            throw NullPointerException()
          }
          bundle.putStringArrayList("additionalSkus", arrayList2)
          bundle.putStringArrayList("additionalSkuTypes", arrayList3)
        }
      } else {
        // Index 0 is the primary product already sent as skuId/skuType, so only later entries go
        // to additionalSkus. Example: 3 products give 3 offer tokens but 2 additional SKUs and 2
        // types.
        val arrayList4 = ArrayList<String?>(productDetailsList.size - 1)
        val arrayList5 = ArrayList<String?>(productDetailsList.size - 1)
        val arrayList6 = ArrayList<String?>()
        val arrayList7 = ArrayList<String?>()
        val arrayList8 = ArrayList<String?>()
        var previousSkuId = 0
        while (previousSkuId < productDetailsList.size) {
          val params = productDetailsList[previousSkuId] as C_2
          val productDetailsInfo = params.Ɋ
          if (!productDetailsInfo.g.isEmpty()) {
            arrayList6.add(productDetailsInfo.g)
          }
          // Added for every product, even null, so offer tokens stay aligned by index with the
          // product list.
          arrayList7.add(params.a)
          if (!TextUtils.isEmpty(productDetailsInfo.h)) {
            arrayList8.add(productDetailsInfo.h)
          }
          if (previousSkuId > 0) {
            arrayList4.add(
              (productDetailsList[previousSkuId] as C_2).Ɋ.b
            )
            arrayList5.add(
              (productDetailsList[previousSkuId] as C_2).Ɋ.c
            )
          }
          previousSkuId += 1
        }
        bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", arrayList7)
        if (!arrayList6.isEmpty()) {
          bundle.putStringArrayList("skuDetailsTokens", arrayList6)
        }
        if (!arrayList8.isEmpty()) {
          bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", arrayList8)
        }
        if (!arrayList4.isEmpty()) {
          bundle.putStringArrayList("additionalSkus", arrayList4)
          bundle.putStringArrayList("additionalSkuTypes", arrayList5)
        }
      }
      // Only the product-details branch sets this key, so a client without m is refused only on
      // that path, after the bundle is built.
      if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") &&
        !billingClientState.m
      ) {
        val billingResult6 = Y.m
        billingClientState.h(W_2.Ɋ(21, 2, billingResult6))
        billingClientState.e(billingResult6)
        return LegalFlowAction(billingResult6)
      }
      // The same flag later selects request type 15, so an empty packageName rules that type out.
      val compareResult =
        !TextUtils.isEmpty(productDetailsParams.Ɋ.a.optString("packageName"))
      if (compareResult) {
        bundle.putString(
          "skuPackageName",
          productDetailsParams.Ɋ.a.optString("packageName")
        )
      }
      if (!TextUtils.isEmpty(null)) {
        bundle.putString("accountName", null)
      }
      val intent = activity.intent
      if (intent == null) {
        zzb.zzk("BillingClient", "Activity's intent is null.")
      } else {
        // A proxy package is forwarded with its version; an uninstalled one sends the text
        // "package not found" instead of aborting the purchase.
        if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
          val stringExtra = intent.getStringExtra("PROXY_PACKAGE")
          bundle.putString("proxyPackage", stringExtra)
          try {
            val versionName =
              billingClientState.d.packageManager.getPackageInfo(stringExtra,
                0
              ).versionName
            bundle.putString("proxyPackageVersion", versionName)
          } catch (e: PackageManager.NameNotFoundException) {
            bundle.putString("proxyPackageVersion", "package not found")
          }
        }
      }
      // Checked in this order, first match wins: 17 needs p and product details, 15 needs n and a
      // package name, 9 needs k, else 6.
      val requestType = if (billingClientState.p && !productDetailsList.isEmpty()) {
        17
      } else {
        if (billingClientState.n && compareResult) {
          15
        } else {
          if (billingClientState.k) {
            9
          } else {
            6
          }
        }
      }
      buyIntentRunnable = billingClientState.g(
        S_2(
          billingClientState,
          requestType,
          skuId,
          skuType,
          billingFlowParams,
          bundle
        ),
        5000L,
        null,
        billingClientState.b
      )
      errorType = 78
    }
    try {
      // A null future from g ends here with code 25, before any wait.
      if (buyIntentRunnable == null) {
        val billingResult7 = Y.i
        billingClientState.h(W_2.Ɋ(25, 2, billingResult7))
        billingClientState.e(billingResult7)
        return LegalFlowAction(billingResult7)
      }
      // Same 5000 ms bound as passed to g; waiting longer ends in the TimeoutException branch.
      val bundle2 = buyIntentRunnable.get(5000L, TimeUnit.MILLISECONDS) as Bundle?
      val responseCode = zzb.zzb(bundle2, "BillingClient")
      val debugMessage = zzb.zzg(bundle2, "BillingClient")
      if (responseCode != 0) {
        zzb.zzk(
          "BillingClient",
          "Unable to buy item, Error response code: $responseCode"
        )
        val billingResult8 = Y.Ɋ(responseCode, debugMessage)
        // 23 when a bundle came back with an error code; with no bundle the path code, 80 or 78,
        // is logged instead.
        billingClientState.h(
          W_2.Ɋ(if (bundle2 != null) 23 else errorType, 2, billingResult8)
        )
        billingClientState.e(billingResult8)
        return LegalFlowAction(billingResult8)
      }
      val intent2 = Intent(activity, ProxyBillingActivity::class.java)
      // A null bundle2 here throws inside the try and ends in the generic exception branch with
      // code 5.
      intent2.putExtra("BUY_INTENT", bundle2!!.getParcelable<Parcelable>("BUY_INTENT") as PendingIntent?)
      activity.startActivity(intent2)
    } catch (e2: TimeoutException) {
      zzb.zzl("BillingClient", "Time out while launching billing flow. Try to reconnect", e2)
      val fromResponseCode2 = Y.j
      billingClientState.h(W_2.Ɋ(4, 2, fromResponseCode2))
      billingClientState.e(fromResponseCode2)
      return LegalFlowAction(fromResponseCode2)
    } catch (e3: CancellationException) {
      zzb.zzl(
        "BillingClient",
        "Time out while launching billing flow. Try to reconnect",
        e3
      )
      val fromResponseCode3 = Y.j
      billingClientState.h(W_2.Ɋ(4, 2, fromResponseCode3))
      billingClientState.e(fromResponseCode3)
      return LegalFlowAction(fromResponseCode3)
    } catch (e4: Exception) {
      zzb.zzl("BillingClient", "Exception while launching billing flow. Try to reconnect", e4)
      val fromResponseCode4 = Y.i
      billingClientState.h(W_2.Ɋ(5, 2, fromResponseCode4))
      billingClientState.e(fromResponseCode4)
      return LegalFlowAction(fromResponseCode4)
    }

    // Y.h is returned once the proxy activity has been started; the purchase outcome is not known
    // yet.
    return LegalFlowAction(Y.h)
  }
}
