/*
 * Builds the membership pages and the cards they share. ProDirectMembership shows one of three
 * views, checked in order: account management while accountOpen is set, the help list while
 * helpOpen is set, otherwise the main list of plans, status and feature cards. Billing goes
 * through Play when the account is a Play account and through the account's own catalog and
 * checkout otherwise, and plans, purchase enablement and the busy flag come from whichever is in
 * use. Purchase, restore and redeem all launch in a composition coroutine scope, and a signed-out
 * user is sent to the account page before paying.
 */
package com.zalvetro.pro

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.automirrored.rounded.CompareArrows
import androidx.compose.material.icons.rounded.DirectionsCar
import androidx.compose.material.icons.rounded.Quiz
import androidx.compose.material.icons.rounded.Radar
import androidx.compose.material.icons.rounded.TrackChanges
import androidx.compose.material.icons.rounded.Translate
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The membership centre: plans from the catalogue (or Google Play where the channel sells there),
 * purchase, restore, the account and redeem entries, the referral card, and what membership holds. onContinue, when
 * given, is where leaving goes (the first-use flow); otherwise onBack. goal, when given, is the goal it is for (the
 * first-use flow's, not yet saved); otherwise the saved one.
 */
@Composable
fun ProDirectMembership(onBack: () -> Unit = {}, onContinue: (() -> Unit)? = null, goal: ProTrack? = null) {
    val account = LocalProAccount.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A passed goal wins, then the saved goal, then PATENTE_C; keyed on context and goal, so the
    // saved goal is not re-read on every recomposition.
    val track = remember(context, goal) { goal ?: savedLearningGoal(context) ?: ProTrack.PATENTE_C }
    // Null for non-Play accounts; every Play-or-catalog choice below branches on this null.
    val play = if (account.isPlay()) account.playBilling else null
    // Plain remembered flags, so opening the account or help view is lost if this composable
    // leaves composition.
    val accountOpen = remember { mutableStateOf(false) }
    val helpOpen = remember { mutableStateOf(false) }
    // The empty string matches no product, so the surface content falls back to the recommended
    // plan until the user taps one.
    val selectedProduct = remember { mutableStateOf("") }
    val leave = onContinue ?: onBack
    // The effect restarts whenever account or play changes and runs the built action with the
    // effect's own scope.
    LaunchedEffect(account, play) { LoadOrRefreshAction(play, account)(this) }
    // Account management replaces the whole screen; its back clears the flag, which brings this
    // view back.
    if (accountOpen.value) {
        ProAccountManagement(onBack = { accountOpen.value = false })
        return
    }
    if (helpOpen.value) {
        // Registered only in the help branch, so back closes help instead of leaving the
        // membership screen.
        BackHandler { helpOpen.value = false }
        LazyColumn(
            Modifier.fillMaxSize().background(appBackground),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            item { ProMembershipHelpItem { helpOpen.value = false } }
            // The help list ends with the membership item, built from the same account, Play
            // billing and scope as the main view.
            item { MembershipItemContent(account, play, scope, context) }
        }
        return
    }
    // Only the main view gets this handler; leave is onContinue in the first-use flow, otherwise
    // onBack.
    BackHandler(onBack = leave)
    val plans = play?.plans ?: account.catalog.plans
    // Purchase is allowed by Play's enabled flag when Play is in use, otherwise by the catalog's,
    // never by both.
    val canPurchase = if (play != null) play.enabled else account.catalog.enabled
    // A null Play counts as not busy; either side being busy disables purchase and restore.
    val busy = account.busy || play?.busy == true
    LazyColumn(
        Modifier.fillMaxSize().background(appBackground),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item { ProDirectMembershipTopBarItem(leave)(this) }
        item { MembershipHeroItem(track, account)(this) }
        // The active badge appears only while membership is active.
        if (account.active) item { ActiveBadgeItem(account)(this) }
        item {
            ProDirectMembershipSurfaceItem(play, account, plans, busy, canPurchase, scope, selectedProduct, context, accountOpen, helpOpen)(this)
        }
        item { BillingNoteItem(play)(this) }
        item { ProDirectMembershipItem(account, accountOpen) }
        item { ProReferralCardItem(accountOpen)(this) }
        item { ProMembershipFeaturesItem(track)(this) }
        item { ProMembershipLanguageItem(track)(this) }
        item { SmartSystemItem(track)(this) }
        // The skip button exists only in the first-use flow and calls onContinue directly.
        if (onContinue != null) {
            item {
                TextButton(onClick = onContinue, modifier = Modifier.fillMaxWidth()) { ProChineseText("先用免费功能，稍后再说") }
            }
        }
    }
    // Outside the list and reached only in the main view, since the other branches return early;
    // shown whenever the account holds a qrPayment.
    account.qrPayment?.let { ProWeChatQrSheet(it, account) }
}

/** The plans, the purchase button, restore and the way to the help page. */
@Composable
internal fun ColumnScope.ProDirectMembershipSurfaceContent(
    play: ProPlayBilling?,
    account: ProDirectAccount,
    plans: List<ProPaymentPlan>,
    busy: Boolean,
    canPurchase: Boolean,
    scope: CoroutineScope,
    selectedProductState: MutableState<String>,
    context: Context,
    accountOpenState: MutableState<Boolean>,
    helpOpenState: MutableState<Boolean>,
) {
    // The plan rows below share selectedProductState with the purchase button, so the highlighted
    // plan is the one bought.
    ProChineseText("选择学习期限", color = textBlue, fontSize = 20.sp, fontWeight = FontWeight.Black)
    // The longest plan is the recommended one and is chosen until the user picks another.
    val recommended = plans.maxByOrNull { it.months }
    // A stale or empty product id falls back to the recommended plan.
    val selected = plans.firstOrNull { it.productId == selectedProductState.value } ?: recommended
    plans.forEach { plan ->
        val chosen = plan == selected
        // The chosen plan gets a 2 dp primaryBlue border on softBlue; others a 1 dp card border.
        Surface(
            onClick = { selectedProductState.value = plan.productId },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            color = if (chosen) softBlue else cardBackground,
            border = BorderStroke(if (chosen) 2.dp else 1.dp, if (chosen) primaryBlue else cardBorder),
        ) {
            Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                ProChineseText("${plan.months} 个月", Modifier.weight(1f), color = profileText, fontSize = 17.sp, fontWeight = FontWeight.Black)
                // Only the recommended plan carries the price-label badge.
                if (plan == recommended) {
                    Surface(shape = CircleShape, color = cardBackground) { PlanPriceLabel(play)() }
                }
                ProChineseText(plan.displayPrice, Modifier.padding(start = 8.dp), color = primaryBlue, fontSize = 17.sp, fontWeight = FontWeight.Black)
            }
        }
    }
    // The note explains why nothing can be bought: Play's message when present, otherwise the
    // catalog's; a blank note shows nothing.
    if (plans.isEmpty() || !canPurchase) {
        val note = play?.message ?: account.catalog.message
        if (note.isNotBlank()) ProChineseText(note, color = profileSecondary, fontSize = 13.sp)
    }
    // A null selection returns early, and enabled also requires one, so no purchase starts without
    // a plan.
    Button(
        onClick = {
            val plan = selected ?: return@Button
            // Paying belongs to an account, so a signed-out user goes to sign-in first.
            if (!account.signedIn) accountOpenState.value = true
            else if (play != null) scope.launch { play.purchase(context, plan.productId) }
            else scope.launch { account.run { purchaseCheckout(account, plan) } }
        },
        enabled = canPurchase && !busy && selected != null,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(containerColor = primaryBlue),
    ) {
        // The label follows the same order of checks as onClick: signed-out first, then Play, then
        // QR checkout.
        ProChineseText(
            if (!account.signedIn) "登录后购买" else if (play != null) "通过 Google Play 购买" else "微信扫码付款",
            fontWeight = FontWeight.Black,
        )
    }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        // Disabled while busy or signed out; the action runs in the launched coroutine's scope.
        TextButton(onClick = { scope.launch { RestoreOrRefreshAction(play, account)(this) } }, enabled = !busy && account.signedIn) {
            RestoreButtonLabel(play)(this)
        }
        // Only sets the flag; ProDirectMembership then draws the help list in place of this view.
        TextButton(onClick = { helpOpenState.value = true }) { ProChineseText("付款后未显示会员？") }
    }
    // The account message is shown whenever it is not blank, independent of which billing path is
    // used.
    if (account.message.isNotBlank()) ProChineseText(account.message, color = primaryBlue, fontSize = 13.sp)
}

/** Enter a redemption code; the code is spent for the signed-in account only. */
@Composable
internal fun ProRedeemCodeSection(account: ProDirectAccount) {
    val scope = rememberCoroutineScope()
    // Plain remember, so a typed code is lost on recreation.
    val codeState = remember { mutableStateOf("") }
    ProMembershipSurface(radius = 22, padding = 16, gap = 12) {
        ProChineseText("会员兑换码", color = textBlue, fontSize = 20.sp, fontWeight = FontWeight.Black)
        ProChineseText("兑换成功后会员时间加到当前账号。", color = profileSecondary, fontSize = 13.sp)
        OutlinedTextField(
            value = codeState.value,
            onValueChange = { codeState.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { ProChineseText("兑换码") },
            singleLine = true,
            shape = RoundedCornerShape(16.dp),
        )
        // owner and sessionGeneration are read at tap time and handed to the job with the code
        // state, so it works with the session the code was entered in; a null userID does nothing.
        Button(
            onClick = {
                val owner = account.userID ?: return@Button
                scope.launch { RedeemCodeJob(account, codeState.value, owner, account.sessionGeneration, codeState)(this) }
            },
            enabled = account.signedIn && !account.busy && codeState.value.isNotBlank(),
            modifier = Modifier.fillMaxWidth().height(50.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = primaryBlue),
        ) { RedeemButtonContent(account) }
    }
}

/** The card every membership and account block sits in. */
@Composable
internal fun ProMembershipSurface(radius: Int = 28, padding: Int = 16, gap: Int = 12, content: @Composable ColumnScope.() -> Unit) {
    // radius, padding and gap are whole dp values; background and border use the same shape so
    // their corners match.
    Column(
        Modifier
            .fillMaxWidth()
            .background(cardBackground, RoundedCornerShape(radius.dp))
            .border(1.dp, cardBorder, RoundedCornerShape(radius.dp))
            .padding(padding.dp),
        verticalArrangement = Arrangement.spacedBy(gap.dp),
        content = content,
    )
}

/**
 * A back button, a title filling the middle, and a 48 dp spacer keeping the right side as wide as
 * the button area.
 */
@Composable
internal fun ProMembershipTopBar(title: String, onBack: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { ProChineseIcon(Icons.AutoMirrored.Rounded.ArrowBack, "返回", tint = profileText) }
        ProChineseText(title, Modifier.weight(1f), color = profileText, fontSize = 20.sp, fontWeight = FontWeight.Black)
        Spacer(Modifier.size(48.dp))
    }
}

/**
 * The headline switches on active; the mascot and track label come from track.
 */
@Composable
internal fun ProMembershipHero(track: ProTrack, active: Boolean) {
    Row(
        Modifier.fillMaxWidth().background(softBlue, RoundedCornerShape(28.dp)).padding(18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ProAssetImage(path = mascotPath(track), contentDescription = "Pro 学习伙伴", modifier = Modifier.size(72.dp))
        Column(Modifier.padding(start = 14.dp).weight(1f)) {
            ProChineseText(if (active) "会员已开通" else "解锁全部学习功能", color = textBlue, fontSize = 22.sp, fontWeight = FontWeight.Black)
            ProChineseText("${track.label} · 一次付款，固定期限，不自动续费", color = profileSecondary, fontSize = 13.sp)
        }
    }
}

/**
 * CAP_KB lists two features; every other track lists four.
 */
@Composable
internal fun ProMembershipFeatures(track: ProTrack) {
    ProMembershipSurface(radius = 22, padding = 16, gap = 10) {
        ProChineseText("会员包含", color = textBlue, fontSize = 20.sp, fontWeight = FontWeight.Black)
        if (track == ProTrack.CAP_KB) {
            ProMembershipInfoRow("CAP KB 逐题练习", "每题中文讲解与错题回顾", Icons.Rounded.Quiz)
            ProMembershipInfoRow("CAP 模拟考试", "按考试规则计时计分", Icons.Rounded.DirectionsCar)
        } else {
            ProMembershipInfoRow("AI 老师", "针对每道题用中文讲解", Icons.Rounded.AutoAwesome)
            ProMembershipInfoRow("意大利语词汇闪卡", "考题高频词逐个记住", Icons.Rounded.Translate)
            ProMembershipInfoRow("易混题对比", "相近题目放在一起辨析", Icons.AutoMirrored.Rounded.CompareArrows)
            ProMembershipInfoRow("3D 车辆图库", "车辆部件对应意大利语名称", Icons.Rounded.DirectionsCar)
        }
    }
}

/**
 * States for the given track that questions stay in Italian while help is in Chinese.
 */
@Composable
internal fun ProMembershipLanguage(track: ProTrack) {
    ProMembershipSurface(radius = 22, padding = 16, gap = 8) {
        ProChineseText("中文讲解，意大利语原题", color = textBlue, fontSize = 18.sp, fontWeight = FontWeight.Black)
        ProChineseText("${track.label} 的题目保留意大利语原文，讲解、关键词和提示用中文。", color = profileSecondary, fontSize = 13.sp)
    }
}

/** The smart mistake system the membership opens for this goal: groups, radar and due review. */
@Composable
internal fun ProMembershipSmartSystem(track: ProTrack) {
    // Two rows, each naming the track's label where relevant.
    ProMembershipSurface(radius = 22, padding = 16, gap = 10) {
        ProChineseText("智能错题系统", color = textBlue, fontSize = 18.sp, fontWeight = FontWeight.Black)
        ProMembershipInfoRow("按错因分组", "${track.label} 的错题按原因、主题归类复习", Icons.Rounded.TrackChanges)
        ProMembershipInfoRow("错题雷达", "全体学员最常错的题和陷阱", Icons.Rounded.Radar)
    }
}

/**
 * The icon has no description because the title beside it carries the meaning.
 */
@Composable
internal fun ProMembershipInfoRow(title: String, detail: String, icon: ImageVector) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        ProChineseIcon(icon, null, Modifier.size(36.dp).background(softBlue, CircleShape).padding(8.dp), primaryBlue)
        Column(Modifier.padding(start = 12.dp).weight(1f)) {
            ProChineseText(title, color = profileText, fontSize = 15.sp, fontWeight = FontWeight.Black)
            ProChineseText(detail, color = profileSecondary, fontSize = 12.sp)
        }
    }
}

/** A link to one of the app's web pages, by its path. */
@Composable
internal fun ProMembershipWebLink(label: String, path: String) {
    val context = LocalContext.current
    // The handler is remembered per context, label and path, so a new one is built only when one
    // of them changes.
    TextButton(onClick = remember(context, label, path) { context.linkClickHandler(label to path) }) {
        ProChineseText(label, color = primaryBlue, fontWeight = FontWeight.Bold)
    }
}

/** The membership help button: only a refresh where no store purchase can be restored. */
@Composable
internal fun ProMembershipButtonLabel(refreshOnly: Boolean) {
    // refreshOnly picks the refresh wording; otherwise the row reads as a restore.
    ProChineseText(if (refreshOnly) "刷新会员状态" else "恢复购买", color = primaryBlue, fontWeight = FontWeight.Bold)
}
