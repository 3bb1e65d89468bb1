/*
 * Wraps the Play Billing client for one-time Pro purchases. load connects and reads product
 * details for every id in ProPlayProducts.periods, turning each single offer into a
 * ProPaymentPlan. purchase opens the billing flow, and onPurchasesUpdated or restorePurchases then
 * pass each purchase to deliver, which credits the account and consumes the token. The Compose
 * state fields plans, enabled, busy and message carry results to the UI, and busy makes each
 * public entry point return at once while another runs. Every connection wait goes through ready,
 * and close ends callback work and the connection.
 */
package com.zalvetro.pro

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

import java.util.concurrent.CancellationException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

/**
 * Registers itself as the PurchasesUpdatedListener, so purchase outcomes arrive in
 * onPurchasesUpdated rather than from launchBillingFlow's return value.
 */
internal class ProPlayBilling(
    context: Context,
    private val account: ProDirectAccount,
) : PurchasesUpdatedListener {
    /**
     * The SupervisorJob keeps one failed callback coroutine from cancelling later ones, and
     * Main.immediate keeps Compose state writes on the main thread without a redispatch when
     * already there.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Pending one-time purchases are enabled, which is why deliver must handle the PENDING state.
     */
    private val client = BillingClient.newBuilder(context.applicationContext)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .enableAutoServiceReconnection()
        .build()
    /**
     * Keyed by product id and holding only ids found in ProPlayProducts.periods; purchase reads
     * it, so a successful load must come first.
     */
    internal var productDetails: Map<String, ProductDetails> = emptyMap()
        private set
    /**
     * Tokens whose delivery is in flight, so a token seen by both onPurchasesUpdated and
     * restorePurchases at once is credited by only one of them.
     */
    private val delivering = mutableSetOf<String>()
    /**
     * Latest connection attempt, reused while incomplete so concurrent ready calls wait on a
     * single startConnection.
     */
    private var connection: CompletableDeferred<Unit>? = null

    var plans: List<ProPaymentPlan> by mutableStateOf(emptyList())
        private set
    var enabled by mutableStateOf(false)
    /**
     * Set while an entry point runs; after a successful billing launch it stays set until
     * onPurchasesUpdated finishes.
     */
    var busy by mutableStateOf(false)
    var message by mutableStateOf("正在连接 Google Play…")

    /**
     * Throws unless the account uses Play, returns at once when the client is ready, and otherwise
     * waits up to 20 seconds for setup to finish.
     */
    private suspend fun ready() {
        check(account.isPlay()) { "This build does not use Google Play payments" }
        if (client.isReady) return
        // A completed ticket, whether it succeeded or failed, is replaced, so a failed setup is
        // attempted again on the next call.
        val ticket = connection?.takeUnless { it.isCompleted } ?: CompletableDeferred<Unit>().also { ticket ->
            connection = ticket
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        ticket.complete(Unit)
                    } else {
                        ticket.completeExceptionally(IllegalStateException("Google Play 付款暂不可用，请检查商店登录后重试。"))
                    }
                }

                // Only updates UI state; the ticket is already complete, so the next ready call
                // starts a fresh connection if the client is not ready.
                override fun onBillingServiceDisconnected() {
                    enabled = false
                    message = "与 Google Play 的连接已断开，请稍后重试。"
                }
            })
        }
        withTimeout(20_000) { ticket.await() }
    }

    /**
     * enabled ends false when any id in periods lacks details or has other than one one-time
     * offer; with three ids and only two usable offers, plans.size is 2 and payments stay
     * disabled.
     */
    suspend fun load() {
        if (busy) return
        busy = true
        try {
            enabled = account.playServiceAvailable()
            ready()
            // Converts the callback into a suspension; the isActive check drops a callback that
            // arrives after the coroutine was cancelled.
            val response = suspendCancellableCoroutine<List<ProductDetails>> { continuation ->
                val params = QueryProductDetailsParams.newBuilder().setProductList(
                    ProPlayProducts.periods.keys.map { productID ->
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productID)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
                    },
                ).build()
                client.queryProductDetailsAsync(
                    params,
                    ProductDetailsResponseListener { result, value ->
                        if (!continuation.isActive) return@ProductDetailsResponseListener
                        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                            continuation.resume(value.productDetailsList)
                        } else {
                            continuation.resumeWithException(IllegalStateException("暂时无法读取 Google Play 方案，请稍后重试。"))
                        }
                    },
                )
            }
            // Any returned product not listed in periods is discarded.
            productDetails = response
                .filter { ProPlayProducts.periods.containsKey(it.productId) }
                .associateBy { it.productId }
            // Plans follow the iteration order of periods; a product with zero or several one-time
            // offers yields no plan.
            plans = ProPlayProducts.periods.mapNotNull { (productID, days) ->
                val offer = productDetails[productID]?.oneTimePurchaseOfferDetailsList?.singleOrNull() ?: return@mapNotNull null
                ProPaymentPlan(productID, days, offer.formattedPrice)
            }
            if (plans.size != ProPlayProducts.periods.size) enabled = false
            message = if (enabled) {
                "一次购买，按所选期限使用，不自动续费。"
            } else {
                "Google Play 方案暂未开放。已有有效会员可以登录使用。"
            }
            // Also delivers owned purchases that were never consumed, such as one whose earlier
            // delivery failed.
            if (account.signedIn && !account.isDebugAccount) restorePurchases()
        } catch (error: CancellationException) {
            throw error
        } catch (failure: Exception) {
            enabled = false
            message = "Google Play 付款暂不可用。请确认已安装并登录 Google Play，稍后重试。"
        } finally {
            busy = false
        }
    }

    /**
     * Needs a signed-in, non-debug account with enabled true, and a context that wraps an
     * Activity.
     */
    suspend fun purchase(context: Context, productId: String) {
        if (busy) return
        busy = true
        try {
            check(account.isPlay() && enabled && account.signedIn && !account.isDebugAccount) { "请先登录并确认商店付款可用。" }
            ready()
            val item = productDetails[productId] ?: error("请重新读取商店方案。")
            val offer = item.oneTimePurchaseOfferDetailsList?.singleOrNull() ?: error("当前方案不可用。")
            val activity = context.findActivity() ?: error("请返回会员页面重试。")
            val detail = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(item)
                .apply { offer.offerToken?.let(::setOfferToken) }
                .build()
            val params = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(ProPlayProducts.accountHash(account.userID!!))
                .setProductDetailsParamsList(listOf(detail))
                .build()
            // On a successful launch busy stays set until onPurchasesUpdated reports the outcome.
            val result = client.launchBillingFlow(activity, params)
            // Only a failed launch clears busy here; a successful one leaves that to
            // onPurchasesUpdated.
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                busy = false
                message = "付款窗口暂时无法打开，请稍后重试。"
            }
        } catch (error: CancellationException) {
            busy = false
            throw error
        } catch (failure: Exception) {
            busy = false
            message = "付款窗口暂时无法打开，请重新读取商店方案后重试。"
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // Moves into scope because deliver suspends; the finally clears busy in every outcome,
        // ending the wait begun by purchase.
        scope.launch {
            try {
                when (result.responseCode) {
                    BillingClient.BillingResponseCode.OK -> purchases.orEmpty().forEach { deliver(it) }
                    BillingClient.BillingResponseCode.USER_CANCELED -> message = "你已取消付款，没有新增会员。"
                    // An already owned item is one not yet consumed, so restoring delivers and
                    // consumes it.
                    BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> restorePurchases()
                    else -> message = "付款未完成，请稍后重试或恢复购买。"
                }
            } catch (error: CancellationException) {
                busy = false
                throw error
            } catch (failure: Exception) {
                // A failed delivery leaves the token unconsumed, so a later restore can try it
                // again.
                message = "付款正在确认，请登录购买时的学习账号，再点击恢复购买。"
            } finally {
                busy = false
            }
        }
    }

    /**
     * Unlike resumePurchases, this also refreshes the account, and a failed sign-in check surfaces
     * as the restore-failed message.
     */
    suspend fun restore() {
        if (busy) return
        busy = true
        try {
            check(account.signedIn && !account.isDebugAccount)
            ready()
            restorePurchases()
            account.refresh()
            message = "购买与账号权限已同步。"
        } catch (error: CancellationException) {
            throw error
        } catch (failure: Exception) {
            message = "恢复未完成，请检查网络并登录原来的学习账号后重试。"
        } finally {
            busy = false
        }
    }

    suspend fun resumePurchases() {
        // Returns silently when no signed-in, non-debug account exists, and sets a message only
        // when something fails.
        if (busy || !account.signedIn || account.isDebugAccount) return
        busy = true
        try {
            ready()
            restorePurchases()
        } catch (error: CancellationException) {
            throw error
        } catch (failure: Exception) {
            message = "购买确认暂未完成，可在会员页面恢复购买。"
        } finally {
            busy = false
        }
    }

    /**
     * Has no busy guard and no ready call of its own, so callers connect first; purchases are
     * delivered in order, and the first failure stops the rest and propagates.
     */
    suspend fun restorePurchases() {
        if (!account.signedIn || account.isDebugAccount) return
        val result = suspendCancellableCoroutine<List<Purchase>> { continuation ->
            client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                PurchasesResponseListener { response, purchases ->
                    if (!continuation.isActive) return@PurchasesResponseListener
                    if (response.responseCode == BillingClient.BillingResponseCode.OK) {
                        continuation.resume(purchases)
                    } else {
                        continuation.resumeWithException(IllegalStateException("Google Play 恢复暂不可用。"))
                    }
                },
            )
        }
        result.forEach { deliver(it) }
    }

    /**
     * Credits the account before consuming: if crediting throws, the token stays unconsumed for a
     * later retry, and if consuming fails afterwards, the next attempt calls deliverPlayPurchase
     * with the same token again.
     */
    suspend fun deliver(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            message = "付款待确认，确认成功后才会开通。"
            return
        }
        // Any state other than PENDING or PURCHASED is ignored without a message.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return
        // Only single-product, quantity-one purchases of a known id pass; anything else throws
        // IllegalStateException to the caller.
        check(purchase.products.size == 1 && ProPlayProducts.periods.containsKey(purchase.products.single()))
        check(purchase.quantity == 1)
        val token = purchase.purchaseToken
        // add returns false for a token already in flight, so the duplicate call returns without
        // crediting.
        if (!delivering.add(token)) return
        try {
            account.deliverPlayPurchase(purchase.products.single(), token)
            val result = suspendCancellableCoroutine<Int> { continuation ->
                client.consumeAsync(
                    ConsumeParams.newBuilder().setPurchaseToken(token).build(),
                    ConsumeResponseListener { response, _ ->
                        if (continuation.isActive) continuation.resume(response.responseCode)
                    },
                )
            }
            // ITEM_NOT_OWNED is accepted alongside OK; any other consume result throws after the
            // account was already credited.
            check(
                result == BillingClient.BillingResponseCode.OK ||
                    result == BillingClient.BillingResponseCode.ITEM_NOT_OWNED,
            )
            message = "购买已确认，账号会员状态已同步。"
        } finally {
            // Removed even on failure so the token can be delivered again later.
            delivering.remove(token)
        }
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity, returning null if the chain ends
     * elsewhere.
     */
    private fun Context.findActivity(): Activity? = when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.findActivity()
        else -> null
    }

    /**
     * Cancels any running onPurchasesUpdated coroutines, then ends the billing connection.
     */
    fun close() {
        scope.cancel()
        client.endConnection()
    }
}
