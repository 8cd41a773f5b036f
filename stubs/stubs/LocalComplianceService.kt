/*
 * Stand-in for the compliance service, a sign-in service: it keeps its accounts in memory and
 * answers each call at once from its input (a name and id number give a token and an age; the age
 * decides the allowance, play time and payment limits). Not the real service.
 */
package stubs

import com.taptap.sdk.compliance.bean.AgeCheckResult
import com.taptap.sdk.compliance.bean.AntiAddiction
import com.taptap.sdk.compliance.bean.CheckPaymentResult
import com.taptap.sdk.compliance.bean.CheckPlayResult
import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.bean.RealNameConfig
import com.taptap.sdk.compliance.bean.RealNameState
import com.taptap.sdk.compliance.bean.UserAntiConfig
import com.taptap.sdk.compliance.internal.ComplianceApi
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeFormatter
import java.util.UUID

class LocalComplianceService(private val today: LocalDate = LocalDate.now()) : ComplianceApi {
    /** Minutes a minor may play each day. */
    var minorMinutesPerDay = 60

    /** What play calls it has taken, as "enter SESSION" and "leave SESSION". */
    val playLog: MutableList<String> = mutableListOf()

    private val ages = mutableMapOf<String, Int>()

    override fun fetchRealNameConfig(userId: String, callback: TapTapCallback<RealNameConfig?>) {
        if (userId.isBlank()) {
            callback.onFail(TapTapException("invalid user id"))
        } else {
            callback.onSuccess(RealNameConfig(manualVerifyEnabled = true))
        }
    }

    override fun verifyIdentity(name: String, idNumber: String, callback: TapTapCallback<IdentityVerifyState>) {
        val birth = if (ID_NUMBER.matches(idNumber)) {
            runCatching { LocalDate.parse(idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE) }.getOrNull()
        } else null
        if (name.isBlank() || birth == null || birth.isAfter(today)) {
            callback.onFail(TapTapException("invalid name or id number"))
            return
        }
        val token = UUID.randomUUID().toString()
        ages[token] = Period.between(birth, today).years
        callback.onSuccess(IdentityVerifyState(token, ages.getValue(token)))
    }

    override fun fetchUserAntiConfig(accessToken: String, callback: TapTapCallback<UserAntiConfig>) {
        val age = ages[accessToken] ?: return callback.onFail(TapTapException("unknown token"))
        callback.onSuccess(
            UserAntiConfig(
                RealNameState(age, age >= ADULT_AGE),
                AntiAddiction(HEARTBEAT_SECONDS),
                AgeCheckResult(age >= MIN_AGE)
            )
        )
    }

    override fun checkPlayable(accessToken: String, callback: TapTapCallback<Pair<Boolean, CheckPlayResult>>) {
        val age = ages[accessToken] ?: return callback.onFail(TapTapException("unknown token"))
        if (age >= ADULT_AGE) {
            callback.onSuccess(true to CheckPlayResult(-1, "no play-time limit"))
        } else {
            callback.onSuccess(false to CheckPlayResult(minorMinutesPerDay, "$minorMinutesPerDay minutes left today"))
        }
    }

    override fun enterGame(accessToken: String, sessionId: String, callback: TapTapCallback<Boolean>) {
        val age = ages[accessToken] ?: return callback.onFail(TapTapException("unknown token"))
        if (age < ADULT_AGE && minorMinutesPerDay <= 0) {
            callback.onFail(TapTapException("no play time left today"))
            return
        }
        playLog += "enter $sessionId"
        callback.onSuccess(true)
    }

    override fun leaveGame(accessToken: String, sessionId: String) {
        playLog += "leave $sessionId"
    }

    override fun checkPayment(accessToken: String, amount: Long, callback: TapTapCallback<CheckPaymentResult>) {
        val age = ages[accessToken] ?: return callback.onFail(TapTapException("unknown token"))
        val limit = when {
            age >= ADULT_AGE -> Long.MAX_VALUE
            age >= 16 -> 10_000L
            age >= MIN_AGE -> 5_000L
            else -> 0L
        }
        if (amount <= limit) {
            callback.onSuccess(CheckPaymentResult(true, "Payment allowed", ""))
        } else {
            callback.onSuccess(CheckPaymentResult(false, "Payment limit", "At age $age one payment may be at most ${limit / 100} yuan."))
        }
    }

    private companion object {
        val ID_NUMBER = Regex("\\d{17}[\\dXx]")
        const val ADULT_AGE = 18
        const val MIN_AGE = 8
        const val HEARTBEAT_SECONDS = 60
    }
}
