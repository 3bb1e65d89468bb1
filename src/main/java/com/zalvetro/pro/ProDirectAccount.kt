/*
 * Keeps the signed-in Pro account as Compose state and makes its server calls: email and browser
 * OAuth sign-in, token refresh, membership sync, offline leases, QR checkout, store purchase
 * delivery, code redemption, trials and deletion. run wraps an action so that only one runs at a
 * time, message is cleared first and an IllegalStateException's text becomes the shown message. A
 * generation counter goes up on logout and close. Methods capture it before a network await and
 * check it afterwards, so a reply that arrives after an account switch is dropped. Membership
 * stays active only while a lease timer on timerScope runs.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.provider.Settings
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import com.zalvetro.pro.http as httpCall

/**
 * context is used for assets, shared preferences, starting the browser and reading ANDROID_ID.
 */
class ProDirectAccount(private val context: Context) {
    /**
     * Set from the session and then replaced by the server's userId from refresh, normalized
     * through UUID parsing.
     */
    var userID by mutableStateOf<String?>(null)
        private set
    var signedIn by mutableStateOf(false)
        private set
    var active by mutableStateOf(false)
        internal set
    var expires by mutableStateOf("")
        private set
    /**
     * The user-facing status line. run clears it before each action and fills it from any failure.
     */
    var message by mutableStateOf("")
        internal set
    /**
     * Set only inside run, where it is the lock that drops overlapping actions.
     */
    var busy by mutableStateOf(false)
        private set
    var socialProviders by mutableStateOf(setOf<String>())
        private set
    var socialStatus by mutableStateOf("正在检查 Google 登录…")
        private set
    /**
     * Mirrors whether an OAuth attempt is stored in storage.
     */
    var oauthPending by mutableStateOf(false)
        internal set
    var catalog by mutableStateOf(ProPaymentCatalog())
        private set
    internal var qrPayment by mutableStateOf<ProNativeQrPayment?>(null)
        private set
    var isDebugAccount by mutableStateOf(false)
        private set

    /**
     * Lazy, so the billing client is built only on first use. close and resumePlayPurchases check
     * isInitialized so that they never create it.
     */
    private val playDelegate = lazy { ProPlayBilling(context, this) }
    internal val playBilling: ProPlayBilling get() = playDelegate.value
    internal val storage = ProAuthStore(context)
    internal val offline = ProOfflineAccess(context)
    /**
     * Null means signed out. It is restored from storage when the object is built.
     */
    internal var session = storage.readSession(context)
    /**
     * Keyed by user id. Each value is the JSON of that user's last unfinished QR payment.
     */
    private val qrStorage = context.getSharedPreferences("pro_wechat_qr", Context.MODE_PRIVATE)
    /**
     * A missing or unparsable asset yields an empty object, so configured is false and run rejects
     * every action.
     */
    internal val config = runCatching {
        JSONObject(context.assets.open("native-config.json").bufferedReader().use { it.readText() })
    }.getOrDefault(JSONObject())
    /**
     * Captured as epoch by async methods. Any mismatch after an await means logout or close
     * happened meanwhile.
     */
    internal var generation = 0
        private set
    internal val sessionGeneration: Int get() = generation
    private var lease: Job? = null
    /**
     * An elapsedRealtime time in ms. At 0, the first run marks the account inactive unless a lease
     * was set.
     */
    private var leaseDeadline = 0L
    /**
     * A pair of owner user id and the payment or session id whose state refresh should still
     * confirm.
     */
    private var checkoutPending: Pair<String, String>? = null
    /**
     * A pair of an "owner:product:method" key and the request id to reuse when the same checkout
     * is retried.
     */
    private var checkoutAttempt: Pair<String, String>? = null
    /**
     * A SupervisorJob keeps one failed child from cancelling the scope. Main.immediate keeps state
     * writes on the main thread.
     */
    private val timerScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    init {
        userID = session?.userID
        signedIn = session != null
        oauthPending = storage.readOAuth() != null
        // Restore membership from a still valid offline token.
        userID?.let { id ->
            val remaining = offline.remaining(id)
            // remaining is in ms. Zero or less means the token is expired or missing, so
            // membership stays off.
            if (remaining > 0L) {
                active = true
                setLease(remaining)
            }
        }
    }

    /**
     * All three keys must be non-blank. One empty key disables every action through run.
     */
    val configured get() = listOf("supabaseUrl", "publishableKey", "apiBaseUrl").all { config.optString(it).isNotBlank() }

    fun close() {
        // Bumping first makes in-flight coroutines discard their results before the timers are
        // torn down.
        generation += 1
        lease?.cancel()
        timerScope.cancel()
        if (playDelegate.isInitialized()) playBilling.close()
    }

    suspend fun resumePlayPurchases() {
        if (isPlay() && playDelegate.isInitialized()) playDelegate.value.resumePurchases()
    }

    suspend fun loadSocialProviders() {
        runCatching {
            val settings = http(config.getString("supabaseUrl"), "/auth/v1/settings", "GET")
            val federals = settings.optJSONObject("external") ?: JSONObject()
            // Keeps "google" only if its flag under "external" is true. For example,
            // {"external":{"google":true}} gives {"google"}, and an absent flag gives an empty
            // set.
            socialProviders = listOf("google").filter(federals::optBoolean).toSet()
            socialStatus = if (socialProviders.isEmpty()) "Google 登录暂未开放，请使用邮箱登录。" else ""
        }.onFailure {
            // Cancellation and non-Exception throwables pass through. Only ordinary failures
            // become a status text.
            if (it is CancellationException || it !is Exception) throw it
            socialProviders = emptySet()
            socialStatus = "暂时无法连接 Google 登录，请重试或使用邮箱。"
        }
    }

    suspend fun startOAuth(provider: String) {
        if (signedIn || socialProviders.contains(provider).not()) throw IllegalStateException("此登录方式暂未开放，请使用邮箱登录。")
        val attempt = ProOAuthAttempt.create(provider)
        // The attempt is stored before the browser opens, so handleAuthCallback can match it when
        // the app returns.
        storage.saveOAuth(attempt)
        oauthPending = true
        runCatching {
            val url = attempt.authorizationURL(config.getString("supabaseUrl"))
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            message = "在浏览器完成授权后返回 App；也可以取消并使用邮箱登录。"
        }.onFailure {
            if (it !is Exception) throw it
            // Clears the stored attempt. The thrown text then replaces the cancel message once run
            // catches it.
            cancelOAuth()
            throw IllegalStateException("无法打开登录浏览器，请重试或使用邮箱。")
        }
    }

    fun cancelOAuth() { storage.clearOAuth(); oauthPending = false; message = "已取消登录。" }

    suspend fun handleAuthCallback(raw: String) {
        val attempt = storage.readOAuth() ?: return
        // A callback that arrives while already signed in only discards the stored attempt.
        if (signedIn) { cancelOAuth(); return }
        val epoch = generation
        // Wait for a running action to finish; give up if the account changes meanwhile.
        while (busy) {
            // Polls every 50 ms until the running action ends, stopping if the generation moves.
            delay(50)
            if (epoch != generation) return
        }
        // The stored state must still equal the attempt's, so a cancelled or replaced attempt is
        // ignored.
        if (epoch != generation || storage.readOAuth()?.state != attempt.state) return
        // Goes through the class's run, so the exchange gets the same busy lock and error
        // handling.
        this.run { exchangeAuthCallback(attempt, raw) }
    }

    /**
     * Before saving, the access token is checked by fetching its user and comparing ids with the
     * login reply.
     */
    internal suspend fun acceptLogin(json: JSONObject, epoch: Int) {
        if (epoch != generation) throw IllegalStateException("账号已切换，请重新登录。")
        val user = http(config.getString("supabaseUrl"), "/auth/v1/user", "GET", token = json.getString("access_token"))
        if (epoch != generation || user.getString("id") != json.getJSONObject("user").getString("id")) throw IllegalStateException("账号信息未通过验证，请重新登录。")
        // Saved before refresh, because refresh needs token() and so a stored session.
        save(json)
        runCatching { refresh() }.getOrElse { failure ->
            if (failure is CancellationException || failure !is Exception || epoch != generation || !signedIn) throw failure
            message = "账号已登录，会员状态暂未同步，请联网刷新。"
            return
        }
        if (epoch == generation) message = "账号已登录。"
    }

    /**
     * Moves the blocking top-level httpCall onto the IO dispatcher.
     */
    private suspend fun http(base: String, path: String, method: String, body: JSONObject? = null, token: String? = null) =
        withContext(Dispatchers.IO) { this@ProDirectAccount.httpCall(base, path, method, body, token) }

    private suspend fun token(): String {
        val current = session ?: throw IllegalStateException("请先登录。")
        // Reuse the access token while it is valid for at least another minute.
        if (current.expiresAtEpochMs - System.currentTimeMillis() > 60_000) return current.accessToken
        val epoch = generation
        val json = http(config.getString("supabaseUrl"), "/auth/v1/token?grant_type=refresh_token", "POST", JSONObject().put("refresh_token", current.refreshToken))
        if (epoch != generation) throw IllegalStateException("账号已切换，请重试。")
        save(json)
        return session!!.accessToken
    }

    private fun save(json: JSONObject) {
        // Parsing through UUID normalizes the id and throws on a malformed one before anything is
        // stored.
        val userId = UUID.fromString(json.getJSONObject("user").getString("id")).toString()
        val save = ProSession(
            json.getString("access_token"),
            json.getString("refresh_token"),
            System.currentTimeMillis() + json.getLong("expires_in") * 1000,
            userId
        )
        // A different user resets membership and checkout state. A token refresh for the same user
        // keeps it.
        if (userId != userID) {
            offline.clear()
            lease?.cancel()
            active = false
            expires = ""
            qrPayment = null
            checkoutPending = null
            checkoutAttempt = null
        }
        storage.save(save)
        session = save
        userID = session!!.userID
        signedIn = true
    }

    /**
     * With no method given, a call is GET without a body and POST with one. The bearer comes from
     * token().
     */
    internal suspend fun api(path: String, body: JSONObject? = null, method: String = if (body == null) "GET" else "POST") =
        http(config.getString("apiBaseUrl"), path, method, body, token())

    suspend fun run(action: suspend () -> Unit) {
        timerScope.async {
            // An expired lease turns membership off before any action runs. The debug account is
            // exempt.
            if (!isDebugAccount && SystemClock.elapsedRealtime() >= leaseDeadline) active = false
            // A second call made while one is running is dropped silently, and its action never
            // runs.
            if (busy) return@async
            busy = true
            message = ""
            try {
                if (!configured) throw IllegalStateException("账号服务尚未配置，请联系支持。")
                action()
            } catch (failure: Exception) {
                if (failure is CancellationException) throw failure
                // IllegalStateException texts are user-facing. Any other exception becomes the
                // generic network message.
                message = when (failure) {
                    is IllegalStateException -> failure.message.orEmpty()
                    else -> "网络连接失败，请稍后重试。"
                }
            } finally { busy = false }
        }.await()
    }

    suspend fun login(email: String, password: String, register: Boolean) {
            cancelOAuth()
            val epoch = generation
            val path = if (register) "/auth/v1/signup" else "/auth/v1/token?grant_type=password"
            val json = http(config.getString("supabaseUrl"), path, "POST", JSONObject().put("email", email.trim()).put("password", password))
            // A signup reply without access_token means the email must be confirmed before a login
            // is possible.
            if (!json.has("access_token")) message = "请打开验证邮件完成注册，然后登录。"
            else acceptLogin(json, epoch)
    }

    suspend fun refresh() {
        if (isDebugAccount) return
        val epoch = generation
            try {
                // The membership status from the server. Its fields drive active, expires and the
                // lease below.
                val json = api("/api/billing/status")
                if (epoch != generation) return
                userID = UUID.fromString(json.getString("userId")).toString()
                active = json.optBoolean("active")
                val entitlement = json.optJSONObject("entitlement")
                expires = entitlement?.optString("endsAt") ?: ""
                val checkoutState = confirmCheckoutPending(epoch)
                if (epoch != generation) return
                // No membership clears the offline token and the lease. A checkout message, if
                // any, takes priority.
                if (!active) {
                    offline.clear()
                    lease?.cancel()
                    message = checkoutState ?: "尚无有效会员。"
                    return
                }
                val user = requireNotNull(userID)
                // Offline token refresh is best effort; the online lease still applies on failure.
                runCatching {
                    val device = context.getSharedPreferences("pro_install", Context.MODE_PRIVATE)
                    val key = "installation.${user}"
                    val installation = device.getString(key, null)
                        ?: UUID.randomUUID().toString().also { device.edit().putString(key, it).commit() }
                    val registered = api("/api/devices/register", JSONObject().put("installationId", installation).put("platform", "android_china").put("appVersion", "1.3.1").put("deviceProof", deviceProof()))
                    val deviceId = registered.getString("deviceId")
                    val offlineResult = api("/api/entitlements/offline-token", JSONObject().put("deviceId", deviceId))
                    // The return is non-local and leaves refresh at once, skipping the lease and
                    // message updates.
                    if (epoch != generation) return
                    offline.accept(offlineResult.getString("token"), user, deviceId)
                }.onFailure { failure ->
                    if (failure is CancellationException || failure !is Exception) throw failure
                    if (epoch != generation) return
                }
                // The longer of the offline token and the online lease wins. For example, offline
                // 0 and leaseSeconds 900 gives 300 s after the clamp, so 300,000 ms.
                val currentLease = maxOf(offline.remaining(user), json.optLong("leaseSeconds").coerceIn(0L, 300L) * 1_000)
                setLease(currentLease)
                message = checkoutState ?: "会员权限已同步"
            } catch (failure: Exception) {
                // After an account switch the failure is rethrown, so no state is written into the
                // new account.
                if (failure is CancellationException || epoch != generation) throw failure
                // Offline fallback: a still valid offline token keeps membership on for its
                // remaining time.
                val cached = userID?.let(offline::remaining) ?: 0L
                if (cached > 0L) {
                    active = true
                    setLease(cached)
                    message = "正在离线学习，联网后更新会员状态。"
                } else {
                    active = false
                    throw failure
                }
            }
    }

    /**
     * Returns the message for the pending checkout, or null. Ids starting with "pi_" are queried
     * as QR payments, and all others as sessions.
     */
    private suspend fun confirmCheckoutPending(epoch: Int): String? {
        val pending = checkoutPending?.takeIf { it.first == userID } ?: return null
        val json = runCatching {
            api(if (pending.second.startsWith("pi_")) "/api/billing/stripe/qr?payment_id=${pending.second}" else "/api/billing/stripe/session?session_id=${pending.second}")
        }.getOrElse { if (it is CancellationException || it !is Exception) throw it else return null }
        return runCatching {
        val state = json.optString("state")
        if (epoch != generation || pending.first != userID) return null
        // The pending checkout is cleared only when both the server state and the membership are
        // active.
        if (active && state == "active") {
            qrStorage.edit().remove(pending.first).apply()
            qrPayment = null; checkoutPending = null; checkoutAttempt = null
            return "付款已确认，Pro 会员已同步。"
        }
        // An "active" state without active membership is still syncing. Expired, refunded and
        // canceled payments clear the stored QR and all pending state.
        return when (state) { "active" -> "付款已收到，会员正在同步；请稍后刷新。"; "confirming" -> "付款已收到，会员正在同步；请稍后刷新，不要重复付款。"; "expired", "refunded", "canceled" -> { qrStorage.edit().remove(pending.first).apply(); qrPayment = null; checkoutPending = null; checkoutAttempt = null; "这次付款已结束，学习记录仍然保留。" }
        else -> "这笔付款尚未完成；如已付款，请稍后再次确认。" }
        }.getOrElse { if (it is CancellationException || it !is Exception) throw it else null }
    }

    private fun deviceProof() = "android-id:${Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)}"

    /**
     * elapsedRealtime is monotonic since boot, so changing the wall clock can't stretch the lease.
     */
    private fun setLease(milliseconds: Long) {
        lease?.cancel()
        leaseDeadline = SystemClock.elapsedRealtime() + milliseconds
        lease = timerScope.launch { expireLeaseAfter(milliseconds) }
    }

    suspend fun loadPaymentCatalog() {
        if (isPlay()) throw IllegalStateException("商店版使用 Google Play 付款。")
        userID?.let { id ->
            qrStorage.getString(id, null)?.let { stored -> runCatching { ProNativeQrPayment.parse(JSONObject(stored), id) }.getOrNull()?.let { checkoutPending = id to it.id } }
        }
        // The catalog is fetched without a bearer token.
        catalog = ProPaymentCatalog.parse(http(config.getString("apiBaseUrl"), "/api/billing/stripe/catalog", "GET"))
    }

    internal suspend fun playServiceAvailable() = http(config.getString("apiBaseUrl"), "/api/billing/play/status", "GET").optBoolean("enabled")

    internal fun billingMessage(value: String) { message = value }

    /**
     * Generation and owner are checked after each server step, so a purchase is never credited to
     * a newer account.
     */
    internal suspend fun deliverPlayPurchase(product: String, purchaseToken: String) {
        if (!isPlay() || !signedIn || isDebugAccount) throw IllegalStateException("请先登录真实学习账号。")
        val epoch = generation
        val account = userID
        val result = api("/api/billing/store/verify", JSONObject().put("platform", "android").put("purchase", JSONObject().put("productId", product).put("purchaseToken", purchaseToken)))
        if (epoch != generation || account != userID) throw IllegalStateException("账号已切换，请登录购买时的账号恢复购买。")
        if (result.optBoolean("verified").not()) {
            throw IllegalStateException("付款正在确认，请稍后恢复购买。")
        }
        val entitlement = result.optJSONObject("entitlement")
        // A missing entitlement yields null, which is not in the list, so it passes through to
        // refresh.
        if (entitlement?.optString("status") in listOf("refunded", "revoked")) {
            throw IllegalStateException("这笔购买已退款或撤销。")
        }
        refresh()
        if (epoch != generation || account != userID) throw IllegalStateException("账号已切换，请重新恢复购买。")
    }

    fun dismissQr() { qrPayment = null }

    // The QR sheet's checks of its payment: each is a membership refresh, whose pending-payment
    // step asks the payment's state.
    internal suspend fun pollWeChatQr() = refresh()

    /**
     * Does nothing unless a QR sheet is showing.
     */
    internal suspend fun resumeWeChatQr() { if (qrPayment != null) ObserverRunAction(this)() }

    internal suspend fun refreshWeChatQr() = SheetRefreshRunAction(this)()

    /**
     * A payment is confirmed only for its owner, and through run.
     */
    internal suspend fun confirmWeChatPayment(payment: ProNativeQrPayment) { if (payment.owner == userID) run { refresh() } }

    suspend fun checkout(product: String, method: String = "wechat") {
        // Only a WeChat checkout for a plan in the enabled catalog is allowed.
        if (isPlay() || method != "wechat" || !catalog.enabled || catalog.plans.none { it.productId == product }) {
            throw IllegalStateException("微信付款暂未开放，请稍后重试。")
        }
        val owner = userID ?: throw IllegalStateException("请先登录。")
        val epoch = generation
        // A stored unfinished payment is shown again instead of starting a second one.
        qrStorage.getString(owner, null)?.let { stored ->
            runCatching { ProNativeQrPayment.parse(JSONObject(stored), owner) }.getOrNull()?.let { restored ->
                checkoutPending = owner to restored.id
                qrPayment = restored
                message = "请先确认这笔付款，避免重复购买。"
                return
            }
        }
        // Reuse the request id for a retry of the same owner, product and method.
        val key = "$owner:$product:$method"
        // For example, retrying "u1:pro_year:wechat" reuses its id, while a different product gets
        // a fresh UUID.
        val requestId = checkoutAttempt?.takeIf { it.first == key }?.second
            ?: UUID.randomUUID().toString().also { checkoutAttempt = key to it }
        val json = runCatching {
            api("/api/billing/stripe/qr", JSONObject().put("productId", product).put("channel", "android_china").put("requestId", requestId))
        }.getOrElse { failure ->
            if (epoch == generation && owner == userID) when (failure) {
                is ProStripeCheckoutResponse -> if (failure.restart) checkoutAttempt = null else failure.sessionId?.let { checkoutPending = owner to it }
                else -> Unit
            }
            throw failure
        }
        if (epoch != generation || owner != userID) throw IllegalStateException("账号已变化，请重新打开付款页面。")
        val payment = ProNativeQrPayment.parse(json, owner)
        // The reply must be for the requested product before it is stored or shown.
        if (payment.product != product) throw IllegalStateException("付款套餐校验失败。")
        // commit persists the payment synchronously before the sheet is shown.
        qrStorage.edit().putString(owner, json.toString()).commit()
        checkoutPending = owner to payment.id
        qrPayment = payment
        message = "请使用微信扫码付款，返回 App 后会自动确认。"
    }

    internal suspend fun cancelQr(payment: ProNativeQrPayment) {
        val epoch = generation
        if (payment.owner != userID) throw IllegalStateException("请登录原付款账号。")
        api("/api/billing/stripe/qr?payment_id=${payment.id}", method = "DELETE")
        // If the account changed during the DELETE, the local state is left alone.
        if (epoch != generation || payment.owner != userID) return
        qrStorage.edit().remove(payment.owner).apply()
        qrPayment = null; checkoutPending = null; checkoutAttempt = null
        message = "未付款订单已取消，可以重新选择套餐。"
    }

    /**
     * owner and epoch come from the caller. requireCurrent checks them against the live user and
     * generation after each suspension.
     */
    suspend fun redeemCode(value: String, owner: String, epoch: Int) {
        if (!signedIn) throw IllegalStateException("请先登录 Pro 账号。")
        val request = ProRedemptionRequest.create(value, "android_china", owner, epoch)
        request.requireCurrent(userID, generation)
        val bearer = token()
        request.requireCurrent(userID, generation)
        val response = try {
            http(config.getString("apiBaseUrl"), "/api/redemption/redeem", "POST", request.body(), bearer)
        } catch (failure: IllegalStateException) {
            if (failure is CancellationException) throw failure
            throw IllegalStateException("兑换失败：${failure.message.orEmpty()}")
        }
        request.requireCurrent(userID, generation)
        val receipt = ProRedemptionReceipt.parse(response)
        // The redemption has already succeeded here, so a failed sync only changes the message and
        // advises against redeeming again.
        runCatching {
            refresh()
            request.requireCurrent(userID, generation)
            message = "兑换成功，有效期至 ${proMembershipDate(receipt.endsAt)}。"
        }.onFailure { failure ->
            if (failure is CancellationException || failure !is Exception) throw failure
            request.requireCurrent(userID, generation)
            message = "兑换已完成，会员状态暂未同步。请刷新会员状态，不要重复兑换。"
        }
    }

    suspend fun trial() {
        val preferences = context.getSharedPreferences("pro_install", Context.MODE_PRIVATE)
        val key = "installation.$userID"
        // Reuses the per-user installation id, creating one on first use.
        val id = preferences.getString(key, null) ?: UUID.randomUUID().toString().also { preferences.edit().putString(key, it).apply() }
        val device = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val registered = api("/api/devices/register", JSONObject().put("installationId", id).put("platform", "android_china").put("appVersion", "1.3.1").put("deviceProof", "android-id:$device"))
        // The device is registered first, because the claim is made with the returned deviceId.
        api("/api/trials/claim", JSONObject().put("deviceId", registered.getString("deviceId")).put("channel", "direct"))
        refresh()
    }

    /**
     * A stored installation id that isn't a UUID is replaced. The returned device id is normalized
     * through UUID parsing.
     */
    internal suspend fun referralDevice(): String {
        val owner = userID ?: throw IllegalStateException("请先登录。")
        val epoch = sessionGeneration
        val preferences = context.getSharedPreferences("pro_install", Context.MODE_PRIVATE)
        val installation = preferences.getString("installation.$owner", null)
            ?.let { runCatching { UUID.fromString(it) }.getOrNull() }
            ?: UUID.randomUUID()
        preferences.edit().putString("installation.$owner", installation.toString()).commit()
        val registered = api("/api/devices/register", JSONObject().put("installationId", installation.toString()).put("platform", "android_china").put("appVersion", "1.3.1").put("deviceProof", deviceProof()))
        // An account switch throws CancellationException, so callers treat the result as cancelled
        // rather than failed.
        if (owner != userID || epoch != sessionGeneration) throw CancellationException("账号已切换。")
        return UUID.fromString(registered.getString("deviceId")).toString()
    }

    suspend fun deleteAccount() {
        api("/api/account/delete", JSONObject().put("confirmation", "删除"), "DELETE")
        // The message is set after logout, because logout clears it.
        logout()
        message = "云端账号已删除。本机学习记录可在“我的”中导出或删除。"
    }

    fun logout() {
        // Bumped first, so any coroutine still awaiting sees the switch before the state is
        // cleared.
        generation += 1
        oauthPending = false
        qrPayment = null
        checkoutPending = null
        checkoutAttempt = null
        offline.clear()
        ProReminder.cancel(context)
        lease?.cancel()
        storage.clear()
        session = null
        userID = null
        signedIn = false
        active = false
        expires = ""
        message = ""
        isDebugAccount = false
    }

    fun debugActivate(activate: Boolean = true) {}

    fun isPlay() = false
}
